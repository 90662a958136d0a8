package com.rallefen.hmdoctor.chat.beans;

/**
 * Public-field holder with no checks, so any field may be null.
 */
public class MedicalExtMsgItem{
    public String record_id;//病历Id
    public String name;//姓名
    public String from;//来自哪里
    public String content;//消息内容
    public String detail;//详细信息
}
