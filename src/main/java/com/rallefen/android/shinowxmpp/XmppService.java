/*
 * Runs an XMPP client in the background with Smack. A login intent stores server and account
 * settings and calls connect, which builds a TCP connection, then connects, logs in and enables
 * automatic reconnection on a worker thread. Later commands arrive as broadcasts on the action
 * named at login; results, incoming messages and state changes go out as broadcasts tagged with
 * action strings from that same login item. The static connection, mucManager and
 * connected/loggedIn flags are shared by the main thread, worker threads and listener callbacks. A
 * network-change receiver reconnects after a login, and onDestroy pushes an offline status and
 * closes.
 */
package com.rallefen.android.shinowxmpp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.rallefen.android.shinowxmpp.beans.JsonExtension;
import com.rallefen.android.shinowxmpp.beans.MsgCallBackItem;
import com.rallefen.android.shinowxmpp.beans.XmppItem;
import com.rallefen.android.shinowxmpp.groupchat.GroupChatRoom;
import com.rallefen.android.shinowxmpp.groupchat.ResultBroadcaster;
import com.rallefen.android.shinowxmpp.utils.XmppBroadCastUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import net.htmlparser.jericho.Source;

import org.jivesoftware.smack.ShinowReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.UnparsedIQ;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

public class XmppService extends Service {

    /**
     * Set true after any intent with a non-empty action is handled, not only a login; the
     * connectivity receiver reconnects only when this and loggedIn are both true.
     */
    private boolean started = false;
    private CommandReceiver commandReceiver;
    private ConnectivityReceiver connectivityReceiver;

    /**
     * Public and static, so it is shared beyond this instance; openConnection replaces it and
     * closeConnection sets it to null before the old connection is disconnected on its own thread.
     */
    public static org.jivesoftware.smack.tcp.XMPPTCPConnection connection;
    /**
     * Kept, like the connection listener below, so closeConnection can remove the same instance
     * that was added in connect.
     */
    private org.jivesoftware.smack.chat.ChatManagerListener chatListener;
    private ConnectionListener connectionListener;
    private org.jivesoftware.smackx.muc.InvitationListener inviteListener;
    /**
     * Assigned on the login worker thread, only after connect succeeds.
     */
    private ShinowReconnectionManager reconnectionManager;
    private ChatManager chatManager;
    /**
     * Passed to every GroupChatRoom built from a command; closeConnection clears it only when
     * inviteListener is also set.
     */
    public static MultiUserChatManager mucManager;
    /**
     * Rooms keyed by the room name from the command; a later create or join with the same name
     * replaces the earlier entry.
     */
    private Map<String, GroupChatRoom> groupChats;
    /**
     * Becomes true only in the connection listener's connected callback and false only in
     * onCreate; connect uses it to choose between rebuilding the connection and reconnecting the
     * existing one.
     */
    public static boolean connected = false;
    /**
     * Written by the login worker thread from the result of login and read by pushStatus and the
     * connectivity receiver.
     */
    public static boolean loggedIn = false;

    private String username;
    private String password;
    private String serviceName;
    private String host;
    private int port;
    private String resource;
    /**
     * Broadcast action for incoming chat messages; like the tag fields below, it is copied from
     * the login XmppItem.
     */
    private String messageTag;

    //用户状态，重连成功后恢复
    private int presenceMode = 0;
    /*
     *账号冲突的tag
     * */
    private String conflictTag;

    /*
     * 系统通知的tag
     * */
    private String notifyTag;
    /*
     * 获取服务器时间的tag
     * */
    private String serviceTimeTag;
    /*
     * 获取用户在线状态的tag
     * */
    private String onlineStateTag;

    public XmppService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("XmppService", "onCreate service");
        // Static fields keep their values for as long as the process lives, so they are reset here
        // in case an earlier instance of the service left them set.
        started = false;
        connected = false;
        loggedIn = false;
        connection = null;
        groupChats = new HashMap<String, GroupChatRoom>();

