/*
 * Wraps one Smack multi-user chat room. The constructor either takes a given MultiUserChat or
 * resolves one from the room name on the server's conference subdomain. It then attaches a
 * listener that only logs incoming messages, and queries the hosted room list for logging before
 * it returns. create and join return null when the connection field is null, and they act on the
 * same chat handle. invite and sendMessage use that handle directly and print a lost connection
 * instead of throwing it.
 */
package com.rallefen.android.shinowxmpp.groupchat;

import android.util.Log;

import java.util.Collection;
import java.util.Iterator;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.Form;

/**
 * 群组会议室
 */
public class GroupChatRoom {

    /**
     * Set once in the constructor and used by every other method; it is public, so outside code
     * can replace it.
     */
    public MultiUserChat chat = null;
    public XMPPConnection connection = null;
    public String roomName;

    public GroupChatRoom(String roomName, XMPPConnection connection,
                         MultiUserChatManager manager, MultiUserChat room) {
        this.roomName = roomName;
        this.connection = connection;
        if (room == null) {
            chat = manager.getMultiUserChat(roomName + "@"
                    + "conference." + connection.getServiceName());
        } else {
            chat = room;
        }
        // The listener is registered before listRooms runs, so messages that arrive during that
        // query are also logged.
        chat.addMessageListener(new MessageListener() {
            @Override
            public void processMessage(Message message) {
                String message_body = message.getBody();
                String message_from = message.getFrom();
                int slash = message_from.indexOf("/");
                String from_groupname = slash < 0 ? message_from : message_from.substring(0, slash);
                String from_who = slash < 0 ? "" : message_from.substring(slash + 1, message_from.length());
                Log.i("GroupChat", "MessageListener 来自【" + roomName + "】的消息" + message_body + ",来自：" + message.getFrom() + ",MessageXml:" + message.toXML().toString());
                Log.i("GroupChat", "MessageListener from_groupname:" + from_groupname + ",from_who:" + from_who);
            }
        });

        // listRooms catches its own Smack exceptions, so a failed room query does not make
        // construction fail.
        listRooms(manager);
    }

    /**
     * 邀请加入聊天室
     */
    public void invite(String user, String reason) {
        try {
            // Only a lost connection is caught; the exception is printed and the caller is not
            // told that the invite was not sent.
            chat.invite(user, reason);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建多人聊天室
     */
    public MultiUserChat create(String roomPass) {
        // Returns null when there is no connection, the configuration form cannot be fetched or an
        // XMPPException is thrown. Other Smack failures are only printed, and the room handle is
        // still returned.

        if (connection == null) {
            return null;
        }
        try {
            // 创建房间
            try {
                // Smack failures from create are only printed, so configuration still goes ahead
                // on a room that may not have been created.
                chat.create(roomName);
            } catch (SmackException e1) {
                e1.printStackTrace();
            }
            // 获得房间配置信息
            Form configForm = null;
            try {
                // A timeout or a lost connection while fetching the form ends create with null.
                configForm = chat.getConfigurationForm();
            } catch (SmackException.NoResponseException e) {
                e.printStackTrace();
                return null;
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
                return null;
            }
            Form reForm = configForm
                    .createAnswerForm();
            // Each non-hidden field with a variable first gets its default answer, so fields not
            // set below keep the server's defaults in the submitted form.
            for (FormField f : configForm.getFields()) {
                if (FormField.Type.hidden != f.getType()
                        && f.getVariable() != null) {
                    reForm.setDefaultAnswer(f.getVariable());
                }
            }
            // Each variable set from here on must appear in the server's form, because Smack's
            // setAnswer throws IllegalArgumentException for an unknown field and create does not
            // catch it.
            reForm.setAnswer("muc#roomconfig_persistentroom", true);
            reForm.setAnswer("muc#roomconfig_membersonly", false);
            reForm.setAnswer("muc#roomconfig_allowinvites", true);
            // roomPass must not be null, since equals is called on it; an empty string leaves the
            // room without a password.
            if (!roomPass.equals("")) {
                reForm.setAnswer("muc#roomconfig_passwordprotectedroom", true);
                reForm.setAnswer("muc#roomconfig_roomsecret", roomPass);// 设置房间密码
            }
            reForm.setAnswer(
                    "muc#roomconfig_enablelogging", true);
            reForm.setAnswer(
                    "x-muc#roomconfig_reservednick", true);
            reForm.setAnswer(
                    "x-muc#roomconfig_canchangenick", false);
            reForm.setAnswer(
                    "x-muc#roomconfig_registration", false);
            try {
                // A send failure is only printed, and create still returns the chat as though
                // configuration had succeeded.
                chat.sendConfigurationForm(reForm);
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
    public MultiUserChat join(String nickName, String roompwd) {


        if (connection == null) {
            return null;
        }
        try {
            org.jivesoftware.smackx.muc.DiscussionHistory history = new org.jivesoftware.smackx.muc.DiscussionHistory();
            // Asking for up to Integer.MAX_VALUE stanzas requests all the discussion history the
            // server keeps.
            history.setMaxStanzas(Integer.MAX_VALUE);
            // Blocks for up to Smack's default reply timeout while waiting for the server to
            // confirm the join.
            chat.join(nickName, roompwd, history,
                    SmackConfiguration.getDefaultPacketReplyTimeout());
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
        // Each caught failure falls through to here, so a null result means the join did not
        // complete.
        return null;
    }

    public void sendMessage(String message) {
        try {
            // Sends a plain groupchat body; a lost connection is printed and the message is
            // dropped.
            chat.sendMessage(message);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }


    /**
     * 列举群组
     */
    public void listRooms(MultiUserChatManager manager) {
        // Uses the same conference subdomain that the constructor uses to build the room address.
        final String tempJID = "conference." + connection.getServiceName();
        System.out.println("JID=" + tempJID);
        Collection<HostedRoom> rooms;
        try {
            rooms = manager.getHostedRooms(tempJID);
            // Room names are only logged; nothing is returned or stored.
            if (!rooms.isEmpty()) {
                Iterator<HostedRoom> iterator = rooms.iterator();
                while (iterator.hasNext()) {
                    HostedRoom tempHostedRoom = iterator.next();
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
