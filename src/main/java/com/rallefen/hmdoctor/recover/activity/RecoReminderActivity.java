/*
 * Shows a reminder for a rehabilitation push message, chosen by the integer extra msgId, and reads
 * its title aloud through TtsPlayer. onCreate copies patient and meeting extras, then sets the
 * title, detail line and button labels for the message type, and starts speech. The OK handler
 * either opens the rehab report detail screen or, for message 315, asks for permission and starts
 * a video call. onDestroy stops any speech still playing. The back key is swallowed, so only the
 * two buttons leave the screen.
 */
package com.rallefen.hmdoctor.recover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.cloud.SpeechSynthesizer;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.call.VideoCallHelper;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.TtsPlayer;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.jalrovik.sdk.sample.bean.VideoCallItem;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_updata_reminder)
public class RecoReminderActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView titleText;
    @ViewInject(R.id.btn_cancel)
    private Button  cancelButton;
    @ViewInject(R.id.btn_ok)
    private Button  okButton;
    @ViewInject(R.id.tv_msg)
    private TextView msgText;
    /**
     * These extras are copied once in onCreate and read later by toUpdata; guidId keys both the
     * report detail screen and the video call item.
     */
    private String guidId;
    private int msgId;
    private String name;
    private String age;
    private String sex;
    private String meetingNo;
    private String meetingPw;
    private String inhosServicetypeName;
    private String minute;
    private SpeechSynthesizer speechSynthesizer;
    private String desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        guidId = getIntent().getStringExtra("guidId");
        name = getIntent().getStringExtra("name");
        age = getIntent().getStringExtra("age");
        sex = getIntent().getStringExtra("sex");
        inhosServicetypeName = getIntent().getStringExtra("inhosServicetypeName");


        // The default 0 matches no case below, so desc stays null and the default labels and
        // detail line remain.
        msgId = getIntent().getIntExtra("msgId", 0);
        meetingNo = getIntent().getStringExtra("meetingNo");
        meetingPw = getIntent().getStringExtra("meetingPw");
        minute = getIntent().getStringExtra("minute");
        // These are the default labels and detail line, and only case 315 overrides them.
        cancelButton.setText("留在本页");
        okButton.setText("去查看");
        msgText.setVisibility(View.VISIBLE);
        switch (msgId) {
            //新的康复指导
            case 164:
                desc = "您有一个新的康复指导，服务类型：" + DateUtils2.defaultIfEmpty(inhosServicetypeName, "");
                // Joins name, sex and age with two spaces, for example 患者:X  男  45; an absent
                // extra appears as the text null.
                msgText.setText("患者:" + name + "  " + sex + "  " + age);
                break;
            //患者已上传病历资料
            case 165:
                desc = "您的患者已上传病历资料";
                msgText.setText("您可以点击查看患者的病历资料或者留在当前页面");
                break;
            //患者申请取消远程康复
            case 175:
                desc = "患者申请取消远程康复";
                msgText.setText("患者:" + name + "  " + sex + "  " + age);
                break;
            //有康复指导提醒
            case 176:
                // minute is the raw string extra, so with 15 the title reads 您有康复指导将于15分钟后开始.
                desc = "您有康复指导将于" + minute + "分钟后开始";
                msgText.setText("患者:" + name + "  " + sex + "  " + age);
                break;
            // 患者进入诊室,开始会诊
            case 315:
                desc = "您的患者已进入诊室\n是否立即进入";
                cancelButton.setText("稍后进入");
                okButton.setText("立即进入");
                msgText.setVisibility(View.GONE);
                break;
        }
        // The returned synthesizer is kept so onDestroy can stop reading if the screen closes
        // mid-sentence.
        speechSynthesizer = TtsPlayer.speak(RecoReminderActivity.this, desc);
        this.titleText.setText(desc);
    }

    @Event(R.id.btn_cancel)
    private void close(View v) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back means the reminder can be left only through the cancel or OK button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 立即进入
     */
    @Event(R.id.btn_ok)
    private void toUpdata(View v) {
        // For 315 no screen intent is built; the video call starts from the permission callback
        // instead, and this screen closes there.
        Intent intent = null;
        switch (msgId) {
            //新的康复指导
            case 164:
                //患者已上传病历资料
            case 165:
                //有康复指导提醒
            case 176:
                //患者申请取消远程康复
            case 175:
                // All four non-call messages open the same report detail, keyed by guidId, on tab
                // 2 with statistics mode off.
                intent = new Intent(RecoReminderActivity.this, RehabilitationReportDetailActivity.class);
                intent.putExtra("guidRecId", guidId);
                intent.putExtra("tabFlag", "2");
                intent.putExtra("isStatistics", false);
                break;
            //患者进入诊室
            case 315:
                // Built before the permission request so the callback can capture it; 20 and true
                // are passed as they stand.
                VideoCallItem videoCallItem = new VideoCallItem(guidId, "20", true);
                // Only granted is overridden here, so the call starts and this screen closes only
                // after the grant; 1005 is the request code for this permission request.
                requestPermission(new PermissionBaseActivity.PermissionCallback() {
                    @Override
                    public void granted() {
                        VideoCallHelper.startVideoCall(RecoReminderActivity.this, meetingNo, meetingPw, null, 1, false, false, true, HmApplication.getUserInfo().getMeetingType(), videoCallItem);
                        DateUtils2.playBackTransition(RecoReminderActivity.this);
                        finish();
                    }
                }, 1005);
                // Returning skips the shared start-and-finish steps below, which need the intent
                // built by the other cases.
                return;
        }
        CommonUtils.startActivity(RecoReminderActivity.this, intent);
        DateUtils2.playBackTransition(RecoReminderActivity.this);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        SpeechSynthesizer mTts;
        // Speech is stopped only when onCreate got a synthesizer back from TtsPlayer.
        if (speechSynthesizer != null) {
            mTts = speechSynthesizer;
        } else {
            mTts = null;
        }
        if (null != mTts) {
            mTts.stopSpeaking();
        }
    }

}
