/*
 * Defines two ranges of int error codes, 1–7 for SDK use and 8–12 for firmware writing, and turns
 * a code into localized text from string resources. getErrorMessage maps the SDK range and hands
 * every other code, including 8–12, to ResultCode.getErrorMessage; getFirmwareErrorMessage maps
 * only the firmware range and returns an empty string for anything else. Both log a warning and
 * return an empty string when the context is null. ConnectDialogActivity uses the first for SDK
 * errors and the second for update results.
 */
package com.selvovel.glass3.platform;

import android.content.Context;

import com.selvovel.glass3.library.ResultCode;
import com.selvovel.glxss.common.utils.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>
 * 功    能：错误码
 */
public class ErrorCode {

    /**
     * Set only by the constructor; the static lookups below take codes directly and do not read
     * it.
     */
    private final int code;

    public ErrorCode(@ErrorCodeDef int errorCode) {
        this.code = errorCode;
    }

    // 1 ～ 7 SDK调用相关错误码
    // 未获取到SD卡读写权限
    public static final int NOT_PERMISSION_STORAGE = 1;
    // 未获取到录音权限
    public static final int NOT_PERMISSION_AUDIO = 2;
    // 未获取到后台运行窗口权限
    public static final int NOT_PERMISSION_OVERLAY = 3;
    // 未获取到 USB 配置权限
    public static final int NOT_PERMISSION_USB = 4;
    // 服务被 SDK 的使用者独占
    public static final int SERVICE_OCCUPIED = 5;
    // 服务未绑定
    public static final int SERVICE_NOT_BIND = 6;
    // service 侧没业务注册
    public static final int CLIENT_NOT_FOUND = 7;

    // 8 ～ 12 固件烧录相关错误码
    // 固件烧录文件为空
    public static final int FIRMWARE_FILE_NULL = 8;
    // 数据写入设备出错
    public static final int FIRMWARE_WRITE_ERROR = 9;
    // 设备不存在
    public static final int FIRMWARE_NO_DEVICE = 10;
    // 固件更新超时
    public static final int FIRMWARE_TIMEOUT = 11;
    // 设备引导未初始化
    public static final int FIRMWARE_BOOT_NOT_INIT = 12;

    /**
     * Marker annotation with no members, kept at runtime; it tags parameters that take these
     * codes, and no value check is done in this class.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface ErrorCodeDef {

    }

    /**
     * 获取对应错误码的错误信息，非本类定义的错误码交由ResultCode.getErrorMessage处理
     *
     * @param code 错误码
     * @return String 错误码的错误信息
     */
    public static String getErrorMessage(Context context, @ErrorCodeDef int code) {
        // A null context cannot load resources, so an empty string is returned instead of
        // throwing.
        if (context == null) {
            Logger.w("getErrorMessage context is null");
            return "";
        }
        String msg;
        switch (code) {
            case NOT_PERMISSION_STORAGE:
                msg = context.getString(R.string.selvovel_platform_code_error_permission_storage);
                break;
            case NOT_PERMISSION_AUDIO:
                msg = context.getString(R.string.selvovel_platform_code_error_permission_audio);
                break;
            case NOT_PERMISSION_OVERLAY:
                msg = context.getString(R.string.selvovel_platform_code_error_permission_overlay);
                break;
            case NOT_PERMISSION_USB:
                msg = context.getString(R.string.selvovel_platform_code_error_permission_usb);
                break;
            case SERVICE_OCCUPIED:
                msg = context.getString(R.string.selvovel_platform_code_error_service_occupied);
                break;
            case SERVICE_NOT_BIND:
                msg = context.getString(R.string.selvovel_platform_code_error_service_not_bind);
                break;
            case CLIENT_NOT_FOUND:
                msg = context.getString(R.string.selvovel_platform_code_error_client_not_found);
                break;
            default:
                // Codes outside 1–7 are delegated, so a firmware code such as 9 gets ResultCode's
                // text here, not the firmware text.
                msg = ResultCode.getErrorMessage(context, code);
                break;
        }
        return msg;
    }

    public static String getFirmwareErrorMessage(Context context, @ErrorCodeDef int code) {
        if (context == null) {
            Logger.w("getErrorMessage context is null");
            return "";
        }
        // Starts empty, so any unmapped code, e.g. 0 or 5, yields an empty string.
        String msg = "";
        switch (code) {
            case FIRMWARE_FILE_NULL:
                msg = context.getString(R.string.selvovel_platform_firmware_file_null);
                break;
            case FIRMWARE_WRITE_ERROR:
                msg = context.getString(R.string.selvovel_platform_firmware_write_error);
                break;
            case FIRMWARE_NO_DEVICE:
                msg = context.getString(R.string.selvovel_platform_firmware_no_device);
                break;
            case FIRMWARE_TIMEOUT:
                msg = context.getString(R.string.selvovel_platform_firmware_timeout);
                break;
            case FIRMWARE_BOOT_NOT_INIT:
                msg = context.getString(R.string.selvovel_platform_firmware_boot_not_init);
                break;
            default:
                break;
        }
        return msg;
    }

}
