/*
 * An EditText that rebuilds its text after every edit into groups of four separated by spaces,
 * then puts the cursor back after the same count of non-space characters. All three constructors
 * call init, which adds the one text watcher. Its afterTextChanged calls reformat, whose own
 * replace of the text fires the watcher again, and the formatting flag turns that second call
 * away.
 */
package com.rallefen.hmdoctor.commission.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Bank card number input that shows the digits in groups of four separated by a space, e.g.
 * "6222 0200 1234 5678". Callers read getText() and remove the spaces themselves.
 */
public class IntervalEditText extends EditText {

    private static final int GROUP_SIZE = 4;

    /**
     * True only while reformat runs. Without it, the replace inside reformat would recurse through
     * afterTextChanged.
     */
    private boolean formatting;

    public IntervalEditText(Context context) {
        super(context);
        init();
    }

    public IntervalEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IntervalEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                formatting = true;
                reformat(s);
                formatting = false;
            }
        });
    }

    /**
     * Rebuilds the text as groups of four characters; the cursor stays behind the same number of
     * non-space characters as before.
     */
    private void reformat(Editable s) {
        String old = s.toString();
        int cursor = getSelectionEnd();
        // A missing selection (-1) or one past the text puts the cursor at the end.
        if (cursor < 0 || cursor > old.length()) {
            cursor = old.length();
        }
        int charsBeforeCursor = 0;
        for (int i = 0; i < cursor; i++) {
            if (old.charAt(i) != ' ') {
                charsBeforeCursor++;
            }
        }
        // Only spaces are removed. Any other character is kept and grouped like a digit.
        String plain = old.replace(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < plain.length(); i++) {
            if (i > 0 && i % GROUP_SIZE == 0) {
                sb.append(' ');
            }
            sb.append(plain.charAt(i));
        }
        String formatted = sb.toString();
        // An unchanged text skips the replace and the cursor move, as when typing the third digit
        // of a group.
        if (formatted.equals(old)) {
            return;
        }
        s.replace(0, s.length(), formatted);
        int newCursor = 0;
        int counted = 0;
        // Example: typing "5" into "1234" gives old "12345" with the cursor at 5, so
        // charsBeforeCursor is 5. The new text is "1234 5", and the walk passes four digits, the
        // space and "5", ending at 6, right after the 5.
        while (newCursor < formatted.length() && counted < charsBeforeCursor) {
            if (formatted.charAt(newCursor) != ' ') {
                counted++;
            }
            newCursor++;
        }
        // min keeps the cursor inside the rebuilt text.
        setSelection(Math.min(newCursor, s.length()));
    }
}
