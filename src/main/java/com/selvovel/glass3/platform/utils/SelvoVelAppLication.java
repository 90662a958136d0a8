package com.selvovel.glass3.platform.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.selvovel.glass3.platform.ConnectDialogActivity;

/**
 * Follows the activities of the app using the glasses SDK: whether one is in front (so a
 * permission dialog may be shown) and whether any besides the SDK's own dialog is alive (so the
 * SDK may be destroyed when that dialog closes).
 */
public class SelvoVelAppLication {
    private static final SelvoVelAppLication INSTANCE = new SelvoVelAppLication();
    private Application application;
    private int startedCount;
    private int aliveCount;

    public static SelvoVelAppLication getInstance() {
        return INSTANCE;
    }

    public synchronized void applicationInit(Context context) {
        if (application != null || context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        if (app instanceof Application) {
            application = (Application) app;
            application.registerActivityLifecycleCallbacks(callbacks);
        }
    }

    public synchronized void destroyApplication(Context context) {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(callbacks);
            application = null;
        }
        startedCount = 0;
        aliveCount = 0;
    }

    /** True while an activity of the app is started (visible). */
    public synchronized boolean isActivityOverly(Context context) {
        return startedCount > 0;
    }

    /** True when no activity of the app is alive except the SDK's connect dialog. */
    public synchronized boolean isCanOndestroySDK() {
        return aliveCount <= 0;
    }

    /** The app's label, or its package name when it has none. */
    public String getApplicationName(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            CharSequence label = pm.getApplicationLabel(info);
            if (label != null) {
                return label.toString();
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return context.getPackageName();
    }

    private static boolean counts(Activity activity) {
        return !(activity instanceof ConnectDialogActivity);
    }

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (counts(activity)) {
                synchronized (SelvoVelAppLication.this) {
                    aliveCount++;
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            synchronized (SelvoVelAppLication.this) {
                startedCount++;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            synchronized (SelvoVelAppLication.this) {
                startedCount = Math.max(0, startedCount - 1);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (counts(activity)) {
                synchronized (SelvoVelAppLication.this) {
                    aliveCount = Math.max(0, aliveCount - 1);
                }
            }
        }
    };
}
