// Stand-in for the video-call SDK (com.valvirex.sdk.otf.NemoSDK): the video-call client. There is no video cloud
// here: a login with a display name and an external id succeeds once init ran, and a call the app makes to a
// meeting-room number connects and reports its states (CONNECTING, CONNECTED, later DISCONNECTED) to the listener.
// Nobody else is in the room unless a test adds someone with addRemoteParticipant. Events come on the main thread.
package com.valvirex.sdk.otf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class NemoSDK {
    /** Error code: login or call before init. */
    public static final int ERR_NOT_INITIALIZED = 4001;
    /** Error code: login with an empty display name or external id. */
    public static final int ERR_INVALID_ACCOUNT = 4002;
    /** Error code: call without a login. */
    public static final int ERR_NOT_LOGGED_IN = 4003;
    /** Error code: call without a number. */
    public static final int ERR_INVALID_NUMBER = 4004;
    /** Error code: call while another call is on. */
    public static final int ERR_BUSY = 4005;

    /** Reason given with DISCONNECTED after hangup(). */
    public static final String REASON_LOCAL_HANGUP = "LOCAL_HANGUP";

    private static final NemoSDK INSTANCE = new NemoSDK();
    private static final String LOCAL_STREAM_ID = "local-preview";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private Settings settings;
    private LoginResponseData loginData;
    private volatile NemoSDKListener listener;
    private boolean inCall;
    private String callNumber;
    private final List<VideoInfo> remotes = new ArrayList<>();
    private int nextParticipantId = 1;
    private boolean micMuted;
    private boolean audioOnly;
    private int camera;

    private NemoSDK() {
    }

    public static NemoSDK getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Settings settings) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.settings = settings == null ? new Settings("") : settings;
    }

    public boolean isInitialized() {
        return context != null;
    }

    public Settings getSettings() {
        return settings;
    }

    public void loginExternalAccount(String displayName, String externalUserId, final ConnectNemoCallback callback) {
        if (!isInitialized()) {
            failLogin(callback, ERR_NOT_INITIALIZED);
            return;
        }
        if (TextUtils.isEmpty(displayName) || TextUtils.isEmpty(externalUserId)) {
            failLogin(callback, ERR_INVALID_ACCOUNT);
            return;
        }
        String number = UUID.nameUUIDFromBytes(("nemo:" + externalUserId).getBytes()).toString().replace("-", "").substring(0, 12);
        final LoginResponseData data = new LoginResponseData(displayName, externalUserId, number);
        synchronized (this) {
            loginData = data;
        }
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(data, false);
                    callback.onNetworkTopologyDetectionFinished(data);
                }
            });
        }
    }

    private void failLogin(final ConnectNemoCallback callback, final int code) {
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(code);
                }
            });
        }
    }

    public synchronized boolean isLoggedIn() {
        return loginData != null;
    }

    public void logout() {
        hangup();
        synchronized (this) {
            loginData = null;
        }
    }

    public void makeCall(String number, String password) {
        makeCall(number, password, null);
    }

    /** Calls the meeting room number; the password is passed to the room (no room checks it here). */
    public void makeCall(final String number, String password, final MakeCallResponse response) {
        final int error;
        synchronized (this) {
            if (!isInitialized()) {
                error = ERR_NOT_INITIALIZED;
            } else if (loginData == null) {
                error = ERR_NOT_LOGGED_IN;
            } else if (TextUtils.isEmpty(number)) {
                error = ERR_INVALID_NUMBER;
            } else if (inCall) {
                error = ERR_BUSY;
            } else {
                error = 0;
                inCall = true;
                callNumber = number;
                remotes.clear();
            }
        }
        if (error != 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (response != null) {
                        response.onCallFail(error, "call to " + number + " failed");
                    }
                    NemoSDKListener l = listener;
                    if (l != null) {
                        l.onCallFailed(error);
                    }
                }
            });
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                    response.onCallSuccess();
                }
                notifyState(NemoSDKListener.CallState.CONNECTING, "");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isInCall()) {
                            notifyState(NemoSDKListener.CallState.CONNECTED, "");
                            notifyParticipants();
                        }
                    }
                });
            }
        });
    }

    public void hangup() {
        endCall(REASON_LOCAL_HANGUP);
    }

    /** The number of the current call, or null. */
    public synchronized String getCallNumber() {
        return inCall ? callNumber : null;
    }

    public synchronized boolean isInCall() {
        return inCall;
    }

    /** No recording is made here, so there is none to point at: null. */
    public String getRecordingUri(String number) {
        return null;
    }

    /** @param mute true mutes this side's microphone */
    public void enableMic(boolean mute, boolean byUser) {
        micMuted = mute;
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    public void switchCamera(int cameraId) {
        camera = cameraId;
    }

    public int getCamera() {
        return camera;
    }

    /** @param audioOnly true sends and receives sound only */
    public void switchCallMode(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    public boolean isAudioOnly() {
        return audioOnly;
    }

    public String getLocalVideoStreamID() {
        return LOCAL_STREAM_ID;
    }

    public void setNemoSDKListener(NemoSDKListener listener) {
        this.listener = listener;
    }

    // ---- stand-in hooks (a test plays the other people in the room with these) ----

    /** Someone joins the current call; returns their stream (null when no call is on). */
    public VideoInfo addRemoteParticipant(String remoteName) {
        VideoInfo info;
        synchronized (this) {
            if (!inCall) {
                return null;
            }
            int id = nextParticipantId++;
            info = new VideoInfo(id, "remote-" + id, remoteName);
            remotes.add(info);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyParticipants();
            }
        });
        return info;
    }

    /** Someone leaves the current call. */
    public boolean removeRemoteParticipant(int participantId) {
        boolean removed = false;
        synchronized (this) {
            for (Iterator<VideoInfo> it = remotes.iterator(); it.hasNext(); ) {
                if (it.next().getParticipantId() == participantId) {
                    it.remove();
                    removed = true;
                }
            }
        }
        if (removed) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyParticipants();
                }
            });
        }
        return removed;
    }

    /** Ends the current call for the given reason (e.g. "CONFMGMT_KICKOUT" when the host removes this user). */
    public void endCall(final String reason) {
        synchronized (this) {
            if (!inCall) {
                return;
            }
            inCall = false;
            callNumber = null;
            remotes.clear();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyState(NemoSDKListener.CallState.DISCONNECTED, reason == null ? "" : reason);
            }
        });
    }

    private void notifyState(NemoSDKListener.CallState state, String reason) {
        NemoSDKListener l = listener;
        if (l != null) {
            l.onCallStateChange(state, reason);
        }
    }

    private void notifyParticipants() {
        NemoSDKListener l = listener;
        if (l == null) {
            return;
        }
        List<VideoInfo> copy;
        synchronized (this) {
            if (!inCall) {
                return;
            }
            copy = new ArrayList<>(remotes);
        }
        l.onRosterChange(new RosterWrapper(copy.size()));
        l.onVideoDataSourceChange(copy);
    }
}
