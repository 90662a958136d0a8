/*
 * Image message: shows the thumbnail inside the chat bubble and saves the original picture. Both
 * paths find an image of a given type in the message's first element. Downloaded thumbnails are
 * cached by uuid in the cache directory, so each one is fetched once.
 */
package com.rallefen.hmdoctor.chat.beans;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import com.rallefen.hmdoctor.chat.adapter.ChatAdapter;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMMessage;

import java.io.File;

import org.xutils.common.util.LogUtil;

/**
 * 图片消息
 */
public class ImageMessage extends Message {

    public ImageMessage(TIMMessage message) {
        this.message = message;
    }

    private TIMImage getImage(TIMImageType type) {
        // The first element is cast to an image element, which holds for messages MessageFactory
        // built from an Image element.
        TIMImageElem elem = (TIMImageElem) message.getElement(0);
        // Returns the first image of the asked type, or null when the element has none of that
        // type.
        for (TIMImage image : elem.getImageList()) {
            if (image.getType() == type) {
                return image;
            }
        }
        return null;
    }

    @Override
    public void showMessage(ChatAdapter.ChatViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        if (checkRevoke(viewHolder)) return;
        TIMImage thumb = getImage(TIMImageType.Thumb);
        if (thumb != null) {
            // Names the cache file after the thumbnail's uuid, so a row shown again reads the file
            // instead of downloading.
            final File file = new File(context.getCacheDir(), "thumb_" + thumb.getUuid());
            final ImageView imageView = new ImageView(context);
            // The view goes into the bubble before any image loads, so a missing or slow thumbnail
            // leaves an empty view in its place.
            getBubbleView(viewHolder).addView(imageView);
            if (file.exists()) {
                showThumb(imageView, file);
            } else {
                // The download is asynchronous; onSuccess may arrive after the row has been
                // reused.
                thumb.getImage(file.getAbsolutePath(), new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        LogUtil.e("load thumb failed:" + code + "," + desc);
                    }

                    @Override
                    public void onSuccess() {
                        // 该行已被复用给别的消息时，气泡已清空，不再显示
                        if (imageView.getParent() != null) {
                            showThumb(imageView, file);
                        }
                    }
                });
            }
        }
        // The send status is shown even when there is no thumbnail.
        showStatus(viewHolder);
    }

    private static void showThumb(ImageView imageView, File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 decodes a quarter of the width and height: a 400x400 thumbnail
        // becomes 100x100, a sixteenth of the pixels.
        options.inSampleSize = 4;
        imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath(), options));
    }

    @Override
    public String getSummary() {
        // A recalled message's summary takes priority over the image placeholder.
        String revokeSummary = getRevokeSummary();
        if (revokeSummary != null) return revokeSummary;
        return "[图片]";
    }

    /**
     * 保存原图到 Pictures 目录
     */
    @Override
    public void save() {
        // Nothing is saved when the message has no original image.
        TIMImage original = getImage(TIMImageType.Original);
        if (original == null) return;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Named after the image's uuid, so saving the same image again targets the same file.
        final File file = new File(dir, original.getUuid() + ".jpg");
        original.getImage(file.getAbsolutePath(), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                LogUtil.e("save image failed:" + code + "," + desc);
            }

            @Override
            public void onSuccess() {
                LogUtil.i("image saved:" + file.getAbsolutePath());
            }
        });
    }
}
