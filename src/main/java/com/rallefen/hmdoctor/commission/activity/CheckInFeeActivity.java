/*
 * Shows a check-in reward. The amount and the running total arrive as the string extras "amount"
 * and "totalAmount" and are shown as currency with two decimals. The close button only finishes,
 * while the other button opens CommissionDetailListActivity and then finishes this screen.
 */
package com.rallefen.hmdoctor.commission.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 签到领取金额页
 */
@ContentView(R.layout.activity_check_in_fee)
public class CheckInFeeActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_amount)
    private TextView amountView;
    @ViewInject(R.id.tv_totalamount)
    private TextView totalView;

    /**
     * Raw extras as received; they are used only while onCreate formats them into the two views.
     */
    private String amount;
    private String totalAmountStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Example: amount "12.5" shows "¥12.50", and "12.345" rounds half up to "¥12.35". If an
        // extra is missing or not numeric, the exception is caught. That view, and any set after
        // it, then keeps its layout text.
        try {
            amount = this.getIntent().getStringExtra("amount");
            totalAmountStr = this.getIntent().getStringExtra("totalAmount");
            amountView.setText("¥"+new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP).toString());
            totalView.setText("累计收益：¥"+new BigDecimal(totalAmountStr).setScale(2, RoundingMode.HALF_UP).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(R.id.tv_close)
    private void btnClose(View v) {
        finish();
    }

    @Event(R.id.btn_to_mine)
    private void btnToMine(View v) {
        Intent intent =new Intent(CheckInFeeActivity.this,CommissionDetailListActivity.class);
        CommonUtils.startActivity(this,intent);
        DateUtils2.playBackTransition(CheckInFeeActivity.this);
        // Finishing after starting the detail list means this screen is not left beneath it in the
        // task.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Left empty so the system back key does nothing; only tv_close and btn_to_mine leave this
     * screen.
     */
    @Override
    public void onBackPressed() {
    }
}
