// Stand-in for the Tencent IM demo module (com.tencent.qcloud.presentation.viewfeatures): the chat screen as
// ChatPresenter (messages) and ChatInput (the input panel's actions) drive it.
package com.tencent.qcloud.presentation.viewfeatures;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.List;

public interface ChatView {
    /** A page of older messages finished loading. */
    void stopRefresh();

    /** A new message of this conversation (null: only redraw). */
    void showMessage(TIMMessage message);

    /** A page of older messages, newest first. */
    void showMessage(List<TIMMessage> messages);

    void showRevokeMessage(TIMMessageLocator locator);

    void clearAllMessage();

    void onSendMessageSuccess(TIMMessage message);

    void onSendMessageFail(int code, String desc, TIMMessage message);

    /** The user is typing. */
    void sending();

    void sendImage();

    void sendPhoto();

    void sendText();

    void sendFile();

    void startSendVoice();

    void updateSendVoice(boolean isCancel);

    void endSendVoice();

    void cancelSendVoice();

    void showDraft(TIMMessageDraft draft);

    void videoAction();

    void makeCall();

    void video();

    void radio();

    void caseData();

    void showToast(String message);
}
