/*
 * Provides a search box that returns the typed text to the calling activity. A delete icon is
 * shown only while the box has text and clears the box when tapped. The save action returns the
 * text under "searchStr" with RESULT_OK; back closes the screen without a result.
 */
package com.rallefen.hmdoctor.clinic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.xutils.otherutils.MyTextUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 搜索输入，将输入内容作为结果返回
 */
@ContentView(value = R.layout.activity_clinic_search)
public class ClinicSearchActivity extends PermissionBaseActivity implements
		TextWatcher {

	/**
	 * Injected from the title bar id, so the title area itself is the input field.
	 */
	@ViewInject(R.id.tv_titlebar_title)
	private EditText searchEdit;
	
	@ViewInject(R.id.iv_delete_icon)
	private ImageView deleteIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here so that onTextChanged controls the delete icon.
		searchEdit.addTextChangedListener(this);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every change. Clearing the box through the delete icon also lands here and hides
		// the icon.
		if (MyTextUtils.isEmpty(s.toString())) {
			deleteIcon.setVisibility(View.GONE);
		} else {
			deleteIcon.setVisibility(View.VISIBLE);
		}
	}

	@Event(R.id.iv_back)
	private void back(View v) {
		finish();
		DateUtils2.playForwardTransition(this);
	}

	@Event(R.id.save_tv)
	private void imgbtnTitlebarRightClick(View v) {
		Intent data = new Intent();
		// The text is returned even when it is empty.
		data.putExtra("searchStr", searchEdit.getText().toString());
		setResult(RESULT_OK, data);
		finish();
		DateUtils2.playForwardTransition(this);
	}

	@Event(R.id.iv_delete_icon)
	private void ivDeleteIconClick(View v) {
		searchEdit.setText("");
	}

	@Override
	public void onBackPressed() {
		finish();
		DateUtils2.playForwardTransition(this);
	}
}
