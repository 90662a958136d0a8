package com.selvovel.glass3.platform.utils;

import android.content.Context;
import android.text.TextUtils;

import com.selvovel.glass3.library.boot.Boot;
import com.selvovel.glass3.library.boot.BootManager;
import com.selvovel.glass3.library.boot.IBootUpgradeCallback;
import com.selvovel.glass3.platform.ErrorCode;
import com.selvovel.glxss.common.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Writes the firmware image shipped in the app's assets (named by FirmwareNameG26 in
 * PropertiesUtils) to the glasses through the boot loader opened for the device, and reports the
 * outcome as one code: 0 success, otherwise an ErrorCode FIRMWARE_* value.
 */
public class UpdateThread extends Thread {
    private static final String TAG = "UpdateThread";
    private static final long UPGRADE_TIMEOUT_SECONDS = 60;

    public interface onUpdateCallback {
        void onCode(int code);
    }

    private final Context context;
    private final int deviceKey;
    private final onUpdateCallback callback;

    public UpdateThread(Context context, int deviceKey, onUpdateCallback callback) {
        super(TAG);
        this.context = context;
        this.deviceKey = deviceKey;
        this.callback = callback;
    }

    @Override
    public void run() {
        int code = upgrade();
        if (!isInterrupted() && callback != null) {
            callback.onCode(code);
        }
    }

    private int upgrade() {
        Boot boot = BootManager.getInstance().getBoot(deviceKey);
        if (boot == null) {
            return ErrorCode.FIRMWARE_NO_DEVICE;
        }
        if (!boot.bootIsInited()) {
            return ErrorCode.FIRMWARE_BOOT_NOT_INIT;
        }
        String name = PropertiesUtils.getProperties(context).getProperty("FirmwareNameG26");
        byte[] image = TextUtils.isEmpty(name) ? null : readAsset(name);
        if (image == null || image.length == 0) {
            return ErrorCode.FIRMWARE_FILE_NULL;
        }
        final ArrayBlockingQueue<Integer> result = new ArrayBlockingQueue<>(1);
        int ret = boot.bootUpgrade(false, image, image.length, new IBootUpgradeCallback() {
            @Override
            public void onUpgradeCallback(int code, int progress) {
                Logger.i(TAG, "upgrade code=" + code + " progress=" + progress);
                // The boot loader reports progress with code 0 until 100, or a failure code.
                if (code != 0 || progress >= 100) {
                    result.offer(code);
                }
            }
        });
        if (ret != 0) {
            return ErrorCode.FIRMWARE_WRITE_ERROR;
        }
        try {
            Integer code = result.poll(UPGRADE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (code == null) {
                return ErrorCode.FIRMWARE_TIMEOUT;
            }
            return code == 0 ? 0 : ErrorCode.FIRMWARE_WRITE_ERROR;
        } catch (InterruptedException e) {
            interrupt();
            return ErrorCode.FIRMWARE_TIMEOUT;
        }
    }

    private byte[] readAsset(String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Logger.w(TAG, "firmware " + name + ": " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
