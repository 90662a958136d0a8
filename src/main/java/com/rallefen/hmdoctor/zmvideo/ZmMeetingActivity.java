/*
 * Runs a meeting screen on top of the SDK's MeetingActivity and replaces the stock controls with
 * three button bars of its own: one for landscape, a full portrait bar used when data viewing or
 * participant control is on, and a reduced portrait bar otherwise. initData loads the call
 * parameters from the "zmvideo" preferences, and initView then reads those flags, so onCreate must
 * call them in that order. The activity reports leaving and connecting through broadcasts sent to
 * the stored broadCast action. CommonBroadcast listens on the stored actionCommon action for
 * refusal, hang-up, data and busy notices. The leave buttons, the close icon, the hint dialogs, a
 * hang-up notice and onDestroy all end the meeting through selectBOLeaveType with the
 * leave-meeting type.
 */
package com.rallefen.hmdoctor.zmvideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.hmdoctor.R;
import com.zipow.videobox.confapp.bo.BOLeaveFragment;
import com.zipow.videobox.util.UIMgr;
import com.zipow.videobox.view.video.VideoView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import us.zoom.sdk.MeetingActivity;

public class ZmMeetingActivity extends MeetingActivity {

    @Override
    protected int getLayout() {
        // The layout must hold every id looked up in initView, because the findViewById results
        // are used with no null checks.
        return R.layout.zm_meeting_layout;
    }

    @Override
    protected boolean isSensorOrientationEnabled() {
        // Tells the base class that sensor orientation is off; the bars are re-chosen in
        // onConfigurationChanged instead.
        return false;
    }

    /**
     * Read from preferences; decides whether the data buttons show and, in portrait, which of the
     * two portrait bars is used.
     */
    private boolean isData;
    /**
     * Set to false in initData and never changed in this class, so the control buttons stay hidden
     * and the portrait bar choice follows isData alone.
     */
    private boolean isControl;
    private LinearLayout btnLeaveZmMeeting;
    private LinearLayout btnSwitchToNextCamera;
    private LinearLayout btnAudio;
    private LinearLayout btnData;
    private ImageView imgAudio;
    private LinearLayout btnVoice;
    private ImageView imgVoice;
    private LinearLayout layoutButton;
    private LinearLayout llControl;

    private LinearLayout btnLeaveZmMeetingLand;
    private LinearLayout btnSwitchToNextCameraLand;
    private LinearLayout btnAudioLand;
    private LinearLayout btnDataLand;
    private ImageView imgAudioLand;
    private LinearLayout btnVoiceLand;
    private ImageView imgVoiceLand;
    private LinearLayout layoutButtonLand;
    private LinearLayout llControlLand;

    private LinearLayout btnLeaveZmMeetingLess;
    private LinearLayout btnSwitchToNextCameraLess;
    private LinearLayout btnAudioLess;
    private ImageView imgAudioLess;
    private ImageView imgVoiceLess;
    private LinearLayout btnVoiceLess;
    private LinearLayout layoutButtonLess;

    private RelativeLayout llNoVideo;
    private LinearLayout llVideoConnect;
    private VideoView videoView;
    private ImageView ivVideoConnectClose;

    private TextView tvName;
    private TextView tvDataNums;
    private TextView tvDataNumsLand;
    private ImageView imgNoVoice;
    private String name;
    private CommonBroadcast commonBroadcast;
    public static final String EXTRA_COMMON_BROADCAST_STATE = "extra.common.broadcast.state";
    private ZMHintDialog dialog;
    /**
     * Falls back to -1 when the preference is absent, and onMeetingConnected treats -1 like the
     * calling side.
     */
    private int callState;//呼出类型 0主动呼出,1接听
    private int imageId;
    private String peerimId;// 对方imid
    private String meetId;// 会议id
    private String roomNum;// 会议room
    private String roomPwd;// 会议pwd
    private ZmDataDialog zmDataDialog;
    /**
     * JSON text; its "id" field is matched against incoming data broadcasts, and the raw text is
     * handed with id to ZmDataDialog.
     */
    private String dataValue;
    private String id;
    private String actionCommon;
    private String broadCast;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the fullscreen window flag before the views are injected and looked up.
        disableFullScreenMode();

        //注入控件
        x.view().inject(this);
        // initData has to come first, because initView reads isData, isControl and name to pick
        // the bars and fill the title.
        initData();
        initView();

