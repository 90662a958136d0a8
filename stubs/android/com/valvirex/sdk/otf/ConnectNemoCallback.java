// Stand-in for the video-call SDK (com.valvirex.sdk.otf): result of NemoSDK.loginExternalAccount. Callers override
// only what they need; onSuccess(LoginResponseData, boolean) passes on to onSuccess(String) unless overridden.
package com.valvirex.sdk.otf;

public abstract class ConnectNemoCallback {

    /**
     * @param data the login's data
     * @param isDetectingNetworkTopology true while the network check after the login is still running
     */
    public void onSuccess(LoginResponseData data, boolean isDetectingNetworkTopology) {
        onSuccess(data == null ? null : data.getCallNumber());
    }

    /** @param callNumber this account's number on the video service */
    public void onSuccess(String callNumber) {
    }

    public void onNetworkTopologyDetectionFinished(LoginResponseData data) {
    }

    public void onFailed(int errorCode) {
    }
}
