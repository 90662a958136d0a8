package com.rallefen.hmdoctor.main.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;
import org.xutils.http.annotation.HttpResponse;

/**
 * 微信绑定状态 (validWechatTelNo): flag 1 = the phone number is bound to WeChat, nickName the WeChat nickname.
 */
@HttpResponse(parser = RallefenParser.class)
public class ValidWechatTelNoBean extends ReturnBase {

    private int flag;
    private String nickName;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
