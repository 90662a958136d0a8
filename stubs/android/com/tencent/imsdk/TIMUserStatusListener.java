// Stand-in for Tencent IM SDK (com.tencent.imsdk): user status listener set on TIMUserConfig.
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
