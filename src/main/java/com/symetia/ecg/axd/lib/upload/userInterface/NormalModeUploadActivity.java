/*
 * Shows the result screen after a standard-mode ECG recording and uploads the recording with the
 * patient's symptoms, remark text and pacemaker answer. onCreate reads the user info and ECG data
 * from the launching intent, builds the views, then pre-fills the form from the user info.
 * Submitting runs a fixed chain: length check, then a confirmation dialog, then a network check,
 * then location permission, then uploadWithLocation, then uploadEcgData. The upload callback
 * parses the server's JSON on the UI thread. It then broadcasts the outcome, and either closes the
 * screen or shows an error dialog that can retry the whole chain.
 */
package com.symetia.ecg.axd.lib.upload.userInterface;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.symetia.ecg.axd.lib.R;
import com.symetia.ecg.axd.lib.collect.bean.ECGData;
import com.symetia.ecg.axd.lib.collect.bean.EcgUserInfo;
import com.symetia.ecg.axd.lib.collect.controls.SelfDialogs;
import com.symetia.ecg.axd.lib.playback.userInterface.EcgPlaybackActivity;
import com.symetia.ecg.axd.lib.upload.bean.UploadEcgResponse;
import com.symetia.ecg.axd.lib.upload.otherTools.UploadEcgResult;
import com.symetia.ecg.axd.lib.upload.tools.UploadEcgTools;
import com.symetia.ecg.axd.lib.utils.AndroidUtils;
import com.symetia.ecg.axd.lib.utils.LoactionUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类为标准模式执行后，展现结果界面
 */
public class NormalModeUploadActivity extends Activity implements OnClickListener{
	
	private RelativeLayout returnLayout;
	private RelativeLayout physicalConditionLayout;
	private TextView physicalStateView;
	private Button startCollectingButton;
	private EditText otherEdit;
	private TextView wordCountView;
	private RadioButton yesRadio;
	private RadioButton noRadio;
	private RadioButton notKnowRadio;
	private ImageView doctorBackView;
	
	/**
	 * Box 1 acts as an exclusive choice: selecting it clears boxes 2 to 12, and selecting any of
	 * those clears box 1 (see onClick and buildRemark).
	 */
	private CheckBox heartRateBox1, heartRateBox2, heartRateBox3, heartRateBox4, heartRateBox5, heartRateBox6,
	heartRateBox7, heartRateBox8, heartRateBox9, heartRateBox10, heartRateBox11, heartRateBox12;
	
	private Button playbackButton;
	private TextView giveUpLoadView;
	private TextView nameView;

	/**
	 * Read from the "ecg_user_info" extra; it pre-fills the form, and uploadEcgData overwrites its
	 * remark and pacemaker fields before sending it.
	 */
	private EcgUserInfo userInfo;
	/**
	 * The finished recording from the "ecg_finish_data" extra; it is handed unchanged to both
	 * playback and upload.
	 */
	private ECGData ecgData;
	private String remarks;
	/**
	 * Set by buildRemark to the checked-symptom part of the remark only, without the free text.
	 */
	private String symptoms = "";
	/**
	 * Holds "1", "0" or "-1" as text; uploadEcgData passes it to Integer.parseInt, so it must
	 * always stay a plain integer string.
	 */
	private String pacemakerValue = "-1"; 		// pacemaker 默认值
	private SelfDialogs giveUpDialog;
	private SelfDialogs uploadDialog;
	private SelfDialogs errorDialog;
	
	/** 上传结果返回的id */
	private String uploadedId;
	
	private String defaultValue = "1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before fillUserInfo, because fillUserInfo writes into the views it
		// looks up.
		setContentView(R.layout.ecg_normal_mode_upload);
		Intent i = getIntent();
		userInfo = i.getParcelableExtra("ecg_user_info");
		ecgData = i.getParcelableExtra("ecg_finish_data");
		initViews();
		
