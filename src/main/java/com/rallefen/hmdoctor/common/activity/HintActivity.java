package com.rallefen.hmdoctor.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.chat.beans.FriendshipInfo;
import com.rallefen.hmdoctor.common.dao.LocalConfig;
import com.rallefen.hmdoctor.common.dialog.HintDialog;
import com.rallefen.hmdoctor.main.activity.LoginActivity;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.tencent.qcloud.presentation.event.MessageEvent;

/**
 * 强制下线提示：账号在其他设备登录（type 0，默认），或账号状态变更（type 1）。
 * 点确定后退出本地登录，回到登录页（清空任务栈）。
 */
public class HintActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra("type", 0);
        String message = type == 1 ? "您的账号状态已变更，请重新登录。" : "您的账号已在其他设备登录，如非本人操作，请及时修改密码。";
        HintDialog dialog = new HintDialog(this) {
            @Override
            public void onOkClicked() {
                dismiss();
                toLogin();
            }
        };
        dialog.setMessage(message);
        dialog.setOkText("重新登录");
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(android.content.DialogInterface d, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        dialog.show();
    }

    /**
     * 退出本地登录，打开登录页
     */
    private void toLogin() {
        LocalConfig.setIsAutoLogin(this, false);
        HmApplication.setUserInfo(null);
        HmApplication.setXmppIsLogin(false);
        MessageEvent.getInstance().clear();
        FriendshipInfo.getInstance().clear();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        CommonUtils.startActivity(this, intent);
        finish();
    }
}
