/*
 * Carries an int flag (sample value 1) and a thirdUserId string from a response parsed by xUtils
 * through RallefenParser.
 */
package com.rallefen.hmdoctor.main.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class ValidWechatLoginBean extends ReturnBase {
    /**
     * flag : 1
     */

    private int flag;
    /**
     * Not in the sample; stays null when the response omits it.
     */
    private String thirdUserId;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getThirdUserId() {
        return thirdUserId;
    }

    public void setThirdUserId(String thirdUserId) {
        this.thirdUserId = thirdUserId;
    }
}
