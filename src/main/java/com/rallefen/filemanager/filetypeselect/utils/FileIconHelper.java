/*
 * Puts the right image into a file row's icon: pictures are loaded as thumbnails through the
 * shared Universal Image Loader, and every other file gets a static type icon.
 */
package com.rallefen.filemanager.filetypeselect.utils;

import android.app.Activity;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallefen.filemanager.R;
import com.rallefen.filemanager.fileselect.FileUtil;

/**
 * 文件列表图标：图片显示缩略图，其他文件显示类型图标
 */
public class FileIconHelper {

    private Activity mContext;

    public FileIconHelper(Activity context) {
        mContext = context;
    }

    public void setIcon(String filePath, ImageView iconView) {
        int res = FileUtil.setImage(mContext, filePath);
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (res == R.drawable.sfm_file_icon_picture && imageLoader.isInited()) {
            imageLoader.displayImage("file://" + filePath, iconView);
        } else {
            if (imageLoader.isInited()) {
                // Cancels any thumbnail still loading into this recycled view so it cannot replace
                // the type icon later; without an initialized loader, pictures also fall back to
                // the static icon.
                imageLoader.cancelDisplayTask(iconView);
            }
            iconView.setImageResource(res);
        }
    }

    public void setFolderIcon(ImageView iconView) {
        iconView.setImageResource(R.drawable.sfm_file_icon_folder);
    }
}
