// Stand-in for Tencent IM SDK (com.tencent.imsdk): connection state listener set on TIMUserConfig.
package com.tencent.imsdk;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
