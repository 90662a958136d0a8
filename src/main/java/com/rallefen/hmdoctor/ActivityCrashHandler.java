/*
 * Only adapts constructor types: a PermissionBaseActivity and a BackCallback are passed straight
 * to the superclass.
 */
package com.rallefen.hmdoctor;

/**
 * PermissionBaseActivity的未捕获异常处理：与UnhandledExceptionHandler相同，
 * 因没有录音权限导致的崩溃交给BackCallback，其它异常交给原来的处理器（CrashHandler2上报）。
 */
public class ActivityCrashHandler extends UnhandledExceptionHandler {

    public ActivityCrashHandler(PermissionBaseActivity activity, BackCallback callback) {
        super(activity, callback);
    }

    public interface BackCallback extends NoAudioPremissonExceptionListener {
    }
}
