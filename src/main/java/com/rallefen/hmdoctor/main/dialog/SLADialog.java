/*
 * Shows a centred, full-width consent dialog. Its message text carries two clickable,
 * green-coloured ranges that open the service agreement and the privacy policy in in-app browser
 * activities. Both ranges are fixed character offsets into the hard-coded message. The two buttons
 * only forward to the abstract onConfirm and onCancelClicked, leaving the closing of the dialog to
 * the subclass.
 */
package com.rallefen.hmdoctor.main.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.activity.WebBrowserActivity;
import com.rallefen.hmdoctor.common.activity.WebBrowserHttpActivity;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.xutils.otherutils.CommonUtils;

public abstract class SLADialog extends Dialog {
	private TextView messageText;
	private Button okButton, cancelButton;

	public SLADialog(final Context context) {
		super(context);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void init(final Context context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_sla);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);
		getWindow().setGravity(Gravity.CENTER);

		messageText = (TextView) findViewById(R.id.text_message_dialog_hint2);
		okButton = (Button) findViewById(R.id.btn_ok_dialog_hint2);
		cancelButton = (Button)findViewById(R.id.btn_cancel_dialog_hint2);
		okButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is not dismissed here; the subclass decides whether to close it.
				onConfirm();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancelClicked();
			}
		});
		// The clickable ranges below are hard-coded offsets into this text, so editing it means
		// recomputing them.
		SpannableStringBuilder userAgramentHintString = new SpannableStringBuilder();
		userAgramentHintString.append("请您务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不限于：为了向您提供远程医疗、即时通讯、内容分享等服务，我们需要收集您的设备信息、操作日志等个人信息。" +
				"您可以在“设置”中查看、变更、删除个人信息并管理您的授权。\n您可阅读《服务协议》和《隐私政策》了解详细信息。如您同意，请点击“同意”开始接受我们的服务。");

		// Opens the service agreement in WebBrowserActivity, passing the title and the agreement
		// URL with typeId=4 as extras.
		userAgramentHintString.setSpan(
				new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						Intent intent = new Intent(context,
								WebBrowserActivity.class);
						intent.putExtra("extra.title",
								"服务协议");
						intent.putExtra("extra.url",
								ApiUrls.Endpoints.returnAgramentUrl+"?typeId=4");
						CommonUtils.startActivity(context, intent);
						// Casts the context to Activity, so tapping the link requires the dialog
						// to have been built with an Activity context.
						DateUtils2.playBackTransition((Activity) context);
					}
				},
				118,
				124,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		messageText.setText(userAgramentHintString);
		messageText.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Colours the same range as the first clickable span, from 118 up to but not including
		// 124, so the link is visibly marked.
		userAgramentHintString.setSpan(new ForegroundColorSpan(
				ContextCompat.getColor(context,
						R.color.common_green)), 118, 124, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The second link covers characters 125 to 130 and opens the privacy policy in
		// WebBrowserHttpActivity instead.
		userAgramentHintString.setSpan(
				new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						Intent intent = new Intent(context,
								WebBrowserHttpActivity.class);
						intent.putExtra("extra.title",
								"隐私政策");
						intent.putExtra("extra.url",
								"http://docs.example/sresourcet/yszc.html");
						CommonUtils.startActivity(context, intent);
						DateUtils2.playBackTransition((Activity) context);
					}
				},
				125,
				131,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		messageText.setText(userAgramentHintString);
		userAgramentHintString.setSpan(new ForegroundColorSpan(
				ContextCompat.getColor(context,
						R.color.common_green)), 125, 131, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// LinkMovementMethod replaces the scrolling method set earlier; it delivers taps to the
		// ClickableSpans and still lets the text scroll.
		messageText.setMovementMethod(LinkMovementMethod.getInstance());

		// Set once more after the last span is added, so the view receives the builder with all
		// four spans.
		messageText.setText(userAgramentHintString);
	}

	/**
	 * Runs when the OK button is tapped.
	 */
	public abstract void onConfirm();

	/**
	 * Runs when the cancel button is tapped.
	 */
	public abstract void onCancelClicked();

}
