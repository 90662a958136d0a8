/*
 * Public-field holder with no accessors; chat_time is a long, unread_num is text, and role_id and
 * msg_type are ints.
 */
package com.rallefen.hmdoctor.main.bean;

public class TabMessageItem {
    public String id;
    public String img_id;
    public String name;
    public int role_id;
    public String role_name;
    public String content;
    public String im_id;
    public String unread_num;
    public long chat_time;
    public String userStatus;
    public int msg_type;

}
