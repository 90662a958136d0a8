package com.rallefen.hmdoctor.common.dao.beans;

import java.io.Serializable;

/**
 * Holder for one chat record. It is Serializable so it can be put into a Bundle or Intent.
 */
public class AmChatRecItem implements Serializable {
    public int msg_id;
    public String local_id;
    public String server_id;
    public int login_role_id;
    public String talker;
    public long chat_time;
    public String content;
    public int mes_type;
    public int read_status;
    public int upload_status;
    public int is_success;
    public int status;
    public int play_status;
    public boolean isPlay = false;
}
