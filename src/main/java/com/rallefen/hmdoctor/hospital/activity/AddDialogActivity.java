/*
 * Shows, and where allowed edits, one desconText entry tied to an inpatient record. onCreate reads
 * the record id, status, current text and an optional NewConApplyActivity extra from the intent.
 * The field can be edited and the save button is shown only when the status is "1" or that extra
 * is present. When saving with the extra, the trimmed text goes back to the caller through
 * setResult. Otherwise the text is posted with the doctor id, record id and status, and the screen
 * finishes with RESULT_OK once the server reports success.
 */
package com.rallefen.hmdoctor.hospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_adddialog)
public class AddDialogActivity extends PermissionBaseActivity {

	@ViewInject(R.id.tv_titlebar_title)
	private TextView tv_title;
	@ViewInject(R.id.et_dialog)
	private EditText et_dialog;
	@ViewInject(R.id.btn_titlebar_right)
	private TextView btn_save;
	private String inhosRecId;
	private String inhosStatus;
	private String desconText;
	private String fromNewConApply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv_title.setText("");
		btn_save.setText("");
		inhosRecId = getIntent().getStringExtra("inhosRecId");
		inhosStatus = getIntent().getStringExtra("inhosStatus");
		desconText = getIntent().getStringExtra("desconText");
		fromNewConApply = getIntent().getStringExtra("NewConApplyActivity");
		et_dialog.setText(MyTextUtils.disposeStr(desconText));
		//保存按钮的展示
		if ("1".equals(inhosStatus)) {
			btn_save.setVisibility(View.VISIBLE);
		} else {
			btn_save.setVisibility(View.GONE);
			et_dialog.setEnabled(false);
		}
		// This runs after the status check, so the NewConApplyActivity extra overrides a read-only
		// status and turns editing back on.
		if (fromNewConApply != null) {
			btn_save.setVisibility(View.VISIBLE);
			et_dialog.setEnabled(true);
		}
	}

	@Event(R.id.btn_titlebar_right)
	private void saveDialog(View v) {
		//验证输入---------------------------------
		if ("".equals(et_dialog.getText().toString().trim())) {
			// Blank or whitespace-only input stops here with a toast; nothing is sent and nothing
			// is returned.
			ToastUtils.toast(this, "请输入当前诊断");
			return;
		}
		// With the extra present no request is made: the trimmed text goes back in the "dialog"
		// extra for the caller to read in its activity result.
		if (fromNewConApply != null) {
			Intent intent = new Intent();
			intent.putExtra("dialog", et_dialog.getText().toString().trim());
			setResult(RESULT_OK, intent);
			finish();
		}else submitDialog();
	}

	/**
	 * 提交添加对话
	 */
	private void submitDialog() {
		// Sends the same trimmed text shown in the field; inhosStatus is passed through unchanged
		// from the intent.
		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveInhosDiagUrl, new RallefenParamsBuilder(this));
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		params.addStr("inhosRecId", inhosRecId);
		params.addStr("desconText", et_dialog.getText().toString().trim());
		params.addStr("inhosStatus", inhosStatus);
		RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
			@Override
			public void finished() {

			}

			@Override
			public void onSuccessed(ReturnBase result) {
				// The screen finishes only on server-side success; on failure it stays open and
				// shows the server's errMsg, so the user can retry.
				if (result.status) {
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtils.toast(AddDialogActivity.this, result.errMsg);
				}
			}
		});
	}

	@Event(R.id.iv_titlebar_back)
	private void onClickBack(View view) {
		finish();
		DateUtils2.playForwardTransition(this);
	}

	@Override
	public void onBackPressed() {
		// The same finish-then-transition sequence is used for the title bar back button.
		finish();
		DateUtils2.playForwardTransition(this);
	}

}
