/*
 * Confirms a newly added bank card and sends the user back to where the add flow started. The
 * launching intent's extra.type picks the target. A value of 0 returns to BankCardManagerActivity,
 * and 1 goes to TakeMoneyApplyActivity, carrying the card from extra.bankcarditem along. The back
 * arrow, the done button and the system back key all run navigateBack, so they behave the same.
 */
package com.rallefen.hmdoctor.commission.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.commission.bean.BankCardManagerItem;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.xutils.otherutils.CommonUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 收入模块-添加银行卡-添加成功
 */
@ContentView(R.layout.activity_commission_success)
public class BankCardSuccessActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.btn_loginnow)
    private Button doneButton;

    /**
     * Defaults to 0 when the extra is absent; any value other than 0 or 1 makes navigateBack do
     * nothing, leaving the user on this screen.
     */
    private int type = 0;
    /**
     * Read only when type is 1 and otherwise stays null; it is passed on unchanged to
     * TakeMoneyApplyActivity.
     */
    private BankCardManagerItem bankCardItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("添加银行卡");
        ButtonStyleUtils.setThemeButton(this, doneButton, "完成");
        type = getIntent().getIntExtra("extra.type", 0);
        if (type == 1) {
            bankCardItem = (BankCardManagerItem) getIntent().getSerializableExtra("extra.bankcarditem");
        }
    }

    @Event(R.id.tv_back)
    private void onClickBack(View view) {
        navigateBack();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so system back never just pops this screen; it only navigates as
        // navigateBack decides.
        navigateBack();
    }

    @Event(R.id.btn_loginnow)
    private void onClickDone(View view) {
        navigateBack();
    }

    /**
     * This screen never calls finish() itself. FLAG_ACTIVITY_CLEAR_TOP closes it when the target
     * is already lower in the task, because every activity above the target is removed.
     */
    private void navigateBack() {
        if (type == 0) {
            Intent intent = new Intent(BankCardSuccessActivity.this, BankCardManagerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清空栈顶activity
            CommonUtils.startActivity(BankCardSuccessActivity.this, intent);
            DateUtils2.playForwardTransition(BankCardSuccessActivity.this);
        } else if (type == 1) {
            Intent intent = new Intent(BankCardSuccessActivity.this, TakeMoneyApplyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("extra.bankcarditem", bankCardItem);
            CommonUtils.startActivity(BankCardSuccessActivity.this, intent);
            DateUtils2.playForwardTransition(BankCardSuccessActivity.this);
        }
    }
}
