/*
 * Models a login response from xUtils through RallefenParser. It carries an int codeStatus, a
 * thirdUserId, a nested wechatInfo holding a nickname and a headimgUrl, and a docLogin UserInfo.
 * Each getter returns its field as is, so any part the response omits comes back null, or 0 for
 * codeStatus.
 */
package com.rallefen.hmdoctor.main.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class WxLoginBean extends ReturnBase {
    /**
     * codeStatus : 1
     */

    private int codeStatus;
    private String thirdUserId;
    private wechatInfoBean wechatInfo;
    /**
     * Null when the response has no docLogin key.
     */
    private UserInfo docLogin;

    public int getCodeStatus() {
        return codeStatus;
    }

    public void setCodeStatus(int codeStatus) {
        this.codeStatus = codeStatus;
    }

    public String getThirdUserId() {
        return thirdUserId;
    }

    public void setThirdUserId(String thirdUserId) {
        this.thirdUserId = thirdUserId;
    }

    public wechatInfoBean getWechatInfo() {
        return wechatInfo;
    }

    public void setWechatInfo(wechatInfoBean wechatInfo) {
        this.wechatInfo = wechatInfo;
    }

    public UserInfo getDocLogin() {
        return docLogin;
    }

    public void setDocLogin(UserInfo docLogin) {
        this.docLogin = docLogin;
    }

    /**
     * Holds two strings only, nickName and headimgUrl, with no checks on either.
     */
    public static class wechatInfoBean {
        private String nickName;
        private String headimgUrl;

        public String getHeadimgUrl() {
            return headimgUrl;
        }

        public void setHeadimgUrl(String headimgUrl) {
            this.headimgUrl = headimgUrl;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }

}
