package com.rallefen.hmdoctor.chat.beans;

/**
 * Plain holder for a shared referral; every field, price included, is a String and may be null.
 */
public class ReferralExtMsgItem {
    public String section;//科室信息
    public String imid;//分享转诊医生腾讯云的id（conversationid）
    public String imgid;//医生头像
    public String job;//医生职务
    public String from;//分享转诊消息的发送者
    public String ttid;//分享转诊医生的id
    public String good;//医生擅长
    public String name;//医生姓名
    public String price;//转诊单的价格

}
