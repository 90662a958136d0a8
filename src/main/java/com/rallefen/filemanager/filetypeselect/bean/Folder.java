/*
 * Holds a folder's name, its path and the FileInfo entries collected under it. Two folders count
 * as equal when their paths match, and hashCode also depends only on path, so hashed collections
 * treat them the same way.
 */
package com.rallefen.filemanager.filetypeselect.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹实体类
 */

public class Folder {
    public String name;      // 文件夹名称
    public String path;      // 文件夹路径
    public List<FileInfo> filesInfo= new ArrayList<>(); // 文件夹下的所有检索好的FileInfo

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        try {
            Folder other = (Folder) o;
            // TextUtils.equals accepts nulls, so two folders that both have a null path compare
            // equal, and their hashCode is 0.
            return TextUtils.equals(other.path, path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
