// Stand-in for Tencent IM SDK (com.tencent.imsdk): the IM client. There is no IM cloud here: login accepts the
// identifier and sig the app hands in, conversations and messages are kept in process per logged-in user, and a
// test hands in an incoming message with deliverMessage / deliverC2CMessage (it then reaches the message
// listeners, e.g. the app's MessageEvent observers, like a message from the service). Callbacks come on the main
// thread.
package com.tencent.imsdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    /** Error code: login before init (no app context or sdk app id). */
    public static final int ERR_SDK_NOT_INITIALIZED = 6013;
    /** Error code: logout while nobody is logged in. */
    public static final int ERR_NOT_LOGGED_IN = 6014;
    /** Error code: login with an empty identifier or sig. */
    public static final int ERR_INVALID_PARAMETERS = 6017;

    private static final TIMManager INSTANCE = new TIMManager();

    private Context context;
    private int sdkAppId;
    private int logLevel;
    private volatile String loginUser;
    private String userSig;
    private TIMUserConfig userConfig = new TIMUserConfig();
    private TIMOfflinePushSettings offlinePushSettings;
    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    /** login user -> (type + peer -> conversation) */
    private final Map<String, Map<String, TIMConversation>> stores = new HashMap<>();

    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    /** Called by the demo module's InitBusiness. */
    public void init(Context context, int sdkAppId, int logLevel) {
        this.context = context == null ? null : context.getApplicationContext();
        this.sdkAppId = sdkAppId;
        this.logLevel = logLevel;
    }

    public boolean isInited() {
        return context != null && sdkAppId > 0;
    }

    public int getSdkAppId() {
        return sdkAppId;
    }

    public void setUserConfig(TIMUserConfig config) {
        this.userConfig = config == null ? new TIMUserConfig() : config;
    }

    public TIMUserConfig getUserConfig() {
        return userConfig;
    }

    public void login(final String identifier, String sig, final TIMCallBack cb) {
        if (!isInited()) {
            IMDispatch.error(cb, ERR_SDK_NOT_INITIALIZED, "sdk not initialized");
            return;
        }
        if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(sig)) {
            IMDispatch.error(cb, ERR_INVALID_PARAMETERS, "identifier or userSig is empty");
            return;
        }
        synchronized (stores) {
            loginUser = identifier;
            userSig = sig;
            if (!stores.containsKey(identifier)) {
                stores.put(identifier, new LinkedHashMap<String, TIMConversation>());
            }
        }
        final TIMUserConfig config = userConfig;
        IMDispatch.post(new Runnable() {
            @Override
            public void run() {
                if (config.getConnectionListener() != null) {
                    config.getConnectionListener().onConnected();
                }
                if (cb != null) {
                    cb.onSuccess();
                }
                TIMRefreshListener refresh = config.getRefreshListener();
                if (refresh != null) {
                    refresh.onRefresh();
                }
            }
        });
    }

    public void logout(TIMCallBack cb) {
        if (TextUtils.isEmpty(loginUser)) {
            IMDispatch.error(cb, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        loginUser = null;
        userSig = null;
        IMDispatch.success(cb);
    }

    /** The logged-in identifier, "" when nobody is logged in. */
    public String getLoginUser() {
        String user = loginUser;
        return user == null ? "" : user;
    }

    /** The conversation with peer (created when there is none yet). */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        if (type == null) {
            type = TIMConversationType.C2C;
        }
        String p = peer == null ? "" : peer;
        synchronized (stores) {
            Map<String, TIMConversation> store = currentStore();
            String key = type.name() + ":" + p;
            TIMConversation conversation = store.get(key);
            if (conversation == null) {
                conversation = new TIMConversation(type, p);
                store.put(key, conversation);
            }
            return conversation;
        }
    }

    /** The conversations that hold a message or a draft, the latest active first. */
    public List<TIMConversation> getConversationList() {
        List<TIMConversation> list = new ArrayList<>();
        synchronized (stores) {
            for (TIMConversation c : currentStore().values()) {
                if (!c.isEmpty() || c.hasDraft()) {
                    list.add(c);
                }
            }
        }
        Collections.sort(list, new Comparator<TIMConversation>() {
            @Override
            public int compare(TIMConversation a, TIMConversation b) {
                long ta = lastActive(a);
                long tb = lastActive(b);
                return ta > tb ? -1 : ta == tb ? 0 : 1;
            }
        });
        return list;
    }

    /** The newest stored message of the conversation, or null. */
    public TIMMessage getLastMessage(TIMConversation conversation) {
        return conversation == null ? null : conversation.getLastStored();
    }

    /** Deletes the conversation and its messages; false when there was none. */
    public boolean deleteConversation(TIMConversationType type, String peer) {
        synchronized (stores) {
            return currentStore().remove((type == null ? TIMConversationType.C2C : type).name() + ":" + (peer == null ? "" : peer)) != null;
        }
    }

    public void setOfflinePushSettings(TIMOfflinePushSettings settings) {
        this.offlinePushSettings = settings;
    }

    public TIMOfflinePushSettings getOfflinePushSettings() {
        return offlinePushSettings;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    // ---- stand-in hooks (a test plays the IM service with these) ----

    /**
     * Hands in a message received from sender in the conversation (type, peer) of the logged-in user: it is
     * stored unread and passed to the message listeners (at once when called on the main thread, else posted
     * to it). The message's time is now unless one was set with setTimestamp.
     *
     * @throws IllegalStateException when nobody is logged in
     */
    public TIMMessage deliverMessage(TIMConversationType type, String peer, String sender, final TIMMessage message) {
        if (message == null) {
            throw new IllegalArgumentException("message is null");
        }
        if (TextUtils.isEmpty(loginUser)) {
            throw new IllegalStateException("no IM user logged in");
        }
        getConversation(type, peer).addIncoming(message, sender);
        IMDispatch.runOnMain(new Runnable() {
            @Override
            public void run() {
                List<TIMMessage> msgs = new ArrayList<>();
                msgs.add(message);
                for (TIMMessageListener listener : messageListeners) {
                    if (listener.onNewMessages(msgs)) {
                        break;
                    }
                }
            }
        });
        return message;
    }

    /** Hands in a one-to-one message from sender (see deliverMessage). */
    public TIMMessage deliverC2CMessage(String sender, TIMMessage message) {
        return deliverMessage(TIMConversationType.C2C, sender, sender, message);
    }

    /** Plays the service logging this user out because of a login elsewhere. */
    public void forceOffline() {
        loginUser = null;
        final TIMUserConfig config = userConfig;
        IMDispatch.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (config.getUserStatusListener() != null) {
                    config.getUserStatusListener().onForceOffline();
                }
            }
        });
    }

    /** Plays the service refusing the sig of the logged-in user. */
    public void expireUserSig() {
        loginUser = null;
        final TIMUserConfig config = userConfig;
        IMDispatch.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (config.getUserStatusListener() != null) {
                    config.getUserStatusListener().onUserSigExpired();
                }
            }
        });
    }

    /** Plays the connection to the service dropping. */
    public void disconnect(final int code, final String desc) {
        final TIMUserConfig config = userConfig;
        IMDispatch.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (config.getConnectionListener() != null) {
                    config.getConnectionListener().onDisconnected(code, desc);
                }
            }
        });
    }

    public String getUserSig() {
        return userSig;
    }

    private Map<String, TIMConversation> currentStore() {
        String user = getLoginUser();
        Map<String, TIMConversation> store = stores.get(user);
        if (store == null) {
            store = new LinkedHashMap<>();
            stores.put(user, store);
        }
        return store;
    }

    private static long lastActive(TIMConversation c) {
        long t = 0;
        TIMMessage last = c.getLastStored();
        if (last != null) {
            t = last.timestamp();
        }
        if (c.hasDraft()) {
            t = Math.max(t, c.getDraft().getTimestamp());
        }
        return t;
    }
}
