/*
 * A text field that drops emoji and similar symbols from anything typed or pasted, using an input
 * filter that is added after the filters the view already has.
 */
package com.rallefen.hmdoctor.common.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 不允许输入表情符号的输入框
 */
public class ContainsEmojiEditText extends AppCompatEditText {

    public ContainsEmojiEditText(Context context) {
        this(context, null);
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Existing filters, such as a maximum length set in XML, are kept and the emoji filter
        // runs after them.
        InputFilter[] old = getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = null;
                // The loop moves by whole code points, so emoji outside the BMP, stored as
                // surrogate pairs, are checked as one character.
                for (int i = start; i < end; ) {
                    int cp = Character.codePointAt(source, i);
                    int len = Character.charCount(cp);
                    if (isEmoji(cp)) {
                        if (sb == null) {
                            // The builder is only made at the first emoji, seeded with the text
                            // before it; input with no emoji allocates nothing.
                            sb = new StringBuilder(source.subSequence(start, i));
                        }
                    } else if (sb != null) {
                        sb.appendCodePoint(cp);
                    }
                    i += len;
                }
                // Null tells the framework to accept the source as it is. For "a😀b" the builder
                // starts as "a" at the emoji, then gets "b", so "ab" is inserted.
                return sb == null ? null : sb.toString();
            }
        };
        setFilters(filters);
    }

    /**
     * True for code points in the ranges listed here, which include the zero-width joiner and
     * variation selectors used to build up emoji sequences.
     */
    static boolean isEmoji(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF)
                || (cp >= 0x2600 && cp <= 0x27BF)
                || (cp >= 0xFE00 && cp <= 0xFE0F)
                || cp == 0x200D
                || (cp >= 0x2B00 && cp <= 0x2BFF);
    }
}