		// 填充个人信息
		fillUserInfo();
		
	}
	
	/**
	 * 填充个人信息
	 */
	private void fillUserInfo() {
		// Both checks guard against a missing user-info extra, which leaves userInfo null.
		if(userInfo != null && !TextUtils.isEmpty(userInfo.getPhysSign())) {
			otherEdit.setText(userInfo.getPhysSign());
		}
		// Concatenating with "" never yields an empty string, so this branch runs whenever
		// userInfo is non-null.
		if(userInfo != null && !TextUtils.isEmpty("" + userInfo.getPacemakerInd())) {
			pacemakerValue = "" + userInfo.getPacemakerInd();
			// Maps the stored code to a radio button: 0 to no, 1 to yes, -1 to not known; any
			// other value checks no radio but still stays in pacemakerValue.
			if("0".equals(pacemakerValue)) {
				noRadio.setChecked(true);
			} else if("1".equalsIgnoreCase(pacemakerValue)) {
				yesRadio.setChecked(true);
			} else if("-1".equalsIgnoreCase(pacemakerValue)) {
				notKnowRadio.setChecked(true);
			}
		}
	}

	private void initViews() {
		
		returnLayout = (RelativeLayout)findViewById(R.id.activity_editpassword_return);
		// With the return row hidden, leaving this screen goes through the give-up dialog instead.
		returnLayout.setVisibility(View.GONE);
		physicalConditionLayout = (RelativeLayout)findViewById(R.id.electrocardiogram_physicalCondition);
		physicalStateView = (TextView)findViewById(R.id.electrocardiogram_physical_state);
		startCollectingButton = (Button)findViewById(R.id.electrocardiogram_startCollecting);
		otherEdit = (EditText)findViewById(R.id.et_other);
		wordCountView = (TextView)findViewById(R.id.tv_num);
		yesRadio = (RadioButton)findViewById(R.id.yes);
		noRadio = (RadioButton)findViewById(R.id.no);
		notKnowRadio = (RadioButton)findViewById(R.id.not_know);
		doctorBackView = (ImageView)findViewById(R.id.doctor_back);
		doctorBackView.setVisibility(View.GONE);
		
		heartRateBox1 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox1);
		heartRateBox2 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox2);
		heartRateBox3 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox3);
		heartRateBox4 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox4);
		heartRateBox5 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox5);
		heartRateBox6 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox6);
		heartRateBox7 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox7);
		heartRateBox8 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox8);
		heartRateBox9 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox9);
		heartRateBox10 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox10);
		heartRateBox11 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox11);
		heartRateBox12 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox12);
		
		playbackButton = (Button)findViewById(R.id.btn_ecg_playblack);
		giveUpLoadView = (TextView)findViewById(R.id.tv_ecg_giveup_load);
		giveUpLoadView.setVisibility(View.VISIBLE);
		nameView = (TextView)findViewById(R.id.Myname);
		nameView.setText("");
		
		// 控件监听
		otherEdit.addTextChangedListener(wordCountWatcher);
		// All twelve boxes share this activity's onClick, which tells them apart by view id.
		heartRateBox1.setOnClickListener(this);
		heartRateBox2.setOnClickListener(this);
		heartRateBox3.setOnClickListener(this);
		heartRateBox4.setOnClickListener(this);
		heartRateBox5.setOnClickListener(this);
		heartRateBox6.setOnClickListener(this);
		heartRateBox7.setOnClickListener(this);
		heartRateBox8.setOnClickListener(this);
		heartRateBox9.setOnClickListener(this);
		heartRateBox10.setOnClickListener(this);
		heartRateBox11.setOnClickListener(this);
		heartRateBox12.setOnClickListener(this);
		
		startCollectingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAndSubmit();
			}
		});
		
		returnLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		physicalConditionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		giveUpLoadView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showGiveUpDialog();
			}
		});
		
		playbackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openPlayback();
			}
		});
		
	}
	
	/**
	 * 放弃对话框显示
	 */
	private void showGiveUpDialog() {
		// A new dialog is built on each call; choosing yes closes this screen without uploading,
		// while no only dismisses the dialog.
		giveUpDialog = new SelfDialogs(this, true, "");
		
		giveUpDialog.setMessage("确定放弃已采集的数据？");
		giveUpDialog.configureExtras(false, null, false, null, false, getString(R.string.wr_ecg_give_up_notice_content));
		
		giveUpDialog.setYesButton("", new SelfDialogs.onYesOnclickListener() {
			@Override
			public void onYesClick() {
				giveUpDialog.cancel();
				finish();
			}
		});
		giveUpDialog.setNoButton("", new SelfDialogs.onNoOnclickListener() {
			@Override
			public void onNoClick() {
				giveUpDialog.cancel();
			}
		});
		giveUpDialog.show();
	}
	
	/**
	 * 打开回放
	 */
	protected void openPlayback() {
		// The flag extra tells the playback screen it was opened from here; this activity is not
		// finished, so the user returns to the same form.
		Log.i("", "upload size:" + ecgData.toString());
		Intent intent = new Intent(NormalModeUploadActivity.this, EcgPlaybackActivity.class);   
        intent.putExtra("ecg_source_obj", ecgData);
        intent.putExtra("isuploadactivity", true);
        startActivity(intent);  
	}

	/**
	 * 校验备注数据并提交
	 */
	private void checkAndSubmit() {
		// The limit counts UTF-16 chars from String.length(); over 100 only shows a toast, and no
		// dialog opens.
		if(otherEdit.getText().toString().length() > 100) {
			Toast.makeText(NormalModeUploadActivity.this, "不能超过100个字", Toast.LENGTH_SHORT).show();
		} else {
			// The first checked radio wins; if none is checked, pacemakerValue keeps its value
			// from fillUserInfo or the default "-1".
			if(yesRadio.isChecked()) {
				pacemakerValue = "1";
			} else if(noRadio.isChecked()) {
				pacemakerValue = "0";
			} else if(notKnowRadio.isChecked()) {
				pacemakerValue = "-1";
			}
			showUploadDialog();
		}
	}
	
	/**
	 * 提交数据对话框
	 */
	public void showUploadDialog() {
		uploadDialog = new SelfDialogs(this, true, "");

		uploadDialog.setMessage("确定上传给医生评估?");
		uploadDialog.configureExtras(false, null, false, null, false,
				getString(R.string.ecg_upload_notice_content));

		uploadDialog.setYesButton("", new SelfDialogs.onYesOnclickListener() {
			@Override
			public void onYesClick() {
				
				// When offline, only a toast appears and the confirmation dialog stays open, so
				// the user can tap yes again once connected.
				boolean isNetConnected = AndroidUtils.judgeNetWorkStatus(NormalModeUploadActivity.this);
				if(isNetConnected){
					
				uploadDialog.cancel();
				
					// From API 23, both fine and coarse location must be granted at runtime.
					// Otherwise the request uses code 1005, and the upload resumes from
					// onRequestPermissionsResult instead of here.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (ContextCompat.checkSelfPermission(
								NormalModeUploadActivity.this,
								Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(NormalModeUploadActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
							//上传数据
							uploadWithLocation();
						}else{
							ActivityCompat
									.requestPermissions(
											NormalModeUploadActivity.this,
											new String[] {
													Manifest.permission.ACCESS_FINE_LOCATION,
													Manifest.permission.ACCESS_COARSE_LOCATION
											},
											1005);
						}
					}else{
						//上传数据
						uploadWithLocation();
					}
					
				}else{
					Toast.makeText(NormalModeUploadActivity.this, "当前网络发生异常!", Toast.LENGTH_SHORT).show();			
				}			

			}
		});
		
		uploadDialog.setNoButton("", new SelfDialogs.onNoOnclickListener() {
			@Override
			public void onNoClick() {
				uploadDialog.cancel();
			}
		});

		uploadDialog.show();
	}

	/**
	 * getLngAndLat may return null; the upload still goes ahead and the null location is passed on
	 * as is.
	 */
	private void uploadWithLocation() {
		Location loc = LoactionUtils.getInstance(NormalModeUploadActivity.this).getLngAndLat();
		if (loc != null) {
			Log.v("location:--->", loc.getLongitude() + "---"+ loc.getLatitude());
		}
		uploadEcgData(loc);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only the location request with code 1005 is handled, and an empty result array, as when
		// the request is interrupted, is ignored.
		if (requestCode == 1005 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0) {

			// Both permissions granted: confirm with a toast and upload straight away.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

				Toast.makeText(NormalModeUploadActivity.this, "开启权限成功", Toast.LENGTH_SHORT).show();

				uploadWithLocation();

			} else if (!shouldShowRequestPermissionRationale(permissions[0])) {

				showPermissionDeniedDialog();

			} else {

                // Denied while a rationale can still be shown: the upload still runs, with
                // whatever location uploadWithLocation can obtain.
                uploadWithLocation();

            }

		}

	}

	private void showPermissionDeniedDialog() {
		// The dialog cannot be cancelled, so the user must pick a button: the positive one opens
		// the app settings, the negative one closes this screen without uploading.
		new AlertDialog.Builder(this).setTitle("存储权限不可用")
				.setMessage("请在-应用设置-权限-中，允许示例应用使用定位权限来获取地理位置")
				.setPositiveButton("", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

						openAppSettings();

					}
				}).setNegativeButton("", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

				finish();

			}
		}).setCancelable(false).show();

	}

	private void openAppSettings() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The "package" scheme URI makes the settings screen open the detail page for this app.
		intent.setData(Uri.fromParts("package", getPackageName(), null));
		startActivityForResult(intent, 123);
	}

	/**
	 * 上传心电信息
	 */
    @SuppressWarnings("deprecation")
    protected void uploadEcgData(Location loc) {
		// The remark and pacemaker answer are written into userInfo here, right before sending, so
		// the request carries the values in the form at that moment.
		userInfo.setPhysSign(buildRemark());
		userInfo.setPacemakerInd(Integer.parseInt(pacemakerValue));
		UploadEcgTools tools = new UploadEcgTools();
		tools.uploadEcg(loc,ecgData, userInfo, new UploadEcgResult() {
			@Override
			public void uploadResult(final boolean result, final String message, final UploadEcgResponse response) {
				Log.i("", "server response:" + "result:" + result + ", "+ message);
				// The callback's result is shown with toasts, dialogs and finish(), so the
				// handling is posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// These defaults are what gets broadcast when the message is not valid
						// JSON; the code is "11216" and the message is empty.
						String ret_code = "11216";
						String err_msg = "";
						try {
							JSONObject jsonObject = new JSONObject(message);
                            // optInt returns 0 when "code" is absent, so a JSON reply without a
                            // code is treated as success.
                            int code = jsonObject.optInt("code");
                            if(code == 0) {

                                JSONObject object = jsonObject.optJSONObject("data");
                                uploadedId = object == null ? "" : object.optString("");

								Toast.makeText(NormalModeUploadActivity.this, "", Toast.LENGTH_SHORT).show();
								// On success, the server's own response object is broadcast and
								// the screen closes.
								Intent intent = new Intent("com.ecg.collect_upload.result");
								intent.putExtra("ecg_upload_one_finish_notice", response);
								sendBroadcast(intent);
								finish();
							} else {
								// getString throws if "code" or "msg" is missing, which falls into
								// the catch. For example, if the code is read but the msg is
								// missing, the catch broadcasts the server code with an empty
								// message.
								ret_code = jsonObject.getString("code");
								err_msg = jsonObject.getString("msg");
								showErrorDialog(err_msg);
								broadcastUploadResult(ret_code, err_msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// For unparsable replies, the dialog shows a generic failure text from
							// resources rather than the raw message.
							String errMsg = getString(R.string.wr_ecg_failed_upload_notice_content);
							showErrorDialog(errMsg);
							broadcastUploadResult(ret_code, err_msg);
						}
					}
				});
			}
		});
	}
	
	/**
	 * The failure broadcast uses the same action and extra key as the success path, so one
	 * receiver gets both outcomes.
	 */
	private void broadcastUploadResult(String retCode, String errMsg) {
		Intent intent = new Intent("com.ecg.collect_upload.result");
		UploadEcgResponse response = new UploadEcgResponse();
		response.setRet_code(retCode);
		response.setErr_msg(errMsg);
		intent.putExtra("ecg_upload_one_finish_notice", response);
		sendBroadcast(intent);
	}

	public void showErrorDialog(String errMsg) {
		// Yes retries via checkAndSubmit, which re-runs the length check and the confirmation
		// dialog; no dismisses the dialog and leaves the form open for editing.
		errorDialog = new SelfDialogs(this, true, "");

		errorDialog.setMessage("");
		errorDialog.configureExtras(false, null, false, null, true, errMsg);
		errorDialog.setNoticeAlignment(Gravity.CENTER_HORIZONTAL);

		errorDialog.setYesButton("", new SelfDialogs.onYesOnclickListener() {
			@Override
			public void onYesClick() {
				errorDialog.cancel();
				checkAndSubmit();
			}
		});
		errorDialog.setNoButton("", new SelfDialogs.onNoOnclickListener() {
			@Override
			public void onNoClick() {
				errorDialog.cancel();
			}
		});

		errorDialog.show();
	}

	/**
	 * 备注数据文本改变监听器
	 */
	TextWatcher wordCountWatcher = new TextWatcher() {
		// The text reported by onTextChanged is cached here and read in afterTextChanged, which
		// follows it for the same edit.
		private CharSequence s;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			this.s = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The counter shows the current length. Typing past 100 is not blocked: every further
			// change shows the toast again, and checkAndSubmit refuses to continue.
			wordCountView.setText("" + this.s.length() + "");
			if(this.s.length() > 100) {
				Toast.makeText(NormalModeUploadActivity.this, "不能超过100个字", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 点击事件优化 1、CheckBox多选操作 2、检测CheckBox选中状态
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
	    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		int id = v.getId();
		// A CheckBox toggles before onClick runs, so isChecked() below is already the new state.
		// selectOnly forces box 1 on, so tapping a checked box 1 leaves it checked.
		if (id == R.id.ecgHeartRate_CheckBox1) {
			selectOnly(heartRateBox1, heartRateBox2, heartRateBox3,
					heartRateBox4, heartRateBox5, heartRateBox6, heartRateBox7, heartRateBox8, heartRateBox9, heartRateBox10, heartRateBox11, heartRateBox12);
		} else if (id == R.id.ecgHeartRate_CheckBox2) {
			// Any of boxes 2 to 12 clears box 1, then recolours the tapped box by its new checked
			// state; the same pattern repeats for each box below.
			if (heartRateBox1.isChecked()) {
				heartRateBox1.setChecked(false);
				heartRateBox1.setTextColor(Color
						.parseColor(""));
			}
			if (heartRateBox2.isChecked()) {
				heartRateBox2
						.setTextColor(
								Color.parseColor(""));
			} else {
				heartRateBox2.setTextColor(
						Color.parseColor(""));
			}
		} else if (id == R.id.ecgHeartRate_CheckBox3) {
			if (heartRateBox1.isChecked()) {
				heartRateBox1.setChecked(false);
				heartRateBox1.setTextColor(Color
						.parseColor(""));
			}
			if (!heartRateBox3.isChecked()) {
				heartRateBox3.setTextColor(
						Color.parseColor(""));
			} else {
				heartRateBox3
						.setTextColor(
								Color.parseColor(""));
			}
		} else if (id == R.id.ecgHeartRate_CheckBox4) {
			if (heartRateBox1.isChecked()) {
				heartRateBox1.setChecked(false);
				heartRateBox1.setTextColor(Color
						.parseColor(""));
			}
			if (!heartRateBox4.isChecked()) {
				heartRateBox4.setTextColor(
						Color.parseColor(""));
			} else {
				heartRateBox4
						.setTextColor(
								Color.parseColor(""));
			}
		} else if (id == R.id.ecgHeartRate_CheckBox5) {
			if (heartRateBox1.isChecked()) {
				heartRateBox1.setChecked(false);
				heartRateBox1.setTextColor(Color
						.parseColor(""));
			}
			if (!heartRateBox5.isChecked()) {
				heartRateBox5.setTextColor(
						Color.parseColor(""));
			} else {
				heartRateBox5
						.setTextColor(
								Color.parseColor(""));
			}
		} else if (id == R.id.ecgHeartRate_CheckBox6) {
			if (heartRateBox1.isChecked()) {
				heartRateBox1.setChecked(false);
				heartRateBox1.setTextColor(Color
						.parseColor(""));
			}
			if (!heartRateBox6.isChecked()) {
				heartRateBox6.setTextColor(
						Color.parseColor(""));
			} else {
				heartRateBox6
						.setTextColor(
								Color.parseColor(""));
			}
		} else if (id == R.id.ecgHeartRate_CheckBox7) {
			if (heartRateBox1.isChecked()) {
				heartRateBox1.setChecked(false);
				heartRateBox1.setTextColor(Color
						.parseColor(""));
			}
			if (!heartRateBox7.isChecked()) {
				heartRateBox7.setTextColor(
						Color.parseColor(""));
			} else {
				heartRateBox7
						.setTextColor(
								Color.parseColor(""));
			}
		} else if (id == R.id.ecgHeartRate_CheckBox8) {
			if (heartRateBox1.isChecked()) {
				heartRateBox1.setChecked(false);
				heartRateBox1.setTextColor(Color
						.parseColor(""));
			}
			if (!heartRateBox8.isChecked()) {
				heartRateBox8.setTextColor(
						Color.parseColor(""));
			} else {
				heartRateBox8
						.setTextColor(
								Color.parseColor(""));
			}
		} else if (id == R.id.ecgHeartRate_CheckBox9) {
			if (heartRateBox1.isChecked()) {
				heartRateBox1.setChecked(false);
				heartRateBox1.setTextColor(Color
						.parseColor(""));
			}
			if (!heartRateBox9.isChecked()) {
				heartRateBox9.setTextColor(
						Color.parseColor(""));
			} else {
				heartRateBox9
						.setTextColor(
								Color.parseColor(""));
			}
		} else if (id == R.id.ecgHeartRate_CheckBox10) {
			if (heartRateBox1.isChecked()) {
				heartRateBox1.setChecked(false);
				heartRateBox1.setTextColor(Color
						.parseColor(""));
			}
			if (!heartRateBox10.isChecked()) {
				heartRateBox10.setTextColor(
						Color.parseColor(""));
			} else {
				heartRateBox10
						.setTextColor(
								Color.parseColor(""));
			}
		} else if (id == R.id.ecgHeartRate_CheckBox11) {
			if (heartRateBox1.isChecked()) {
				heartRateBox1.setChecked(false);
				heartRateBox1.setTextColor(Color
						.parseColor(""));
			}
			if (!heartRateBox11.isChecked()) {
				heartRateBox11.setTextColor(
						Color.parseColor(""));
			} else {
				heartRateBox11
						.setTextColor(
								Color.parseColor(""));
			}
		} else if (id == R.id.ecgHeartRate_CheckBox12) {
			if (heartRateBox1.isChecked()) {
				heartRateBox1.setChecked(false);
				heartRateBox1.setTextColor(Color
						.parseColor(""));
			}
			if (!heartRateBox12.isChecked()) {
				heartRateBox12.setTextColor(
						Color.parseColor(""));
			} else {
				heartRateBox12
						.setTextColor(
								Color.parseColor(""));
			}
		}

	}
    
	/**
	 * 选中第一个选项，取消其余所有选项
	 */
	private void selectOnly(CheckBox heartRateBox1, CheckBox heartRateBox2,
			CheckBox heartRateBox3, CheckBox heartRateBox4,
			CheckBox heartRateBox5, CheckBox heartRateBox6,
			CheckBox heartRateBox7, CheckBox heartRateBox8,
			CheckBox heartRateBox9, CheckBox heartRateBox10, 
			CheckBox heartRateBox11, CheckBox heartRateBox12) {
		// The parameters hide the fields with the same names: the first argument is checked, and
		// the other eleven are unchecked and recoloured.
		heartRateBox1.setChecked(true);
		heartRateBox1.setTextColor(Color
				.parseColor(""));
		heartRateBox2.setChecked(false);
		heartRateBox2.setTextColor(Color
				.parseColor(""));
		heartRateBox3.setChecked(false);
		heartRateBox3.setTextColor(Color
				.parseColor(""));
		heartRateBox4.setChecked(false);
		heartRateBox4.setTextColor(Color
				.parseColor(""));
		heartRateBox5.setChecked(false);
		heartRateBox5.setTextColor(Color
				.parseColor(""));
		heartRateBox6.setChecked(false);
		heartRateBox6.setTextColor(Color
				.parseColor(""));
		heartRateBox7.setChecked(false);
		heartRateBox7.setTextColor(Color
				.parseColor(""));
		heartRateBox8.setChecked(false);
		heartRateBox8.setTextColor(Color
				.parseColor(""));
		heartRateBox9.setChecked(false);
		heartRateBox9.setTextColor(Color
				.parseColor(""));
		heartRateBox10.setChecked(false);
		heartRateBox10.setTextColor(Color
				.parseColor(""));
		heartRateBox11.setChecked(false);
		heartRateBox11.setTextColor(Color
				.parseColor(""));
		heartRateBox12.setChecked(false);
		heartRateBox12.setTextColor(Color
				.parseColor(""));

	}
	
    /** 获取备注信息（勾选的症状和手动输入的内容） */
    public String buildRemark() {
        String symp = "";
        // When box 1 is checked, its text alone is used and every other box is ignored, even if
        // some are still checked.
        if (heartRateBox1.isChecked()) {
            symp = symp + "无明显不适；";
        } else {
            if (heartRateBox2.isChecked()) {
                symp = symp + "";
            }
            if (heartRateBox3.isChecked()) {
                symp = symp + "";
            }
            if(heartRateBox4.isChecked()) {
            	symp = symp + "头晕、黑蒙；";
            }
            if(heartRateBox5.isChecked()) {
            	symp = symp + "";
            }
            if(heartRateBox6.isChecked()) {
            	symp = symp + "";
            }
            if(heartRateBox7.isChecked()) {
            	symp = symp + "恶心、呕吐；";
            }
            if(heartRateBox8.isChecked()) {
            	symp = symp + "";
            }
            if(heartRateBox9.isChecked()) {
            	symp = symp + "";
            }
            if(heartRateBox10.isChecked()) {
            	symp = symp + "";
            }
            if(heartRateBox11.isChecked()) {
            	symp = symp + "心悸、心慌；";
            }
            if(heartRateBox12.isChecked()) {
            	symp = symp + "";
            }
        }
        // This stores the symptom part and the trimmed free text in fields as a side effect, on
        // top of returning their concatenation.
        symptoms = symp;
        remarks = otherEdit.getText().toString().trim();
        if(TextUtils.isEmpty(remarks)) {
        	remarks = "";
        } 
        // Nothing separates the two parts. For example, with boxes 4 and 11 checked and "  abc "
        // typed, the result is box 4's text, then box 11's, then "abc".
        return symp + remarks;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed()会自动关闭当前的activity
        super.onBackPressed();
    }
	
    /**
     * 按返回键时弹出放弃对话框，所有按键事件均被消费
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The give-up dialog decides whether the screen closes; returning true consumes every key,
        // back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	showGiveUpDialog();
        }
        return true;
    }

}
