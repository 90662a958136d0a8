/*
 * Serializable message record that ResultBroadcaster.sendMsgBroadcast fills, with username holding
 * the sender jid, and attaches as an intent extra.
 */
package com.rallefen.android.shinowxmpp.beans;

import java.io.Serializable;

public class XmppMsgItem implements Serializable {

    public String username;

    public String msg;

    public int type;

    public long timestamp;

    public String dateText;

    //离线消息时间（0 表示在线消息）
    public long offlineTime;

    //消息的 stanza id（用于去重）
    public String stanzaId;
}
