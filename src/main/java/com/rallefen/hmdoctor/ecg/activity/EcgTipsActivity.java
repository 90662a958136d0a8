/*
 * Shows a notice about a change in a remote ECG service package, picking the text from the
 * intent's int "flag". The close button just finishes; the view button opens the service package
 * list and finishes this screen.
 */
package com.rallefen.hmdoctor.ecg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.xutils.otherutils.CommonUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 服务包状态变更提示
 */

@ContentView(R.layout.activity_ecgtips)
public class EcgTipsActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_msg)
    private TextView messageView;

    private String id;

    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A missing flag defaults to 0, which falls to the default case and leaves the layout's
        // text unchanged.
        flag = getIntent().getIntExtra("flag", 0);
        id = getIntent().getStringExtra("id");

        // 155 shows the payment-pending message and 156 the new-package message; any other value
        // sets no text.
        switch (flag) {
            case 155:
                messageView.setText("您有一个远程心电服务包待付款");
                break;
            case 156:
                messageView.setText("您有一个新的远程心电服务包");
                break;
            default:
                break;
        }

    }


    @Event(value = R.id.btn_close_ecgtips)
    private void left(View view) {
        finish();
    }

    @Event(value = R.id.btn_view_ecgtips)
    private void right(View view) {
        //跳转服务包列表

        Intent intent = new Intent(this, ServiceListActivity.class);
        CommonUtils.startActivity(this, intent);

        // The screen is finished after starting the list so back navigation does not return to
        // this notice.
        DateUtils2.playBackTransition(this);
        finish();

    }
}
