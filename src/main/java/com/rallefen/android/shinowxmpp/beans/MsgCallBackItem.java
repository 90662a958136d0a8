/*
 * Serializable message id and feed state, carried as a broadcast extra.
 */
package com.rallefen.android.shinowxmpp.beans;

import java.io.Serializable;

public class MsgCallBackItem implements Serializable {
    public int msg_id;

    public int feedState;
}
