/*
 * Runs a paged keyword search for outpatient report models and hands the tapped one back to the
 * host activity. request posts the doctor id, the current page, a page size of 15 and the keyword.
 * parseItems takes the rows from getOutReps, and paging and list filling are left to
 * BaseRecyclerFragment's listener. A tap puts the row under "item", sets RESULT_OK and finishes
 * the host.
 */
package com.rallefen.hmdoctor.expertvisit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.expertvisit.adapter.OutpatRepModelAdapter;
import com.rallefen.hmdoctor.expertvisit.bean.QueryOutpatRepmodelsBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;

import java.util.ArrayList;
import java.util.List;

public class OutpatRepSearchFragment extends BaseRecyclerFragment<QueryOutpatRepmodelsBean> {
	private String keyword;

	public OutpatRepSearchFragment() {
	}

	public static OutpatRepSearchFragment newInstance(String keyword) {
		OutpatRepSearchFragment fragment = new OutpatRepSearchFragment();
		// The keyword is kept in a plain field, not in the fragment arguments.
		fragment.keyword = keyword;

		return fragment;
	}

	@Override
	protected BaseRecyclerAdapter createAdapter(MRecyclerView recyclerView, List items) {
		final OutpatRepModelAdapter adapter = new OutpatRepModelAdapter(this, recyclerView, (ArrayList) items);
		adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				// The row is read from the adapter's own list at the tapped position.
				QueryOutpatRepmodelsBean.OutRepsBean item = (QueryOutpatRepmodelsBean.OutRepsBean) adapter.getList().get(position);
				Intent data = new Intent();
				data.putExtra("item", item);
				mActivity.setResult(Activity.RESULT_OK, data);
				mActivity.finish();
				DateUtils2.playForwardTransition(mActivity);
			}
		});

		return adapter;
	}

	@Override
	protected void request() {
		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryOutpatRepmodelsUrl, new RallefenParamsBuilder(getContext()));
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		// start carries the page number, not a row offset: page 3 sends start=3 with limit=15.
		params.addStr("start", String.valueOf(page));
		params.addStr("limit", String.valueOf(15));
		params.addStr("keyword", keyword);

		RequestUtils.sendPost(getActivity(), params, new RecyclerRequestListener<QueryOutpatRepmodelsBean>() {
			@Override
			public void onSuccess(QueryOutpatRepmodelsBean result) {
				super.onSuccess(result);
			}
		});
	}

	@Override
	protected List parseItems(QueryOutpatRepmodelsBean result) {
		return result.getOutReps();
	}

	/**
	 * Replaces the keyword and sends a new request straight away with it, from the first page, so
	 * its rows replace the list.
	 */
	public void searchByKeyword(String keyword) {
		this.keyword = keyword;
		page = 1;
		request();
	}
}
