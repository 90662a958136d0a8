/*
 * Holds the category currently shown, maps it to a title string, and builds MediaStore Files
 * queries for one category with a chosen sort. Music, video and pictures are selected by media
 * type; documents, archives and packages by path suffix. The returned cursor has the columns of
 * COLUMNS in that order, and FileGroupAdapter reads them by position.
 */
package com.rallefen.filemanager.filetypeselect.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.rallefen.filemanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 按文件类别（音乐、视频、图片、文档、压缩包、安装包）从媒体库查询文件
 */
public class FileCategoryHelper {

    public enum FileCategory {
        All, Music, Video, Picture, Doc, Zip, Apk
    }

    /**
     * 查询出的列，适配器按这些列名读取
     */
    public static final String[] COLUMNS = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_MODIFIED
    };

    /**
     * Suffixes are stored without the dot; suffixSelection adds the dot and a leading wildcard.
     */
    private static final String[] DOC_SUFFIXES = {"txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "wps"};
    private static final String[] ZIP_SUFFIXES = {"zip", "rar", "7z"};
    private static final String[] APK_SUFFIXES = {"apk"};

    private FileCategory mCategory;
    private Context mContext;

    public FileCategoryHelper(Context context) {
        mContext = context;
        // All is the default; query returns null for All, which FileGroupAdapter shows as an empty
        // list.
        mCategory = FileCategory.All;
    }

    public FileCategory getCurCategory() {
        return mCategory;
    }

    public void setCurCategory(FileCategory c) {
        mCategory = c;
    }

    public int getCurCategoryNameResId() {
        // Any category without its own case, which here is only All, gets the all-files title.
        switch (mCategory) {
            case Music:
                return R.string.sfm_category_music;
            case Video:
                return R.string.sfm_category_video;
            case Picture:
                return R.string.sfm_category_picture;
            case Doc:
                return R.string.sfm_category_document;
            case Zip:
                return R.string.sfm_category_zip;
            case Apk:
                return R.string.sfm_category_apk;
            default:
                return R.string.sfm_category_all;
        }
    }

    /**
     * 查询某一类别的文件，没有可查的类别时返回null
     */
    public Cursor query(FileCategory fc, FileSortHelper.SortMethod sort) {
        Uri uri = MediaStore.Files.getContentUri("external");
        List<String> args = new ArrayList<String>();
        String selection;
        switch (fc) {
            case Music:
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
                args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO));
                break;
            case Video:
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
                args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
                break;
            case Picture:
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
                args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
                break;
            case Doc:
                selection = suffixSelection(DOC_SUFFIXES, args);
                break;
            case Zip:
                selection = suffixSelection(ZIP_SUFFIXES, args);
                break;
            case Apk:
                selection = suffixSelection(APK_SUFFIXES, args);
                break;
            // All gets no query; callers receive null rather than a cursor over every file.
            default:
                return null;
        }
        // Placeholders in selection and entries in args are appended in the same order, so each ?
        // binds to its own value.
        return mContext.getContentResolver().query(uri, COLUMNS, selection,
                args.toArray(new String[args.size()]), buildSortOrder(sort));
    }

    /**
     * Builds one LIKE test per suffix, joined by OR, and appends each pattern to args; for the
     * archive list it yields three tests with %.zip, %.rar and %.7z. The parentheses keep the OR
     * group together as one condition.
     */
    private String suffixSelection(String[] suffixes, List<String> args) {
        StringBuilder sb = new StringBuilder();
        for (String suffix : suffixes) {
            if (sb.length() > 0) {
                sb.append(" OR ");
            }
            sb.append(MediaStore.Files.FileColumns.DATA).append(" LIKE ?");
            args.add("%." + suffix);
        }
        return "(" + sb.toString() + ")";
    }

    private String buildSortOrder(FileSortHelper.SortMethod sort) {
        // Null leaves the order to the content provider.
        if (sort == null) {
            return null;
        }
        switch (sort) {
            case size:
                return MediaStore.Files.FileColumns.SIZE + " asc";
            case date:
                return MediaStore.Files.FileColumns.DATE_MODIFIED + " desc";
            case type:
                // Type sorting orders by MIME type, then by path among files of the same type.
                return MediaStore.Files.FileColumns.MIME_TYPE + " asc, " + MediaStore.Files.FileColumns.DATA + " asc";
            default:
                // Name sorting orders by full path, so files group by folder before name.
                return MediaStore.Files.FileColumns.DATA + " asc";
        }
    }
}
