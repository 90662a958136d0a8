/*
 * Queries the external images table of MediaStore for a LoaderManager and turns the cursor into a
 * list of Image objects plus a list of Folder groups. Each Folder holds one FileInfo for each
 * image in its directory. onCreateLoader picks the all-images query or a folder query from the
 * loader id and a "path" argument, and stores the folder in mFolderPath. onLoadFinished reads that
 * field back to drop images from subfolders, then passes both lists to the listener.
 */
package com.rallefen.filemanager.imageselect;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.rallefen.filemanager.filetypeselect.bean.FileInfo;
import com.rallefen.filemanager.filetypeselect.bean.Folder;
import com.rallefen.filemanager.imageselect.bean.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从媒体库加载图片：loader 0 加载全部图片，loader 1 加载参数 "path" 指定文件夹下的图片。
 * 结果（图片列表、按所在文件夹分组的文件夹列表）交给 LoadFinishedLisenter。
 */
public class LoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ids; the id given to initLoader or restartLoader selects the query in onCreateLoader.
     */
    public static final int LOADER_ALL = 0;
    public static final int LOADER_CATEGORY = 1;

    /**
     * onLoadFinished reads these columns by position: 0 path, 1 name, 2 date added, 3 size, 4 id.
     */
    private static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media._ID};

    /**
     * Newest first; rows with the same date put the larger _ID first.
     */
    private static final String SORT_ORDER = MediaStore.Images.Media.DATE_ADDED + " DESC, "
            + MediaStore.Images.Media._ID + " DESC";

    public interface LoadFinishedLisenter {
        void getData(List<Image> datalist, ArrayList<Folder> folders);
    }

    private Context mContext;
    private LoadFinishedLisenter mLisenter;
    /**
     * loader 1 只要这个文件夹里的图片（不含子文件夹）
     */
    private String mFolderPath;

    public LoaderCallback(Context context, LoadFinishedLisenter lisenter) {
        mContext = context;
        mLisenter = lisenter;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Id 1 without a "path" argument falls through to the all-images query.
        if (id == LOADER_CATEGORY && args != null && args.getString("path") != null) {
            mFolderPath = args.getString("path");
            // The LIKE pattern also matches nested folders. For path /sdcard/DCIM it matches
            // /sdcard/DCIM/Camera/a.jpg, which onLoadFinished then drops because that file's
            // parent is /sdcard/DCIM/Camera.
            return new CursorLoader(mContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
                    MediaStore.Images.Media.DATA + " LIKE ?", new String[]{mFolderPath + "/%"}, SORT_ORDER);
        }
        // Cleared so a later all-images load does not apply the folder filter.
        mFolderPath = null;
        return new CursorLoader(mContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
                null, null, SORT_ORDER);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        List<Image> images = new ArrayList<Image>();
        ArrayList<Folder> folders = new ArrayList<Folder>();
        // Rewinding to -1 lets a cursor that is delivered again be read from its first row.
        if (data != null && !data.isClosed()) {
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                String path = data.getString(0);
                if (path == null) {
                    continue;
                }
                File imageFile = new File(path);
                // Rows whose file no longer exists on disk are skipped.
                if (!imageFile.exists()) {
                    continue;
                }
                File folderFile = imageFile.getParentFile();
                // Keeps only images that sit directly inside mFolderPath, by exact string match
                // against the parent's absolute path.
                if (loader.getId() == LOADER_CATEGORY && mFolderPath != null && (folderFile == null || !mFolderPath.equals(folderFile.getAbsolutePath()))) {
                    continue;
                }
                Image image = new Image(path, data.getString(1), data.getLong(2));
                images.add(image);
                if (folderFile != null) {
                    Folder folder = new Folder();
                    folder.name = folderFile.getName();
                    folder.path = folderFile.getAbsolutePath();
                    // indexOf looks for a match through Folder.equals; when one is found, the
                    // existing entry receives the FileInfo instead of the new Folder.
                    int index = folders.indexOf(folder);
                    if (index < 0) {
                        folders.add(folder);
                    } else {
                        folder = folders.get(index);
                    }
                    FileInfo info = new FileInfo();
                    info.filePath = path;
                    info.fileName = image.name;
                    // DATE_ADDED is in seconds since the epoch; multiplying by 1000 gives
                    // milliseconds, so 1700000000 becomes 1700000000000.
                    info.ModifiedDate = image.time * 1000;
                    info.fileSize = data.getLong(3);
                    info.dbId = data.getLong(4);
                    folder.filesInfo.add(info);
                }
            }
        }
        if (mLisenter != null) {
            // Also called for a null or closed cursor, with two empty lists.
            mLisenter.getData(images, folders);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }
}
