/*
 * Holds one chat user's display data, keyed by the IM identifier, with the user's name and face
 * image id; it has plain getters and setters with no logic.
 */
package com.rallefen.hmdoctor.main.bean;


/**
 * 聊天用户信息 cached in the per-user UserInfo table (identify = IM identifier).
 */
public class MsgUserInfoItem {

    private String identify;
    private String userName;
    private String faceId;

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }
}
