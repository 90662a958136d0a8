/*
 * Wraps one MediaPlayer held by a single instance built when the class loads, so every caller
 * shares the same player. play resets that player for each new file. The stop listener is told
 * when a clip ends, and also just before another clip starts.
 */
package com.rallefen.hmdoctor.common.utils;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 播放音频
 */
public class MediaPlayerUtil {

    public interface PlaybackStopListener {
        void onStop();
    }

    private MediaPlayer player;
    private static MediaPlayerUtil instance = new MediaPlayerUtil();

    private MediaPlayerUtil() {
        player = new MediaPlayer();
    }

    public static MediaPlayerUtil getInstance() {
        return instance;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    private PlaybackStopListener stopListener;

    /**
     * The listener is hooked to the player's completion event and also kept for play, so a later
     * call replaces the earlier listener in both places.
     */
    public void setStopListener(final PlaybackStopListener listener) {
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    listener.onStop();
                }
            });
        }
        stopListener = listener;
    }


    public void play(FileInputStream in) {

        try {
            if (stopListener != null) {
                stopListener.onStop();
            }
            // reset is needed before setDataSource because the shared player may still hold the
            // previous clip. prepare runs synchronously, so this call blocks until the file is
            // ready.
            player.reset();
            player.setDataSource(in.getFD());
            player.prepare();
            player.start();
        } catch (IOException e) {
            Log.e("MediaUtil", "play error:" + e);
        }

    }

    public void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

}
