/*
 * Pages through a one-to-one conversation in the Tencent IM SDK, 20 messages per call, and passes
 * the image messages of each page to MsgBackListener. The message field keeps the last message of
 * the previous page as the starting point for the next request. isGetingMessage makes getMessage
 * ignore calls while a request is still running.
 */
package com.rallefen.hmdoctor.chat.util;

import com.rallefen.hmdoctor.chat.beans.ImageMessage;
import com.rallefen.hmdoctor.chat.beans.Message;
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

public class TIMImageMsg {

	private final int LAST_MESSAGE_NUM = 20;
	private MsgBackListener backListener;
	private TIMMessage message;
	private TIMConversation conversation;
	
	public interface MsgBackListener {
		void onSuccess(ArrayList<TIMMessage> imgMsgList, int msgCount);
		
		void onError(); 
	}
	
	private boolean isGetingMessage = false;


	public TIMImageMsg(String identify, MsgBackListener backListener) {
		this.backListener = backListener;
		message = null;
		LogUtil.i("identify:" + identify);
		 conversation = TIMManager.getInstance().getConversation(
				TIMConversationType.C2C, identify);
	}
	public void getMessage() {
		if (!isGetingMessage) {
			isGetingMessage = true;
			
			TIMConversationExt timConversationExt = new TIMConversationExt(conversation);
			timConversationExt.getMessage(LAST_MESSAGE_NUM, message,
					new TIMValueCallBack<List<TIMMessage>>() {
						@Override
						public void onError(int code, String desc) {
							// The flag is cleared before the listener runs on both paths, so a
							// listener may call getMessage again at once.
							isGetingMessage = false;
							backListener.onError();
						}

						@Override
						public void onSuccess(List<TIMMessage> timMessages) {
							LogUtil.i("timMessages.size:" + timMessages.size());
							// An empty page leaves the anchor unchanged.
							if (timMessages.size() > 0) {
								message = timMessages.get(timMessages.size() - 1);
							}
							
							ArrayList<TIMMessage> imgMsgList = new ArrayList<TIMMessage>();
							for (int i = 0; i < timMessages.size(); i++) {
								Message mMessage = MessageFactory
										.getMessage(timMessages.get(i));

								if (mMessage instanceof ImageMessage) {
									imgMsgList.add(timMessages.get(i));
								}

							}
							isGetingMessage = false;
							// msgCount is the size of the whole page, not of the image list, so a
							// page with no images still reports how many messages were read.
							backListener.onSuccess(imgMsgList,timMessages.size());
						}
					});
					
		}
	}

	
}
