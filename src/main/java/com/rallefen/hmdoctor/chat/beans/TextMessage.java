/*
 * Text message holding text and face elements. It builds from a received message, typed text or a
 * saved draft. It shows the elements joined as one string and uses the same string as the summary.
 */
package com.rallefen.hmdoctor.chat.beans;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.adapter.ChatAdapter;
import com.rallefen.hmdoctor.chat.util.EmoticonUtil;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.ext.message.TIMMessageDraft;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本消息（文字与表情）
 */
public class TextMessage extends Message {

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * Wraps typed text as a single text element.
     */
    public TextMessage(CharSequence s) {
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(s.toString());
        message.addElement(elem);
    }

    /**
     * 草稿转为文本消息
     */
    public TextMessage(TIMMessageDraft draft) {
        // Copies every draft element in order, faces included.
        message = new TIMMessage();
        for (TIMElem elem : draft.getElems()) {
            message.addElement(elem);
        }
    }

    /**
     * 把文字与表情元素拼成文字，表情显示为其名称，如 [微笑]
     */
    public static String getString(List<TIMElem> elems, Context context) {
        // Appends text as-is and each face as its entry in EmoticonUtil.emoticonData; other
        // element types add nothing.
        StringBuilder builder = new StringBuilder();
        for (TIMElem elem : elems) {
            if (elem.getType() == TIMElemType.Text) {
                builder.append(((TIMTextElem) elem).getText());
            } else if (elem.getType() == TIMElemType.Face) {
                int index = ((TIMFaceElem) elem).getIndex();
                // A face index outside the table adds nothing instead of throwing.
                if (index >= 0 && index < EmoticonUtil.emoticonData.length) {
                    builder.append(EmoticonUtil.emoticonData[index]);
                }
            }
        }
        return builder.toString();
    }

    private List<TIMElem> getElems() {
        List<TIMElem> elems = new ArrayList<>();
        // Collects every element, not just the first, so mixed text and faces stay in order.
        for (int i = 0; i < message.getElementCount(); i++) {
            elems.add(message.getElement(i));
        }
        return elems;
    }

    @Override
    public void showMessage(ChatAdapter.ChatViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        if (checkRevoke(viewHolder)) return;
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Colour depends on who sent the message.
        tv.setTextColor(context.getResources().getColor(isSelf() ? R.color.t11 : R.color.t10));
        tv.setText(getString(getElems(), context));
        getBubbleView(viewHolder).addView(tv);
        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        String revokeSummary = getRevokeSummary();
        // A recalled message shows the recall text instead of its content.
        if (revokeSummary != null) return revokeSummary;
        return getString(getElems(), null);
    }

    @Override
    public void save() {
    }
}
