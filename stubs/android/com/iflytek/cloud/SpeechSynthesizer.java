// Stand-in for iFlytek MSC (com.iflytek.cloud): text to speech. There is no speech cloud here and no voice is
// produced: a text is "spoken" over a time that grows with its length, reporting begin, progress and completion
// to its listener (the main thread), and can be stopped.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    /** Time given to one character at the default speed (50). */
    static final long MS_PER_CHAR = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private boolean speaking;
    private int session;

    private SpeechSynthesizer() {
    }

    /** A new synthesizer; listener (may be null) is told it is ready. */
    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            final int code = SpeechUtility.getUtility() == null ? ErrorCode.ERROR_ENGINE_INIT_FAIL : ErrorCode.SUCCESS;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(code);
                }
            });
        }
        return synthesizer;
    }

    /** Sets a parameter; a null value removes it, PARAMS with null clears all. */
    public boolean setParameter(String key, String value) {
        if (key == null) {
            return false;
        }
        synchronized (params) {
            if (SpeechConstant.PARAMS.equals(key) && value == null) {
                params.clear();
            } else if (value == null) {
                params.remove(key);
            } else {
                params.put(key, value);
            }
        }
        return true;
    }

    public String getParameter(String key) {
        synchronized (params) {
            return params.get(key);
        }
    }

    /** @return ErrorCode.SUCCESS when speaking started, else the error code */
    public int startSpeaking(final String text, final SynthesizerListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return ErrorCode.ERROR_ENGINE_INIT_FAIL;
        }
        if (TextUtils.isEmpty(text)) {
            return ErrorCode.ERROR_EMPTY_UTTERANCE;
        }
        final int mySession;
        synchronized (this) {
            mySession = ++session;
            speaking = true;
        }
        final long total = Math.max(MS_PER_CHAR, text.length() * MS_PER_CHAR * 50 / Math.max(1, speed()));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && isSession(mySession)) {
                    listener.onSpeakBegin();
                }
            }
        });
        final int steps = 4;
        for (int i = 1; i <= steps; i++) {
            final int percent = i * 100 / steps;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isSession(mySession)) {
                        return;
                    }
                    if (listener != null) {
                        listener.onSpeakProgress(percent, 0, text.length() * percent / 100);
                    }
                    if (percent == 100) {
                        synchronized (SpeechSynthesizer.this) {
                            speaking = false;
                        }
                        if (listener != null) {
                            listener.onCompleted(null);
                        }
                    }
                }
            }, total * i / steps);
        }
        return ErrorCode.SUCCESS;
    }

    public void stopSpeaking() {
        synchronized (this) {
            session++;
            speaking = false;
        }
        handler.removeCallbacksAndMessages(null);
    }

    public synchronized boolean isSpeaking() {
        return speaking;
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }

    private synchronized boolean isSession(int s) {
        return speaking && s == session;
    }

    private int speed() {
        try {
            String v = getParameter(SpeechConstant.SPEED);
            return v == null ? 50 : Math.max(1, Math.min(100, Integer.parseInt(v.trim())));
        } catch (NumberFormatException e) {
            return 50;
        }
    }
}
