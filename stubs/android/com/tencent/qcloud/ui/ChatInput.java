// Stand-in for the Tencent IM demo module (com.tencent.qcloud.ui): the chat input panel. It holds the text box,
// the send button, a hold-to-talk button and a panel of further actions, and hands every user action to the
// ChatView (sendText, startSendVoice ..., sendImage, video ...). Built in code, so it needs no resources.
package com.tencent.qcloud.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.presentation.viewfeatures.ChatView;

public class ChatInput extends LinearLayout {

    public enum InputMode {
        /** panels closed, keyboard hidden */
        NONE,
        /** typing */
        TEXT,
        /** hold-to-talk */
        VOICE,
        /** more-actions panel open */
        MORE
    }

    static final String LABEL_HOLD = "按住 说话";
    static final String LABEL_RELEASE = "松开 结束";

    private ChatView chatView;
    private InputMode inputMode = InputMode.NONE;
    private boolean voiceInput;
    private int morePaneType;
    private boolean recording;
    private boolean cancelling;

    private final TextView voiceToggle;
    private final EditText editText;
    private final TextView holdToTalk;
    private final TextView moreButton;
    private final TextView sendButton;
    private final GridLayout morePanel;

    public ChatInput(Context context) {
        this(context, null);
    }

    public ChatInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(dp(6), dp(6), dp(6), dp(6));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        voiceToggle = button(context, "语音");
        bar.addView(voiceToggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setMaxLines(4);
        bar.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        holdToTalk = button(context, LABEL_HOLD);
        holdToTalk.setVisibility(GONE);
        bar.addView(holdToTalk, new LayoutParams(0, dp(40), 1f));

        moreButton = button(context, "+");
        bar.addView(moreButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        sendButton = button(context, "发送");
        sendButton.setVisibility(GONE);
        bar.addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        morePanel = new GridLayout(context);
        morePanel.setColumnCount(4);
        morePanel.setVisibility(GONE);
        addView(morePanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addAction(context, "图片", new Runnable() {
            public void run() {
                chatView.sendImage();
            }
        });
        addAction(context, "拍照", new Runnable() {
            public void run() {
                chatView.sendPhoto();
            }
        });
        addAction(context, "文件", new Runnable() {
            public void run() {
                chatView.sendFile();
            }
        });
        addAction(context, "小视频", new Runnable() {
            public void run() {
                chatView.videoAction();
            }
        });
        addAction(context, "视频通话", new Runnable() {
            public void run() {
                chatView.video();
            }
        });
        addAction(context, "语音通话", new Runnable() {
            public void run() {
                chatView.radio();
            }
        });
        addAction(context, "电话", new Runnable() {
            public void run() {
                chatView.makeCall();
            }
        });
        addAction(context, "病历资料", new Runnable() {
            public void run() {
                chatView.caseData();
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count > 0 && chatView != null) {
                    chatView.sending();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP && inputMode != InputMode.TEXT) {
                    setInputMode(InputMode.TEXT);
                }
                return false;
            }
        });
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatView != null && editText.getText().length() > 0) {
                    chatView.sendText();
                }
            }
        });
        voiceToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setInputMode(voiceInput ? InputMode.TEXT : InputMode.VOICE);
            }
        });
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setInputMode(inputMode == InputMode.MORE ? InputMode.NONE : InputMode.MORE);
            }
        });
        holdToTalk.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onHoldToTalk(v, event);
            }
        });
        updateSendButton();
    }

    public void setChatView(ChatView chatView) {
        this.chatView = chatView;
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public InputMode getInputMode() {
        return inputMode;
    }

    public void setInputMode(InputMode mode) {
        inputMode = mode == null ? InputMode.NONE : mode;
        switch (inputMode) {
            case TEXT:
                voiceInput = false;
                morePanel.setVisibility(GONE);
                break;
            case VOICE:
                voiceInput = true;
                morePanel.setVisibility(GONE);
                hideKeyboard();
                break;
            case MORE:
                morePanel.setVisibility(VISIBLE);
                hideKeyboard();
                break;
            case NONE:
            default:
                morePanel.setVisibility(GONE);
                hideKeyboard();
                break;
        }
        editText.setVisibility(voiceInput ? GONE : VISIBLE);
        holdToTalk.setVisibility(voiceInput ? VISIBLE : GONE);
        voiceToggle.setText(voiceInput ? "键盘" : "语音");
        if (inputMode == InputMode.TEXT) {
            editText.requestFocus();
            showKeyboard();
        }
        updateSendButton();
    }

    /** Which set of actions the panel is for (1 consultation, 2 customer service, 3 rehabilitation). */
    public void setMorePaneType(int type) {
        this.morePaneType = type;
    }

    public int getMorePaneType() {
        return morePaneType;
    }

    /** Puts the hold-to-talk button back to rest; a recording still held is cancelled. */
    public void initVoiceView() {
        if (recording) {
            recording = false;
            cancelling = false;
            if (chatView != null) {
                chatView.cancelSendVoice();
            }
        }
        holdToTalk.setText(LABEL_HOLD);
        holdToTalk.setPressed(false);
    }

    private boolean onHoldToTalk(View v, MotionEvent event) {
        if (chatView == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                recording = true;
                cancelling = false;
                holdToTalk.setText(LABEL_RELEASE);
                holdToTalk.setPressed(true);
                chatView.startSendVoice();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    boolean cancel = event.getY() < 0;
                    if (cancel != cancelling) {
                        cancelling = cancel;
                        chatView.updateSendVoice(cancel);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (recording) {
                    recording = false;
                    holdToTalk.setText(LABEL_HOLD);
                    holdToTalk.setPressed(false);
                    if (cancelling) {
                        chatView.cancelSendVoice();
                    } else {
                        chatView.endSendVoice();
                    }
                    cancelling = false;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (recording) {
                    recording = false;
                    cancelling = false;
                    holdToTalk.setText(LABEL_HOLD);
                    holdToTalk.setPressed(false);
                    chatView.cancelSendVoice();
                }
                return true;
            default:
                return true;
        }
    }

    private void updateSendButton() {
        boolean hasText = !voiceInput && editText.getText().length() > 0;
        sendButton.setVisibility(hasText ? VISIBLE : GONE);
        moreButton.setVisibility(hasText ? GONE : VISIBLE);
    }

    private void addAction(Context context, String label, final Runnable action) {
        TextView item = button(context, label);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatView != null) {
                    action.run();
                }
            }
        });
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        lp.width = 0;
        lp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
        lp.setMargins(dp(4), dp(8), dp(4), dp(8));
        morePanel.addView(item, lp);
    }

    private TextView button(Context context, String label) {
        TextView tv = new TextView(context);
        tv.setText(label);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.DKGRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setPadding(dp(8), dp(8), dp(8), dp(8));
        tv.setClickable(true);
        return tv;
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }
}
