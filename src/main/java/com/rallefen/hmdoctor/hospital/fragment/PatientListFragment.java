/*
 * Paged patient list. Each load posts the doctor id, member name, page number, a page size of 15
 * and inhosStatus to the patient query endpoint, and PatientListCallback routes the response into
 * the BaseRecyclerFragment list. Items are taken from each response's recs. Tapping an item opens
 * PaientDeatilActivity with its pid and mid as strings. search swaps the name filter and reloads
 * from page 1.
 */
package com.rallefen.hmdoctor.hospital.fragment;

import android.content.Intent;
import android.view.View;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.hospital.activity.PaientDeatilActivity;
import com.rallefen.hmdoctor.hospital.adapter.PaientListAdapter;
import com.rallefen.hmdoctor.hospital.bean.PaientListBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询患者
 */

public class PatientListFragment extends BaseRecyclerFragment<PaientListBean> {
	private String memberName;
	private String inhosStatus;

	/**
	 * Both filters are stored on the instance, and request() reads them on every load.
	 */
	public static PatientListFragment newInstance(String inhosStatus, String memberName) {
		PatientListFragment fragment = new PatientListFragment();
		fragment.memberName = memberName;
		fragment.inhosStatus = inhosStatus;
		return fragment;
	}

	@Override
	protected List<PaientListBean.RecsBean> parseItems(PaientListBean result) {
		return result.getRecs();
	}


	@Override
	protected void request() {
		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryPatientsUrl, new RallefenParamsBuilder(getContext()));
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		params.addStr("memberName", memberName);
		// page comes from BaseRecyclerFragment and is sent as start; search resets it to 1.
		params.addStr("start", String.valueOf(page));
		params.addStr("limit", String.valueOf(15));
		params.addStr("inhosStatus", inhosStatus);

		RequestUtils.sendPost(getActivity(), params, new PatientListCallback(this));
	}

	@Override
	protected BaseRecyclerAdapter createAdapter(MRecyclerView recyclerView, List list) {
		final PaientListAdapter adapter = new PaientListAdapter(getActivity(), recyclerView, (ArrayList) list);
		adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() { //item 点击监听
			@Override
			public void onItemClick(View v, int position) {
				Intent intent = new Intent(getContext(), PaientDeatilActivity.class);
				// The bean is read from the adapter's current data, so the position maps to the
				// item the user tapped.
				PaientListBean.RecsBean bean = (PaientListBean.RecsBean) adapter.getDataList().get(position);
				intent.putExtra("pid", bean.getPid()+"");
				intent.putExtra("mid", bean.getMid()+"");
				CommonUtils.startActivity(getContext(), intent);
				DateUtils2.playBackTransition(getActivity());
			}
		});

		return adapter;
	}
	
	public void search(String name) {
		memberName = name;
		// memberName and page are set before request() so the new query starts on the first page
		// with the new name; the refresh indicator shows while it runs.
		refreshLayout.setRefreshing(true);
		page = 1;
		request();
	}
}
