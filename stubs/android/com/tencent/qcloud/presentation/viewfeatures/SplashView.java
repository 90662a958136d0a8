// Stand-in for the Tencent IM demo module (com.tencent.qcloud.presentation.viewfeatures): the splash screen as
// SplashPresenter drives it.
package com.tencent.qcloud.presentation.viewfeatures;

public interface SplashView {
    void navToHome();

    void navToLogin();

    boolean isUserLogin();
}
