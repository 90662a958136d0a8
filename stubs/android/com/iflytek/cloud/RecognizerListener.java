// Stand-in for iFlytek MSC (com.iflytek.cloud): events of SpeechRecognizer.startListening.
package com.iflytek.cloud;

public interface RecognizerListener {
    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);
}
