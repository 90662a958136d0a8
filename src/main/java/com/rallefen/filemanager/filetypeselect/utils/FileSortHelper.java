/*
 * Holds the chosen sort order, name by default; null is accepted, and FileCategoryHelper treats it
 * as the provider's default order.
 */
package com.rallefen.filemanager.filetypeselect.utils;

/**
 * 文件排序方式，默认按名称
 */
public class FileSortHelper {

    public enum SortMethod {
        name, size, date, type
    }

    private SortMethod mSort;

    public FileSortHelper() {
        mSort = SortMethod.name;
    }

    public void setSortMethod(SortMethod method) {
        mSort = method;
    }

    public SortMethod getSortMethod() {
        return mSort;
    }
}
