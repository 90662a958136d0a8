package com.jalrovik.sdk.sample;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.jalrovik.sdk.sample.bean.VideoCallBean;
import com.jalrovik.sdk.sample.bean.VideoCallItem;
import com.jalrovik.sdk.sample.bean.VideoHangUpItem;
import com.jalrovik.sdk.sample.dialog.BaseHintDialog;
import com.rallefen.hmdoctor.R;
import com.valvirex.sample.BusinessActivity;
import com.valvirex.sample.VideoCellView;
import com.valvirex.sample.VideoFragment;
import com.valvirex.sample.util.NemoSDKUtil;
import com.valvirex.sdk.otf.NemoSDK;
import com.valvirex.sdk.otf.NemoSDKListener;
import com.valvirex.sdk.otf.VideoInfo;

import java.util.List;

/**
 * 视频通话界面：由 MakeCallActivity 在呼叫成功后打开（沿用其 intent 与房间参数），
 * 显示会议画面，处理静音、切换摄像头、语音模式、挂断、参会人、资料，并接收 IM 转来的通话状态广播。
 */
public class XyCallActivity extends Activity {

    private static final String TAG = "XyCallActivity";
    public static final String EXTRA_NUMBER = "extra.room.number";
    public static final String EXTRA_PWD = "extra.room.pwd";
    public static final String EXTRA_CONNECTIONEVENT = "extra.connectionevent";
    public static final String EXTRA_ISINVITE = "extra.isinvite";
    public static final String EXTRA_COMMON_BROADCAST = "extra.common.broadcast";
    public static final String EXTRA_COMMON_BROADCAST_NAME = "extra.common.broadcast.name";
    public static final String EXTRA_COMMON_BROADCAST_STATE = "extra.common.broadcast.state";
    public static final String EXTRA_MYNAME = "extra.myname";
    public static final String EXTRA_CALLSTATE = "extra.callstate";
    public static final String EXTRA_ISAUTOBACK = "extra.isautuback";
    public static final String EXTRA_DATABEAN = "extra.databean";
    public static final String EXTRA_ISCONTROL = "extra.iscontrol";
    public static final String EXTRA_ISMAKECALL = "extra.ismakecall";
    public static final String EXTRA_HANGUPITEM = "extra.hangupitem";

    /**
     * 通话过程中的回调（由应用实现，经 extra.connectionevent 传入）。
     * 与旧版 BusinessActivity 共用同一个对象，故继承其接口。
     */
    public interface ConnectionEvent extends BusinessActivity.ConnctionEvnet {
        /** 进入会议成功 */
        void onCallSuccess();

        /** 打开参会人（控制）页面 */
        void control();

        /** 挂断/取消 */
        void cancel(int reason);

        /** 通知叫号（呼叫当前患者） */
        void makeCall();

        /** 刷新资料数量（结果以 extra.common.broadcast.state=5 广播返回） */
        void updateData();

        /** 邀请：参会人页面即是添加参会人的地方 */
        @Override
        default void invite() {
            control();
        }

        @Override
        default void onCallFailed(int err) {
        }
    }

    private ConnectionEvent connectEvent;
    private boolean isInvite, isControl, isAutoBack, isMakeCall;
    private VideoCallBean callBean;
    private VideoHangUpItem hangUpItem;
    private String actionCommon;
    private String myName;
    private int callState;

    private boolean connected = false;
    /** 界面重建（如旋转屏幕）时通话已接通，不再重复通知 */
    private boolean restoredConnected = false;
    private boolean isJoin = false;
    private boolean finished = false;
    private boolean micMute = false, audioMode = false, foregroundCamera = true;

