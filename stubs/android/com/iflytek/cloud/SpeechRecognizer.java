// Stand-in for iFlytek MSC (com.iflytek.cloud): speech to text. There is no speech cloud here, so nothing is ever
// recognized: a listening session begins, ends after the end-of-speech silence (or stopListening), and reports
// ErrorCode.ERROR_NO_MATCH to its listener (the main thread). It never makes up a result.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    /** End-of-speech silence when VAD_EOS is not set. */
    static final long DEFAULT_EOS_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener listener;
    private boolean listening;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            final int code = SpeechUtility.getUtility() == null ? ErrorCode.ERROR_ENGINE_INIT_FAIL : ErrorCode.SUCCESS;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(code);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (key == null) {
            return false;
        }
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    /** @return ErrorCode.SUCCESS when listening started, else the error code */
    public int startListening(final RecognizerListener l) {
        if (SpeechUtility.getUtility() == null) {
            return ErrorCode.ERROR_ENGINE_INIT_FAIL;
        }
        if (listening) {
            return ErrorCode.ERROR_ENGINE_BUSY;
        }
        listening = true;
        listener = l;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listening && listener != null) {
                    listener.onBeginOfSpeech();
                }
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, eosMs());
        return ErrorCode.SUCCESS;
    }

    /** Ends listening now; the (empty) outcome is reported as usual. */
    public void stopListening() {
        if (!listening) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /** Ends listening without reporting anything. */
    public void cancel() {
        handler.removeCallbacksAndMessages(null);
        listening = false;
        listener = null;
    }

    public boolean isListening() {
        return listening;
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    private void finish() {
        if (!listening) {
            return;
        }
        listening = false;
        RecognizerListener l = listener;
        listener = null;
        if (l != null) {
            l.onEndOfSpeech();
            l.onError(new SpeechError(ErrorCode.ERROR_NO_MATCH, "no speech recognized"));
        }
    }

    private long eosMs() {
        try {
            String v = params.get(SpeechConstant.VAD_EOS);
            return v == null ? DEFAULT_EOS_MS : Math.max(0, Long.parseLong(v.trim()));
        } catch (NumberFormatException e) {
            return DEFAULT_EOS_MS;
        }
    }
}
