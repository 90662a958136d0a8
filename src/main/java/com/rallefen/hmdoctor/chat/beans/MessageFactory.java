/*
 * Builds the Message subclass that matches the type of a TIMMessage's first element; later
 * elements do not affect the choice.
 */
package com.rallefen.hmdoctor.chat.beans;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;

/**
 * 按 TIMMessage 的首个元素类型生成对应的消息
 */
public class MessageFactory {

    private MessageFactory() {
    }

    /**
     * @return 消息，不支持的类型返回 null
     */
    public static Message getMessage(TIMMessage message) {
        // Null for a null message, a message with no first element, or any type not listed.
        if (message == null) return null;
        TIMElem elem = message.getElement(0);
        if (elem == null) return null;
        switch (elem.getType()) {
            // Text and Face both become TextMessage, which renders mixed text and faces.
            case Text:
            case Face:
                return new TextMessage(message);
            case Image:
                return new ImageMessage(message);
            case Sound:
                return new VoiceMessage(message);
            case Custom:
                return new CustomMessage(message);
            default:
                return null;
        }
    }
}
