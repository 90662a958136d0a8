// Stand-in for the video-call SDK (com.valvirex.sdk.otf): events of a call, set with NemoSDK.setNemoSDKListener.
package com.valvirex.sdk.otf;

import android.graphics.Bitmap;

import java.util.List;

public interface NemoSDKListener {

    enum CallState {
        CONNECTING,
        CONNECTED,
        DISCONNECTED
    }

    enum ContentState {
        ON_START,
        ON_STOP
    }

    enum NemoDualState {
        IDLE,
        IN_DUAL
    }

    /** The remote video streams of the call changed. */
    void onVideoDataSourceChange(List<VideoInfo> videoInfos);

    /** Someone started or stopped sharing content. */
    void onContentStateChanged(ContentState contentState);

    void onNewContentReceive(Bitmap bitmap);

    void onRosterChange(RosterWrapper rosterWrapper);

    /** @param reason why (e.g. "CONFMGMT_KICKOUT" when the host removed this user); never null */
    void onCallStateChange(CallState state, String reason);

    void onCallFailed(int errorCode);

    void onConfMgmtStateChanged(int callIndex, String operation, boolean isMuteDisable);

    void onRecordStatusNotification(int callIndex, boolean isStart, String displayName);

    void onKickOut(int code, int reason);
}
