/*
 * Reads one C2C conversation twenty messages per request and hands back only the image messages.
 * The last message of each page is kept as the starting point for the next fetchImageMessages
 * call, and a busy flag makes calls that arrive while a request is pending return without doing
 * anything.
 */
package com.rallefen.hmdoctor.chat.call;

import com.rallefen.hmdoctor.chat.beans.ImageMessage;
import com.rallefen.hmdoctor.chat.beans.MessageFactory;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

/**
 * 消息获取及过滤实现
 */
public class MessageFetcher {

    private final int LAST_MESSAGE_NUM = 20;
    private TIMConversation conversation;
    private FetchCallback callback;

    /**
     * Paging cursor: null for the first request, then the last message of the latest non-empty
     * page.
     */
    private TIMMessage message;
    /**
     * True while a getMessage request is pending; calls made meanwhile get no callback at all.
     */
    private boolean isGetingMessage = false;

    /**
     * 给定会话初始化
     * @param identify 会话标识
     * @param callback 获取结果回调
     */
    public MessageFetcher(String identify, FetchCallback callback){
        this.callback = callback;
        message = null;

        LogUtil.i("identify:"+identify);

        conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, identify);
    }

    /**
     * 获取图片消息列表
     */
    public void fetchImageMessages(){
        if(!isGetingMessage){
            isGetingMessage = true;
            TIMConversationExt conversationExt = new TIMConversationExt(conversation);
            conversationExt.getMessage(LAST_MESSAGE_NUM, message, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onError(int code, String desc) {
                    isGetingMessage = false;
                    callback.onError();
                }

                @Override
                public void onSuccess(List<TIMMessage> timMessages) {
                    LogUtil.i("timMessages.size:"+timMessages.size());

                    // An empty page leaves the cursor unchanged, so a later call asks again from
                    // the same point.
                    if (timMessages.size() > 0){
                        message = timMessages.get(timMessages.size() - 1);
                    }
                    ArrayList<TIMMessage> msgList = new ArrayList<TIMMessage>();
                    for (int i = 0; i < timMessages.size();i++){
                        if (MessageFactory.getMessage(timMessages.get(i)) instanceof ImageMessage){
                            msgList.add(timMessages.get(i));
                        }
                    }
                    // Cleared before the callback so the callback itself may start the next page.
                    isGetingMessage = false;
                    // retSize is the page size before filtering: 20 fetched with 3 images gives a
                    // 3-item list and retSize 20, so a page without images still shows that
                    // history came back.
                    callback.onMessagesLoaded(msgList,timMessages.size());
                }
            });
        }
    }

    public interface FetchCallback{
        public void onMessagesLoaded(ArrayList<TIMMessage> msgList,int retSize);
        public void onError();
    }
}
