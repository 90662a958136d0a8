/*
 * Process-wide holder of the IM account id and its signature for the logged-in user, cleared on
 * logout.
 */
package com.rallefen.hmdoctor.chat.beans;

/**
 * 当前登录用户的IM账号与签名（登录接口返回的 userIdSign / imUserSign），供 IM 登录使用
 */
public class UserInfo {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static UserInfo instance = new UserInfo();

    private String id;
    private String userSig;

    private UserInfo() {
    }

    public static UserInfo getInstance() {
        return instance;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }

    /**
     * 退出登录时清除
     */
    public void clear() {
        id = null;
        userSig = null;
    }
}
