/*
 * Tells the doctor that a patient has entered the room and lets them join a video call or dismiss
 * the prompt. onCreate reads the call id and meeting credentials from the intent and speaks the
 * prompt. enterNow requests permissions and, once they are granted, starts the video call with
 * those values and closes this screen.
 */
package com.rallefen.hmdoctor.clinic.activity;

import android.os.Bundle;
import android.view.View;

import com.iflytek.cloud.SpeechSynthesizer;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.call.VideoCallHelper;
import com.rallefen.hmdoctor.common.utils.TtsPlayer;
import com.jalrovik.sdk.sample.bean.VideoCallItem;
import com.jalrovik.sdk.sample.bean.VideoHangUpItem;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_expertdialog)
public class ExpertDialogActivity extends PermissionBaseActivity {

    private String rid;

    private String meetingNo;

    private String meetingPw;

    SpeechSynthesizer speechSynthesizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rid = getIntent().getStringExtra("rid");
        meetingNo = getIntent().getStringExtra("meetingNo");
        meetingPw = getIntent().getStringExtra("meetingPw");
        speechSynthesizer = TtsPlayer.speak(ExpertDialogActivity.this, "您的患者已进入诊室");
    }

    @Event(R.id.btn_enternow_expertdialog)
    private void enterNow(View view) {
        // callItem is final because the anonymous permission callback below reads it; the isExpert
        // flag is attached to it as an extra parameter of the call.
        final VideoCallItem callItem = new VideoCallItem(rid, "6", false);
        callItem.putParam("isExpert", "1");
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                VideoHangUpItem hangUpItem = new VideoHangUpItem();
                hangUpItem.setHangUp(true);
                hangUpItem.setReason(getString(com.rallefen.hmdoctor.R.string.xy_hangup_expertdesc));
                VideoCallHelper.startVideoCallWithHangUp(ExpertDialogActivity.this,
                        meetingNo,
                        meetingPw,
                        null,
                        1,
                        true,
                        callItem,
                        true,
                        hangUpItem);
                // finish runs only inside granted, so if permission is refused the prompt stays
                // open.
                finish();
            }
        }, 1005);
    }

    @Event(R.id.btn_enterlater_expertdialog)
    private void enterLater(View view) {
        finish();
    }

}
