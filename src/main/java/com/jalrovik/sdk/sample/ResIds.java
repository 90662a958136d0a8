package com.jalrovik.sdk.sample;

import com.rallefen.hmdoctor.R;

/**
 * 通话界面模块所用资源的 id（取自应用的 R）
 */
public final class ResIds {

    private ResIds() {
    }

    public static final class Id {
        public static final int btn_left_xy = R.id.btn_left_xy;
        public static final int btn_neg = R.id.btn_neg;
        public static final int btn_pos = R.id.btn_pos;
        public static final int btn_right_xy = R.id.btn_right_xy;
        public static final int lLayout_bg = R.id.lLayout_bg;
        public static final int operation_full = R.id.operation_full;
        public static final int operation_percent = R.id.operation_percent;
        public static final int roster_close_btn = R.id.roster_close_btn;
        public static final int roster_textview = R.id.roster_textview;
        public static final int text_message_dialog_hint2 = R.id.text_message_dialog_hint2;
        public static final int txt_msg = R.id.txt_msg;
        public static final int txt_title = R.id.txt_title;
        public static final int v_line = R.id.v_line;
        public static final int volume_mute_state = R.id.volume_mute_state;
    }

    public static final class Layout2 {
        public static final int call_roster = R.layout.call_roster;
        public static final int dialog_xyhint = R.layout.dialog_xyhint;
        public static final int view_alertdialog = R.layout.view_alertdialog;
    }

    public static final class DrawableRes {
        public static final int ic_volume_mute = R.drawable.ic_volume_mute;
        public static final int ic_volume_un_mute = R.drawable.ic_volume_un_mute;
    }

    public static final class Style {
        public static final int AlertDialogStyle = R.style.AlertDialogStyle;
    }

    public static final class Styleable {
        public static final int[] MuteImageView = R.styleable.MuteImageView;
        public static final int MuteImageView_isMute = R.styleable.MuteImageView_isMute;
        public static final int MuteImageView_mutePhoto = R.styleable.MuteImageView_mutePhoto;
        public static final int MuteImageView_unmutePhoto = R.styleable.MuteImageView_unmutePhoto;
    }

    public static final class color {
        public static final int white_25 = R.color.white_25;
        public static final int black_20 = R.color.black_20;
    }

    public static final class dimen {
        public static final int sp13 = R.dimen.sp13;
    }
}
