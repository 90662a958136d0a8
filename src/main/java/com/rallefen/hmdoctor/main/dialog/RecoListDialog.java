/*
 * Shows a bottom-anchored dialog, 80% of the screen tall, listing records fetched from the server
 * 15 per page. Records are filtered either by a docset id or by a start and end date, depending on
 * the constructor used. loadRecords posts the current pageNo and, on success, clears mList for
 * page 1 or appends to it for later pages, then updates the header, the empty view and the
 * adapter's load-more state. Swipe-to-refresh resets pageNo to 1 and load-more advances it, both
 * before calling loadRecords again. The confirm button runs the subclass's onConfirm and then
 * dismisses.
 */
package com.rallefen.hmdoctor.main.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.common.views.MSwipRefreshLayout;
import com.rallefen.hmdoctor.main.adapter.RecoRecordAdapter;
import com.rallefen.hmdoctor.main.bean.DocSetRecoBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

public abstract class RecoListDialog extends Dialog implements SwipeRefreshLayout.OnRefreshListener,
		BaseRecyclerAdapter.OnLoadMoreListener {
	private MRecyclerView recyclerView;
	private Button leftButton, rightButton;
	private MSwipRefreshLayout refreshLayout; // 刷新
	private View emptyView;
	private TextView topTextView;
	private RecoRecordAdapter adapter; // 适配器
	/**
	 * Holds every record loaded so far; it is handed to the adapter in init, cleared on page 1,
	 * and appended to by each successful response before notifyDataSetChanged.
	 */
	private ArrayList mList = new ArrayList<>(); // 数据集
	/**
	 * 1-based page counter sent as the start parameter; the value 1 also decides whether a
	 * response replaces the list and whether the spinner is shown.
	 */
	private int pageNo = 1;
	private Context mContext;
	private String docsetId;
	private String startDate, endDate;

	/**
	 * Filters by docset id; startDate and endDate stay null with this constructor.
	 */
	public RecoListDialog(Context context, String docsetId) {
		super(context);
		this.docsetId = docsetId;
		this.mContext = context;
		init(context);
	}

	/**
	 * Filters by date range; docsetId stays null with this constructor.
	 */
	public RecoListDialog(Context context, String startDate, String endDate) {
		super(context);
		this.startDate = startDate;
		this.endDate = endDate;
		this.mContext = context;
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void init(final Context context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_recoorderlist);
		this.getWindow().setBackgroundDrawableResource(R.color.white);
		// The context must be an Activity, or this cast throws ClassCastException.
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// Integer math multiplies before dividing: a 1920-pixel-tall display gives 8 * 1920 / 10 =
		// 1536.
		lp.height = 8 * size.y / 10;
		getWindow().setAttributes(lp);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.AnimBottom);

		recyclerView = (MRecyclerView) findViewById(R.id.list_order);
		leftButton = (Button) findViewById(R.id.btn_left);
		rightButton = (Button) findViewById(R.id.btn_right);
		emptyView = findViewById(R.id.view_nodata);
		topTextView = (TextView) findViewById(R.id.tv_top);
		refreshLayout = (MSwipRefreshLayout) findViewById(R.id.layout_refresh);

		adapter = new RecoRecordAdapter(recyclerView, mList);
		recyclerView.setAdapter(adapter);

		ButtonStyleUtils.setThemeHollowButton(mContext, leftButton, "取消");
		ButtonStyleUtils.setThemeButton(mContext, rightButton, "确定");

		// The first page is requested while the dialog is being built, before the refresh and
		// load-more listeners are attached.
		loadRecords();
		refreshLayout.setOnRefreshListener(this);
		adapter.setOnLoadMoreListener(this);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onConfirm();
				dismiss();
			}
		});
	}

	/**
	 * Called by the confirm button just before dismiss; subclasses put the accept action here.
	 */
	public abstract void onConfirm();

	/**
	 * Posts one page request with the logged-in user's doctor id; all three filter values are
	 * added, with whichever the constructor left unset passed as null.
	 */
	private void loadRecords() {
		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryDocsetRecoGuidsUrl, new RallefenParamsBuilder(mContext));
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		params.addStr("docsetId", docsetId);
		params.addStr("endDate", endDate);
		params.addStr("startDate", startDate);
		params.addStr("start", pageNo + "");
		// Page size; the success callback compares each received page against the same 15.
		params.addStr("limit", "15");
		RequestUtils.sendPost(mContext, params, new MRequestListener<DocSetRecoBean>(mContext) {

			@Override
			public void onStart() {
				// Only the first page turns on the spinner, so loading more at the list's end
				// leaves the pull-to-refresh indicator alone.
				if (pageNo == 1) {
					refreshLayout.setRefreshing(true);
				}
			}

			@Override
			public void onSuccessed(DocSetRecoBean result) {
				if (result.isStatus()) {
					// Page 1 replaces the list, as after a refresh; later pages append.
					if (pageNo == 1) {
						mList.clear();
					}
					topTextView.setText("存在" + result.getTotalCount() + "条预约信息，修改后系统将自动提示患者修改专家，是否确定修改？");
					mList.addAll(result.getRecoGuids());
					if (mList.isEmpty()) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
						// This compares the page just received against 15, not the
						// accumulated list.
						if (mList.isEmpty() || result.getRecoGuids().size() < 15) {
							// Example: a full page of 15 enables load-more and a page of 9
							// disables it; when mList is empty this branch is skipped and the
							// load-more state stays as it was.
							adapter.disableLoadMore();
						} else {
							adapter.enableLoadMore();
						}
					}

					adapter.notifyDataSetChanged();

				} else {
					// With a false status the list and views are left unchanged and only the
					// server's error message is shown.
					ToastUtils.toast(mContext, result.getErrMsg());
				}
			}

			@Override
			public void finished() {
				// Turns off the spinner that onStart switches on for page 1.
				refreshLayout.setRefreshing(false);
			}

		});
	}

	@Override
	public void onLoadMore() {
		// Advances to the next page before requesting it; the adapter calls this as the
		// OnLoadMoreListener registered in init.
		pageNo += 1;
		loadRecords();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts at page 1, which makes the response clear mList.
		pageNo = 1;
		loadRecords();
	}
}
