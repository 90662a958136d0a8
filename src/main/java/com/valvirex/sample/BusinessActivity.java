/*
 * Runs the in-call screen of a video meeting. onCreate may place a call from Intent extras,
 * registers the broadcast receivers, adds a VideoFragment for the video cells, and routes call-SDK
 * callbacks from NemoSDKUtil into that fragment and the toolbar. Call settings and host callbacks
 * live in static fields, so they outlive one activity instance; a screen reopened with
 * EXTRA_ISCALL false shows cached video info again in onStart. Hang-up, call failure, disconnect
 * and remote hang-up all end in setFinish, which resets those statics. The small-window button
 * only calls finish().
 */
package com.valvirex.sample;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.log.L;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.sample.bean.VideoCallBean;
import com.jalrovik.sdk.sample.bean.VideoCallItem;
import com.valvirex.sample.util.NemoSDKUtil;
import com.valvirex.sample.view.WindowUtils;
import com.valvirex.sample.view.XYHintDialog;
import com.valvirex.sdk.otf.NemoSDK;
import com.valvirex.sdk.otf.NemoSDKListener;
import com.valvirex.sdk.otf.VideoInfo;
import com.google.gson.Gson;

import java.util.List;

/**
 * 进入会议室, 包含通话界面, 共享观看, 远程协助; 按钮可配置; 音视频状态改变
 */
public class BusinessActivity extends Activity {

	private static final String TAG = "BusinessActivity";
	/**
	 * Keys for the launching Intent's extras. EXTRA_ISCALL is read with a default of true in both
	 * onCreate and onStart, so an Intent without it places a new call.
	 */
	public static final String EXTRA_NUMBER = "extra.room.number";
	public static final String EXTRA_PWD = "extra.room.pwd";
	public static final String EXTRA_ISLISTENNETWORK = "extra.islistennetwork";
	public static final String EXTRA_ISINVITE = "extra.isinvite";
	public static final String EXTRA_ISCONTROL = "extra.iscontrol";
	public static final String EXTRA_DATABEAN = "extra.databean";
	public static final String EXTRA_COMMON_BROADCAST = "extra.common.broadcast";
	public static final String EXTRA_COMMON_BROADCAST_NAME = "extra.common.broadcast.name";
	public static final String EXTRA_COMMON_BROADCAST_STATE = "extra.common.broadcast.state";
	public static final String EXTRA_MYNAME = "extra.myname";
	public static final String EXTRA_CALLSTATE = "extra.callstate";
	public static final String EXTRA_ISAUTOBACK = "extra.isautuback";
	public static final String EXTRA_ISCALL="extra.room.makecall";
	public static final String EXTRA_CONNECTIONEVENT="extra.connectionevent";
	/**
	 * Action that setFinish broadcasts as the call screen closes.
	 */
	public static final String ACTION_IS_FINISH="com.valvirex.sample.isfinish";//finish action
	/**
	 * Static so that an activity created later restores the camera, mute and audio-mode icons in
	 * initView. setFinish resets them to these initial values, but the small-window path leaves
	 * them as they are.
	 */
	public static boolean foregroundCamera = true, micMute = false, audioMode = false;
	/**
	 * Only the value 1 is checked, together with isAutoBack and isJoin, to end the call once the
	 * video list becomes empty.
	 */
	public static int callState=0;
	/**
	 * Becomes true when any video source has appeared, so an empty list before anyone joins does
	 * not trigger the auto return.
	 */
	public static boolean isJoin=false;
	public static boolean isInvite, isControl;
	public static VideoCallBean callBean;
	public static String actionCommon;
	public static String myName;
	/**
	 * Read with getSerializableExtra, so the object passed in the Intent has to be Serializable as
	 * well as implement this interface.
	 */
	public static ConnctionEvnet connctionEvnet;
	public static boolean isAutoBack=false;
	private VideoFragment mVideoFragment;
	private LinearLayout llTopBar;
	private ImageView ivMicMute, ivCallModule;
	private LinearLayout llMicMute;
	private LinearLayout llControl,llInvite,llData;
	private TextView tvRoomNum;
	private LinearLayout llVideoConnect;
	private ImageView ivVideoConnectClose;
	private TextView tvDataNums;
	private CommonBroadcast commonBroadcast;
	private NetworkBroadcast networkBroadcast;
	/**
	 * Shared by the reject and busy cases of CommonBroadcast, so that only one hint dialog is
	 * shown at a time.
	 */
	private XYHintDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Lets the call screen appear over the lock screen, turns the display on, and keeps it on
		// while the activity is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						   | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						   | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						   | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().getDecorView().setSystemUiVisibility(getSystemUiVisibility());
		setContentView(R.layout.activity_business);

