package com.rallefen.camera;

import com.rallefen.hmdoctor.R;

/**
 * 相机模块使用的资源（与应用共用一份资源）
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class StyleableAttrs {
        public static final int[] PreviewBorderView = R.styleable.PreviewBorderView;
        public static final int PreviewBorderView_tipTextSize = R.styleable.PreviewBorderView_tipTextSize;
        public static final int PreviewBorderView_tipTextColor = R.styleable.PreviewBorderView_tipTextColor;
        public static final int PreviewBorderView_tipText = R.styleable.PreviewBorderView_tipText;

        private StyleableAttrs() {
        }
    }
}
