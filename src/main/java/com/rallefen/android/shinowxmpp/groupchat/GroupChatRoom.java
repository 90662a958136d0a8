package com.rallefen.android.shinowxmpp.groupchat;

import android.util.Log;

import java.util.Collection;
import java.util.Iterator;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.g_2;
import org.jivesoftware.smack.k;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.b;
import org.jivesoftware.smackx.muc.e;
import org.jivesoftware.smackx.muc.f;
import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.a_2;

/**
 * 群组会议室
 */
public class GroupChatRoom {

    public e chat = null;
    public XMPPConnection connection = null;
    public String roomName;

    public GroupChatRoom(String roomName, XMPPConnection connection,
                         f manager, e room) {
        this.roomName = roomName;
        this.connection = connection;
        if (room == null) {
            chat = manager.b(roomName + "@"
                    + "conference." + connection.getServiceName());
        } else {
            chat = room;
        }
        // The registered callback only logs each incoming message; nothing is passed on to callers
        // from here.
        chat.a(new g_2() {
            @Override
            public void a(Message message) {
                String message_body = message.getBody();
                String message_from = message.cf();
                String from_groupname = message_from.substring(0, message_from.indexOf("/"));
                String from_who = message_from.substring(message_from.indexOf("/") + 1, message_from.length());
                Log.i("GroupChat", "MessageListener 来自【" + roomName + "】的消息" + message_body + ",来自：" + message.cf() + ",MessageXml:" + message.a_9().toString());
                Log.i("GroupChat", "MessageListener from_groupname:" + from_groupname + ",from_who:" + from_who);
            }
        });

        // Constructing this object also queries the server for hosted rooms, so construction costs
        // a network round trip.
        listRooms(manager);
    }

    /**
     * 发送消息
     */
    public void sendMessage(String message, String groupName) {
        // A lost connection is only printed; the caller is not told that the send failed.
        try {
            chat.j(message, groupName);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建多人聊天室
     */
    public e createRoom(String roomPass) {
        // Returns null when there is no connection or an XMPPException is thrown. Other Smack
        // failures are only printed, and the room handle is still returned.
        XMPPConnection mConnection = connection;

        if (mConnection == null) {
            return null;
        }
        try {
            // 创建房间
            try {
                chat.cC(roomName);
            } catch (SmackException e1) {
                e1.printStackTrace();
            }
            // 获得房间配置信息
            a_2 configForm = null;
            try {
                configForm = chat.a();
            } catch (SmackException.NoResponseException e) {
                e.printStackTrace();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
            a_2 reForm = configForm
                    .b();
            for (FormField f : configForm.aI()) {
                if (FormField.Type.hidden != f.a()
                        && f.cw() != null) {
                    reForm.cR(f.cw());
                }
            }
            // Persistent rooms stay after the last occupant leaves; membersonly false lets
            // non-members enter.
            reForm.g("muc#roomconfig_persistentroom", true);
            reForm.g("muc#roomconfig_membersonly", false);
            reForm.g("muc#roomconfig_allowinvites", true);
            // An empty password leaves the room without protection. roomPass must not be null,
            // because equals is called on it.
            if (!roomPass.equals("")) {
                reForm.g("muc#roomconfig_passwordprotectedroom", true);
                reForm.U("muc#roomconfig_roomsecret", roomPass);// 设置房间密码
            }
            reForm.g(
                    "muc#roomconfig_enablelogging", true);
            reForm.g(
                    "x-muc#roomconfig_reservednick", true);
            reForm.g(
                    "x-muc#roomconfig_canchangenick", false);
            reForm.g(
                    "x-muc#roomconfig_registration", false);
            try {
                chat.a(reForm);
            } catch (SmackException.NoResponseException e) {
                e.printStackTrace();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        } catch (XMPPException e) {
            e.printStackTrace();
            return null;
        }
        return chat;
    }

    /**
     * 加入会议室
     */
    public e joinRoom(String nickName, String roompwd) {

        // Returns chat on success and null on a missing connection or any caught failure. Only an
        // XMPPException is logged as a join failure.
        XMPPConnection mConnection = connection;

        if (mConnection == null) {
            return null;
        }
        try {
            org.jivesoftware.smackx.muc.a_2 history = new org.jivesoftware.smackx.muc.a_2();
            history.fO(Integer.MAX_VALUE);
            chat.a_7(nickName, roompwd, history,
                    k.id());
            Log.i("GroupChat", "会议室【" + roomName + "】加入成功........");
            return chat;
        } catch (XMPPException e) {
            e.printStackTrace();
            Log.i("GroupChat", "会议室【" + roomName + "】加入失败........");
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A lost connection is only printed, so the caller cannot tell whether the room was destroyed.
     */
    public void destroyRoom(String message) {
        try {
            chat.cs(message);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }


    /**
     * 列举群组
     */
    public void listRooms(f manager) {
        // Rooms are discovered on the same "conference." subdomain the constructor uses to build
        // room addresses.
        final String tempJID = "conference." + connection.getServiceName();
        System.out.println("JID=" + tempJID);
        Collection<b> rooms;
        try {
            rooms = manager.n(tempJID);
            // An empty result logs nothing, and the room names are only logged.
            if (!rooms.isEmpty()) {
                Iterator<b> iterator = rooms.iterator();
                while (iterator.hasNext()) {
                    b tempHostedRoom = iterator.next();
                    String name = tempHostedRoom.getName();
                    Log.i("GroupChat", "所有群组名称：" + name);
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }
}
