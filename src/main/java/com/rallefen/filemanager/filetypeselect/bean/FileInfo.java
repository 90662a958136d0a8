package com.rallefen.filemanager.filetypeselect.bean;

/**
 * 文件信息实体类
 */

public class FileInfo {
    /**
     * Plain holder with public fields that callers set and read directly; nothing here checks or
     * derives their values.
     */
    public long dbId;                // 数据库ID
    public boolean IsDir;            // 是否为目录
    public int Count;                // 包含的文件数量
    public long ModifiedDate;        // 上次修改时间
    public boolean canRead;          // 是否可读取
    public boolean canWrite;         // 是否可写入
    public boolean isHidden;         // 是否隐藏
    public String fileName;            // 文件名称
    public String filePath;          // 文件路径
    public long fileSize;            // 文件大小
    public boolean Selected;         // 是否选中
}
