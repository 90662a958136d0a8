/*
 * Logs the current doctor into the video conferencing SDK and dials a meeting room, handing over
 * to the call screen on success. onCreate shows the loading indicator, reads the room number and
 * password extras, and builds the display name and user id; if any of these is empty it shows a
 * toast and closes. Login success calls makeCall. A call that connects relaunches the same Intent,
 * extras included, as XyCallActivity and finishes this screen. A failure at login or at dialling
 * shows the error code in a toast on the main thread and closes the screen.
 */
package com.rallefen.hmdoctor.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.valvirex.sdk.otf.ConnectNemoCallback;
import com.valvirex.sdk.otf.LoginResponseData;
import com.valvirex.sdk.otf.MakeCallResponse;
import com.valvirex.sdk.otf.NemoSDK;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.call.VideoCallHelper;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.jalrovik.sdk.sample.XyCallActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;

/**
 * 登录视频服务器并呼入会议
 */
@ContentView(R.layout.activity_makecall)
public class MakeCallActivity extends PermissionBaseActivity {

    private String roomNumber, roomPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLoadingIfHidden();

        roomNumber = getIntent().getStringExtra("extra.room.number");
        roomPwd = getIntent().getStringExtra("extra.room.pwd");

        // The display name is the doctor's name passed through VideoCallHelper.stripSymbols, and
        // the external account id is the user id with an "android" suffix.
        String fullNameAlias = VideoCallHelper.stripSymbols(HmApplication.getUserInfo().getDocName());
        String userId = HmApplication.getUserInfo().getUserId() + "android";
        if (TextUtils.isEmpty(roomNumber) || TextUtils.isEmpty(roomPwd)
                || TextUtils.isEmpty(fullNameAlias) || TextUtils.isEmpty(userId)) {
            ToastUtils.toast(this, "参数有误请核查");
            finish();
            return;
        }
        NemoSDK.getInstance().loginExternalAccount(
                fullNameAlias,
                userId,
                new ConnectNemoCallback() {
                    @Override
                    public void onSuccess(LoginResponseData data, boolean flag) {
                        LogUtil.i("onSuccess");
                        // UI work from the SDK callbacks is posted with runOnUiThread, while
                        // makeCall below is started directly from the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MakeCallActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Dialling is chained here, so it starts only after a successful login.
                        makeCall();
                    }

                    @Override
                    public void onNetworkTopologyDetectionFinished(LoginResponseData data) {
                        LogUtil.i("onNetworkTopologyDetectionFinished");
                    }

                    @Override
                    public void onFailed(final int errorCode) {
                        LogUtil.i("onFailed");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MakeCallActivity.this, "视频服务器连接失败，请重试,errorCode:" + errorCode, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }
                });

    }

    private void makeCall() {

        NemoSDK.getInstance().makeCall(
                roomNumber,
                roomPwd,
                new MakeCallResponse() {
                    //呼出成功后打开会议界面
                    @Override
                    public void onCallSuccess() {
                        LogUtil.i("onCallSuccess");
                        // Reusing the incoming Intent carries the room extras through to
                        // XyCallActivity; only the target class changes.
                        Intent intent = getIntent();
                        intent.setClass(MakeCallActivity.this, XyCallActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onCallFail(final int errorCode, final String msg) {
                        LogUtil.i("onCallFail");
                        // 切换到主线程提示错误并关闭界面
                        Observable.just(0).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                Toast.makeText(MakeCallActivity.this,
                                        "Error Code: " + errorCode + ", msg: " + msg, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }
                });

        // Called with the same room number right after dialling is requested, without waiting for
        // the call result; the returned value is not kept.
        NemoSDK.getInstance().getRecordingUri(getIntent().getStringExtra("extra.room.number"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading indicator shown at the start of onCreate, whichever path ended the
        // screen.
        dismissLoading();
    }
}
