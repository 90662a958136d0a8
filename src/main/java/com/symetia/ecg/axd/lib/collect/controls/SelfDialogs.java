/*
 * Builds a configurable confirm dialog. Its layout and view ids are resolved by name in the host
 * app's package during construction, so the app must supply those resources. Callers set texts,
 * listeners and optional sections (a checkbox row, a clickable user-info row, a notice block)
 * through setters and configureExtras. These values are held in fields and applied only in
 * onCreate, which finds the views, sets visibility and texts, then wires the buttons. Only
 * setMessage also updates a view that already exists. Button clicks just call the listeners and
 * back is swallowed, so a listener must dismiss the dialog.
 */
package com.symetia.ecg.axd.lib.collect.controls;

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

import com.symetia.ecg.axd.lib.utils.LogUtils;

public class SelfDialogs extends Dialog {
    private String yesText;
    private String noText;
    private onYesOnclickListener yesListener;
    private onNoOnclickListener noListener;
    private View extraSplitLine;
    private View userInfoSplitLine;
    private View noticeSplitLine;
    private ViewGroup hideSwitcherContainer;
    private ViewGroup userInfoContainer;
    private ViewGroup noticeContainer;
    private TextView selectedUserInfoText;
    private TextView noticeContent;
    private CheckBox autoUploadCheckBox;
    private CharSequence message;
    private TextView messageView;
    private Button yesButton;
    private Button noButton;
    /**
     * Zero means no override: applyTexts paints the yes button only when this is non-zero.
     */
    private int backgroundColor;
    private String noticeText = "";
    /**
     * Decides whether the no button is shown. The yes button's text color is set in both cases.
     */
    private boolean showCancelButton;
    /**
     * Parsed with Color.parseColor when the views are bound, so it must be a form that method
     * accepts, such as "#3F51B5" or "red". An unknown value throws IllegalArgumentException inside
     * onCreate.
     */
    private String textColor;
    private boolean showSwitcher = false;
    private boolean showUserInfo = false;
    private boolean showNotice = false;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private View.OnClickListener userInfoClickListener;
    private int noticeAlignment = 0;//0:left;1:centered
    //id
    private int layoutId,yesButtonId,noButtonId,messageId,switcherId,extraSplitLineId,autoUploadId,
    userInfoId,userInfoSplitLineId,selectedUserInfoId,noticeContainerId,noticeContentId,noticeSplitLineId;

    /**
     * Each id is resolved once against the app's package name, so every name must exist in the
     * app's resources. getIdentifier returns 0 for a missing name.
     */
    public SelfDialogs(Context context,boolean showCancelButton,String textColor) {
        super(context,context.getResources().getIdentifier("Wr_MyDialog", "style", context.getPackageName()));
        LogUtils.e("new--SelfDialogs");
        layoutId = context.getResources().getIdentifier("wr_dialog_layout", "layout", context.getPackageName());
        yesButtonId = context.getResources().getIdentifier("wr_btn_commit", "id", context.getPackageName());
        noButtonId = context.getResources().getIdentifier("wr_btn_cancel", "id", context.getPackageName());
        messageId = context.getResources().getIdentifier("wr_message", "id", context.getPackageName());
        switcherId = context.getResources().getIdentifier("wr_hide_switcher", "id", context.getPackageName());
        extraSplitLineId = context.getResources().getIdentifier("wr_extra_split_line", "id", context.getPackageName());
        autoUploadId = context.getResources().getIdentifier("wr_automatic_upload_next_time", "id", context.getPackageName());
        userInfoId = context.getResources().getIdentifier("wr_selectUserBasicInfo", "id", context.getPackageName());
        userInfoSplitLineId = context.getResources().getIdentifier("wr_extra_split_line1", "id", context.getPackageName());
        selectedUserInfoId = context.getResources().getIdentifier("wr_selectedUserInfoText", "id", context.getPackageName());
        noticeContainerId = context.getResources().getIdentifier("wr_notice_content_vg", "id", context.getPackageName());
        noticeContentId = context.getResources().getIdentifier("wr_notice_content", "id", context.getPackageName());
        noticeSplitLineId = context.getResources().getIdentifier("wr_extra_split_line_2", "id", context.getPackageName());
        this.textColor = textColor;
        this.showCancelButton  = showCancelButton;
    }

    public interface onYesOnclickListener {
        public void onYesClick();
    }

    /**
     * A null text keeps any earlier text, or the layout's own label. The listener is always
     * replaced, so passing null clears it. For the text to appear, call this before the first
     * show.
     */
    public void setNoButton(String str, onNoOnclickListener onNoOnclickListener) {
        if (str != null) {
            this.noText = str;
        }
        this.noListener = onNoOnclickListener;
    }

    public void setYesButton(String str, onYesOnclickListener onYesOnclickListener) {
        if (str != null) {
            this.yesText = str;
        }
        this.yesListener = onYesOnclickListener;
    }

    public interface onNoOnclickListener {
        public void onNoClick();
    }

