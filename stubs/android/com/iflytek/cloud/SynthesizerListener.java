// Stand-in for iFlytek MSC (com.iflytek.cloud): progress of SpeechSynthesizer.startSpeaking.
package com.iflytek.cloud;

public interface SynthesizerListener {
    void onSpeakBegin();

    /** @param percent how much of the text has been spoken */
    void onSpeakProgress(int percent, int beginPos, int endPos);

    /** @param error null when the whole text was spoken */
    void onCompleted(SpeechError error);
}
