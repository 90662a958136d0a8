/*
 * Shows the withdrawal result and routes the user onward by the type extra from
 * TakeMoneyPwdActivity on every exit: the finish button, the title-bar back button and system
 * back.
 */
package com.rallefen.hmdoctor.commission.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.main.activity.MainActivity;
import com.rallefen.xutils.otherutils.CommonUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_takemoney_result)
public class TakeMoneyResultActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("提现结果");
        type=getIntent().getIntExtra("type",0);
    }

    @Event({R.id.btn_over})
    private void OverOnClick(View view) {
        backToHome();
    }

    @Override
    public void onBackPressed() {
        backToHome();
    }

    @Event(R.id.btn_back)
    private void onClickBack(View view) {
        backToHome();

    }

    /**
     * Type 1 goes to MainActivity and type 2 to CommissionManagerActivity, with
     * FLAG_ACTIVITY_CLEAR_TOP so an existing instance of that screen in the task is reused and the
     * activities above it close. Any other type, including the default 0, only finishes this
     * screen.
     */
    private void backToHome() {
        Intent intent=null;
        if(type==1){
            intent = new Intent(this, MainActivity.class);
        }else if(type==2){
            intent=new Intent(this,CommissionManagerActivity.class);
        }
        if(intent==null){
            finish();
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playForwardTransition(this);
        finish();
    }
}
