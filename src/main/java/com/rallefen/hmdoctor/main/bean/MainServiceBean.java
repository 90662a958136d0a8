package com.rallefen.hmdoctor.main.bean;


/**
 * 工作台服务格子: id is the key HomeFragment switches on, fileId the icon resource, open whether the doctor's roles enable it.
 */
public class MainServiceBean {

    private int id;
    private String name;
    private int fileId;
    private boolean open;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
