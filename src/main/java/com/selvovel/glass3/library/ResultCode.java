/*
 * Defines the library's integer result codes and turns each one into a localized message. Zero is
 * success and every failure is negative, grouped in bands by area: -1 to -12 and -99 for the
 * libusb block, hundreds for LCD, boot, key, camera, security, connect, AI and sensor, and the
 * -900s for shared memory, permissions and remote exceptions. getErrorMessage looks a code up with
 * a switch and reads the matching string resource from the given Context. Callers such as
 * SensorClient pass that message to BaseException together with the code.
 */
package com.selvovel.glass3.library;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ResultCode {

    /**
     * Set once by the constructor; the annotation on its parameter is not checked at run time, so
     * any int is stored as given.
     */
    private final int code;
    /**
     * The only non-negative code; getErrorMessage maps it to a success string like any other case.
     */
    public static final int SUCCESS                        = 0;

    /**
     * LibUsb错误码，内部定义
     */
    public static final int ERROR_IO                       = -1;
    /**
     * SensorClient throws this when getGlassSensor receives a null device.
     */
    public static final int ERROR_INVALID_PARAM            = -2;
    public static final int ERROR_ACCESS                   = -3;
    public static final int ERROR_NO_DEVICE                = -4;
    public static final int ERROR_NOT_FOUND                = -5;
    public static final int ERROR_BUSY                     = -6;
    public static final int ERROR_TIMEOUT                  = -7;
    public static final int ERROR_OVERFLOW                 = -8;
    public static final int ERROR_PIPE                     = -9;
    public static final int ERROR_INTERRUPTED              = -10;
    public static final int ERROR_NO_MEM                   = -11;
    public static final int ERROR_NOT_SUPPORTED            = -12;
    /**
     * Catch-all for the libusb block, placed at -99, apart from the -1 to -12 run and above every
     * other band, which starts at -101.
     */
    public static final int LIBUSB_ERROR_OTHER             = -99;

    /**
     * LCD codes run -101 to -105; the hundreds digit picks the area and the units pick the
     * failure, so -105 is the fifth LCD code.
     */
    public static final int LCD_ERROR_NOT_INIT             = -101;
    public static final int LCD_ERROR_ALREADY_INIT         = -102;
    public static final int LCD_ERROR_TRASFER_DATA         = -103;
    public static final int LCD_NOT_CREATED                = -104;
    public static final int LCD_ERROR_NOT_CONNECTED        = -105;

    /**
     * Boot codes run -201 to -206 and then skip to -210 for upgrade failure; -207 to -209 have no
     * case and yield an empty message.
     */
    public static final int BOOT_ERROR_NOT_INIT            = -201;
    public static final int BOOT_ERROR_ALREADY_INIT        = -202;
    public static final int BOOT_ERROR_OPEN_FILE           = -203;
    public static final int BOOT_ERROR_MALLOC_BUFFER       = -204;
    public static final int BOOT_ERROR_READ_FILE_INCOMPLETE= -205;
    public static final int BOOT_ERROR_TRASFER_DATA_FAIL   = -206;
    public static final int BOOT_ERROR_UPGRADE_FAIL        = -210;

    /**
     * Key codes -301 to -305 follow the same order as LCD and sensor: not-init, already-init,
     * transfer, not-created, not-connected.
     */
    public static final int KEY_ERROR_NOT_INIT             = -301;
    public static final int KEY_ERROR_ALREADY_INIT         = -302;
    public static final int KEY_ERROR_TRASFER_DATA         = -303;
    public static final int KEY_ERROR_NOT_CREATED          = -304;
    public static final int KEY_ERROR_NOT_CONNECT          = -305;

    /**
     * AI 错误码
     */
    public static final int AI_INIT_ERROR                  = -701;
    /**
     * AI has only three codes, -701 to -703, with no already-init or transfer entry.
     */
    public static final int AI_ERROR_NOT_CREATED           = -702;
    public static final int AI_ERROR_NOT_CONNECTED         = -703;

    /**
     * SensorClient throws -804 when openSensor yields nothing, and -805 when the service is
     * missing or its binder is dead.
     */
    public static final int SENSOR_ERROR_NOT_INIT          = -801;
    public static final int SENSOR_ERROR_ALREADY_INIT      = -802;
    public static final int SENSOR_ERROR_TRASFER_DATA      = -803;
    public static final int SENSOR_NOT_CREATED             = -804;
    public static final int SENSOR_ERROR_NOT_CONNECT       = -805;

    /**
     * Camera codes sit in the -400 band even though they are declared after sensor; declaration
     * order affects neither the values nor the lookup.
     */
    public static final int CAMERA_ERROR_NOT_CONNECTED     = -401;
    public static final int CAMERA_ERROR_NOT_CREATED       = -402;
    public static final int CAMERA_ERROR_SET_PREVIEW_SIZE  = -403;
    public static final int CAMERA_ERROR_IN_USE            = -404;
    public static final int CAMERA_ERROR_NOT_FOUND         = -405;


    /**
     * Connection codes run -601 to -603; the -500 band holds only SECURITY_ERROR, just below.
     */
    public static final int CONNECT_ERROR_NOT_PERMISSION   = -601;
    public static final int CONNECT_ERROR_NOT_CONNECTION   = -602;
    public static final int CONNECT_ERROR_ACC_STATUS       = -603;

    public static final int SECURITY_ERROR                 = -501;

    /**
     * 共享内存错误码
     */
    public static final int SHARE_MEMORY_READ_ERROR        = -901;
    public static final int SHARE_MEMORY_WRITE_ERROR       = -902;

    /**
     * Permission codes share the -900 band with the shared-memory errors, starting at -910, so
     * -903 to -909 are unassigned.
     */
    public static final int NOT_PERMISSION_STORAGE         = -910;
    public static final int NOT_PERMISSION_AUDIO           = -911;
    public static final int NOT_PERMISSION_OVERLAY         = -912;

    /**
     * The largest-magnitude code, with its own message case.
     */
    public static final int REMOTE_EXCEPTION               = -913;
    /**
     * Accepts any int; ResultCodeDef declares no members and does not restrict the values passed.
     */
    public ResultCode(@ResultCodeDef int code){
        this.code = code;
    }

    /**
     * CLASS retention keeps the annotation in class files but makes it invisible to reflection at
     * run time, so it cannot drive runtime checks.
     */
    @Retention(RetentionPolicy.CLASS)
    @interface ResultCodeDef {}

    /**
     * Every listed code needs a non-null context, because each case calls context.getString; only
     * an unlisted code returns without touching it. Example: passing -804 returns the sensor
     * not-created string, while -207 returns an empty string.
     */
    public static String getErrorMessage(Context context, @ResultCodeDef int code){
        String msg;
        // Each case assigns msg and breaks, so none falls through. Case order does not matter
        // because the compiler rejects duplicate labels, so each value reaches exactly one case.
        switch (code){
            case SUCCESS:
                msg = context.getString(R.string.selvovel_lib_code_success);
                break;
            // The shared-memory cases come first even though their codes are among the lowest; the
            // switch matches by value, not by position.
            case SHARE_MEMORY_WRITE_ERROR:
                msg = context.getString(R.string.selvovel_lib_code_error_share_memory_write_error);
                break;
            case SHARE_MEMORY_READ_ERROR:
                msg = context.getString(R.string.selvovel_lib_code_error_share_memory_read_error);
                break;

            /**
             * LibUsb错误码
             */
            case ERROR_IO:
                msg = context.getString(R.string.selvovel_lib_code_error_io);
                break;
            case ERROR_INVALID_PARAM:
                msg = context.getString(R.string.selvovel_lib_code_error_invalid_param);
                break;
            case ERROR_ACCESS:
                msg = context.getString(R.string.selvovel_lib_code_error_access);
                break;
            case ERROR_NO_DEVICE:
                msg = context.getString(R.string.selvovel_lib_code_error_no_device);
                break;
            case ERROR_NOT_FOUND:
                msg = context.getString(R.string.selvovel_lib_code_error_not_found);
                break;
            case ERROR_BUSY:
                msg = context.getString(R.string.selvovel_lib_code_error_busy);
                break;
            case ERROR_TIMEOUT:
                msg = context.getString(R.string.selvovel_lib_code_error_timeout);
                break;
            case ERROR_OVERFLOW:
                msg = context.getString(R.string.selvovel_lib_code_error_overflow);
                break;
            case ERROR_PIPE:
                msg = context.getString(R.string.selvovel_lib_code_error_pipe);
                break;
            case ERROR_INTERRUPTED:
                msg = context.getString(R.string.selvovel_lib_code_error_interrupter);
                break;
            case ERROR_NO_MEM:
                msg = context.getString(R.string.selvovel_lib_code_error_no_mem);
                break;
            case ERROR_NOT_SUPPORTED:
                msg = context.getString(R.string.selvovel_lib_code_error_not_supported);
                break;
            // -99 maps to one generic string for libusb failures outside the enumerated run.
            case LIBUSB_ERROR_OTHER:
                msg = context.getString(R.string.selvovel_lib_code_error_other);
                break;

            case LCD_ERROR_NOT_INIT:
                msg = context.getString(R.string.selvovel_lib_code_error_lcd_not_init);
                break;
            case LCD_ERROR_ALREADY_INIT:
                msg = context.getString(R.string.selvovel_lib_code_error_lcd_already_init);
                break;
            case LCD_ERROR_TRASFER_DATA:
                msg = context.getString(R.string.selvovel_lib_code_error_lcd_transfer_data);
                break;
            case LCD_NOT_CREATED:
                msg = context.getString(R.string.selvovel_lib_code_error_lcd_not_created);
                break;
            case LCD_ERROR_NOT_CONNECTED:
                msg = context.getString(R.string.selvovel_lib_code_error_lcd_not_connect);
                break;

            case BOOT_ERROR_NOT_INIT:
                msg = context.getString(R.string.selvovel_lib_code_error_boot_not_init);
                break;
            case BOOT_ERROR_ALREADY_INIT:
                msg = context.getString(R.string.selvovel_lib_code_error_boot_already_init);
                break;
            case BOOT_ERROR_OPEN_FILE:
                msg = context.getString(R.string.selvovel_lib_code_error_boot_open_file);
                break;
            case BOOT_ERROR_MALLOC_BUFFER:
                msg = context.getString(R.string.selvovel_lib_code_error_boot_malloc);
                break;
            case BOOT_ERROR_READ_FILE_INCOMPLETE:
                msg = context.getString(R.string.selvovel_lib_code_error_boot_read_file);
                break;
            case BOOT_ERROR_TRASFER_DATA_FAIL:
                msg = context.getString(R.string.selvovel_lib_code_error_boot_transfer_data);
                break;
            case BOOT_ERROR_UPGRADE_FAIL:
                msg = context.getString(R.string.selvovel_lib_code_error_boot_upgrade);
                break;


            case KEY_ERROR_NOT_INIT:
                msg = context.getString(R.string.selvovel_lib_code_error_key_not_init);
                break;
            case KEY_ERROR_ALREADY_INIT:
                msg = context.getString(R.string.selvovel_lib_code_error_key_already_init);
                break;
            case KEY_ERROR_TRASFER_DATA:
                msg = context.getString(R.string.selvovel_lib_code_error_key_transfer_data);
                break;
            case KEY_ERROR_NOT_CREATED:
                msg = context.getString(R.string.selvovel_lib_code_error_key_not_created);
                break;
            case KEY_ERROR_NOT_CONNECT:
                msg = context.getString(R.string.selvovel_lib_code_error_key_not_connect);
                break;

            case AI_INIT_ERROR:
                msg = context.getString(R.string.selvovel_lib_code_error_ai_not_init);
                break;
            case AI_ERROR_NOT_CREATED:
                msg = context.getString(R.string.selvovel_lib_code_error_ai_not_created);
                break;
            case AI_ERROR_NOT_CONNECTED:
                msg = context.getString(R.string.selvovel_lib_code_error_ai_not_connect);
                break;

            case SENSOR_ERROR_NOT_INIT:
                msg = context.getString(R.string.selvovel_lib_code_error_sensor_not_init);
                break;
            case SENSOR_ERROR_ALREADY_INIT:
                msg = context.getString(R.string.selvovel_lib_code_error_sensor_already_init);
                break;
            case SENSOR_ERROR_TRASFER_DATA:
                msg = context.getString(R.string.selvovel_lib_code_error_sensor_transfer_data);
                break;
            case SENSOR_NOT_CREATED:
                msg = context.getString(R.string.selvovel_lib_code_error_sensor_not_created);
                break;
            case SENSOR_ERROR_NOT_CONNECT:
                msg = context.getString(R.string.selvovel_lib_code_error_sensor_not_connect);
                break;

            case CAMERA_ERROR_NOT_CONNECTED:
                msg = context.getString(R.string.selvovel_lib_code_error_camera_not_connected);
                break;
            case CAMERA_ERROR_NOT_CREATED:
                msg = context.getString(R.string.selvovel_lib_code_error_camera_not_created);
                break;
            case CAMERA_ERROR_SET_PREVIEW_SIZE:
                msg = context.getString(R.string.selvovel_lib_code_error_camera_set_preview_size);
                break;
            case CAMERA_ERROR_IN_USE:
                msg = context.getString(R.string.selvovel_lib_code_error_camera_in_use);
                break;
            case CAMERA_ERROR_NOT_FOUND:
                msg = context.getString(R.string.selvovel_lib_code_error_camera_not_exist);
                break;

            case CONNECT_ERROR_NOT_PERMISSION:
                msg = context.getString(R.string.selvovel_lib_code_error_usb_not_permission);
                break;
            case CONNECT_ERROR_NOT_CONNECTION:
                msg = context.getString(R.string.selvovel_lib_code_error_usb_not_connected);
                break;
            case CONNECT_ERROR_ACC_STATUS:
                msg = context.getString(R.string.selvovel_lib_code_error_acc_status);
                break;
            case SECURITY_ERROR:
                msg = context.getString(R.string.selvovel_lib_code_error_security_error);
                break;
            case NOT_PERMISSION_STORAGE:
                msg = context.getString(R.string.selvovel_lib_code_error_permission_storage);
                break;
            case NOT_PERMISSION_AUDIO:
                msg = context.getString(R.string.selvovel_lib_code_error_permission_audio);
                break;
            case NOT_PERMISSION_OVERLAY:
                msg = context.getString(R.string.selvovel_lib_code_error_permission_overlay);
                break;
            case REMOTE_EXCEPTION:
                msg = context.getString(R.string.selvovel_lib_code_remote_exception);
                break;
            // Any code without a case lands here, including the gaps inside and between bands.
            default:
                msg = "";
                break;
        }
        // msg is always assigned before this point, because every case and the default set it.
        return msg;
    }
}
