package com.rallefen.hmdoctor.commission.bean;

import java.io.Serializable;

/**
 * One commission filter tag: its id (sent back as tagId) and display name.
 */
public class ShowFlag implements Serializable {
    private String tagId;
    private String tagName;

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
