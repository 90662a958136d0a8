/*
 * Funnels the SDK's many conference callbacks into one static registration, so callers implement
 * only the smaller MNemoSDKListener interface. The first getInstance call installs a single
 * anonymous NemoSDKListener on the SDK. Later calls only swap which MNemoSDKListener receives
 * events, until destory clears everything and lets the next call install a fresh listener.
 * Video-source, roster, call-state and call-failure events are moved onto the Android main thread
 * through RxJava before being forwarded. Content, content-state and conference-management events
 * are forwarded on whatever thread the SDK calls from, and the latest video source list is kept in
 * the public static mVideoInfo.
 */
package com.valvirex.sample.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.valvirex.sdk.otf.NemoSDK;
import com.valvirex.sdk.otf.NemoSDKListener;
import com.valvirex.sdk.otf.RosterWrapper;
import com.valvirex.sdk.otf.VideoInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * on to many callbacks. write a nemoSdk util to implement NemoSDKListener, only need to implement the callbacks you
 * need.
 */
public class NemoSDKUtil {
    private static final String TAG = "NemoSDKUtil";
    /**
     * Guards against installing more than one SDK listener; it is set true after the first install
     * and reset only by destory.
     */
    private static boolean isInstance = false;
    /**
     * Current receiver of forwarded events, read inside each callback at delivery time, so a
     * replacement or null set later also applies to main-thread deliveries still queued.
     */
    private static MNemoSDKListener mNemoSDKListener = null;
    /**
     * Last list received from onVideoDataSourceChange, written on the main thread; it is null
     * before the first event and after destory.
     */
    public static List<VideoInfo> mVideoInfo = null;

    /**
     * Always replaces the receiver, even when the SDK listener is already installed, so a second
     * caller takes over and the first stops getting events.
     */
    public static void getInstance(MNemoSDKListener nemoSDKListener) {
        mNemoSDKListener = nemoSDKListener;
        if (!isInstance) {
            NemoSDK.getInstance().setNemoSDKListener(new NemoSDKListener() {

                @Override
                public void onVideoDataSourceChange(List<VideoInfo> list) {
                    Log.i(TAG, "onVideoDataSourceChange" + list.size());

                    // Observable.just wraps this list reference and delivers it on the main
                    // thread, so the cache write and the forward happen there together.
                    Observable.just(list).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<VideoInfo>>() {
                        @Override
                        public void accept(List<VideoInfo> videoInfos) throws Exception {
                            mVideoInfo = videoInfos;
                            if (mNemoSDKListener != null) {
                                mNemoSDKListener.onVideoDataSourceChange(videoInfos);
                            }
                        }
                    });
                }

                @Override
                public void onContentStateChanged(ContentState contentState) {
                    Log.i(TAG, "ContentState:" + contentState);
                    // Forwarded at once on the SDK's calling thread, unlike the events that go
                    // through the main-thread hop.
                    if (mNemoSDKListener != null) {
                        mNemoSDKListener.onContentStateChanged(contentState);
                    }
                }

                @Override
                public void onNewContentReceive(Bitmap bitmap) {
                    Log.i(TAG, "onNewContentReceive:");
                    if (mNemoSDKListener != null) {
                        mNemoSDKListener.onNewContentReceive(bitmap);
                    }
                }

                @Override
                public void onRosterChange(RosterWrapper rosterWrapper) {
                    // Only the participant count is passed on; the rest of the roster goes no
                    // further than this point.
                    Log.i(TAG, "onRosterChange:" + rosterWrapper.getParticipantsNum());
                    Observable.just(rosterWrapper.getParticipantsNum()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            if (mNemoSDKListener != null) {
                                mNemoSDKListener.onRosterChange(integer);
                            }
                        }
                    });
                }

                @Override
                public void onCallStateChange(final CallState state, final String reason) {
                    Log.i(TAG, "CallState:" + state + ",NemoSDKListener.Reason:" + reason);
                    // subscribeOn(io) only moves the emission of the state; observeOn still lands
                    // the forward on the main thread, and reason reaches the consumer through the
                    // final parameter.
                    Observable.just(state).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CallState>() {

                        @Override
                        public void accept(CallState callState) {
                            if (mNemoSDKListener != null) {
                                mNemoSDKListener.onCallStateChange(callState, reason);
                            }
                        }
                    });
                }

                @Override
                public void onCallFailed(final int code) {
                    Log.i(TAG, "onCallFailed:" + code);
                    Observable.just(code).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) {
                            if (mNemoSDKListener != null) {
                                mNemoSDKListener.onCallFailed(integer);
                            }
                        }
                    });
                }

                @Override
                public void onConfMgmtStateChanged(int callIndex, String opearation, boolean isMuteDisable) {
                    Log.i(TAG, "onConfMgmtStateChanged callIndex:" + callIndex + ",opearation:" + opearation + ",isMuteDisable:" + isMuteDisable);
                    if (mNemoSDKListener != null) {
                        mNemoSDKListener.onConfMgmtStateChanged(callIndex, opearation, isMuteDisable);
                    }
                }

                @Override
                public void onRecordStatusNotification(int i, boolean b, String s) {

                }

                @Override
                public void onKickOut(int i, int i1) {
                    Log.i(TAG, "onKickOut:" + i+","+i1);
                }
            });
            isInstance = true;
        }
    }

    /**
     * Clears the receiver, the cached list and the flag, then removes the SDK listener, so the
     * next getInstance installs a new one; a video-source delivery still queued will write
     * mVideoInfo again but find no receiver.
     */
    public static void destory() {
        isInstance = false;
        mNemoSDKListener = null;
        mVideoInfo = null;
        NemoSDK.getInstance().setNemoSDKListener(null);
    }

    /**
     * Reduced callback set that callers implement; roster changes arrive here as a plain
     * participant count.
     */
    public interface MNemoSDKListener {
        void onVideoDataSourceChange(List<VideoInfo> videoInfos);

        void onContentStateChanged(NemoSDKListener.ContentState contentState);

        void onNewContentReceive(Bitmap content);

        void onRosterChange(int num);

        void onCallStateChange(final NemoSDKListener.CallState state, final String reason);

        void onCallFailed(int errorCode);

        void onConfMgmtStateChanged(int callIndex, String operation, boolean isMuteDisable);
    }
}
