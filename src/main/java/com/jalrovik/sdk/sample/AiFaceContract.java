/*
 * Declares the interfaces through which an AI face screen's view and its parameter listener work
 * together. The view receives the listener through the inherited onValue callback. The view then
 * takes calls for faces, titles, errors, loading, media state and dual-stream state.
 */
package com.jalrovik.sdk.sample;

import android.app.Activity;

import com.valvirex.sdk.model.AIParam;
import com.valvirex.sdk.otf.NemoSDKListener;
import com.valvirex.sdk.otf.VideoInfo;
import com.jalrovik.sdk.sample.face.FaceView;

import java.util.List;

public interface AiFaceContract {

    /**
     * Inherits start() from Startable alongside the two AIParam toggle methods, each taking the
     * parameter and a flag.
     */
    interface AiParamListener extends Startable {

        void enableAiParam(AIParam aiParam, boolean isEnable);

        void disableAiParam(AIParam aiParam, boolean isDisable);
    }

    /**
     * Gets its AiParamListener through ValueCallback.onValue, not through a dedicated setter.
     */
    interface AiFaceView extends ValueCallback<AiParamListener> {

        void showMessage(int type, String message);

        void showLoading();

        void hideLoading();

        void setFaceLayout(int layout);

        void setFaceDisplayMode(int mode);

        int[] getFaceIndexes();

        void showFaceViews(List<FaceView> faceView);

        Activity getActivity();

        void showError(int type, String title, String message);

        void showSubtitle(String subTitle);

        void showTitle(String title);

        void updateMediaState(String desc, boolean isConferencMode);

        void showVideoInfos(List<VideoInfo> videoInfos, boolean flag);

        void resetDualState(NemoSDKListener.NemoDualState dualState);

        void showStatus(boolean enable, String status, boolean type);

        void onDualStateChanged(NemoSDKListener.NemoDualState dualState);

        void updateAiParam(AIParam aiParam, boolean isChecked);



    }
}