        // Registered with the action taken from preferences and kept until onDestroy unregisters
        // it.
        commonBroadcast = new CommonBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(actionCommon);
        registerReceiver(commonBroadcast, intentFilter);

        ivVideoConnectClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon on the connecting overlay sends the same state 0 payload as the
                // leave buttons, limited to this app's package, and then leaves the meeting.
                Intent intent = new Intent();
                intent.putExtra("state", 0);
                intent.putExtra("peerimId", peerimId);
                intent.putExtra("callState", callState);
                intent.putExtra("userImageId", imageId);
                intent.putExtra("roomNum", roomNum);
                intent.putExtra("roomPwd", roomPwd);
                intent.setAction(broadCast);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                selectBOLeaveType(BOLeaveFragment.BO_TYPE_LEAVE_MEETING);
            }
        });

        // One onClick handles every bar, with the landscape, portrait and reduced variants of each
        // button mapped to the same branch.
        btnLeaveZmMeeting.setOnClickListener(this);
        btnLeaveZmMeetingLand.setOnClickListener(this);

        btnSwitchToNextCamera.setOnClickListener(this);
        btnSwitchToNextCameraLand.setOnClickListener(this);

        btnAudio.setOnClickListener(this);
        btnAudioLand.setOnClickListener(this);

        btnVoice.setOnClickListener(this);
        btnVoiceLand.setOnClickListener(this);

        btnData.setOnClickListener(this);
        btnDataLand.setOnClickListener(this);

        btnLeaveZmMeetingLess.setOnClickListener(this);
        btnSwitchToNextCameraLess.setOnClickListener(this);
        btnAudioLess.setOnClickListener(this);
        btnVoiceLess.setOnClickListener(this);

        llControl.setOnClickListener(this);
        llControlLand.setOnClickListener(this);

    }

    private void initData() {
        // MODE_MULTI_PROCESS lets values written by another process be re-read; absent keys give
        // -1 for ints, false for isData and the empty string for text.
        SharedPreferences preferences = getSharedPreferences("zmvideo", MODE_MULTI_PROCESS);
        isData = preferences.getBoolean("isData", false);
        isControl = false;
        name = preferences.getString("name", "");
        callState = preferences.getInt("callState", -1);
        imageId = preferences.getInt("imageId", -1);
        peerimId = preferences.getString("peerimId", "");
        meetId = preferences.getString("meetId", "");
        roomNum = preferences.getString("roomNum", "");
        roomPwd = preferences.getString("roomPwd", "");
        actionCommon = preferences.getString("actionCommon", "");
        dataValue = preferences.getString("dataValue", "");
        broadCast = preferences.getString("broadCast", "");
        id = preferences.getString("id", "");
    }

    @Override
    public void onClick(View view) {
        // The base class handles clicks first, so its own views keep working.
        super.onClick(view);
        // The state 0 broadcast becomes a chat message tagged "1" to the peer in
        // ZmParamterBroadcast, but only when peerimId is not empty.
        if (view.getId() == R.id.ll_drop_call || view.getId() == R.id.ll_drop_call_land || view.getId() == R.id.ll_drop_call_less) {

            Intent intent = new Intent();
            intent.putExtra("state", 0);
            intent.putExtra("peerimId", peerimId);
            intent.putExtra("callState", callState);
            intent.putExtra("userImageId", imageId);
            intent.putExtra("roomNum", roomNum);
            intent.putExtra("roomPwd", roomPwd);
            intent.setAction(broadCast);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            selectBOLeaveType(BOLeaveFragment.BO_TYPE_LEAVE_MEETING);

        } else if (view.getId() == R.id.ll_switch_camera || view.getId() == R.id.ll_switch_camera_land || view.getId() == R.id.ll_switch_camera_less) {
            switchToNextCamera();
        } else if (view.getId() == R.id.ll_switch_mic_mute || view.getId() == R.id.ll_switch_mic_mute_land|| view.getId() == R.id.ll_switch_mic_mute_less) {
            // The icon is refreshed after doAudioAction so that isAudioMuted reports the new
            // state; the target bar is chosen by the same rule as switchScreen.
            doAudioAction();
            if (getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE) {
                setAudioImg(imgAudioLand);
            }else {
                if (!isControl && !isData) {
                    setAudioImg(imgAudioLess);
                }else {
                    setAudioImg(imgAudio);
                }
            }

        } else if (view.getId() == R.id.ll_switch_call_module || view.getId() == R.id.ll_switch_call_module_land || view.getId() == R.id.ll_switch_call_module_less) {
            // Runs the base video options first, then updates the video icon and the no-video
            // overlay on whichever bar is showing.
            showVideoOptions();
            if (getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE) {
                setVoidImg(imgVoiceLand);
            }else {
                if (!isControl && !isData) {
                    setVoidImg(imgVoiceLess);
                }else {
                    setVoidImg(imgVoice);
                }
            }
        } else if (view.getId() == R.id.ll_data_sv || view.getId() == R.id.ll_data_sv_land) {

            // Opening the data dialog clears the unread-data badge in both orientations.
            tvDataNumsLand.setVisibility(View.GONE);
            tvDataNums.setVisibility(View.GONE);
            zmDataDialog = new ZmDataDialog(this, id, dataValue);
            zmDataDialog.show();

        } else if (view.getId() == R.id.ll_control || view.getId() == R.id.ll_control_land) {
            // Reachable only when the control buttons are visible.
            showParticipants();
        }
    }

    @Override
    protected void onMeetingConnected() {
        // Hiding the connecting overlay is also what lets CommonBroadcast case 2 show the data
        // badge.
        llVideoConnect.setVisibility(View.GONE);
        // Only a non-answering side reports state 2. For example, callState -1 still broadcasts,
        // but ZmParamterBroadcast sends its invite only for callState 0.
        if (callState != 1) {
            Intent intent = new Intent();
            intent.setAction(broadCast);
            intent.putExtra("state", 2);
            intent.putExtra("name", name);
            intent.putExtra("peerimId", peerimId);
            intent.putExtra("callState", callState);
            intent.putExtra("userImageId", imageId);
            intent.putExtra("roomNum", roomNum);
            intent.putExtra("roomPwd", roomPwd);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }

    private void initView() {
        // Driver mode is turned off before any view is set up.
        UIMgr.setDriverModeEnabled(false);
        btnLeaveZmMeeting = (LinearLayout) findViewById(R.id.ll_drop_call);
        btnSwitchToNextCamera = (LinearLayout) findViewById(R.id.ll_switch_camera);
        btnAudio = (LinearLayout) findViewById(R.id.ll_switch_mic_mute);
        imgAudio = (ImageView) findViewById(R.id.iv_switch_mic_mute);
        btnData = (LinearLayout) findViewById(R.id.ll_data_sv);
        imgVoice = (ImageView) findViewById(R.id.iv_switch_call_module);
        btnVoice = (LinearLayout) findViewById(R.id.ll_switch_call_module);
        layoutButton = (LinearLayout) findViewById(R.id.ll_topbar_control);
        llControl = (LinearLayout) findViewById(R.id.ll_control);

        btnLeaveZmMeetingLand = (LinearLayout) findViewById(R.id.ll_drop_call_land);
        btnSwitchToNextCameraLand = (LinearLayout) findViewById(R.id.ll_switch_camera_land);
        btnAudioLand = (LinearLayout) findViewById(R.id.ll_switch_mic_mute_land);
        imgAudioLand = (ImageView) findViewById(R.id.iv_switch_mic_mute_land);
        btnDataLand = (LinearLayout) findViewById(R.id.ll_data_sv_land); 
        imgVoiceLand = (ImageView) findViewById(R.id.iv_switch_call_module_land);
        btnVoiceLand = (LinearLayout) findViewById(R.id.ll_switch_call_module_land);
        layoutButtonLand = (LinearLayout) findViewById(R.id.ll_topbar_control_land);
        llControlLand = (LinearLayout) findViewById(R.id.ll_control_land);

        btnLeaveZmMeetingLess = (LinearLayout) findViewById(R.id.ll_drop_call_less);
        btnSwitchToNextCameraLess = (LinearLayout) findViewById(R.id.ll_switch_camera_less);
        btnAudioLess = (LinearLayout) findViewById(R.id.ll_switch_mic_mute_less);
        imgAudioLess = (ImageView) findViewById(R.id.iv_switch_mic_mute_less);
        imgVoiceLess = (ImageView) findViewById(R.id.iv_switch_call_module_less);
        btnVoiceLess = (LinearLayout) findViewById(R.id.ll_switch_call_module_less);
        layoutButtonLess = (LinearLayout) findViewById(R.id.ll_topbar_control_less);


        videoView = (VideoView) findViewById(R.id.videoView);
        // Taps on the video go to onVideoViewDown, which toggles the bar.
        videoView.setListener(this);
        llVideoConnect = (LinearLayout) findViewById(R.id.ll_video_connecting);
        llNoVideo = (RelativeLayout) findViewById(R.id.ll_no_video);
        ivVideoConnectClose = (ImageView) findViewById(R.id.iv_videoconnect_close);

        tvDataNums = (TextView) findViewById(R.id.tv_data_nums);
        tvDataNumsLand = (TextView) findViewById(R.id.tv_data_nums_land);
        imgNoVoice = (ImageView) findViewById(R.id.img_voice);

        tvName = (TextView) findViewById(R.id.tv_name);



        // Initial bar choice uses the same rule as switchScreen but leaves the icons alone; in
        // portrait, true for either flag selects the full bar.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutButtonLand.setVisibility(View.VISIBLE);
            layoutButton.setVisibility(View.GONE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutButtonLand.setVisibility(View.GONE);
            if (isData || isControl) {
                layoutButtonLess.setVisibility(View.GONE);
                layoutButton.setVisibility(View.VISIBLE);
            }else{
                layoutButtonLess.setVisibility(View.VISIBLE);
                layoutButton.setVisibility(View.GONE);
            }
        }

        btnData.setVisibility(View.VISIBLE);
        btnDataLand.setVisibility(View.VISIBLE);
        // Only this check decides visibility; the data buttons show only when isData is true.
        if (isData) {
            btnData.setVisibility(View.VISIBLE);
            btnDataLand.setVisibility(View.VISIBLE);
        }else{
            btnData.setVisibility(View.GONE);
            btnDataLand.setVisibility(View.GONE);
        }

        // The control buttons follow isControl in both orientations.
        if (isControl) {
            llControl.setVisibility(View.VISIBLE);
            llControlLand.setVisibility(View.VISIBLE);
        }else{
            llControl.setVisibility(View.GONE);
            llControlLand.setVisibility(View.GONE);
        }

        tvName.setText(name);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        disableFullScreenMode();
        // Reapplies the fullscreen flag and re-picks the bar after each configuration change.
        switchScreen();

    }

    /**
     * 切换横竖屏布局
     */
    private void switchScreen() {

        // Each bar has its own icon views, so the icons are refreshed on the newly visible bar to
        // match the current mute state.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutButtonLand.setVisibility(View.VISIBLE);
            layoutButton.setVisibility(View.GONE);
            layoutButtonLess.setVisibility(View.GONE);
            setVoidImg(imgVoiceLand);
            setAudioImg(imgAudioLand);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutButtonLand.setVisibility(View.GONE);
            if (isData || isControl) {
                layoutButtonLess.setVisibility(View.GONE);
                layoutButton.setVisibility(View.VISIBLE);
                setVoidImg(imgVoice);
                setAudioImg(imgAudio);
            }else{
                layoutButton.setVisibility(View.GONE);
                layoutButtonLess.setVisibility(View.VISIBLE);
                setVoidImg(imgVoiceLess);
                setAudioImg(imgAudioLess);
            }
        }
    }


    /**
     * The parameter shadows the imgVoice field; callers pass whichever bar's video icon is
     * current. A muted video also shows the llNoVideo overlay.
     */
    private void setVoidImg(ImageView imgVoice) {
        if (isVideoMuted()) {
            imgVoice.setBackgroundResource(R.mipmap.icon_switch_call_module_down);
            llNoVideo.setVisibility(View.VISIBLE);
        } else {
            imgVoice.setBackgroundResource(R.mipmap.icon_switch_call_module_up);
            llNoVideo.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern for audio; imgNoVoice is one mute indicator shared by all bars.
     */
    private void setAudioImg(ImageView imgVoice) {
        if (isAudioMuted()) {
            imgVoice.setBackgroundResource(R.mipmap.icon_switch_mic_mute_down);
            imgNoVoice.setVisibility(View.VISIBLE);
        } else {
            imgVoice.setBackgroundResource(R.mipmap.icon_switch_mic_mute_up);
            imgNoVoice.setVisibility(View.GONE);
        }
    }

    /**
     * 全屏
     */
    private void disableFullScreenMode() {
        // Sets FLAG_FULLSCREEN on the window, in both mask and value.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    @Override
    protected void onSilentModeChanged(boolean inSilentMode) {
        // All three bars are hidden whatever the value of inSilentMode.
        layoutButtonLand.setVisibility(View.GONE);
        layoutButton.setVisibility(View.GONE);
        layoutButtonLess.setVisibility(View.GONE);
    }

    @Override
    public void onVideoViewDown(MotionEvent e) {
        super.onVideoViewDown(e);
        // A tap toggles only the bar that belongs to the current orientation and, in portrait, to
        // the current flags.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (layoutButtonLand.getVisibility() == View.VISIBLE) {
                layoutButtonLand.setVisibility(View.GONE);
            } else {
                layoutButtonLand.setVisibility(View.VISIBLE);
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isData || isControl) {
                if (layoutButton.getVisibility() == View.VISIBLE) {
                    layoutButton.setVisibility(View.GONE);
                } else {
                    layoutButton.setVisibility(View.VISIBLE);
                }
            }else{
                if (layoutButtonLess.getVisibility() == View.VISIBLE) {
                    layoutButtonLess.setVisibility(View.GONE);
                } else {
                    layoutButtonLess.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    //-----------------广播通信-----------
    private class CommonBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context ,Intent intent) {
            // A missing extra reads as 0 and so falls into the refusal branch.
            int state = intent.getIntExtra(EXTRA_COMMON_BROADCAST_STATE, 0);
            switch (state) {
                // 拒绝
                case 0:
                    // A new dialog is built only when none is showing, so repeated notices don't
                    // stack dialogs.
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new ZMHintDialog(ZmMeetingActivity.this) {

                            @Override
                            public void btnOkClick() {
                                selectBOLeaveType(BOLeaveFragment.BO_TYPE_LEAVE_MEETING);
                                dismiss();
                            }

                            @Override
                            public void btnCancelClick() {
                                dismiss();
                            }
                        };
                        dialog.setMessage("对方拒绝了您的请求");
                        dialog.setBtnText("退出");
                        dialog.show();
                    }
                    break;
                // 挂断
                case 1:
                    // A hang-up ends the meeting at once, with no confirmation.
                    Toast.makeText(context, "对方已挂断，视频结束", Toast.LENGTH_SHORT).show();
                    selectBOLeaveType(BOLeaveFragment.BO_TYPE_LEAVE_MEETING);
                    break;
                // 收到对应数据时显示数据提示
                case 2:
                    // The data badge appears only once the connecting overlay is gone, that is,
                    // after the meeting has connected.
                    if (llVideoConnect.getVisibility() == View.GONE) {
                        String id = intent.getStringExtra("ID");
                        // getDataId gives an empty string when dataValue can't be parsed, and a
                        // missing "ID" extra (null) never matches.
                        if (getDataId().equals(id)) {
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                tvDataNumsLand.setVisibility(View.VISIBLE);
                            } else {
                                tvDataNums.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    break;
                // 忙线
                case 3:
                    // Busy notices use the same single-dialog guard and exit button as refusals.
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new ZMHintDialog(ZmMeetingActivity.this) {

                            @Override
                            public void btnOkClick() {
                                selectBOLeaveType(BOLeaveFragment.BO_TYPE_LEAVE_MEETING);
                                dismiss();
                            }

                            @Override
                            public void btnCancelClick() {
                                dismiss();
                            }
                        };
                        dialog.setMessage("对方正忙，无法接受您的视频请求");
                        dialog.setBtnText("退出");
                        dialog.show();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private String getDataId() {
        String id = "";
        try {
            // Empty or malformed text throws JSONException, which is caught, so the method returns
            // the empty string.
            JSONObject jsonObject = new JSONObject(dataValue.toString());
            id = jsonObject.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered once and then nulled, so a repeat call skips it; the
        // meeting is left afterwards.
        super.onDestroy();
        if (commonBroadcast != null) {
            unregisterReceiver(commonBroadcast);
            commonBroadcast = null;
        }
        selectBOLeaveType(BOLeaveFragment.BO_TYPE_LEAVE_MEETING);
    }

}