        // This receiver is registered for the whole life of the service, unlike the command
        // receiver, which waits for a login; onDestroy unregisters both.
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("XmppService", "onStartCommand:" + flags + "," + startId + ",intent:" + intent);
        // With no intent or no action there is nothing to do, and START_NOT_STICKY tells the
        // system not to recreate the service on account of this call.
        if (intent == null) {
            Log.i("XmppService", "onStartCommand, intent is null.");
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            Log.i("XmppService", "onStartCommand, intent action is null.");
            return START_NOT_STICKY;
        }
        // Only the login branch reads this item, and it reads the fields directly, so a login
        // intent must carry the Serializable extra.
        XmppItem item = (XmppItem) intent.getSerializableExtra("Serializable");
        if (action.equals("com.xmpp.login")) {
            //注册自定义的广播接收器
            if (commandReceiver != null) {
                unregisterReceiver(commandReceiver);
            }
            commandReceiver = new CommandReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(item.commonAction);
            // The flag overload exists from API 33; RECEIVER_NOT_EXPORTED keeps broadcasts from
            // other apps out of this receiver.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(commandReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(commandReceiver, filter);
            }
            username = item.username;
            password = item.pwd;
            serviceName = item.server_name;
            host = item.server_host;
            port = item.server_port;
            resource = item.resource;
            messageTag = item.action_sendmsg;
            conflictTag = item.action_conerror;
            notifyTag = item.action_feedback;
            //获取服务器时间的tag
            serviceTimeTag = item.action_servicetime;
            onlineStateTag = item.action_onlinestate;
            // The settings must be stored first, because the builder and worker thread in
            // openConnection read these fields.
            connect();
        }
        started = true;
        //START_REDELIVER_INTENT：表示service进程被kill掉，会自动启动service，并且依次执行没有完成的Intent.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Either builds a fresh connection or, when an earlier connection did connect but its socket
     * is now down, asks the reconnection manager to reconnect it.
     */
    private void connect() {
        if (connection != null) {
            Log.i("XmppService", "isAuthenticated:" + connection.isAuthenticated() + ",isnetwork:" + isNetworkAvaliable(this));
        }
        // Until the connected callback fires at least once, every call tears down and rebuilds;
        // for example, a second login before the first connect completes finds connected false and
        // builds a new connection.
        if (connection == null || !connected) {
            closeConnection();
            // openConnection assigns the new connection before returning and connects on its own
            // thread, so the listeners below are attached while connecting may still be under way.
            openConnection();
            //连接监听
            connection.addConnectionListener(createConnectionListener());
            //聊天监听
            chatManager = ChatManager.getInstanceFor(connection);
            chatManager.addChatListener(createChatListener());
        }
        // Reached when a connection once succeeded, its socket is down and some network reports
        // CONNECTED; the reconnect runs on a new thread instead of the main thread that delivers
        // broadcasts.
        if (connected && !connection.isConnected() && isNetworkAvaliable(this)) {
            if (connection != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the thread because closeConnection can set the
                        // static field to null in the meantime.
                        if (connection != null) {
                            ShinowReconnectionManager.getInstanceFor(connection).reconnect();
                        }
                    }
                }).start();
            }
        }
    }

    private void openConnection() {
        // An authenticated connection is kept as it is; in any other case a new connection object
        // is built.
        if (connection == null || !connection.isAuthenticated()) {
            Log.i("XmppService", "openConnection");
            SSLContext sc = null;
            try {
                // Passing null key and trust managers to init makes the context use the platform
                // defaults, with a fresh SecureRandom as its source.
                sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new SecureRandom());
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
            // Host, port, service name and resource come from the login item; the default HTTPS
            // hostname verifier checks the server certificate against the host.
            org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration.Builder configBuilder = org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration.builder().setHost(host)//服务器地址
                    .setPort(port)//端口
                    .setServiceName(serviceName)
                    .setCompressionEnabled(false)
                    .setResource(resource)//资源
                    .setSendPresence(true)
                    .setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                    .setCustomSSLContext(sc)
                    .setDebuggerEnabled(true); //设置是否启用调试

            //把smack设为默认debug
            System.setProperty("smack.debuggerClass", "org.jivesoftware.smackx.debugger.android.AndroidDebugger");
            // Built on the calling thread so connect can attach listeners at once; all network
            // work happens in the thread below.
            connection = new org.jivesoftware.smack.tcp.XMPPTCPConnection(configBuilder.build());

            // connect and login do network I/O, which Android does not allow on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A failure here skips login and reconnection setup entirely and goes to
                        // one of the catch blocks, each of which broadcasts failure code 1.
                        connection.connect();//连接服务器
                        //登录
                        loggedIn = login(username, password);
                        // The feedback broadcast carries 0 for a successful login and 1 for a
                        // failed one.
                        if (loggedIn) {//登录成功
                            Log.i("XmppService", "login ok");
                            XmppBroadCastUtils.sendFeedBack(XmppService.this, 0, 1, notifyTag);
                            // pushStatus checks loggedIn, which the assignment above has just set;
                            // here it sends status 1 to the server's custom push namespace.
                            pushStatus(username, "1");
                        } else {
                            Log.i("XmppService", "login fail");
                            XmppBroadCastUtils.sendFeedBack(XmppService.this, 1, 1, notifyTag);
                        }

                        // Stream management and automatic reconnection are turned on whenever
                        // connect itself succeeded, even if login returned false.
                        connection.setUseStreamManagement(true);
                        //自动重连
                        ShinowReconnectionManager.setEnabledPerDefault(true);
                        reconnectionManager = ShinowReconnectionManager.getInstanceFor(connection);// 创建一个重连管理类的对象
                        reconnectionManager.enableAutomaticReconnection();// 设置为自动重连
                    } catch (SmackException e) {
                        e.printStackTrace();
                        XmppBroadCastUtils.sendFeedBack(XmppService.this, 1, 1, notifyTag);
                    } catch (IOException e) {
                        e.printStackTrace();
                        XmppBroadCastUtils.sendFeedBack(XmppService.this, 1, 1, notifyTag);
                    } catch (XMPPException e) {
                        e.printStackTrace();
                        XmppBroadCastUtils.sendFeedBack(XmppService.this, 1, 1, notifyTag);
                    }
                }
            }).start();
        }
    }

    /**
     * Removes this service's listeners, then disconnects on a worker thread; chatManager is set in
     * connect right after a connection is built, so it is non-null whenever connection is.
     */
    public void closeConnection() {
        if (connection != null) {
            Log.i("XmppService", "closeConnection");
            connection.removeConnectionListener(connectionListener);
            chatManager.removeChatListener(chatListener);
            if (connection.isConnected()) {
                // Captured in a final local so the thread works on this connection even after the
                // field is cleared or replaced; clearing it first makes later calls and the
                // reconnect thread stop using it.
                final org.jivesoftware.smack.tcp.XMPPTCPConnection closing = connection;
                connection = null;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Unavailable presence is sent before disconnecting so the server marks
                        // the user offline; disconnect sits in finally so it runs even when the
                        // send throws.
                        Presence presence = new Presence(Presence.Type.unavailable);
                        try {
                            if (closing != null) {
                                closing.sendStanza(presence);
                                Log.i("XmppService", "disconnect presence");
                            }
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        } finally {
                            closing.disconnect();
                        }
                    }
                }).start();
            }
            // Runs whether or not the connection was still connected.
            if (mucManager != null && inviteListener != null) {
                mucManager.removeInvitationListener(inviteListener);
                mucManager = null;
            }
        }
    }

    /**
     * Returns false instead of throwing for any failure, including a failed presence send after a
     * successful login.
     */
    public boolean login(String userName, String pwd) {
        try {
            Log.i("XmppService", "login:" + userName);
            // After login an available presence is sent explicitly; an exception from either step
            // makes the method return false.
            connection.login(userName, pwd);
            Presence presence = new Presence(Presence.Type.available);
            connection.sendStanza(presence);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Stores the listener in a field so closeConnection can remove it, and returns it for connect
     * to add.
     */
    private ConnectionListener createConnectionListener() {
        connectionListener = new ConnectionListener() {
            @Override
            public void connected(XMPPConnection xmppConnection) {
                Log.i("XmppService", "connected ok");
                // The only place connected becomes true; connect relies on it to choose
                // reconnecting over rebuilding.
                connected = true;
            }

            @Override
            public void authenticated(XMPPConnection xmppConnection, boolean b) {
                Log.i("XmppService", "authenticated");
            }

            @Override
            public void connectionClosed() {
                Log.i("XmppService", "connectionClosed");
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                Log.i("XmppService", "connectionClosedOnError");
                Log.i("XmppService", String.valueOf(e.getMessage()));
                // The check is a plain substring test on the exception message; any other error,
                // or a null message, sends the general failure feedback code 1.
                if (e.getMessage() != null && e.getMessage().contains("conflict")) {
                    Log.i("XmppService", "被挤掉线");
                    //直接返回账号冲突，不需要进行其他操作
                    XmppBroadCastUtils.sendConError(XmppService.this, 0, conflictTag);
                } else {
                    Log.i("XmppService", "connectionClosedOnError");
                    XmppBroadCastUtils.sendFeedBack(XmppService.this, 1, 1, notifyTag);
                }
            }

            @Override
            public void reconnectionSuccessful() {
                Log.i("XmppService", "reconnectionSuccessful");
                // Replays the last mode chosen through setPresenceMode, which broadcasts its own
                // result before the success feedback below.
                setPresenceMode(presenceMode);
                XmppBroadCastUtils.sendFeedBack(XmppService.this, 0, 1, notifyTag);
            }

            @Override
            public void reconnectingIn(int i) {
                Log.i("XmppService", "reconnectingIn");
            }

            @Override
            public void reconnectionFailed(Exception e) {
                Log.i("XmppService", "reconnectionFailed");
            }
        };

        return connectionListener;
    }

    /**
     * Each new chat, whether it arrives from a peer or is created by sendMessage, gets its own
     * message listener that forwards messages as broadcasts on messageTag.
     */
    private org.jivesoftware.smack.chat.ChatManagerListener createChatListener() {

        chatListener = new org.jivesoftware.smack.chat.ChatManagerListener() {
            @Override
            public void chatCreated(org.jivesoftware.smack.chat.Chat chat, boolean b) {
                Log.i("XmppService", "chatCreated");
                Log.i("XmppService", this.toString());
                chat.addMessageListener(new org.jivesoftware.smack.chat.ChatMessageListener() {
                    @Override
                    public void processMessage(org.jivesoftware.smack.chat.Chat chat, Message msg) {
                        Log.i("XmppService", "toXml:" + msg.toXML().toString());
                        Log.i("XmppService", "getExtensions:" + msg.getExtensions().size());
                        long offlineMsgTime = 0;
                        // A delay element in urn:xmpp:delay marks a message the server stored
                        // while this client was offline; its stamp in milliseconds is forwarded,
                        // and 0 means the message arrived live.
                        ExtensionElement getDelayTimer = msg.getExtension("delay", "urn:xmpp:delay");
                        if (getDelayTimer != null) {//离线消息时间
                            org.jivesoftware.smackx.delay.packet.DelayInformation delayExt = (org.jivesoftware.smackx.delay.packet.DelayInformation) getDelayTimer;
                            offlineMsgTime = delayExt.getStamp().getTime();
                            Log.i("XmppService", "离线消息时间：" + offlineMsgTime);
                        }
                        // The thread id may be null when the sender set none; it is forwarded as
                        // it is.
                        String chatId = msg.getThread();//聊天ID
                        Log.i("XmppService", "聊天ID" + chatId);
                        // A text body is broadcast with type 0; only body-less messages are
                        // checked for the JSON extension, broadcast with type 1, and messages with
                        // neither are dropped.
                        if (msg.getBody() != null) {
                            String from = msg.getFrom();
                            // Cuts the domain and resource for the log line only; for example
                            // a@b/c becomes a, while the broadcast still receives the full sender
                            // from getFrom.
                            from = from.indexOf("@") >= 0 ? from.substring(0, from.indexOf("@")) : from;
                            Log.i("XmppService", "getFrom:" + msg.getFrom() + ",from:" + from + " : " + msg.getBody());
                            XmppBroadCastUtils.sendMsg(XmppService.this, msg.getFrom(), msg.getBody(), 0, messageTag, offlineMsgTime, chatId);
                        } else if (msg.getExtensions().size() > 0) {
                            ExtensionElement extension = msg.getExtension("d", "rallefen");
                            if (extension != null) {
                                String xml = extension.toXML().toString();
                                Log.i("XmppService", "toExtension:" + xml);
                                // The extension XML is parsed with the Jericho parser, and the
                                // text inside its first element becomes the JSON payload, for
                                // example {"k":1} from an element wrapping exactly that text.
                                Source source = new Source(xml);
                                String json = source.getFirstElement().getContent().toString();
                                Log.i("XmppService", "toJson:" + json);
                                XmppBroadCastUtils.sendMsg(XmppService.this, msg.getFrom(), json, 1, messageTag, offlineMsgTime, chatId);
                            }
                        }
                    }
                });
            }
        };

        return chatListener;
    }

    //设置用户状态
    public void setPresenceMode(int presence) {
        int resultCode = 0;
        if (connection != null) {
            presenceMode = presence;
            switch (presenceMode) {
                case 0://在线
                    Presence onlinePresence = new Presence(Presence.Type.available);
                    try {
                        connection.sendStanza(onlinePresence);
                    } catch (SmackException.NotConnectedException e) {
                        resultCode = 1;
                        e.printStackTrace();
                    }
                    Log.v("state", "设置在线");
                    break;
                case 2://请勿打扰、忙碌
                    // Busy is an available presence with mode dnd, not a separate presence type.
                    Presence busyPresence = new Presence(Presence.Type.available);
                    busyPresence.setMode(Presence.Mode.dnd);
                    try {
                        connection.sendStanza(busyPresence);
                    } catch (SmackException.NotConnectedException e) {
                        resultCode = 1;
                        e.printStackTrace();
                    }
                    Log.v("state", "设置忙碌");
                    break;
            }
            //回调结果
            XmppBroadCastUtils.sendFeedBack(this, resultCode, 3, notifyTag);
        } else {
            XmppBroadCastUtils.sendFeedBack(this, 1, 3, notifyTag);
        }

    }

    //发送聊天信息
    private MsgCallBackItem sendMessage(String user, String msg, int type, int msg_id) {
        // feedState 0 means sent and 1 means failed; the request's msg_id is copied into the
        // result for every outcome.
        MsgCallBackItem item = new MsgCallBackItem();
        item.msg_id = msg_id;
        if (chatManager != null) {
            // A new Chat is created for every message, addressed as user@serviceName; creating it
            // also fires chatCreated, which attaches a message listener to it.
            org.jivesoftware.smack.chat.Chat newChat = chatManager.createChat((user + "@" + serviceName));
            if (newChat != null) {
                try {
                    // A type other than 0 or 1 sends nothing but still reports feedState 0.
                    switch (type) {
                        case 0://普通消息
                            newChat.sendMessage(msg);
                            break;
                        case 1://JSON消息
                            // JSON travels in a JsonExtension attached to the message instead of
                            // in the body.
                            Message message = new Message();
                            JsonExtension extension = new JsonExtension();
                            extension.setJson(msg);
                            message.addExtension(extension);
                            newChat.sendMessage(message);
                            break;
                    }
                    item.feedState = 0;
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                    item.feedState = 1;
                    return item;
                }
            } else {
                item.feedState = 1;
                return item;
            }
        } else {
            item.feedState = 1;
            return item;
        }
        return item;
    }

    /*
    * 请求服务器时间
    * */
    private void requestServerTime() throws SmackException.NotConnectedException {
        // When not connected nothing is sent and no result is broadcast; a NotConnectedException
        // from the send goes to the caller, which then broadcasts an empty time.
        if (connection != null && connection.isConnected()) {
            // An anonymous get IQ whose query child in the custom sysdate namespace is empty;
            // rightAngleBracket only ends the opening tag, so nothing is written inside it.
            IQ iq = new IQ("query", "rallefen:iq:sysdate") {
                @Override
                protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder iqChildElementXmlStringBuilder) {
                    iqChildElementXmlStringBuilder.rightAngleBracket();
                    return iqChildElementXmlStringBuilder;
                }
            };

            //发送获取系统时间的查询请求
            connection.sendIqWithResponseCallback(iq, new StanzaListener() {
                @Override
                public void processPacket(Stanza o) throws SmackException.NotConnectedException {
                    System.out.println(o.getClass());
                    // The cast assumes Smack delivers the reply as an UnparsedIQ; the text inside
                    // its first child element becomes the time string broadcast on serviceTimeTag.
                    String packetStr = ((UnparsedIQ) o).getContent().toString();
                    Source packet = new Source(packetStr);
                    String service_time = packet.getFirstElement().getContent().toString();

                    Log.i("XmppService", "service_time:" + service_time);
                    ResultBroadcaster.sendServiceTime(XmppService.this, service_time, serviceTimeTag);
                }
            });
        }
    }


    /*
    * 查询用户在线状态
    * @param user 要查询的用户
    * */
    private void queryOnlineState(final String user) throws SmackException.NotConnectedException {
        // Sends a query holding one imid element with the user id in the custom presence
        // namespace; nothing is sent when not connected, and the exception reaches the command
        // receiver.
        if (connection != null && connection.isConnected()) {
            IQ iq = new IQ("query", "rallefen:iq:presence") {
                @Override
                protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder iqChildElementXmlStringBuilder) {
                    iqChildElementXmlStringBuilder.rightAngleBracket();
                    iqChildElementXmlStringBuilder.openElement("imid");
                    iqChildElementXmlStringBuilder.append(user);
                    iqChildElementXmlStringBuilder.closeElement("imid");
                    return iqChildElementXmlStringBuilder;
                }
            };

            //发送查询用户在线状态的请求
            connection.sendIqWithResponseCallback(iq, new StanzaListener() {
                @Override
                public void processPacket(Stanza o) throws SmackException.NotConnectedException {
                    System.out.println(o.getClass());
                    String packetStr = ((UnparsedIQ) o).getContent().toString();
                    Source packet = new Source(packetStr);
                    String result = packet.getFirstElement().getContent().toString();

                    // parseBoolean ignores case and returns false for anything other than true, so
                    // an unexpected reply reads as offline.
                    boolean isOnline = Boolean.parseBoolean(result);
                    Log.i("XmppService", "isOnline:" + isOnline);
                    ResultBroadcaster.sendOnlineState(XmppService.this, user, isOnline, onlineStateTag);
                }
            });
        }
    }

    /**
     * Returns silently unless connected and logged in; builds an IQ with imid, token, type and
     * status children, and is called with status 1 after login and 0 from onDestroy.
     */
    private void pushStatus(final String user, final String status) throws SmackException.NotConnectedException {
        if (connection != null && connection.isConnected() && loggedIn) {
            IQ iq = new IQ("data", "rallefen:iq:push") {
                @Override
                protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder iqChildElementXmlStringBuilder) {
                    iqChildElementXmlStringBuilder.rightAngleBracket();
                    iqChildElementXmlStringBuilder.openElement("imid");
                    iqChildElementXmlStringBuilder.append(user);
                    iqChildElementXmlStringBuilder.closeElement("imid");
                    iqChildElementXmlStringBuilder.openElement("token");
                    iqChildElementXmlStringBuilder.append("");
                    iqChildElementXmlStringBuilder.closeElement("token");
                    iqChildElementXmlStringBuilder.openElement("type");
                    iqChildElementXmlStringBuilder.append("1");
                    iqChildElementXmlStringBuilder.closeElement("type");
                    iqChildElementXmlStringBuilder.openElement("status");
                    iqChildElementXmlStringBuilder.append(status);
                    iqChildElementXmlStringBuilder.closeElement("status");
                    return iqChildElementXmlStringBuilder;
                }
            };
            // IQ defaults to type get; this request changes server-side state, so it is marked
            // set.
            iq.setType(IQ.Type.set);
            //发送推送状态的设置请求
            connection.sendIqWithResponseCallback(iq, new StanzaListener() {
                @Override
                public void processPacket(Stanza o) throws SmackException.NotConnectedException {
                    // The reply is only logged; no result is broadcast for this request.
                    System.out.println(o.getClass());
                }
            });
        }
    }

    /**
     * True when any network the manager reports is in CONNECTED state; false when there is no
     * manager or it reports no networks.
     */
    public static boolean isNetworkAvaliable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            // 如果仅仅是用来判断网络连接
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null && info.length > 0) {

                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    //消息广播接收器，（用于接收来自用户操作的命令）
    private class CommandReceiver extends BroadcastReceiver {

        /**
         * Dispatches on the extra.xmpp.action string, not on the intent action, which only has to
         * be non-empty.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.isEmpty(intent.getAction())) {
                Log.i("XmppService", "CommonBroadcast action is null");
                return;
            }
            // Each branch reads only its own fields of the item; logoff and server-time need none.
            XmppItem xmppItem = (XmppItem) intent.getSerializableExtra("Serializable");
            // This extra must be present, because equals is called on it directly.
            String action_xmpp = intent.getStringExtra("extra.xmpp.action");
            if (action_xmpp.equals("com.xmpp.logoff")) {//注销改变出席
                closeConnection();
            } else if (action_xmpp.equals("com.xmpp.presence")) {//设置账号状态
                int status = xmppItem.presence;
                setPresenceMode(status);
            } else if (action_xmpp.equals("com.xmpp.message")) {//发送消息
                // Sending is synchronous on the receiver's thread, and its result is broadcast at
                // once on notifyTag.
                MsgCallBackItem item = sendMessage(xmppItem.user, xmppItem.msg, xmppItem.type, xmppItem.msg_id);
                //回调消息发送结果
                XmppBroadCastUtils.sendMsgCallBack(XmppService.this, item, notifyTag);
                Log.i("XmppService", "消息发送:" + item.feedState + ",msg_id:" + item.msg_id);
            } else if (action_xmpp.equals("com.xmpp.service.time")) {
                //获取服务器时间
                try {
                    requestServerTime();
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                    //返回空字符串
                    ResultBroadcaster.sendServiceTime(XmppService.this, "", serviceTimeTag);
                }
            } else if (action_xmpp.equals("com.xmpp.get.online.state")) {//查询用户在线状态
                try {
                    queryOnlineState(xmppItem.user);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            } else if (action_xmpp.equals("com.xmpp.create.invite.groupchat")) {//创建群聊天
                // Creates and joins a room named by groupName with the login username, then keeps
                // it in groupChats so later invite and send commands can find it.
                String groupJid = xmppItem.groupName;
                GroupChatRoom groupChat = new GroupChatRoom(groupJid, connection, mucManager, null);
                groupChat.create("");
                groupChat.join(username, "");
                groupChats.put(groupJid, groupChat);
            } else if (action_xmpp.equals("com.xmpp.add.groupchat")) {//添加群聊天
                // Each entry of roomMembers is treated as a room name, and one room is joined and
                // stored per entry.
                for (String groupName : xmppItem.roomMembers) {
                    GroupChatRoom groupChat = new GroupChatRoom(groupName, connection, mucManager, null);
                    groupChat.join(username, "");
                    groupChats.put(groupName, groupChat);
                }
            } else if (action_xmpp.equals("com.xmpp.invite.groupchat")) {//邀请他人入群
                String groupName = xmppItem.groupName;
                // Each name in roomAdmins is invited as a full JID user@service/resource, reusing
                // this client's resource; the room must already be in groupChats from a create or
                // add command.
                for (String user : xmppItem.roomAdmins) {
                    GroupChatRoom groupChat = groupChats.get(groupName);
                    Log.i("XmppService", user + "@" + connection.getServiceName() + "/" + resource);
                    groupChat.invite(user + "@" + connection.getServiceName() + "/" + resource, "一起来会诊");
                }
            } else if (action_xmpp.equals("com.xmpp.sendmsg.groupchat")) {//发送群消息
                String groupName = xmppItem.groupName;
                GroupChatRoom groupChat = groupChats.get(groupName);
                // Messages for a room that is not in groupChats are dropped.
                if (groupChat != null) {
                    groupChat.sendMessage(xmppItem.msg);
                }
            }
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("XmppService", "网络变化了");
            // Reconnecting needs both a started service and a successful login, so network changes
            // before the first login do nothing.
            if (isNetworkAvaliable(XmppService.this)) {
                Log.i("XmppService", "网络可用重新连接聊天服务器");
                if (started && loggedIn) {
                    connect();
                }
            }
        }
    }

    class AcceptAllTrustManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] arg0, String arg1) {
            System.out.println(arg0 + "&&&&" + " " + arg1);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] arg0, String arg1) {
            System.out.println(arg0 + " " + "&&&" + arg1);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

    }

    class AcceptAllHostnameVerifier implements HostnameVerifier {


        @Override
        public boolean verify(String arg0, SSLSession arg1) {
            System.out.println(arg0);
            System.out.println(arg1.getPeerHost());
            return true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("XmppService", "onDestroy");
        // 未登录时命令接收器从未注册
        if (commandReceiver != null) {
            unregisterReceiver(commandReceiver);
        }
        unregisterReceiver(connectivityReceiver);
        try {
            // pushStatus needs the connection still open and logged in, so it runs before
            // closeConnection clears the field.
            pushStatus(username, "0");
            closeConnection();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }
}
