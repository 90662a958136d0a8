/*
 * Shows a reminder screen for a CustomMsgJson passed in the intent, branching on its type code.
 * Code 104 asks for confirmation and payment: OK opens PreferentialActivity with the order, amount
 * and bill ids. Code 187 is a video invitation: OK requests permission 1005 and then starts a
 * video call with the message's meeting number and password. Each of the two branches speaks its
 * prompt through TtsPlayer, sets the texts and finishes on cancel; any other code leaves the
 * layout's default texts and sets no click handlers. The returned synthesizer is stopped in
 * onDestroy.
 */
package com.rallefen.hmdoctor.consultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.cloud.SpeechSynthesizer;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.beans.CustomMsgJson;
import com.rallefen.hmdoctor.chat.call.VideoCallHelper;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.TtsPlayer;
import com.rallefen.hmdoctor.main.activity.PreferentialActivity;
import com.jalrovik.sdk.sample.bean.VideoCallItem;

/**
 * 远程会诊提醒界面
 * 
 */
public class ConsultReminderActivity extends PermissionBaseActivity {

    /**
     * Has to be in the intent under "CustomMsgJson"; onCreate calls getT() on it without a null
     * check.
     */
    private CustomMsgJson msgJson;
    private TextView titleView,  messageView;
    private Button cancelButton, okButton;

    /**
     * Set only for codes 104 and 187, which is why onDestroy checks it for null.
     */
    private SpeechSynthesizer speechSynthesizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_updata_reminder);
        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_msg);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        okButton = (Button) findViewById(R.id.btn_ok);

        msgJson = (CustomMsgJson) getIntent().getSerializableExtra("CustomMsgJson");

        if (msgJson.getT() == 104) {
            speechSynthesizer = TtsPlayer.speak(this,"会诊已成功邀请专家，请确认并付款");

            titleView.setText("会诊已成功邀请专家，请确认并付款");
            // If building the patient line throws, for example when getD() returns null, the
            // message text stays as laid out.
            try {
                String text =
                        msgJson.getD().get("n") + " " + msgJson.getD().get("sex") + " "
                                + msgJson.getD().get("age");

                messageView.setText(text);
            } catch (Exception e) {
                e.printStackTrace();
            }

            cancelButton.setText("稍后处理");
            okButton.setText("立即付款");
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        Intent intent =
                                new Intent(ConsultReminderActivity.this,
                                        PreferentialActivity.class);
                        intent.putExtra("extra_orderId",
                                msgJson.getD().get("saleOrderId"));
                        // The service type id is fixed at "2" for this payment flow.
                        intent.putExtra("extra_serviceTypeId",
                                "2");
                        intent.putExtra("extra_money",
                                msgJson.getD().get("amount"));
                        intent.putExtra("extra_billId",
                                msgJson.getD().get("billId"));
                        startActivity(intent);
                        DateUtils2.playBackTransition(ConsultReminderActivity.this);
                        // Finishing after the transition removes the reminder from the back stack.
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (msgJson.getT() == 187) {
            // Spoken aloud and also shown as the message, combining the expert "zj" and the
            // patient "n".
            String text =
                    "医生" + msgJson.getD().get("zj") + "已进入诊室，请尽快进入诊室进行患者"
                            + msgJson.getD().get("n") + "的远程会诊";

            speechSynthesizer = TtsPlayer.speak(this,text);

            titleView.setText("视频邀请");

            try {
                messageView.setText(text);
            } catch (Exception e) {
                e.printStackTrace();
            }

            cancelButton.setText("忽略");
            okButton.setText("进入视频");
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Built before the permission request so the callback can hand it to the video
                    // call.
                    final VideoCallItem item = new VideoCallItem(msgJson.getD().get("id"),"2",true);
                    // Request code 1005; the call starts and this screen finishes only when
                    // permission is granted.
                    requestPermission(new PermissionCallback(){

                        @Override
                        public void granted() {
                            VideoCallHelper.startVideoCall(ConsultReminderActivity.this,msgJson.getD().get("meetingNo"), msgJson.getD().get("meetingPw"),null,1,false,false,true,
                                    HmApplication.getUserInfo().getMeetingType(), item);
                            finish();
                        }
                    },1005);
                }
            });

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (speechSynthesizer != null) {
            speechSynthesizer.stopSpeaking();
        }
    }

}