    /**
     * Order matters: bindViews fills the view fields that applyTexts and bindListeners then use.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        setCanceledOnTouchOutside(false);
        LogUtils.e("dialog--onCreate");
        bindViews();
        applyTexts();
        bindListeners();
    }

    /**
     * Read in bindViews only when the notice is shown. 0 starts the text at the view start, 1
     * centers it, and any other value keeps the layout's alignment.
     */
    public void setNoticeAlignment(int alignment){
        this.noticeAlignment = alignment;
    }

    private void bindListeners() {
        // Clicks never dismiss the dialog here. If no listener is set, the button does nothing.
        this.yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SelfDialogs.this.yesListener != null) {

                    SelfDialogs.this.yesListener.onYesClick();
                }
            }
        });
        this.noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SelfDialogs.this.noListener != null) {
                    SelfDialogs.this.noListener.onNoClick();
                }
            }
        });
    }

    private void applyTexts() {
        if (this.message != null) {
            this.messageView.setText(this.message);
        }
        if (this.yesText != null) {
            this.yesButton.setText(this.yesText);
        }
        if (this.backgroundColor != 0) {
            this.yesButton.setBackgroundColor(this.backgroundColor);
        }
        if (this.noText != null) {
            this.noButton.setText(this.noText);
        }
    }

    private void bindViews() {
        this.yesButton = ((Button) findViewById(this.yesButtonId));
        this.noButton = ((Button) findViewById(this.noButtonId));
        if(showCancelButton){
            noButton.setVisibility(View.VISIBLE);
            yesButton.setTextColor(Color.parseColor(textColor));
        }else{
            noButton.setVisibility(View.GONE);
            yesButton.setTextColor(Color.parseColor(textColor));
        }
        this.messageView = ((TextView) findViewById(this.messageId));
        hideSwitcherContainer = (ViewGroup) findViewById(switcherId);
        extraSplitLine = findViewById(extraSplitLineId);
        autoUploadCheckBox = (CheckBox) findViewById(autoUploadId);
        // When the switcher row is hidden, the checkbox listener is cleared. A listener passed to
        // configureExtras with showSwitcher false therefore never fires.
        if(showSwitcher){
            hideSwitcherContainer.setVisibility(View.VISIBLE);
            extraSplitLine.setVisibility(View.VISIBLE);
            autoUploadCheckBox.setOnCheckedChangeListener(checkedListener);
        }else{
            hideSwitcherContainer.setVisibility(View.GONE);
            extraSplitLine.setVisibility(View.GONE);
            autoUploadCheckBox.setOnCheckedChangeListener(null);
        }
        userInfoContainer = (ViewGroup) findViewById(userInfoId);
        selectedUserInfoText = (TextView)findViewById(selectedUserInfoId);
        userInfoSplitLine = findViewById(userInfoSplitLineId);
        if(showUserInfo){
            userInfoContainer.setVisibility(View.VISIBLE);
            userInfoSplitLine.setVisibility(View.VISIBLE);
            // The user-info click listener is attached to the whole row container, so a tap
            // anywhere in the row triggers it.
            userInfoContainer.setOnClickListener(userInfoClickListener);
        }else{
            userInfoContainer.setVisibility(View.GONE);
            userInfoSplitLine.setVisibility(View.GONE);
            userInfoContainer.setOnClickListener(null);
        }
        noticeContainer = (ViewGroup)findViewById(noticeContainerId);
        noticeContent = (TextView)findViewById(noticeContentId);
        noticeSplitLine = findViewById(noticeSplitLineId);
        // noticeText is shown as given. The hidden branch blanks the text, so a hidden notice
        // holds nothing.
        if(showNotice){
            noticeContainer.setVisibility(View.VISIBLE);
            noticeSplitLine.setVisibility(View.VISIBLE);
            noticeContent.setText(noticeText);
            if(noticeAlignment == 0){
                noticeContent.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
            }else if(noticeAlignment == 1){
                noticeContent.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
            }
        }else{
            noticeContainer.setVisibility(View.GONE);
            noticeSplitLine.setVisibility(View.GONE);
            noticeContent.setText("");
        }
    }

    /**
     * Unlike the other setters, this also updates a dialog that already exists. Before onCreate,
     * messageView is null and the text waits for applyTexts. A null message is stored but leaves
     * the view's text as it was.
     */
    public void setMessage(CharSequence paramCharSequence) {
        this.message = paramCharSequence;
        if ((this.message != null) && (this.messageView != null)) {
            this.messageView.setText(this.message);
        }
    }

    /**
     * Call before the first show, because these flags and listeners are read only in bindViews
     * during onCreate. For example, configureExtras(true, l, false, null, true, "x") shows the
     * checkbox row wired to l and the notice "x", and hides the user-info row.
     */
    public void configureExtras(boolean showSwitcher,CompoundButton.OnCheckedChangeListener checkedListener,boolean showInfo,View.OnClickListener userInfoClickListener,boolean showNotice,String notice){
        this.showSwitcher = showSwitcher;
        this.checkedListener = checkedListener;
        this.showUserInfo = showInfo;
        this.userInfoClickListener = userInfoClickListener;
        this.showNotice = showNotice;
        this.noticeText = notice;
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and outside touches are off, so only the button listeners can close the
		// dialog.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Log.i("blb", "-----key event back");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
