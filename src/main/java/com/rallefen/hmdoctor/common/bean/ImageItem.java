/*
 * Describes one picked image by its id and file paths and decodes its bitmap lazily. The bitmap
 * field is transient, so after Java serialization it is null and getBitmap decodes it again from
 * imagePath.
 */
package com.rallefen.hmdoctor.common.bean;

import android.graphics.Bitmap;

import com.rallefen.hmdoctor.common.utils.ImageFileDecoder;

import org.xutils.common.util.LogUtil;

import java.io.IOException;
import java.io.Serializable;

/**
 * 选中的图片：图片id、缩略图路径、原图路径、位图
 */
public class ImageItem implements Serializable {
    private String imageId;
    private String thumbnailPath;
    private String imagePath;
    private transient Bitmap bitmap;
    private boolean isSelected = false;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * 没有设置位图时按原图路径降采样解码
     */
    public Bitmap getBitmap() {
        // Decodes at most once while it succeeds, because the result is cached in the field. A
        // failed decode leaves the field null, so the next call tries again, and with no imagePath
        // it stays null.
        if (bitmap == null && imagePath != null) {
            try {
                bitmap = ImageFileDecoder.decodeSampledBitmap(imagePath);
            } catch (IOException e) {
                // A decode error is only logged, and the method then returns null.
                LogUtil.e(e.getMessage());
            }
        }
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
