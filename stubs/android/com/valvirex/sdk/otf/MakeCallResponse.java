// Stand-in for the video-call SDK (com.valvirex.sdk.otf): result of NemoSDK.makeCall.
package com.valvirex.sdk.otf;

public interface MakeCallResponse {
    void onCallSuccess();

    void onCallFail(int errorCode, String msg);
}
