/*
 * Shows a reminder screen whose title, patient line and spoken text are chosen by the integer flag
 * in the launching intent. onCreate reads the extras, fills the views and starts speech for every
 * flag except 161. The confirm button then opens the detail screen for the same flag and passes
 * recId on. The speech handle is kept so onDestroy can stop it.
 */
package com.rallefen.hmdoctor.remotebtype.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.cloud.SpeechSynthesizer;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.TtsPlayer;
import com.rallefen.hmdoctor.ecg.activity.EcgDetailActivity;
import com.rallefen.hmdoctor.ecg.activity.RentDetailActivity;
import com.rallefen.hmdoctor.remoteroom.activity.RoomDetailActivity;
import com.rallefen.xutils.otherutils.CommonUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_updata_reminder)
public class RemoteReminderActivity extends PermissionBaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView titleText;
    @ViewInject(R.id.btn_cancel)
    private Button cancelButton;
    @ViewInject(R.id.btn_ok)
    private Button confirmButton;
    @ViewInject(R.id.tv_msg)
    private TextView infoText;

    /**
     * Defaults to 0 when the extra is absent. Both switches must list the same flag values,
     * otherwise the confirm button only closes the screen.
     */
    private int flag;
    private String name, age, sex, recId,desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recId = getIntent().getStringExtra("recId");
        name = getIntent().getStringExtra("name");
        age = getIntent().getStringExtra("age");
        sex = getIntent().getStringExtra("sex");
        flag = getIntent().getIntExtra("flag", 0);
        desc = getIntent().getStringExtra("desc");
        cancelButton.setText("留在本页");
        confirmButton.setText("去查看");

        // the spoken text may differ from the title for better speech synthesis
        String text = "";
        String speak = "";
        // A flag that is not listed, including the default 0, leaves text and speak as initialised
        // and leaves infoText untouched.
        switch (flag) {
            case 146:
                text = "您有新的远程B超";
                infoText.setText("患者:" + name + "  " + sex + "  " + age);
                speak = "您有新的远程必超";
                break;
            case 147:
                text = "您有新的远程查房";
                infoText.setText("患者:" + name + "  " + sex + "  " + age);
                speak = text;
                break;
            case 149:
                text = "远程B超预约成功";
                infoText.setText("患者:" + name + "  " + sex + "  " + age);
                speak = "远程必超预约成功";
                break;
            case 153:
                text = "远程查房预约成功";
                infoText.setText("患者:" + name + "  " + sex + "  " + age);
                speak = text;
                break;
            case 154:
                // For flag 154, a non-empty desc extra replaces the default title and is also what
                // gets spoken.
                if (TextUtils.isEmpty(desc)){
                    text = "您的心电诊断结果已出";
                }else {
                    text = desc;
                }
                // Flags 154 and 161 show name, sex and age without the patient prefix used by the
                // other cases.
                infoText.setText(name + "  " + sex + "  " + age);
                speak = text;
                break;
            case 161:
                text = "租赁人已成功支付费用";
                infoText.setText(name + "  " + sex + "  " + age);
                speak = text;
                break;
        }

        titleText.setText(text);
        // Flag 161 is shown without speech, so speech stays null and onDestroy skips stopSpeaking.
        if (this.flag != 161){
            speech = TtsPlayer.speak(this, speak);
        }
    }
    private SpeechSynthesizer speech;

    @Event(R.id.icb_close)
    private void close(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Event(R.id.btn_ok)
    private void toUpdata(View v) {
        Intent intent = null;
        switch (flag) {
            case 146:
                intent = new Intent(this, RemoteDetailActivity.class);
                break;
            case 147:
                intent = new Intent(this, RoomDetailActivity.class);
                break;
            case 149:
                intent = new Intent(this, RemoteDetailActivity.class);
                break;
            case 153:
                intent = new Intent(this, RoomDetailActivity.class);
                break;
            case 154:
                intent = new Intent(this, EcgDetailActivity.class);
                break;
            case 161:
                intent = new Intent(this, RentDetailActivity.class);
                break;
        }
        // A flag with no target screen just closes the reminder.
        if (intent == null) {
            finish();
            return;
        }
        // Flag 161 sends the id under its own key. Every other target gets the same id under both
        // recId and ecgRecId, so it is available under either key.
        if (this.flag == 161){
            intent.putExtra("ext.leaseRecId", recId);
        }else{
            intent.putExtra("recId", recId);
            intent.putExtra("ecgRecId", recId);
        }
        CommonUtils.startActivity(RemoteReminderActivity.this, intent);
        DateUtils2.playBackTransition(this);
        // Finishing after starting the target removes the reminder from the back stack.
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (speech != null){
            speech.stopSpeaking();
        }
    }
}
