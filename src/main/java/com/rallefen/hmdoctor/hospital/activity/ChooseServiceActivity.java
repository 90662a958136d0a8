/*
 * Lets the doctor pick charge items and push them to the IM account passed in as "identify".
 * onCreate binds a ChooseServiceAdapter to the list and at once requests the doctor's service
 * list, which fills the adapter on success. Submitting collects the items marked checked, encodes
 * each as indexed quantity and feeId parameters, and posts them with the doctor id and account. On
 * success, the returned sendRecId goes back to the caller with RESULT_OK; a failure shows the
 * server's errMsg.
 */
package com.rallefen.hmdoctor.hospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.hospital.adapter.ChooseServiceAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.ChooseServiceBean;
import com.rallefen.hmdoctor.hospitalnew.bean.ChooserServiceSendBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_chooseservice)
public class ChooseServiceActivity extends PermissionBaseActivity {

	@ViewInject(R.id.list_service)
	private ListView listView;
	private ChooseServiceAdapter adapter;
	@ViewInject(R.id.tv_titlebar_title)
	private TextView tv_title;
	private String identify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before any request is made, because submitSelected sends it as imAccount.
		identify = getIntent().getStringExtra("identify");
		tv_title.setText("");
		// The adapter is attached before request() so that onSuccessed has something to fill.
		adapter = new ChooseServiceAdapter(this);
		listView.setAdapter(adapter);
		request();
	}

	//查询收费项列表
	private void request() {
		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryServiceListUrl, new RallefenParamsBuilder(this));
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		RequestUtils.sendPost(this, params, new MRequestListener<ChooseServiceBean>(this) {
			@Override
			public void finished() {
				// The loading indicator shown in onStart is dismissed both here and in
				// onSuccessed.
				dismissLoading();
			}

			@Override
			public void onStart() {
				showLoadingIfHidden();
			}

			@Override
			public void onSuccessed(ChooseServiceBean result) {
				dismissLoading();
				if (result.status) {
					adapter.setList(result.getRecs());
					// The ListView redraws with the new items only after notifyDataSetChanged.
					adapter.notifyDataSetChanged();
				} else {
					ToastUtils.toast(ChooseServiceActivity.this, result.errMsg);
				}
			}
		});
	}

	@Event(R.id.btn_submit)
	private void submit(View v) {
		submitSelected();
	}

	//提交所选收费项
	private void submitSelected() {

		final RallefenParams params = new RallefenParams(ApiUrls.Endpoints.pushServiceListUrl, new RallefenParamsBuilder(this));
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		params.addStr("imAccount", identify);

		// Only items whose checked flag is set are sent, in the order the adapter holds them.
		List<ChooseServiceBean.RecsBean> beans = adapter.getList();
		List<ChooseServiceBean.RecsBean> selectCache = new ArrayList<>();
		for (ChooseServiceBean.RecsBean bean : beans) {
			if (bean.isChecked()) {
				selectCache.add(bean);
			}
		}
		// With nothing checked, a toast is shown and no request is made.
		if (selectCache.size() == 0) {
			ToastUtils.toast(this, "");
			return;
		} else {
			for (int i = 0; i < selectCache.size(); i++) {
				ChooseServiceBean.RecsBean bean = selectCache.get(i);
				// Indexes count from 0 over the selected items only: checking the 2nd and 5th rows
				// gives recs[0] and recs[1], each with its quantity and feeId.
				params.addStr("recs[" + i + "].quantity", String.valueOf(bean.getNum()));
				params.addStr("recs[" + i + "].feeId", "" + selectCache.get(i).getFeeId());
			}
		}

		RequestUtils.sendPost(this, params, new MRequestListener<ChooserServiceSendBean>(this) {
			@Override
			public void finished() {
				dismissLoading();
			}

			@Override
			public void onStart() {
				showLoadingIfHidden();
			}

			@Override
			public void onSuccessed(ChooserServiceSendBean result) {
				dismissLoading();
				if (result.status) {
					ToastUtils.toast(ChooseServiceActivity.this, "您已推送成功");
					Intent intent = new Intent();
					// The caller gets the new sendRecId through the result intent.
					intent.putExtra("sendRecId", result.getSendRecId());
					setResult(RESULT_OK,intent);
					finish();
					DateUtils2.playForwardTransition(ChooseServiceActivity.this);
				} else {
					ToastUtils.toast(ChooseServiceActivity.this, result.errMsg);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		DateUtils2.playForwardTransition(this);
	}

	@Event(R.id.iv_titlebar_back)
	private void onClickBack(View view) {
		finish();
		DateUtils2.playForwardTransition(this);
	}
}
