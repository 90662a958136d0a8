/*
 * Lets the doctor review and edit the diagnoses of one registration record, named by the
 * "regRecId" extra. onCreate loads the stored diagnoses into the adapter. A list footer opens
 * DiagnosisAddActivity with request code 4096, and onActivityResult adds the picked item unless
 * its icd10Id is already listed. Save posts every listed diagnosis and, on success, returns
 * RESULT_OK with regRecId to the caller. The modified flag, set by additions or markModified,
 * makes both back paths ask for confirmation first.
 */
package com.rallefen.hmdoctor.expertvisit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.expertvisit.adapter.DiagnosisAdapter;
import com.rallefen.hmdoctor.expertvisit.bean.QueryICDListBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_diagnosis)
public class DiagnosisActivity extends PermissionBaseActivity {
	@ViewInject(R.id.tv_titlebar_title)
	private TextView titleView;
	@ViewInject(R.id.btn_titlebar_right)
	private TextView rightButton;
	private DiagnosisAdapter diagnosisAdapter;
	@ViewInject(R.id.mlistview_diagnosis)
	private ListView listView;
	/**
	 * Sent with both the load and the save request, and returned to the caller after a successful
	 * save.
	 */
	private String regRecId;

	/**
	 * Only set to true in this class and only read by the two back handlers; a successful save
	 * finishes the activity instead of clearing it.
	 */
	private boolean modified = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleView.setText("下诊断");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("保存");

		diagnosisAdapter = new DiagnosisAdapter(this);

