/*
 * Plain mutable bean that carries the two strings of one QR label print job; being Serializable,
 * both fields travel together whenever the object is serialized.
 */
package com.dortano.multicriteriasdk.entity;

import java.io.Serializable;

/**
 * 二维码标签的打印内容：qrContent 编入二维码，displayText 为印在二维码旁的文字（可为空）。
 */
public class SnQrCodePrintInfo implements Serializable {

    private String qrContent;
    private String displayText;

    /**
     * The no-arg constructor leaves both fields null until the setters run; the two-argument
     * constructor stores its arguments as given.
     */
    public SnQrCodePrintInfo() {
    }

    public SnQrCodePrintInfo(String qrContent, String displayText) {
        this.qrContent = qrContent;
        this.displayText = displayText;
    }

    public String getQrContent() {
        return qrContent;
    }

    public void setQrContent(String qrContent) {
        this.qrContent = qrContent;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }
}
