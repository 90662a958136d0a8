/*
 * A configurable confirm dialog whose layout, theme and view ids are all resolved by resource name
 * from the caller's package rather than through a generated R class. It has up to three optional
 * sections: an auto-upload checkbox row, a clickable user-info row and a notice text. setOptions,
 * setMessage and the button setters only store values and listeners in fields. onCreate applies
 * them once through initViews, fillTexts and setListeners, so they must be called before the
 * dialog is first shown. The back key is swallowed, so closing is left to the button callbacks.
 */
package com.symetia.ecg.axd.lib.upgrade.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * 可动态显示或隐藏部分区域的Dialog。
 * 
 */
public class SelfDialogMix extends Dialog {
	private boolean showCancelButton;
	/**
	 * The optional sections start hidden with an empty notice and stay that way unless setOptions
	 * is called before the first show.
	 */
	private boolean showHideSwitcher = false;
	private boolean showUserInfo = false;
	private boolean showNotice = false;
	private String noticeContent = "";
	
	/**
	 * These ids are looked up by name in the constructor; Resources.getIdentifier returns 0 for a
	 * name the package does not define.
	 */
	private int layoutId;
	private int commitId;
	private int cancelId;
	private int messageId;
	private int hideSwitcherId;
	private int hideDividerId;
	private int autoUploadId;
	private int userInfoId;
	private int userInfoDividerId;
	private int selectedUserInfoId;
	private int noticeContainerId;
	private int noticeId;
	private int noticeDividerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout comes from the id resolved by name, so the host app's resources must provide
		// a layout called wr_dialog_layout.
		this.setContentView(layoutId);
		this.setCanceledOnTouchOutside(false);
		// initViews assigns every view field that fillTexts and setListeners use, so this order
		// must be kept.
		initViews();
		fillTexts();
		setListeners();
	}

	public SelfDialogMix(Context context, boolean showCancelButton) {
		// The theme is resolved by name in the calling context's package, so the dialog follows
		// whatever style the host app defines under that name.
		super(context, context.getResources().getIdentifier("Wr_MyDialog", "style", context.getPackageName()));
		layoutId = context.getResources().getIdentifier("wr_dialog_layout", "layout", context.getPackageName());
		commitId = context.getResources().getIdentifier("wr_btn_commit", "id", context.getPackageName());
		cancelId = context.getResources().getIdentifier("wr_btn_cancel", "id", context.getPackageName());
		messageId = context.getResources().getIdentifier("wr_message", "id", context.getPackageName());
		
		hideSwitcherId = context.getResources().getIdentifier("wr_hide_switcher", "id", context.getPackageName());
		hideDividerId = context.getResources().getIdentifier("wr_extra_split_line", "id", context.getPackageName());
		autoUploadId = context.getResources().getIdentifier("wr_automatic_upload_next_time", "id", context.getPackageName());
		
		userInfoId = context.getResources().getIdentifier("wr_selectUserBasicInfo", "id", context.getPackageName());
		userInfoDividerId = context.getResources().getIdentifier("wr_extra_split_line1", "id", context.getPackageName());
		selectedUserInfoId = context.getResources().getIdentifier("wr_selectedUserInfoText", "id", context.getPackageName());
		
		noticeContainerId = context.getResources().getIdentifier("wr_notice_content_vg", "id", context.getPackageName());
		noticeId = context.getResources().getIdentifier("wr_notice_content", "id", context.getPackageName());
		noticeDividerId = context.getResources().getIdentifier("wr_extra_split_line_2", "id", context.getPackageName());
		
		this.showCancelButton = showCancelButton;
	}

	private void initViews() {
		commitButton = (Button) findViewById(commitId);
		cancelButton = (Button) findViewById(cancelId);
		if (showCancelButton) {
			cancelButton.setVisibility(View.VISIBLE);
		} else {
			cancelButton.setVisibility(View.GONE);
		}

		messageView = (TextView) findViewById(messageId);

		hideSwitcher = (ViewGroup)findViewById(hideSwitcherId);
		hideDivider = findViewById(hideDividerId);
		autoUploadCheck = (CheckBox)findViewById(autoUploadId);
		// The listener is attached only while the row is shown; otherwise it is cleared, so a
		// hidden checkbox never reports changes.
		if (showHideSwitcher) {
			hideSwitcher.setVisibility(View.VISIBLE);
			hideDivider.setVisibility(View.VISIBLE);
			autoUploadCheck.setOnCheckedChangeListener(hideSwitchListener);
		} else {
			hideSwitcher.setVisibility(View.GONE);
			hideDivider.setVisibility(View.GONE);
			autoUploadCheck.setOnCheckedChangeListener(null);
		}

		userInfoContainer = (ViewGroup)findViewById(userInfoId);
		selectedUserInfoView = (TextView)findViewById(selectedUserInfoId);
		userInfoDivider = findViewById(userInfoDividerId);
		// Visibility, divider and click handling go together: a hidden user-info row also loses
		// its divider and click listener.
		if (showUserInfo){
			userInfoContainer.setVisibility(View.VISIBLE);
			userInfoDivider.setVisibility(View.VISIBLE);
			userInfoContainer.setOnClickListener(userInfoClickListener);
		} else {
			userInfoContainer.setVisibility(View.GONE);
			userInfoDivider.setVisibility(View.GONE);
			userInfoContainer.setOnClickListener(null);
		}

		noticeContainer = (ViewGroup)findViewById(noticeContainerId);
		noticeView = (TextView)findViewById(noticeId);
		noticeDivider = findViewById(noticeDividerId);
		// The notice text is written when shown and cleared when hidden, so text from the layout
		// never leaks into a hidden section.
		if (showNotice) {
			noticeContainer.setVisibility(View.VISIBLE);
			noticeDivider.setVisibility(View.VISIBLE);
			noticeView.setText(noticeContent);
		} else {
			noticeContainer.setVisibility(View.GONE);
			noticeDivider.setVisibility(View.GONE);
			noticeView.setText("");
		}
	}

	private void setListeners() {
		// Listeners are read at click time, so setYesButton or setNoButton called after showing
		// still changes what a click does.
		commitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SelfDialogMix.this.yesListener != null) {
					SelfDialogMix.this.yesListener.onYesClick();
				}
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SelfDialogMix.this.noListener != null) {
					SelfDialogMix.this.noListener.onNoClick();
				}

			}
		});
	}
	
	/**
	 * Runs once in onCreate. For example, setYesButton("OK", l) before show makes the commit
	 * button read OK in green, while a null field keeps the layout's default text and color.
	 */
	private void fillTexts() {
		if (message != null) {
			this.messageView.setText(message);
		}
		if (commitText != null) {
			this.commitButton.setText(commitText);
			// The custom color is applied only together with custom commit text; the cancel button
			// keeps its layout color.
			this.commitButton.setTextColor(Color.parseColor("#6ece74"));
		}

		if (cancelText != null) {
			this.cancelButton.setText(cancelText);
		}
	}

	/**
	 * 设置确定按钮
	 * 
	 * @param str
	 * @param onYesOnclickListener
	 */
	public void setYesButton(String str, onYesOnclickListener onYesOnclickListener) {
		// A null str keeps earlier text, but the listener is always overwritten, including with
		// null.
		if (str != null) {
			this.commitText = str;
		}
		this.yesListener = onYesOnclickListener;
	}

	/**
	 * 设置取消按钮
	 * 
	 * @param str
	 * @param onNoOnclickListener
	 */
	public void setNoButton(String str, onNoOnclickListener onNoOnclickListener) {
		// Same rule as setYesButton: text changes only when non-null, and the listener is always
		// replaced.
		if (str != null) {
			this.cancelText = str;
		}
		this.noListener = onNoOnclickListener;
	}

	/**
	 * 设置消息
	 * 
	 * @param message
	 */
	public void setMessage(CharSequence message) {
		// Taking a CharSequence lets styled text reach messageView unchanged.
		this.message = message;
	}

	/**
	 * 确定按钮的接口函数
	 * 
	 */
	public interface onYesOnclickListener {
		public void onYesClick();
	}

	/**
	 * 取消按钮的接口函数
	 * 
	 */
	public interface onNoOnclickListener {
		public void onNoClick();
	}

	private onYesOnclickListener yesListener;
	private onNoOnclickListener noListener;

	private CharSequence message;
	private String commitText;
	private String cancelText;
	private String title;

	private Button commitButton;
	private Button cancelButton;
	private TextView messageView;

	private ViewGroup hideSwitcher;
	private View hideDivider;
	private CheckBox autoUploadCheck;
	private CompoundButton.OnCheckedChangeListener hideSwitchListener;

	private ViewGroup userInfoContainer;
	private TextView selectedUserInfoView;
	private View userInfoDivider;
	private View.OnClickListener userInfoClickListener;

	private ViewGroup noticeContainer;
	private TextView noticeView;
	private View noticeDivider;

	public void setTitleText(String title) {
		this.title = title;
	}

	/**
	 * This only stores flags, listeners and notice text; initViews reads them during onCreate, so
	 * calls made after the first show have no visible effect.
	 */
	public void setOptions(boolean showHideSwitcher, CompoundButton.OnCheckedChangeListener hideSwitchListener,
						   boolean showUserInfo, View.OnClickListener clickListener,
						   boolean showNotice, String noticeContent)
	{
		this.showHideSwitcher = showHideSwitcher;
		this.hideSwitchListener = hideSwitchListener;

		this.showUserInfo = showUserInfo;
		this.userInfoClickListener = clickListener;

		this.showNotice = showNotice;

		this.noticeContent = noticeContent;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key keeps the dialog open; all other keys go to the default Dialog
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i("blb", "-----key event back");
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	
}