		regRecId = getIntent().getStringExtra("regRecId");
		// The footer is inflated without a parent and added before setAdapter, the order older
		// ListView versions require for footers.
		View view = LayoutInflater.from(this).inflate(R.layout.view_diagnosis_footer_item, null);
		TextView item = (TextView) view.findViewById(R.id.text_diagnosis_footer);
		item.setText("添加诊断");
		listView.addFooterView(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DiagnosisActivity.this, DiagnosisAddActivity.class);
				CommonUtils.startActivityForResult(DiagnosisActivity.this, intent, 4096);
				DateUtils2.playBackTransition(DiagnosisActivity.this);
			}
		});
		listView.setAdapter(diagnosisAdapter);

		loadDiagnoses();
	}

	/** 点击返回 */
	@Event(R.id.btn_titlebar_left)
	private void onClickBack(View v) {
		// With unsaved changes a confirm dialog appears: OK finishes without saving, and cancel
		// only closes the dialog.
		if (modified) {
			HintDialog2 dialog = new HintDialog2(this) {
				@Override
				public void onOkClicked() {
					DiagnosisActivity.this.finish();
					DateUtils2.playForwardTransition(DiagnosisActivity.this);
					dismiss();
				}

				@Override
				public void onCancelClicked() {
					dismiss();
				}
			};

			dialog.setCancelText("取消");
			dialog.setOkText("确定");
			dialog.setMessage("您未保存诊断，确定要离开?");
			dialog.show();
		} else {
			this.finish();
			DateUtils2.playForwardTransition(this);
		}
	}

	/**
	 * super.onBackPressed is not called, so the system back key follows exactly the same
	 * confirm-or-finish rule as the title-bar button.
	 */
	@Override
	public void onBackPressed() {
		if (modified) {
			HintDialog2 dialog = new HintDialog2(this) {
				@Override
				public void onOkClicked() {
					DiagnosisActivity.this.finish();
					DateUtils2.playForwardTransition(DiagnosisActivity.this);
					dismiss();
				}

				@Override
				public void onCancelClicked() {
					dismiss();
				}
			};

			dialog.setCancelText("取消");
			dialog.setOkText("确定");
			dialog.setMessage("您未保存诊断，确定要离开?");
			dialog.show();
		} else {
			this.finish();
			DateUtils2.playForwardTransition(this);
		}
	}

	/** 点击保存 */
	@Event(R.id.btn_titlebar_right)
	private void onClickSave(View v) {
		ArrayList<QueryICDListBean.DiagnosisBean> mlist = diagnosisAdapter.getmList();

		// An empty list is refused with a toast and no request is sent.
		if (mlist == null || mlist.isEmpty()) {
			ToastUtils.toast(this, "请添加诊断");

			return;
		}

		saveDiagnoses();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return for request code 4096 is handled; a cancelled pick leaves the
		// list and the flag unchanged.
		if (requestCode == 4096 && resultCode == RESULT_OK) {
			ArrayList<QueryICDListBean.DiagnosisBean> diaList = new ArrayList<>();
			QueryICDListBean.DiagnosisBean item = (QueryICDListBean.DiagnosisBean) data.getSerializableExtra("item");
			// The flag is set even when the item turns out to be a duplicate and nothing is added.
			modified = true;

			// The loop leaves pos at the last index whose icd10Id matches, or -1 if none. For
			// example, with listed ids A and B, a returned A gives pos 0 and is skipped, while C
			// keeps -1 and is added.
			int pos = -1;
			for (int i = 0; i < diagnosisAdapter.getmList().size(); i++) {
				if (item.getIcd10Id().equals(diagnosisAdapter.getmList().get(i).getIcd10Id())) {
					pos = i;
				}
			}

			if (pos == -1) //诊断里面没有重复项
			{
				diaList.add(item);
				diagnosisAdapter.setmList(diaList);
				diagnosisAdapter.notifyDataSetChanged();
			}
		}
	}

	private void saveDiagnoses() {
		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveOutpatDiagUrl, new RallefenParamsBuilder(this));
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		params.addStr("regRecId", regRecId);
		// Each diagnosis becomes two indexed form fields: two items give diagnosis[0].icd10Id,
		// diagnosis[0].sickName, diagnosis[1].icd10Id and diagnosis[1].sickName.
		for (int i = 0; i < diagnosisAdapter.getmList().size(); i++) {
			params.addStr("diagnosis[" + i + "].icd10Id", diagnosisAdapter.getmList().get(i).getIcd10Id());
			params.addStr("diagnosis[" + i + "].sickName", diagnosisAdapter.getmList().get(i).getSickName());
		}
		RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
			@Override
			public void onStart() {
				DiagnosisActivity.this.showLoadingIfHidden();
			}

			@Override
			public void onSuccessed(ReturnBase result) {
				// A false status keeps the activity open and shows the server's error message.
				if (result.status) {
					ToastUtils.toast(DiagnosisActivity.this, "保存成功");
					Intent intent = new Intent();
					intent.putExtra("regRecId", regRecId);
					DiagnosisActivity.this.setResult(RESULT_OK, intent);
					DiagnosisActivity.this.finish();
					DateUtils2.playForwardTransition(DiagnosisActivity.this);
				} else {
					ToastUtils.toast(DiagnosisActivity.this, result.getErrMsg());
				}
			}

			// Hides the loading indicator shown in onStart.
			@Override
			public void finished() {
				DiagnosisActivity.this.dismissLoading();
			}
		});
	}

	private void loadDiagnoses() {
		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryDiagnosisUrl, new RallefenParamsBuilder(this));
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		params.addStr("regRecId", regRecId);
		RequestUtils.sendPost(this, params, new MRequestListener<QueryICDListBean>(this) {
			@Override
			public void onStart() {
				DiagnosisActivity.this.showLoadingIfHidden();
			}

			@Override
			public void onSuccessed(QueryICDListBean result) {
				if (result.status) {
					// The server list is copied into a new ArrayList for the adapter. Loading does
					// not set modified, so leaving right after a load needs no confirmation.
					ArrayList<QueryICDListBean.DiagnosisBean> otherList = new ArrayList<>();
					otherList.addAll(result.getDiagnosis());
					diagnosisAdapter.setmList(otherList);
					diagnosisAdapter.notifyDataSetChanged();
				} else {
					ToastUtils.toast(DiagnosisActivity.this, result.getErrMsg());
				}
			}

			@Override
			public void finished() {
				DiagnosisActivity.this.dismissLoading();
			}
		});
	}

	/**
	 * Public so that code outside this class can flag a change, which makes both back paths ask
	 * for confirmation.
	 */
	public void markModified() {
		this.modified = true;
	}
}
