// Stand-in for the Tencent IM demo module (com.tencent.qcloud.ui): the overlay shown while a voice message is
// being recorded (a pulsing microphone and a hint that changes when sliding up will cancel).
package com.tencent.qcloud.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VoiceSendingView extends LinearLayout {
    static final String HINT_RECORDING = "手指上滑，取消发送";
    static final String HINT_CANCEL = "松开手指，取消发送";
    private static final long PULSE_MS = 300;

    private final ImageView micView;
    private final TextView hintView;
    private boolean recording;
    private int pulse;

    private final Runnable pulseTask = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            pulse = (pulse + 1) % 4;
            micView.setAlpha(0.4f + 0.2f * pulse);
            postDelayed(this, PULSE_MS);
        }
    };

    public VoiceSendingView(Context context) {
        this(context, null);
    }

    public VoiceSendingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = dp(16);
        setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xAA000000);
        bg.setCornerRadius(dp(8));
        setBackground(bg);

        micView = new ImageView(context);
        micView.setImageResource(android.R.drawable.ic_btn_speak_now);
        addView(micView, new LayoutParams(dp(64), dp(64)));

        hintView = new TextView(context);
        hintView.setTextColor(Color.WHITE);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        hintView.setGravity(Gravity.CENTER);
        hintView.setPadding(dp(8), dp(8), dp(8), dp(4));
        hintView.setText(HINT_RECORDING);
        addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void showRecording() {
        hintView.setText(HINT_RECORDING);
        hintView.setBackgroundColor(Color.TRANSPARENT);
        if (!recording) {
            recording = true;
            pulse = 0;
            post(pulseTask);
        }
    }

    /** @param isCancel true while releasing the finger would cancel the recording */
    public void updateTv(boolean isCancel) {
        hintView.setText(isCancel ? HINT_CANCEL : HINT_RECORDING);
        hintView.setBackgroundColor(isCancel ? 0xFFD9534F : Color.TRANSPARENT);
    }

    public void release() {
        recording = false;
        removeCallbacks(pulseTask);
        micView.setAlpha(1f);
        hintView.setText(HINT_RECORDING);
        hintView.setBackgroundColor(Color.TRANSPARENT);
    }

    public String getHint() {
        return hintView.getText().toString();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }
}
