/*
 * Parsed login response carrying a UserInfo docLogin, filled through RallefenParser. The field is
 * public and is also reached through its getter and setter.
 */
package com.rallefen.hmdoctor.main.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 登录
 */
@HttpResponse(parser = RallefenParser.class)
public class LoginBean extends ReturnBase {

    public UserInfo docLogin;

    public UserInfo getDocLogin() {
        return docLogin;
    }

    public void setDocLogin(UserInfo docLogin) {
        this.docLogin = docLogin;
    }
}
