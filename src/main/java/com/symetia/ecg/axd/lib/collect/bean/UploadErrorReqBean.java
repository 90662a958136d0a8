/*
 * Request holder for an error or feedback upload, carrying the content text plus app, device and
 * network details. Each value is a String with a getter and setter, and toString prints every
 * field for logging.
 */
package com.symetia.ecg.axd.lib.collect.bean;

/**
 * 说明: 错误上传实体
 */
public class UploadErrorReqBean {

    /**
     * Free text of the report. Like every field here, it stays null until its setter is called.
     */
    private String content; // 反馈内容
    private String feedback_type;
    private String app_type;
    private String app_version;
    /**
     * The terminal fields describe the phone the report comes from: operating system, brand and
     * model, each kept as text.
     */
    private String terminal_os;     // 手机系统
    private String terminal_brand;
    private String terminal_model;
    private String network_type;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFeedback_type() {
        return feedback_type;
    }

    public void setFeedback_type(String feedback_type) {
        this.feedback_type = feedback_type;
    }

    public String getApp_type() {
        return app_type;
    }

    public void setApp_type(String app_type) {
        this.app_type = app_type;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getTerminal_os() {
        return terminal_os;
    }

    public void setTerminal_os(String terminal_os) {
        this.terminal_os = terminal_os;
    }

    public String getTerminal_brand() {
        return terminal_brand;
    }

    public void setTerminal_brand(String terminal_brand) {
        this.terminal_brand = terminal_brand;
    }

    public String getTerminal_model() {
        return terminal_model;
    }

    public void setTerminal_model(String terminal_model) {
        this.terminal_model = terminal_model;
    }

    public String getNetwork_type() {
        return network_type;
    }

    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    /**
     * String concatenation turns a null field into the text null, so unset fields print as 'null'
     * inside the quotes.
     */
    @Override
    public String toString() {
        // Fields are listed in declaration order. A field added to the class appears here only if
        // it is added to this expression by hand.
        return "UploadErrorReqBean{" +
                "content='" + content + '\'' +
                ", feedback_type='" + feedback_type + '\'' +
                ", app_type='" + app_type + '\'' +
                ", app_version='" + app_version + '\'' +
                ", terminal_os='" + terminal_os + '\'' +
                ", terminal_brand='" + terminal_brand + '\'' +
                ", terminal_model='" + terminal_model + '\'' +
                ", network_type='" + network_type + '\'' +
                '}';
    }
}
