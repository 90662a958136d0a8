/*
 * Keeps one shared MediaPlayer and uses it only to read how long a voice source plays, in
 * milliseconds; each loadDuration call replaces the player it held before.
 */
package com.rallefen.hmdoctor.chat.call;

import android.media.MediaPlayer;
import android.net.Uri;

import com.rallefen.hmdoctor.HmApplication;

/**
 * 播放类
 */
public class AudioPlayer {

    private static AudioPlayer instance = new AudioPlayer();

    private MediaPlayer player;


    private AudioPlayer() {
        player = new MediaPlayer();
    }

    /**
     * 获取实例
     */
    public static AudioPlayer getInstance() {
        return instance;
    }

    /**
     * 加载语音文件时长
     */
    public long loadDuration(String voiceUrl) {
        // Release the old player before creating the next, so only one native player is held at a
        // time.
        if (player != null) {
            player.release();
        }
        player=MediaPlayer.create(HmApplication.getContext(), Uri.parse(voiceUrl));
        return player.getDuration();
    }

}