		checkPermission();
		// Only a fresh launch copies the extras into the statics and dials. A reopened screen
		// keeps the statics from the earlier instance.
		if(getIntent().getBooleanExtra(EXTRA_ISCALL, true)){
			connctionEvnet=(ConnctionEvnet)getIntent().getSerializableExtra(EXTRA_CONNECTIONEVENT);
			isInvite = getIntent().getBooleanExtra(EXTRA_ISINVITE, false);
			isControl= getIntent().getBooleanExtra(EXTRA_ISCONTROL,false);
			callBean = (VideoCallBean)getIntent().getSerializableExtra(EXTRA_DATABEAN);
			actionCommon=getIntent().getStringExtra(EXTRA_COMMON_BROADCAST);
			myName=getIntent().getStringExtra(EXTRA_MYNAME);
			callState=getIntent().getIntExtra(EXTRA_CALLSTATE,0);
			isAutoBack= getIntent().getBooleanExtra(EXTRA_ISAUTOBACK,false);
			NemoSDK.getInstance().makeCall(
					getIntent().getStringExtra(EXTRA_NUMBER),
					getIntent().getStringExtra(EXTRA_PWD));
		}

		// The connectivity receiver is registered only on request; onDestroy unregisters it only
		// when it is non-null.
		if(getIntent().getBooleanExtra(EXTRA_ISLISTENNETWORK, false)){
			networkBroadcast = new NetworkBroadcast();
			registerReceiver(networkBroadcast,new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		}

		commonBroadcast=new CommonBroadcast();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(actionCommon);
		// From API 33 a runtime receiver must declare whether it is exported.
		// RECEIVER_NOT_EXPORTED limits actionCommon broadcasts to this app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(commonBroadcast,intentFilter,Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(commonBroadcast,intentFilter);
		}

		mVideoFragment = new VideoFragment(5);
		FragmentManager fragmentManager = getFragmentManager();
		// commitAllowingStateLoss avoids the exception a plain commit throws if the activity state
		// is already saved.
		fragmentManager.beginTransaction().add(R.id.content_frame, mVideoFragment).commitAllowingStateLoss();
		
