/*
 * Turns the activity's call-status broadcasts into VIDEOCALL custom chat messages sent to the peer
 * whose id comes in the intent. State 0 (leaving) sends call info tagged "1". State 2 (connected)
 * sends info tagged "0", but only when the sender was the calling side (callState 0). Any other
 * state, or an empty peer id, sends nothing.
 */
package com.rallefen.hmdoctor.zmvideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rallefen.hmdoctor.chat.beans.CustomMessage;
import com.rallefen.hmdoctor.chat.beans.Message;
import com.rallefen.hmdoctor.chat.util.AmChatRecUtils;
import com.rallefen.hmdoctor.chat.util.TIMMsgUtil;

import java.util.Map;

public class ZmParamterBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing extra reads as -1 and falls to the default branch.
        int state = intent.getIntExtra("state", -1);

        switch (state) {
            case 0:
                String peerimId = intent.getStringExtra("peerimId");
                String userName = intent.getStringExtra("name");
                int userImageId = intent.getIntExtra("userImageId", -1);
                String roomNum = intent.getStringExtra("roomNum");
                String roomPwd = intent.getStringExtra("roomPwd");
                // getStringExtra may return null here, and isEmpty covers both null and the empty
                // string.
                if (!TextUtils.isEmpty(peerimId)) {
                    Map<String, String> customParams_good = AmChatRecUtils.getVideoChatInfo("1", userName, userImageId+"", roomNum, roomPwd);
                    Message customMessage_good = new CustomMessage(CustomMessage.Type.VIDEOCALL, customParams_good);
                    TIMMsgUtil.sendMessage(peerimId, customMessage_good);
                }
                break;
            case 2:
                String peerimId2 = intent.getStringExtra("peerimId");
                int callState = intent.getIntExtra("callState", -1);
                String userName2 = intent.getStringExtra("name");
                int userImageId2 = intent.getIntExtra("userImageId", -1);
                String roomNum2 = intent.getStringExtra("roomNum");
                String roomPwd2 = intent.getStringExtra("roomPwd");
                // Answering-side and unknown callState values are dropped, so only the caller
                // announces the room number and password.
                if (!TextUtils.isEmpty(peerimId2) && callState == 0) {
                    Map<String, String> customParams_good = AmChatRecUtils.getVideoChatInfo("0", userName2, userImageId2+"", roomNum2, roomPwd2);
                    Message customMessage_good = new CustomMessage(CustomMessage.Type.VIDEOCALL, customParams_good);
                    TIMMsgUtil.sendMessage(peerimId2, customMessage_good);
                }
                break;
            default:
                break;
        }

    }

}
