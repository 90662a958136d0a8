/*
 * Voice message: shows its length in the chat bubble and plays the sound when the bubble is
 * tapped. Playback first fetches the sound into the cache directory under its uuid, then streams
 * that file to MediaPlayerUtil. Outgoing messages are built from a recorded file and its duration.
 */
package com.rallefen.hmdoctor.chat.beans;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.adapter.ChatAdapter;
import com.rallefen.hmdoctor.common.utils.MediaPlayerUtil;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xutils.common.util.LogUtil;

/**
 * 语音消息
 */
public class VoiceMessage extends Message {

    public VoiceMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * 语音消息构造
     *
     * @param duration 时长（秒）
     * @param filePath 录音文件
     */
    public VoiceMessage(long duration, String filePath) {
        message = new TIMMessage();
        TIMSoundElem elem = new TIMSoundElem();
        elem.setPath(filePath);
        elem.setDuration(duration);
        message.addElement(elem);
    }

    @Override
    public void showMessage(ChatAdapter.ChatViewHolder viewHolder, final Context context) {
        clearView(viewHolder);
        if (checkRevoke(viewHolder)) return;
        // The first element is cast to a sound element, which holds for messages MessageFactory
        // built from a Sound element.
        final TIMSoundElem elem = (TIMSoundElem) message.getElement(0);
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(context.getResources().getColor(isSelf() ? R.color.t11 : R.color.t10));
        // Shown as seconds with a double-quote mark, so 5 reads as 5".
        tv.setText(elem.getDuration() + "\"");
        getBubbleView(viewHolder).addView(tv);
        // The listener is set on the bubble, which clearView resets when the row is reused.
        getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio(context, elem);
            }
        });
        showStatus(viewHolder);
    }

    /**
     * 取出语音文件后播放
     */
    private void playAudio(Context context, TIMSoundElem elem) {
        // The cache file is named by the sound's uuid, so each message keeps one local copy.
        final File file = new File(context.getCacheDir(), "voice_" + elem.getUuid());
        // Each tap asks for the sound again; playback starts only in onSuccess.
        elem.getSoundToFile(file.getAbsolutePath(), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                LogUtil.e("getSoundToFile failed:" + code + "," + desc);
            }

            @Override
            public void onSuccess() {
                try {
                    FileInputStream in = new FileInputStream(file);
                    MediaPlayerUtil.getInstance().play(in);
                    in.close();
                } catch (IOException e) {
                    LogUtil.e("play voice failed:" + e.getMessage());
                }
            }
        });
    }

    @Override
    public String getSummary() {
        String revokeSummary = getRevokeSummary();
        if (revokeSummary != null) return revokeSummary;
        // A recalled message's summary takes priority over the voice placeholder.
        return "[语音]";
    }

    @Override
    public void save() {
    }
}
