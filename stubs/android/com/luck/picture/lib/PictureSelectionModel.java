/*
 * Stand-in for PictureSelector (com.luck.picture.lib, v2 fork): the fluent selection options.
 * forResult opens the system content picker for the chosen media kind (multiple selection when
 * the mode is MULTIPLE and more than one item is allowed). The remaining options are kept and
 * put on the picker Intent as extras ("picture.*"); the system picker has no cropping,
 * compression or in-picker camera, so those are not applied: with compress(true) a picked picture
 * is handed back as its own compressed copy (compressPath = path).
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.config.PictureConfig;

public class PictureSelectionModel {
    private final PictureSelector selector;
    private final int mimeType;
    private int maxSelectNum = 9;
    private int minSelectNum = 0;
    private int imageSpanCount = 4;
    private int selectionMode = PictureConfig.MULTIPLE;
    private boolean previewImage = true;
    private boolean previewVideo = true;
    private boolean isCamera = true;
    private boolean zoomAnim = true;
    private float sizeMultiplier = 1f;
    private String outputCameraPath;
    private boolean enableCrop;
    private boolean compress;
    private int recordVideoSecond = 60;
    private int aspectRatioX;
    private int aspectRatioY;
    private boolean freeStyleCropEnabled;
    private boolean showCropFrame = true;
    private boolean showCropGrid = true;
    private boolean showYt;
    private boolean videoSingleSelect;
    private boolean videoCompress;
    private int minVideoLengthCompress;
    private int maxVideoLengthCompress;

    PictureSelectionModel(PictureSelector selector, int mimeType) {
        this.selector = selector;
        this.mimeType = mimeType;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        this.minSelectNum = minSelectNum;
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        this.imageSpanCount = imageSpanCount;
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) {
        this.previewImage = enable;
        return this;
    }

    public PictureSelectionModel previewVideo(boolean enable) {
        this.previewVideo = enable;
        return this;
    }

    public PictureSelectionModel isCamera(boolean isCamera) {
        this.isCamera = isCamera;
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        this.zoomAnim = zoomAnim;
        return this;
    }

    public PictureSelectionModel sizeMultiplier(float sizeMultiplier) {
        this.sizeMultiplier = sizeMultiplier;
        return this;
    }

    public PictureSelectionModel setOutputCameraPath(String outputCameraPath) {
        this.outputCameraPath = outputCameraPath;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        this.enableCrop = enableCrop;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel recordVideoSecond(int recordVideoSecond) {
        this.recordVideoSecond = recordVideoSecond;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean freeStyleCropEnabled) {
        this.freeStyleCropEnabled = freeStyleCropEnabled;
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean showCropFrame) {
        this.showCropFrame = showCropFrame;
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean showCropGrid) {
        this.showCropGrid = showCropGrid;
        return this;
    }

    /** Fork option (shown as "original picture" toggle); kept as an extra. */
    public PictureSelectionModel isShowYt(boolean showYt) {
        this.showYt = showYt;
        return this;
    }

    public PictureSelectionModel isVideoSingleSelect(boolean videoSingleSelect) {
        this.videoSingleSelect = videoSingleSelect;
        return this;
    }

    public PictureSelectionModel isVideoCompress(boolean videoCompress) {
        this.videoCompress = videoCompress;
        return this;
    }

    public PictureSelectionModel minVideoLengthCompress(int seconds) {
        this.minVideoLengthCompress = seconds;
        return this;
    }

    public PictureSelectionModel maxVideoLengthCompress(int seconds) {
        this.maxVideoLengthCompress = seconds;
        return this;
    }

    /** Builds the picker Intent for these options. */
    Intent buildIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (mimeType == PictureConfig.TYPE_IMAGE) {
            intent.setType("image/*");
        } else {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        // The system picker has no count limit, unlike the library's own gallery, which stops
        // selection at maxSelectNum. Here multiple selection is only switched on or off, and
        // PictureSelector.obtainMultipleResult drops items past the limit afterwards.
        boolean multiple = selectionMode == PictureConfig.MULTIPLE && maxSelectNum > 1;
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        intent.putExtra("picture.mimeType", mimeType);
        intent.putExtra("picture.maxSelectNum", maxSelectNum);
        intent.putExtra("picture.minSelectNum", minSelectNum);
        intent.putExtra("picture.selectionMode", selectionMode);
        intent.putExtra("picture.imageSpanCount", imageSpanCount);
        intent.putExtra("picture.previewImage", previewImage);
        intent.putExtra("picture.previewVideo", previewVideo);
        intent.putExtra("picture.isCamera", isCamera);
        intent.putExtra("picture.zoomAnim", zoomAnim);
        intent.putExtra("picture.sizeMultiplier", sizeMultiplier);
        intent.putExtra("picture.outputCameraPath", outputCameraPath);
        intent.putExtra("picture.enableCrop", enableCrop);
        intent.putExtra("picture.compress", compress);
        intent.putExtra("picture.recordVideoSecond", recordVideoSecond);
        intent.putExtra("picture.aspectRatioX", aspectRatioX);
        intent.putExtra("picture.aspectRatioY", aspectRatioY);
        intent.putExtra("picture.freeStyleCropEnabled", freeStyleCropEnabled);
        intent.putExtra("picture.showCropFrame", showCropFrame);
        intent.putExtra("picture.showCropGrid", showCropGrid);
        intent.putExtra("picture.showYt", showYt);
        intent.putExtra("picture.videoSingleSelect", videoSingleSelect);
        intent.putExtra("picture.videoCompress", videoCompress);
        intent.putExtra("picture.minVideoLengthCompress", minVideoLengthCompress);
        intent.putExtra("picture.maxVideoLengthCompress", maxVideoLengthCompress);
        return intent;
    }

    /**
     * Opens the picker; the answer arrives in onActivityResult(requestCode, RESULT_OK, data) of
     * the activity or fragment given to PictureSelector.create. Does nothing when that one is gone.
     */
    public void forResult(int requestCode) {
        Activity activity = selector.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The pick limits are kept in static fields of PictureSelector because the system picker
        // does not hand these extras back. SINGLE caps the result at 1, and a maxSelectNum of 0 or
        // less is raised to 1. Starting another pick before the first result is read replaces
        // them.
        PictureSelector.lastMaxSelectNum = selectionMode == PictureConfig.SINGLE ? 1 : Math.max(1, maxSelectNum);
        PictureSelector.lastMimeType = mimeType;
        PictureSelector.lastCompress = compress;
        Intent intent = buildIntent();
        Fragment fragment = selector.getFragment();
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
