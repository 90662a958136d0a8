/*
 * Wraps an inflated roster layout in a RelativeLayout. Every constructor delegates to initView,
 * which inflates the layout into this view and caches its text view and close button, so
 * setOnCloseListener can rely on the button being present once construction finishes.
 */
package com.jalrovik.sdk.sample.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;

public class CallRosterView extends RelativeLayout {
    private TextView rosterTextView;
    private ImageView closeButton;

    public CallRosterView(Context context) {
        super(context);
        initView(context);
    }

    public CallRosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CallRosterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        // Passing this as the root attaches the layout's children directly to this view, which
        // lets the findViewById calls below locate them.
        View.inflate(context, R.layout.call_roster, this);
        rosterTextView = findViewById(R.id.roster_textview);
        closeButton = findViewById(R.id.roster_close_btn);
    }

    /**
     * Hands the listener straight to the close button; passing null removes any listener set
     * earlier.
     */
    public void setOnCloseListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }
}
