/*
 * Reads a text aloud through the speech SDK. speaking initializes the SDK utility and creates a
 * fresh synthesizer. setParam applies fixed cloud-engine voice, speed, pitch, volume and stream
 * settings, and then speaking starts. The synthesizer is returned so the caller can stop or
 * release it.
 */
package com.rallefen.hmdoctor.common.utils;

import android.content.Context;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.sunflower.FlowerCollector;

import org.xutils.common.util.LogUtil;

public class SpeakingUtils {
    Context context;
    String text;
    SpeechSynthesizer mTts;

    // 默认发音人
    private static final String voicer = "xiaoyan";

    public static SpeechSynthesizer speaking(Context context,String text) {
        LogUtil.i(text);
        // 初始化语音SDK
        SpeechUtility.createUtility(context, "appid=YOUR_APP_ID");
        // The instance only carries context, text and synthesizer for this one call; nothing keeps
        // it after returning.
        SpeakingUtils speaking = new SpeakingUtils();
        speaking.context = context;
        speaking.text = text;
        speaking.mTts = SpeechSynthesizer.createSynthesizer(context, null);
        // 设置参数
        FlowerCollector.onEvent(context, "tts_play");
        // Parameters are applied before startSpeaking, since synthesis uses the settings in place
        // when it starts.
        speaking.setParam(speaking.mTts);
        int code = speaking.mTts.startSpeaking(text, null);
        // On a failure code a toast shows the code, and the synthesizer is still returned.
        if (code != ErrorCode.SUCCESS) {
            Toast.makeText(context, "语音合成失败,错误码: " + code, Toast.LENGTH_SHORT).show();
        }
        return speaking.mTts;
    }


    /**
     * 参数设置
     */
    private void setParam(SpeechSynthesizer mTts) {
        // 清空参数
        mTts.setParameter(SpeechConstant.PARAMS, null);
        // 根据合成引擎设置相应参数
        mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        // 设置在线合成发音人
        mTts.setParameter(SpeechConstant.VOICE_NAME, voicer);
        //设置合成语速
        mTts.setParameter(SpeechConstant.SPEED, "50");
        //设置合成音调
        mTts.setParameter(SpeechConstant.PITCH, "50");
        //设置合成音量
        mTts.setParameter(SpeechConstant.VOLUME, "70");
        //设置播放器音频流类型
        mTts.setParameter(SpeechConstant.STREAM_TYPE, "3");
        // 设置播放合成音频打断音乐播放
        mTts.setParameter(SpeechConstant.KEY_REQUEST_FOCUS, "true");
    }
}
