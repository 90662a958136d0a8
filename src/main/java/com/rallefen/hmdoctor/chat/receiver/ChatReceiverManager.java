package com.rallefen.hmdoctor.chat.receiver;

import android.text.TextUtils;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.chat.call.MessageDispatcher;
import com.rallefen.hmdoctor.chat.call.RuntimeSettings;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.presentation.event.MessageEvent;

import java.util.Observable;
import java.util.Observer;

import org.xutils.common.util.LogUtil;

/**
 * 聊天消息接收管理：
 * 1、IM 登录成功后注册到消息事件，收到的消息交给 MessageDispatcher 处理（弹出提醒、视频来电等）；
 * 2、保存厂商推送的 regId，IM 登录后交给 IM 用于离线推送。
 */
public class ChatReceiverManager implements Observer {

    private static ChatReceiverManager instance = new ChatReceiverManager();

    private volatile boolean enabled;
    /**
     * The MessageEvent hub this manager observes. A logout clears the hub, so register() adds
     * itself again to the new one.
     */
    private MessageEvent registeredEvent;
    private volatile String regId;
    private volatile String uploadedRegId;

    private ChatReceiverManager() {
    }

    public static ChatReceiverManager getInstance() {
        return instance;
    }

    /**
     * 是否处理收到的消息
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 注册消息接收；已有待上传的 regId 时一并上传
     */
    public synchronized void register() {
        MessageEvent event = MessageEvent.getInstance();
        if (registeredEvent != event) {
            if (registeredEvent != null) {
                registeredEvent.deleteObserver(this);
            }
            event.addObserver(this);
            registeredEvent = event;
        }
        uploadRegId();
    }

    public synchronized void unregister() {
        if (registeredEvent != null) {
            registeredEvent.deleteObserver(this);
            registeredEvent = null;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (!enabled || !(data instanceof TIMMessage)) {
            return;
        }
        MessageDispatcher.dispatchMessage(HmApplication.getContext(), (TIMMessage) data);
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public String getRegId() {
        return regId;
    }

    /**
     * The regId last handed to the IM login for offline push (vivo push busId is
     * RuntimeSettings.reconnectMs); null until then.
     */
    public String getUploadedRegId() {
        return uploadedRegId;
    }

    /**
     * 上传推送 regId：IM 未登录时先保留，登录成功 register() 时再上传
     */
    public void uploadRegId() {
        String id = regId;
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())) {
            LogUtil.i("uploadRegId: IM not logged in, regId kept");
            return;
        }
        uploadedRegId = id;
        LogUtil.i("uploadRegId: busId=" + RuntimeSettings.reconnectMs + ", regId=" + id);
    }
}
