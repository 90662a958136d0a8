/*
 * Collects the service fee items to add to one appointment record, shows their running total on
 * the submit button, and posts them to the server. The list starts with the item passed in the
 * intent. The add button opens ServiceItemAddActivity, and the item it returns is merged into the
 * list by fee id. The list is shared with ServiceItemAdapter, and each change is followed by
 * notifyDataSetChanged and a new total. A successful save opens HealthCareDetailActivity and
 * closes this screen. Leaving with a non-empty list first asks for confirmation.
 */
package com.rallefen.hmdoctor.healthcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog5;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.healthcare.adapter.ServiceItemAdapter;
import com.rallefen.hmdoctor.healthcare.bean.ServiceItem;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_serviceitem)
public class ServiceItemActivity extends PermissionBaseActivity {
	@ViewInject(R.id.mrv_serviceitem)
	private MRecyclerView recyclerView;
	@ViewInject(R.id.btn_submit_serviceitem)
	private Button submitButton;

	@ViewInject(R.id.tv_titlebar_title)
	private TextView titleView;
	@ViewInject(R.id.btn_titlebar_more)
	private ImageButton addButton;

	private ServiceItemAdapter adapter;
	/**
	 * Holds the items shown by the adapter and sent by save. It begins with the intent's item and
	 * grows only in onActivityResult.
	 */
	private ArrayList<ServiceItem> list = new ArrayList<>();// 服务项目集合
	private ServiceItem serviceItem;// 服务项目bean
	private String appointRecId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText("增加项目");
		addButton.setVisibility(View.VISIBLE);
		addButton.setImageResource(R.mipmap.icon_add_healthcare);

		// The item is added to the list as it is read, so the first screen shows exactly one
		// entry. appointRecId is only used as a request parameter in save.
		serviceItem = (ServiceItem) getIntent().getSerializableExtra("extra.serviceitem");
		appointRecId = getIntent().getStringExtra("appointRecId");

		list.add(serviceItem);

		// The adapter is given this same list object. Later changes are made to the list in place
		// and then announced with notifyDataSetChanged, not by building a new adapter.
		adapter = new ServiceItemAdapter(this, recyclerView, list);
		recyclerView.setAdapter(adapter);
		updateSubmitButton();
	}

	@Event({ R.id.btn_titlebar_more })
	private void addItem(View v) {
		// isFastDoubleClick drops rapid repeat taps, so one tap cannot open the picker screen
		// twice.
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(this, ServiceItemAddActivity.class);
			// ServiceItemAddActivity reads "extra.type" back through getType. Request code 200 is
			// the only code onActivityResult acts on.
			intent.putExtra("extra.type", "2");
			CommonUtils.startActivityForResult(this, intent, 200);
			DateUtils2.playBackTransition(this);
		}
	}

	@Event({ R.id.btn_submit_serviceitem })
	private void submit(View v) {
		if (!CommonUtils.isFastDoubleClick()) {
			save();
		}
	}

	/**
	 * Sums realPrice times quantity over all items. For example, 12.50 x 2 plus 8.00 x 1 gives
	 * 33.00, and the button shows that value. Starting from 0 at scale 2 keeps at least two
	 * decimals. An empty list disables the button and drops the amount from its label.
	 */
	public void updateSubmitButton() {
		try {
			if (list.isEmpty()) {
				submitButton.setText("确定");
				submitButton.setBackgroundColor(ContextCompat.getColor(this, R.color.b21));
				submitButton.setEnabled(false);
			} else {
				BigDecimal price = new BigDecimal(0).setScale(2);
				for (ServiceItem item : list) {
					price = price.add(item.getRealPrice().multiply(BigDecimal.valueOf(item.getNum())));
				}
				submitButton.setText("确定（¥" + price.toString() + "）");
				submitButton.setBackgroundColor(ContextCompat.getColor(this, R.color.t30));
				submitButton.setEnabled(true);
			}
		} catch (Exception e) {
			// Any exception while totalling, such as a missing price, is only logged, so the
			// button keeps its previous text and state.
			LogUtil.i("error" + e.getMessage());
		}
	}

	@Event({ R.id.iv_titlebar_back })
	private void back(View view) {
		back();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void back() {
		// With nothing to lose, the screen closes at once. Otherwise the dialog's right button
		// discards the list and closes, and its left button only dismisses the dialog.
		if (list.isEmpty()) {
			finish();
			DateUtils2.playForwardTransition(this);
		} else {
			HintDialog5 dialog = new HintDialog5(this) {

				@Override
				public void onLeftClicked() {
					dismiss();
				}

				@Override
				public void onRightClicked() {
					dismiss();
					ServiceItemActivity.this.finish();
					DateUtils2.playForwardTransition(ServiceItemActivity.this);
				}
			};
			dialog.setMessage("是否放弃本次操作？");
			dialog.show();
		}
	}

	/** 提交服务项目单 */
	private void save() {
		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveTdAddFeesUrl, new RallefenParamsBuilder(this));
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		params.addStr("appointRecId", appointRecId);
		// Each item becomes a group of indexed form fields, fees[0].feeId, fees[1].feeId and so
		// on, in list order. The key spelled "quanlity" carries the item's num.
		for (int i = 0; i < list.size(); i++) {
			ServiceItem bean = list.get(i);
			params.addStr("fees[" + i + "].feeId", String.valueOf(bean.getFeeId()));
			params.addStr("fees[" + i + "].feeName", bean.getFeeName());
			params.addStr("fees[" + i + "].spec", bean.getSpec());
			params.addStr("fees[" + i + "].unitId", bean.getUnitId());
			params.addStr("fees[" + i + "].realPrice", bean.getRealPrice().toString());
			params.addStr("fees[" + i + "].quanlity", String.valueOf(bean.getNum()));
		}
		RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
			@Override
			public void onStart() {
				ServiceItemActivity.this.showLoadingIfHidden();
			}

			@Override
			public void onSuccessed(ReturnBase bean) {
				ServiceItemActivity.this.dismissLoading();
				// A false status keeps the screen open and toasts the server's error message, so
				// the user can retry.
				if (bean.status) {
					ToastUtils.toast(ServiceItemActivity.this, "增加成功");
					Intent intent = new Intent(ServiceItemActivity.this, HealthCareDetailActivity.class);
					CommonUtils.startActivity(ServiceItemActivity.this, intent);
					ServiceItemActivity.this.finish();
				} else {
					ToastUtils.toast(ServiceItemActivity.this, bean.errMsg);
				}
			}

			@Override
			public void finished() {
				// Loading is dismissed here as well as in onSuccessed, so the indicator also
				// clears when no success callback runs.
				ServiceItemActivity.this.dismissLoading();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns no OK result, and the list stays unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 200) {
				// 增加项目后返回结果
				ServiceItem item = (ServiceItem) data.getSerializableExtra("extra.serviceitem");
				boolean isAdd = false;
				for (ServiceItem it : list) {
					// Items with an equal fee id are merged, not listed twice. Only the existing
					// entry's count goes up by one and the returned item is discarded: an entry
					// with num 2 becomes 3.
					if (it.getFeeId() == item.getFeeId()) {
						isAdd = true;
						it.setNum(it.getNum() + 1);
						break;
					}
				}
				if (!isAdd) {
					list.add(item);
				}

				adapter.notifyDataSetChanged();
				updateSubmitButton();
			}

		}
	}
}
