/*
 * Shows an incoming video call over the lock screen. onCreate reads the caller's details from a
 * CustomMsgJson intent extra, publishes the room number in ChatActions.roomNumber, shows the
 * accept and reject buttons, rings, and registers two receivers. Rejecting, or any phone-state
 * change, sends a VIDEOCALL CustomMessage to identify and closes. Accepting asks for permissions
 * and then hands off to VideoCallHelper. A videoxyAction broadcast with state 1 closes the screen,
 * and onDestroy stops the ringtone and unregisters both receivers.
 */
package com.rallefen.hmdoctor.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.beans.CustomMessage;
import com.rallefen.hmdoctor.chat.beans.CustomMsgJson;
import com.rallefen.hmdoctor.chat.call.CallParamsFactory;
import com.rallefen.hmdoctor.chat.call.ChatActions;
import com.rallefen.hmdoctor.chat.call.MessageDispatcher;
import com.rallefen.hmdoctor.chat.call.VideoCallHelper;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.io.IOException;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 视频通话界面
 */
@ContentView(R.layout.activity_waitcall)
public class WaitCallActivity extends PermissionBaseActivity {

    @ViewInject(R.id.text_name_waitcall)
    private TextView nameText;
    @ViewInject(R.id.text_state_waitcall)
    private TextView stateText;
    @ViewInject(R.id.img_face_waitcall)
    private RImageView faceImage;//头像
    @ViewInject(R.id.linear_videoon_waitcall)
    private LinearLayout videoOnLayout;//视频邀请(拒接和接听按钮)

    private MediaPlayer ringtone;
    private int type;//判断状态 接听or呼叫
    private CancelReceiver cancelReceiver;
    private CallEndReceiver callEndReceiver;

    private String name;//姓名
    private String peerId;
    private String identify;
    private String faceId;//头像ID
    private String roomId;//房间号码

    private CustomMsgJson customMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wakes the screen and shows the call over the keyguard while it rings.
        getWindow().addFlags(
                android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        Intent intent = getIntent();
        identify = intent.getStringExtra("extra.identify.waitcall");
        // The extra must hold a CustomMsgJson whose getD() map supplies name, room, peer and face;
        // without it onCreate fails here.
        customMsg = (CustomMsgJson) intent.getSerializableExtra("extra.content.waitcall");
        name = customMsg.getD().get("");
        roomId = customMsg.getD().get("");
        // Static field, so other call code can read the room of this invitation.
        ChatActions.roomNumber = roomId;
        peerId = customMsg.getD().get("");
        faceId = customMsg.getD().get("");

        nameText.setText(name);
        stateText.setText("");
        videoOnLayout.setVisibility(View.VISIBLE);
        type = 5;

        ringtone = new MediaPlayer();
        // A raw resource sits inside the APK, so the player needs the descriptor together with its
        // start offset and length.
        AssetFileDescriptor fd = getResources().openRawResourceFd(R.raw.qav_video_incoming);
        try {
            ringtone.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        } catch (IOException e) {
            LogUtil.e(e.getMessage());
        }
        try {
            // The descriptor is closed once setDataSource has taken it.
            fd.close();
        } catch (IOException e) {
            LogUtil.e(e.getMessage());
        }

        ringtone.setAudioStreamType(AudioManager.STREAM_SYSTEM);
        try {
            ringtone.prepare();
        } catch (IOException e) {
            LogUtil.e(e.getMessage());
        }
        ringtone.start();
        // The first completion restarts the tone and turns on looping, so later plays repeat
        // without this callback.
        ringtone.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            //设置铃声不断重复
            @Override
            public void onCompletion(MediaPlayer mp) {
                ringtone.start();
                ringtone.setLooping(true);
            }
        });

        LogUtil.i(faceId);
        ImageLodUtil imgUtl = new ImageLodUtil(this, 1);
        imgUtl.loadImage(faceImage, faceId);

        //注册电话接收广播
        cancelReceiver = new CancelReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Maximum priority makes this receiver one of the first to see phone-state broadcasts.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(cancelReceiver, filter);

        callEndReceiver = new CallEndReceiver();
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // cannot reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(callEndReceiver, new IntentFilter(ChatActions.videoxyAction), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(callEndReceiver, new IntentFilter(ChatActions.videoxyAction));
        }

    }

    @Event(R.id.btn_cancel)
    private void onClickCancel(View view) {
        cancel();
    }

    /**
     * 取消通话请求，同时发送取消通话消息
     */
    private void cancel() {
        // Builds the call fields from the invitation data and the doctor's name. The message goes
        // to identify before the screen closes, and onDestroy then does the cleanup.
        Map<String, String> fields = CallParamsFactory.buildCallParams("", HmApplication.getUserInfo().getDocName(),
                customMsg.getD().get(""), customMsg.getD().get(""), customMsg.getD().get(""));
        CustomMessage msg = new CustomMessage(CustomMessage.Type.VIDEOCALL, fields);
        MessageDispatcher.sendMessage2(identify, msg);
        finish();
    }

    @Event(R.id.btn_ok)
    private void onClickVideoOn(View view) {
        // Request code 1005; the call starts and this screen closes only if the permissions are
        // granted.
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                VideoCallHelper.startVideoCall(WaitCallActivity.this, roomId, peerId, identify, 1, true, true, false, HmApplication.getUserInfo().getMeetingType(), null);
                finish();
            }
        }, 1005);
    }

    @Override
    protected void onDestroy() {
        // The ringtone must be stopped and released and both receivers unregistered, or they would
        // outlive the activity.
        ringtone.stop();
        ringtone.release();
        unregisterReceiver(cancelReceiver);
        if (null != callEndReceiver) unregisterReceiver(callEndReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        LogUtil.i("onBackPressed");
    }

    /**
     * 拒绝电话广播接收
     */
    private class CancelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any phone-state change, such as an incoming or answered phone call, rejects the
            // video call.
            cancel();
        }
    }

    /**
     * 通话结束,来电消失
     */
    private class CallEndReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as 0; only state 1 shows the toast and closes the screen.
            int type = intent.getIntExtra("extra.common.broadcast.state", 0);
            if (type == 1) {
                ToastUtils.toast(WaitCallActivity.this, "");
                finish();
            }
        }
    }

}