		initView();
		// The listener passed here receives the SDK callbacks for this screen. Each callback
		// forwards to the fragment or updates the toolbar views set up in initView, so initView
		// must run first.
		NemoSDKUtil.getInstance(new NemoSDKUtil.MNemoSDKListener() {

			@Override
			public void onContentStateChanged(NemoSDKListener.ContentState state) {
				mVideoFragment.onContentStateChanged(state);
			}

			@Override
			public void onNewContentReceive(Bitmap bitmap) {
				mVideoFragment.onNewContentReceive(bitmap);
			}

			@Override
			public void onCallFailed(int errCode) {
				// The host callback is told of the failure before setFinish clears connctionEvnet.
				if(connctionEvnet!=null){
					connctionEvnet.onCallFailed(errCode);
				}
				Toast.makeText(BusinessActivity.this, "进入会议室失败", Toast.LENGTH_SHORT).show();
				L.e(TAG, "error code is " + errCode);
				setFinish();
			}

			@Override
			public void onCallStateChange(NemoSDKListener.CallState state, String reason) {
				switch (state) {
					case CONNECTED:
						llVideoConnect.setVisibility(View.GONE);
						llTopBar.setVisibility(View.VISIBLE);
						if(connctionEvnet!=null){
							connctionEvnet.onCallSuccess();
						}
						break;
					case DISCONNECTED:
						// A kick-out by the host shows a long toast first. Every DISCONNECTED
						// state then closes the screen.
						if (reason.equals("CONFMGMT_KICKOUT")) {
							Toast.makeText(BusinessActivity.this,
									"您已被主持人请出会议", Toast.LENGTH_LONG).show();
						}
						setFinish();
						break;
					default:
						break;
	            }
			}

			@Override
			public void onVideoDataSourceChange(List<VideoInfo> mVideoInfo) {
				// With isAutoBack true and callState 1, a list of 2 sets isJoin; a later empty
				// list hangs up and closes. An empty list before anyone joined only updates the
				// fragment.
				if(mVideoInfo.size()>0){
					isJoin=true;
				}else if(isAutoBack&&isJoin&&callState==1){//所有人离开后自动返回
					NemoSDK.getInstance().hangup();
					setFinish();
				}
				mVideoFragment.onVideoDataSourceChange(mVideoInfo);
			}

			@Override
			public void onConfMgmtStateChanged(int callIndex, final String opearation, final boolean isMuteDisable) {
				// Posted to the UI thread because it changes views. An operation other than mute
				// or unmute leaves micMute as it is, but the icon, the SDK mic state and the
				// fragment are still refreshed.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (opearation.equalsIgnoreCase("mute")) {
							micMute = true;
						} else if (opearation.equalsIgnoreCase("unmute")) {
							micMute = false;
						}

					if (micMute) {
						ivMicMute.setBackgroundResource(R.mipmap.icon_switch_mic_mute_down);
					} else {
						ivMicMute.setBackgroundResource(R.mipmap.icon_switch_mic_mute_up);
					}
					NemoSDK.getInstance().enableMic(micMute, false);
					// When isMuteDisable is set, the mute button is disabled and the user cannot
					// toggle the mic locally.
					if (isMuteDisable) {
						llMicMute.setEnabled(false);
					} else {
						llMicMute.setEnabled(true);
					}
					mVideoFragment.setMVideoData(micMute);
					}
				});
			}
			@Override
			public void onRosterChange(int num) {
				Log.i(TAG, "onRosterChange:"+num);
				// The counter shows num+1 people. For example, num 5 shows "6人参会"; anything below
				// 5 hides it.
				if(num>=5){
					tvRoomNum.setVisibility(View.VISIBLE);
					tvRoomNum.setText((num+1)+"人参会");
				}else{
					tvRoomNum.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A reopened screen that does not dial replays the last cached video list into the new
		// fragment, if one is cached.
		if(!getIntent().getBooleanExtra(EXTRA_ISCALL, true)){
			if(NemoSDKUtil.mVideoInfo!=null){
				mVideoFragment.onVideoDataSourceChange(NemoSDKUtil.mVideoInfo);
			}
		}
	}

	private void initView() {
		llTopBar = (LinearLayout) findViewById(R.id.ll_topbar_control);
		llMicMute = (LinearLayout) findViewById(R.id.ll_switch_mic_mute);
		ivMicMute =  (ImageView) findViewById(R.id.iv_switch_mic_mute);
		ivCallModule = (ImageView) findViewById(R.id.iv_switch_call_module);
		llControl=(LinearLayout)findViewById(R.id.ll_control);
		llInvite=(LinearLayout)findViewById(R.id.ll_invite);
		llData=(LinearLayout)findViewById(R.id.ll_data_sv);
		tvDataNums=(TextView)findViewById(R.id.tv_data_nums) ;
		llVideoConnect=(LinearLayout)findViewById(R.id.ll_video_connecting);
		ivVideoConnectClose=(ImageView)findViewById(R.id.iv_videoconnect_close);
		tvRoomNum=(TextView)findViewById(R.id.tv_roomnum_videoxy);
		// Icons are chosen from the static state, so a reopened screen matches the current mic and
		// audio modes.
		if (micMute) {
			ivMicMute.setBackgroundResource(R.mipmap.icon_switch_mic_mute_down);
		} else {
			ivMicMute.setBackgroundResource(R.mipmap.icon_switch_mic_mute_up);
		}
		if (audioMode) {
			ivCallModule.setBackgroundResource(R.mipmap.icon_switch_call_module_down);
		} else {
			ivCallModule.setBackgroundResource(R.mipmap.icon_switch_call_module_up);
		}
		// Invite is only hidden here, never shown, so its visible state comes from the layout.
		if(!isInvite){
			llInvite.setVisibility(View.GONE);
		}
		// The data button needs a call bean that reports data; otherwise it is hidden.
		if(callBean!=null&&callBean.isData()){
			llData.setVisibility(View.VISIBLE);
		}else{
			llData.setVisibility(View.GONE);
		}
		if(isControl){
			llControl.setVisibility(View.VISIBLE);
		}else{
			llControl.setVisibility(View.GONE);
		}

		// Tapping the video area toggles the toolbar.
		findViewById(R.id.content_frame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(llTopBar.getVisibility()==View.VISIBLE){
					llTopBar.setVisibility(View.GONE);
				}else{
					llTopBar.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// switch camera
		findViewById(R.id.ll_switch_camera).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The SDK gets 1 for the front camera and 0 for the back. The first tap switches
				// from the default front camera to the back.
				foregroundCamera = !foregroundCamera;
				int flag = foregroundCamera ? 1 : 0;
				NemoSDK.getInstance().switchCamera(flag);
			}
		});
		
		// switch mic mute
		llMicMute.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The local toggle updates the icon, the SDK mic state and the fragment, in the
				// same way as the host's mute operation.
				micMute = !micMute;
				if (micMute) {
					ivMicMute.setBackgroundResource(R.mipmap.icon_switch_mic_mute_down);
				} else {
					ivMicMute.setBackgroundResource(R.mipmap.icon_switch_mic_mute_up);
				}
				NemoSDK.getInstance().enableMic(micMute, true);
				mVideoFragment.setMVideoData(micMute);
			}
		});
		
		findViewById(R.id.ll_switch_call_module).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The audio mode goes to the SDK and to each video cell, so every cell renders the
				// same mode.
				audioMode = !audioMode;
				if (audioMode) {
					ivCallModule.setBackgroundResource(R.mipmap.icon_switch_call_module_down);
				} else {
					ivCallModule.setBackgroundResource(R.mipmap.icon_switch_call_module_up);
				}
				NemoSDK.getInstance().switchCallMode(audioMode);
				
				for(VideoCellView view : mVideoFragment.getVideoView()) {
					view.setCallMode(audioMode);
				}
			}
		});
		
		// drop call
		findViewById(R.id.ll_drop_call).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The hang-up button and the close button on the connecting overlay both report
				// cancel(0) to the host, then hang up and close through setFinish.
				if(connctionEvnet!=null){
					connctionEvnet.cancel(0);
				}
				NemoSDK.getInstance().hangup();
				
				setFinish();
			}
		});
		
		findViewById(R.id.iv_videoconnect_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(connctionEvnet!=null){
					connctionEvnet.cancel(0);
				}
				NemoSDK.getInstance().hangup();
				setFinish();
			}
		});
		//pop small window
		findViewById(R.id.ll_pop_small).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the first video cell's participant, source, name and mute flags into a
				// new cell built on the application context, then shows it in a popup window. It
				// calls finish() without hangup or setFinish, so the statics stay as they are.
				if(mVideoFragment.myvideoInfos.size()>=1){
					VideoCellView v1=new VideoCellView(BusinessActivity.this.getApplicationContext(), false);
					v1.setParticipantId(mVideoFragment.getVideoView().get(0).getParticipantId());
					v1.setSourceID(mVideoFragment.getVideoView().get(0).getSourceId());
					v1.setRemoteName(mVideoFragment.getVideoView().get(0).getRemoteName());
					v1.setAudioMute(mVideoFragment.getVideoView().get(0).isAudioMute());
					v1.setVideoMute(mVideoFragment.getVideoView().get(0).isVideoMute());
					v1.setCallMode(audioMode);
					WindowUtils.showPopupWindow(BusinessActivity.this.getApplicationContext(),v1);
					finish();
				}

			}
		});
		
		llInvite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(connctionEvnet!=null){
					connctionEvnet.invite();
				}
			}
		});
		
		llData.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the unread badge and starts whatever activity the call bean names by
				// action, passing its single extra key-value pair.
				if(connctionEvnet!=null&&callBean!=null){
					tvDataNums.setVisibility(View.GONE);
					Intent intent=new Intent();
					intent.setAction(callBean.getStartAction());
					intent.putExtra(callBean.getExtraKey(), callBean.getExtraValue());
					startActivity(intent);
				}
			}
		});
		
		llControl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(connctionEvnet!=null){
					connctionEvnet.control();
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		//Nothing to do 
	}
	
	private void hideSoftKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
			0);
		}
	}
	
	/**
	 * Callbacks into the host app. cancel(0) comes from the hang-up and close buttons, control and
	 * invite from their buttons, onCallSuccess from CONNECTED, and onCallFailed with the SDK's
	 * error code.
	 */
	public static interface ConnctionEvnet {
		public void cancel(int reason);
		public void control();
		public void invite();
		public void onCallSuccess();
		public void onCallFailed(int err);

	}

	public static interface CallListener{
		public void onVideoDataSourceChange(List<VideoInfo> mVideoInfo);
		public void onContentStateChanged(NemoSDKListener.ContentState state);
		public void onNewContentReceive(Bitmap content);
	}

	private void checkPermission(){
		//检查该应用是否具有录音权限 和相机权限
		int  permission_camera = ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA);
		int  permission_record=ContextCompat.checkSelfPermission(this,
				Manifest.permission.RECORD_AUDIO);

		// Both permissions are requested together when both are missing; otherwise only the
		// missing one is requested. Request code 0 is used in every case.
		if (permission_camera != PackageManager.PERMISSION_GRANTED && permission_record != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.CAMERA,
							Manifest.permission.RECORD_AUDIO},
					0);
		}else if(permission_record != PackageManager.PERMISSION_GRANTED){
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.RECORD_AUDIO},
					0);
		}else if(permission_camera != PackageManager.PERMISSION_GRANTED){
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.CAMERA},
					0);
		}
	}

	private class CommonBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// State codes: 0 means rejected, 1 remote hang-up, 2 new data for an item, 3 busy. A
			// missing extra reads as 0 and is handled as a rejection.
			int flag=intent.getIntExtra(EXTRA_COMMON_BROADCAST_STATE,0);
			switch (flag){
				case 0://rejected
					if(dialog==null||!dialog.isShowing()){
						// The exit button hangs up and dismisses the dialog but does not call
						// setFinish. Cancel only dismisses.
						dialog=new XYHintDialog(BusinessActivity.this) {
							@Override
							public void btnOkClick() {
								NemoSDK.getInstance().hangup();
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
				case 1://remote hung up
					Toast.makeText(context,"对方已挂断，视频结束",Toast.LENGTH_SHORT).show();
					NemoSDK.getInstance().hangup();
					setFinish();
					break;
				case 2://new data for this call's item
					if(callBean!=null){
						try {
							String id=intent.getStringExtra("ID");
							// The call bean's extra value is parsed as a JSON VideoCallItem. The
							// badge shows only when its id matches the broadcast ID and the
							// connecting overlay is gone. Any exception in parsing or comparing is
							// logged and dropped.
							VideoCallItem videoCallItem=fromJson(callBean.getExtraValue(),VideoCallItem.class);
							if(videoCallItem.getId().equals(id)&&llVideoConnect.getVisibility()==View.GONE){
								llTopBar.setVisibility(View.VISIBLE);
								tvDataNums.setVisibility(View.VISIBLE);
							}
						}catch (Exception e){
							Log.e(TAG, "parse call item failed", e);
						}
					}
					break;
				case 3://busy
					if(dialog==null||!dialog.isShowing()){
						dialog=new XYHintDialog(BusinessActivity.this) {
							@Override
							public void btnOkClick() {
								NemoSDK.getInstance().hangup();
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

	private class NetworkBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// When no network is available, nothing is shown. When a network is up but WiFi is not
			// connected, a toast warns that mobile data may be charged.
			if (isNetworkAvaliable(context)) {
				boolean wifiConnected = isWifiConnected(context);
				if (!wifiConnected) {
					Toast.makeText(context, "您现在是通过非WiFi上网，产生的流量可能被运营商收取费用！", Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

	/**
	 * Runs before every call-ending finish. It resets each static to its initial value, so the
	 * next launch starts clean, then tears down the SDK helper and broadcasts ACTION_IS_FINISH
	 * before finishing.
	 */
	private void setFinish(){
		foregroundCamera = true;
		micMute = false;
		audioMode = false;
		connctionEvnet=null;
		isControl=false;
		isInvite=false;
		callBean = null;
		actionCommon=null;
		myName=null;
		callState=0;
		isJoin=false;
		isAutoBack=false;
		NemoSDKUtil.destory();
		sendBroadcast(new Intent(ACTION_IS_FINISH));
		finish();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// commonBroadcast is always registered in onCreate, while networkBroadcast is registered
		// only when EXTRA_ISLISTENNETWORK was set.
		mVideoFragment.releaseResource();
		if(commonBroadcast!=null){
			unregisterReceiver(commonBroadcast);
		}
		if(networkBroadcast!=null){
			unregisterReceiver(networkBroadcast);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static int getSystemUiVisibility() {
		// Hides the navigation and status bars. On KitKat and later, sticky immersive mode lets a
		// swipe show them briefly before they hide again.
		int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		return flags;
	}

	/**
	 * 判断网络是否可用
	 */
	public static boolean isNetworkAvaliable(Context context) {
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// Returns false when there is no active network or when it reports it is not available.
		if (info == null || !info.isAvailable()) {
			return false;
		}
		return true;
	}

	/**
	 * 判断WiFi是否已连接
	 */
	public boolean isWifiConnected(Context context) {
		// True only if WiFi is enabled, the WiFi NetworkInfo reports connected, and pingSupplicant
		// succeeds. The checks stop at the first failure.
		if (!isWiFiOpened(context)) {
			return false;
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWiFiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// 获取wifi管理服务
		WifiManager wfManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (mWiFiNetworkInfo != null && mWiFiNetworkInfo.isConnected()
				&& wfManager.pingSupplicant()) {
			return true;
		}
		return false;
	}

	/**
	 * 判断WiFi网络是否开启
	 */
	private boolean isWiFiOpened(Context ctx) {
		WifiManager wfManager = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		return wfManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
	}

	/**
	 * Builds a new Gson for each call and maps the JSON onto the given class.
	 */
	public <T>T fromJson(String json,Class<T> clazz){
		Gson gson=new Gson();
		return gson.fromJson(json,clazz);
	}

}
