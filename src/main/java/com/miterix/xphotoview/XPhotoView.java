package com.miterix.xphotoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;

import com.rallefen.hmdoctor.common.photoview.PhotoView;

/**
 * 大图查看：从文件加载图片（按控件/屏幕大小取样，避免内存溢出），可缩放拖动；单击、长按回调 IXphotoView.OnTabListener
 */
public class XPhotoView extends PhotoView {
    private static final int MAX_SIDE = 2048;

    private IXphotoView.OnTabListener tabListener;

    public XPhotoView(Context context) {
        this(context, null);
    }

    public XPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        enable();
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (tabListener != null) {
                    tabListener.onLongTap();
                    return true;
                }
                return false;
            }
        });
    }

    public void setSingleTabListener(IXphotoView.OnTabListener listener) {
        this.tabListener = listener;
    }

    @Override
    protected void onSingleTap() {
        if (tabListener != null) {
            tabListener.onSingleTap();
        }
    }

    /**
     * 显示文件中的图片
     */
    public void setImage(String path) {
        if (path == null) {
            setImageBitmap(null);
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        setImageBitmap(bitmap);
    }
}
