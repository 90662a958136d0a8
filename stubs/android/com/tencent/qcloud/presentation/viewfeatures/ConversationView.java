// Stand-in for the Tencent IM demo module (com.tencent.qcloud.presentation.viewfeatures): the conversation list
// as ConversationPresenter drives it.
package com.tencent.qcloud.presentation.viewfeatures;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;

import java.util.List;

public interface ConversationView {
    /** The stored conversations; their last messages follow through updateMessage. */
    void initView(List<TIMConversation> conversationList);

    /** A new last message of a conversation (null: only redraw). */
    void updateMessage(TIMMessage message);

    void refresh();
}
