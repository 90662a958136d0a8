/*
 * Holds one uploaded file's name and its thumbnail name from an upload reply.
 */
package com.rallefen.hmdoctor.chat.beans;

public class UploadFileItem {

    public String fileName;
    public String fileNameThum;
}