    private VideoFragment mVideoFragment;
    private View llTopBar, llConnecting, llData;
    private TextView tvRoster, tvMic, tvAudioMode, tvDataNums, btnControl;
    private CommonBroadcast commonBroadcast;
    private BaseHintDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.video_xycall);
        checkPermission();

        Intent intent = getIntent();
        connectEvent = (ConnectionEvent) intent.getSerializableExtra(EXTRA_CONNECTIONEVENT);
        isInvite = intent.getBooleanExtra(EXTRA_ISINVITE, false);
        isControl = intent.getBooleanExtra(EXTRA_ISCONTROL, false);
        isAutoBack = intent.getBooleanExtra(EXTRA_ISAUTOBACK, false);
        isMakeCall = intent.getBooleanExtra(EXTRA_ISMAKECALL, false);
        callBean = (VideoCallBean) intent.getSerializableExtra(EXTRA_DATABEAN);
        hangUpItem = (VideoHangUpItem) intent.getSerializableExtra(EXTRA_HANGUPITEM);
        actionCommon = intent.getStringExtra(EXTRA_COMMON_BROADCAST);
        myName = intent.getStringExtra(EXTRA_MYNAME);
        callState = intent.getIntExtra(EXTRA_CALLSTATE, 0);
        restoredConnected = savedInstanceState != null && savedInstanceState.getBoolean("connected", false);
        if (savedInstanceState != null) {
            micMute = savedInstanceState.getBoolean("micMute", false);
            audioMode = savedInstanceState.getBoolean("audioMode", false);
            foregroundCamera = savedInstanceState.getBoolean("foregroundCamera", true);
        }

        mVideoFragment = new VideoFragment(5);
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.xy_content_frame, mVideoFragment).commitAllowingStateLoss();

        initView();

        if (!TextUtils.isEmpty(actionCommon)) {
            commonBroadcast = new CommonBroadcast();
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(commonBroadcast, new IntentFilter(actionCommon), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(commonBroadcast, new IntentFilter(actionCommon));
            }
        }

        NemoSDKUtil.getInstance(new NemoSDKUtil.MNemoSDKListener() {
            @Override
            public void onVideoDataSourceChange(List<VideoInfo> videoInfos) {
                if (videoInfos.size() > 0) {
                    isJoin = true;
                } else if (isAutoBack && isJoin && callState == 1) {//所有人离开后自动返回
                    NemoSDK.getInstance().hangup();
                    setFinish();
                    return;
                }
                mVideoFragment.onVideoDataSourceChange(videoInfos);
            }

            @Override
            public void onContentStateChanged(NemoSDKListener.ContentState contentState) {
                mVideoFragment.onContentStateChanged(contentState);
            }

            @Override
            public void onNewContentReceive(Bitmap content) {
                mVideoFragment.onNewContentReceive(content);
            }

            @Override
            public void onRosterChange(int num) {
                L.i(TAG, "onRosterChange:" + num);
                tvRoster.setVisibility(View.VISIBLE);
                tvRoster.setText((num + 1) + "人参会");
            }

            @Override
            public void onCallStateChange(NemoSDKListener.CallState state, String reason) {
                switch (state) {
                    case CONNECTED:
                        onConnected();
                        break;
                    case DISCONNECTED:
                        if ("CONFMGMT_KICKOUT".equals(reason)) {
                            Toast.makeText(XyCallActivity.this, "您已被主持人请出会议", Toast.LENGTH_LONG).show();
                        }
                        setFinish();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCallFailed(int errorCode) {
                L.e(TAG, "error code is " + errorCode);
                if (connectEvent != null) {
                    connectEvent.onCallFailed(errorCode);
                }
                Toast.makeText(XyCallActivity.this, "进入会议室失败", Toast.LENGTH_SHORT).show();
                setFinish();
            }

            @Override
            public void onConfMgmtStateChanged(int callIndex, final String operation, final boolean isMuteDisable) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("mute".equalsIgnoreCase(operation)) {
                            micMute = true;
                        } else if ("unmute".equalsIgnoreCase(operation)) {
                            micMute = false;
                        }
                        NemoSDK.getInstance().enableMic(micMute, false);
                        tvMic.setEnabled(!isMuteDisable);
                        showMicState();
                        mVideoFragment.setMVideoData(micMute);
                    }
                });
            }
        });

        // MakeCallActivity opens this screen from onCallSuccess, so the call may already be up.
        if (NemoSDK.getInstance().isInCall()) {
            onConnected();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // the video fragment has its view from here on
        if (NemoSDK.getInstance().isInCall() && NemoSDKUtil.mVideoInfo != null) {
            mVideoFragment.onVideoDataSourceChange(NemoSDKUtil.mVideoInfo);
        }
    }

    private void initView() {
        llTopBar = findViewById(R.id.xy_ll_topbar);
        llConnecting = findViewById(R.id.xy_ll_connecting);
        llData = findViewById(R.id.xy_ll_data);
        tvRoster = (TextView) findViewById(R.id.xy_tv_roster);
        tvMic = (TextView) findViewById(R.id.xy_btn_mic);
        tvAudioMode = (TextView) findViewById(R.id.xy_btn_audio_mode);
        tvDataNums = (TextView) findViewById(R.id.xy_tv_data_nums);
        btnControl = (TextView) findViewById(R.id.xy_btn_control);

        btnControl.setVisibility(isControl || isInvite ? View.VISIBLE : View.GONE);
        llData.setVisibility(callBean != null && callBean.getShare() ? View.VISIBLE : View.GONE);
        showMicState();
        tvAudioMode.setText(audioMode ? "视频模式" : "语音模式");

        findViewById(R.id.xy_content_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!connected) {
                    return;
                }
                llTopBar.setVisibility(llTopBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        tvMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                micMute = !micMute;
                NemoSDK.getInstance().enableMic(micMute, true);
                showMicState();
                mVideoFragment.setMVideoData(micMute);
            }
        });

        findViewById(R.id.xy_btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                foregroundCamera = !foregroundCamera;
                NemoSDK.getInstance().switchCamera(foregroundCamera ? 1 : 0);
            }
        });

        tvAudioMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioMode = !audioMode;
                tvAudioMode.setText(audioMode ? "视频模式" : "语音模式");
                NemoSDK.getInstance().switchCallMode(audioMode);
                for (VideoCellView view : mVideoFragment.getVideoView()) {
                    view.setCallMode(audioMode);
                }
            }
        });

        findViewById(R.id.xy_btn_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hangUpItem != null && hangUpItem.getHangUp() && connected) {
                    showHangUpHint();
                } else {
                    hangUp();
                }
            }
        });

        findViewById(R.id.xy_iv_connecting_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });

        btnControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectEvent != null) {
                    connectEvent.control();
                }
            }
        });

        findViewById(R.id.xy_btn_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBean != null) {
                    tvDataNums.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    intent.setAction(callBean.getCallId());
                    intent.setPackage(getPackageName());
                    intent.putExtra(callBean.getCallName(), callBean.getExtraValue());
                    startActivity(intent);
                }
            }
        });
    }

    private void onConnected() {
        if (connected) {
            return;
        }
        connected = true;
        llConnecting.setVisibility(View.GONE);
        llTopBar.setVisibility(View.VISIBLE);
        if (restoredConnected) {
            return;
        }
        if (connectEvent != null) {
            connectEvent.onCallSuccess();
            if (isMakeCall) {
                connectEvent.makeCall();
            }
            if (llData.getVisibility() == View.VISIBLE) {
                connectEvent.updateData();
            }
        }
    }

    private void showMicState() {
        tvMic.setText(micMute ? "取消静音" : "静音");
    }

    private void hangUp() {
        if (connectEvent != null) {
            connectEvent.cancel(0);
        }
        NemoSDK.getInstance().hangup();
        setFinish();
    }

    private void showHangUpHint() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new BaseHintDialog(this, true) {
            @Override
            public void onLeftClick() {
                dismiss();
            }

            @Override
            public void onRightClick() {
                dismiss();
                hangUp();
            }
        };
        dialog.setMessage(hangUpItem.getReason());
        dialog.setLeftText("取消");
        dialog.setRightText("挂断");
        dialog.show();
    }

    private void showExitHint(String message) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new BaseHintDialog(this, false) {
            @Override
            public void onLeftClick() {
                dismiss();
            }

            @Override
            public void onRightClick() {
                dismiss();
                NemoSDK.getInstance().hangup();
                setFinish();
            }
        };
        dialog.setMessage(message);
        dialog.setRightText("退出");
        dialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("connected", connected);
        outState.putBoolean("micMute", micMute);
        outState.putBoolean("audioMode", audioMode);
        outState.putBoolean("foregroundCamera", foregroundCamera);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 从资料页面返回后刷新资料数量
        if (connected && connectEvent != null && llData.getVisibility() == View.VISIBLE) {
            connectEvent.updateData();
        }
    }

    @Override
    public void onBackPressed() {
        //Nothing to do: 只能通过挂断离开
    }

    private void checkPermission() {
        int permissionCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int permissionRecord = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (permissionCamera != PackageManager.PERMISSION_GRANTED && permissionRecord != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 0);
        } else if (permissionRecord != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
        } else if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    /**
     * 通话状态广播：0 对方拒绝，1 对方挂断，2 有新资料，3 对方正忙，4 点播标记，5 资料数量
     */
    private class CommonBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int flag = intent.getIntExtra(EXTRA_COMMON_BROADCAST_STATE, -1);
            switch (flag) {
                case 0:
                    showExitHint("对方拒绝了您的请求");
                    break;
                case 1:
                    Toast.makeText(context, "对方已挂断，视频结束", Toast.LENGTH_SHORT).show();
                    NemoSDK.getInstance().hangup();
                    setFinish();
                    break;
                case 2:
                    if (callBean != null && connected) {
                        String id = intent.getStringExtra("ID");
                        try {
                            VideoCallItem item = new Gson().fromJson(callBean.getExtraValue(), VideoCallItem.class);
                            if (id == null || (item != null && id.equals(item.getId()))) {
                                llTopBar.setVisibility(View.VISIBLE);
                                if (connectEvent != null) {
                                    connectEvent.updateData();
                                }
                            }
                        } catch (Exception e) {
                            L.e(TAG, "data item: " + e.getMessage());
                        }
                    }
                    break;
                case 3:
                    showExitHint("对方正忙，无法接受您的视频请求");
                    break;
                case 5:
                    String nums = intent.getStringExtra("dataNums");
                    if (!TextUtils.isEmpty(nums) && !"0".equals(nums)) {
                        tvDataNums.setText(nums);
                        tvDataNums.setVisibility(View.VISIBLE);
                    } else {
                        tvDataNums.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void setFinish() {
        if (finished) {
            return;
        }
        finished = true;
        connectEvent = null;
        NemoSDKUtil.destory();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (mVideoFragment != null) {
            mVideoFragment.releaseResource();
        }
        if (commonBroadcast != null) {
            unregisterReceiver(commonBroadcast);
        }
        // 界面被系统关闭时也结束通话（旋转屏幕重建界面时除外）
        if (!finished && !isChangingConfigurations()) {
            NemoSDK.getInstance().hangup();
            NemoSDKUtil.destory();
        }
    }
}
