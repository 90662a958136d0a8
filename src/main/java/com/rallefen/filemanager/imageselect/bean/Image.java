/*
 * Holds an image's path, display name and time; equality and hashing use only the path.
 */
package com.rallefen.filemanager.imageselect.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 图片实体类
 */
public class Image implements Serializable {
    public String path;   // 图片路径
    public String name;   // 图片名称
    public long time;     // 添加时间

    public Image(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    /**
     * 图片按路径比较
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Image)) {
            return false;
        }
        return TextUtils.equals(((Image) o).path, path);
    }

    @Override
    public int hashCode() {
        // Matches equals: Images with the same path hash alike, and a null path hashes to 0.
        return path == null ? 0 : path.hashCode();
    }
}
