// Stand-in for Tencent IM SDK (com.tencent.imsdk): helper of this stand-in that runs the SDK's callbacks on the
// main thread (as the SDK does) and copies local files for the download calls. Not part of the vendor API.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IMDispatch {

    /** Error code used when a local file a download call reads from is missing or unreadable. */
    public static final int ERR_FILE = 6004;

    private static Handler mainHandler;

    private IMDispatch() {
    }

    private static synchronized Handler handler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** Runs the callback later on the main thread, as answers from the IM service arrive. */
    public static void post(Runnable runnable) {
        handler().post(runnable);
    }

    /** Runs at once when already on the main thread, else posts to it. */
    public static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler().post(runnable);
        }
    }

    public static void success(final TIMCallBack cb) {
        if (cb == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess();
            }
        });
    }

    public static void error(final TIMCallBack cb, final int code, final String desc) {
        if (cb == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                cb.onError(code, desc);
            }
        });
    }

    public static <T> void success(final TIMValueCallBack<T> cb, final T value) {
        if (cb == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(value);
            }
        });
    }

    public static void error(final TIMValueCallBack<?> cb, final int code, final String desc) {
        if (cb == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                cb.onError(code, desc);
            }
        });
    }

    /**
     * Copies source to target on a worker thread, then reports on the main thread. Stands in for a download
     * from the IM file store: the stored file here is the local file the sender attached.
     */
    public static void copyFile(final String source, final String target, final TIMCallBack cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (source == null || target == null || !new File(source).isFile()) {
                    error(cb, ERR_FILE, "file not found: " + source);
                    return;
                }
                if (new File(source).getAbsolutePath().equals(new File(target).getAbsolutePath())) {
                    success(cb);
                    return;
                }
                InputStream in = null;
                OutputStream out = null;
                try {
                    File dst = new File(target);
                    File parent = dst.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    in = new FileInputStream(source);
                    out = new FileOutputStream(dst);
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    out.flush();
                } catch (IOException e) {
                    error(cb, ERR_FILE, String.valueOf(e.getMessage()));
                    return;
                } finally {
                    closeQuietly(in);
                    closeQuietly(out);
                }
                success(cb);
            }
        }, "im-file").start();
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
