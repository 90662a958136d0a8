package com.rallefen.filemanager.filetypeselect;

/**
 * 多选结果的监听接口
 */
public interface IMultipleChoiceSelect {
    /**
     * @param path 文件路径
     * @param selected 是否是选中
     */
    void multipleChoice(String path, boolean selected);
}
