package com.rallefen.hmdoctor.common.activity;

import com.rallefen.shinowviewutils.qrcode.RallefenCaptureActivity;

/**
 * 扫一扫（扫码登录、设备序列号等）：识别成功后以 RESULT_OK 返回识别出的文字（extra “SCAN_RESULT”）。
 * 调用方需先取得摄像头权限。
 */
public class MCaputreActivity extends RallefenCaptureActivity {
    public static final String SCAN_RESULT = "SCAN_RESULT";

    @Override
    protected String resultKey() {
        return SCAN_RESULT;
    }
}
