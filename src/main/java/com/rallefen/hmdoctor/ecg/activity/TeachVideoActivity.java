/*
 * Plays a video full screen. onCreate sets window flags that hide the title and status bar, keep
 * the screen on and show the activity over the lock screen, then applies system UI flags that hide
 * the navigation bar. After that it loads the layout and plays the "url" intent extra with a
 * MediaController attached.
 */
package com.rallefen.hmdoctor.ecg.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;

public class TeachVideoActivity extends Activity {

    private VideoView videoView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //隐藏状态栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_TURN_SCREEN_ON and FLAG_DISMISS_KEYGUARD wake the device and lift a non-secure
        // keyguard when this window is shown. FLAG_KEEP_SCREEN_ON stops the screen timing out
        // during playback.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // 隐藏底部导航栏
        getWindow().getDecorView().setSystemUiVisibility(
                getSystemUiVisibility());

        setContentView(R.layout.activity_teachvideo);

        url = getIntent().getStringExtra("url");

        videoView = findViewById(R.id.videoView);
        setupVideo();
    }

    private void setupVideo() {
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        videoView.setVideoPath(url);
        // start is called before the video is prepared; VideoView records the request and begins
        // playback once loading completes.
        videoView.start();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static int getSystemUiVisibility() {
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        return flags;
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
