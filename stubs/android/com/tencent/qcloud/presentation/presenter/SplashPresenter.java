// Stand-in for the Tencent IM demo module (com.tencent.qcloud.presentation.presenter): after the splash has been
// shown for a moment, sends a user with a remembered login on to the silent re-login (navToLogin) and anybody else
// to the first-launch / login path (navToHome), as the app's SplashActivity implements those two.
package com.tencent.qcloud.presentation.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tencent.qcloud.presentation.viewfeatures.SplashView;

public class SplashPresenter {
    /** How long the splash stays before moving on. */
    public static final long SPLASH_DELAY_MS = 1000;

    private final SplashView view;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SplashPresenter(SplashView view) {
        this.view = view;
    }

    public void start() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view instanceof Activity && ((Activity) view).isFinishing()) {
                    return;
                }
                if (view.isUserLogin()) {
                    view.navToLogin();
                } else {
                    view.navToHome();
                }
            }
        }, SPLASH_DELAY_MS);
    }
}
