/*
 * Speaks a string with the iFlytek cloud synthesizer: each call initialises the SDK utility,
 * creates a fresh synthesizer, records a usage event, applies fixed voice settings and starts
 * speaking.
 */
package com.rallefen.hmdoctor.common.utils;

import android.content.Context;
import android.widget.Toast;

import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.sunflower.FlowerCollector;

import org.xutils.common.util.LogUtil;

public class TtsPlayer {
    Context context;
    SpeechSynthesizer synthesizer;
    String text;

    public static SpeechSynthesizer speak(Context context, String str) {
        LogUtil.i(str);
        SpeechUtility.createUtility(context, "appid=YOUR_IFLYTEK_APP_ID");
        // The instance only carries this call's context, text and synthesizer; nothing keeps it
        // after the method returns.
        TtsPlayer ttsPlayer = new TtsPlayer();
        ttsPlayer.context = context;
        ttsPlayer.text = str;
        ttsPlayer.synthesizer = SpeechSynthesizer.createSynthesizer(context, null);
        FlowerCollector.onEvent(context, "tts_play");
        ttsPlayer.applyParameters(ttsPlayer.synthesizer);
        int startSpeaking = ttsPlayer.synthesizer.startSpeaking(str, null);
        // A non-zero start code is shown to the user, but the synthesizer is still returned so the
        // caller can stop or release it.
        if (startSpeaking != 0) {
            Toast.makeText(context, "语音合成失败,错误码: " + startSpeaking, Toast.LENGTH_SHORT).show();
        }
        return ttsPlayer.synthesizer;
    }

    private void applyParameters(SpeechSynthesizer speechSynthesizer) {
        speechSynthesizer.setParameter("params", null);
        speechSynthesizer.setParameter("engine_type", "cloud");
        speechSynthesizer.setParameter("voice_name", "aisxping");
        speechSynthesizer.setParameter("speed", "50");
        speechSynthesizer.setParameter("pitch", "50");
        speechSynthesizer.setParameter("volume", "70");
        speechSynthesizer.setParameter("stream_type", "3");
        speechSynthesizer.setParameter("request_audio_focus", "true");
    }
}
