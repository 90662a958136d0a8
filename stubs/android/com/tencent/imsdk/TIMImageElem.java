// Stand-in for Tencent IM SDK (com.tencent.imsdk): a picture part of a message, built from a local file.
package com.tencent.imsdk;

import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;

public class TIMImageElem extends TIMElem {
    private String path = "";

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path == null ? "" : path;
    }

    /** The sizes of the picture; all three come from the one attached file (no scaling is done here). */
    public ArrayList<TIMImage> getImageList() {
        ArrayList<TIMImage> list = new ArrayList<>();
        if (path.isEmpty()) {
            return list;
        }
        File file = new File(path);
        long size = file.length();
        long width = 0;
        long height = 0;
        if (file.isFile()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            width = Math.max(0, options.outWidth);
            height = Math.max(0, options.outHeight);
        }
        list.add(new TIMImage(TIMImageType.Original, path, size, width, height));
        list.add(new TIMImage(TIMImageType.Large, path, size, width, height));
        list.add(new TIMImage(TIMImageType.Thumb, path, size, width, height));
        return list;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Image;
    }
}
