/*
 * Lists guidance records for a department as part of a statistics screen, one page at a time. The
 * filters (tab, guidance status, department, month, date range and optional doctors) go into the
 * arguments in newInstance and are read back in onCreate. The base class then calls request, which
 * sends these filters with the current page. parseItems hands each whole response to the hosting
 * statistics activity to show its totals before returning the rows. Tapping a row opens the report
 * detail in statistics mode.
 */
package com.rallefen.hmdoctor.recover.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.ecg.bean.QueryDeptDoctorsBean;
import com.rallefen.hmdoctor.recover.activity.RecoverStatisticsCountActivity;
import com.rallefen.hmdoctor.recover.activity.RehabilitationReportDetailActivity;
import com.rallefen.hmdoctor.recover.adapter.RecoStatisticsAdapter;
import com.rallefen.hmdoctor.recover.bean.QueryDeptRecoGuidsBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

//统计详情
public class RecoGuidStatisticsFragment extends BaseRecyclerFragment<QueryDeptRecoGuidsBean> {
	private String deptId;
	private String startDate;
	private String endDate;
	private String monthDate;
	private String tabFlag;
	/**
	 * Optional doctor filter; null or empty means no doctor ids are sent.
	 */
	private ArrayList<QueryDeptDoctorsBean.DocsBean> docs;
	private String guidStatus;

	/**
	 * Filters go through the arguments bundle so they survive fragment recreation; each DocsBean
	 * in docs must be Serializable.
	 */
	public static RecoGuidStatisticsFragment newInstance(String tabFlag, String guidStatus,
														String deptId, String monthDate, String startDate, String endDate ,ArrayList<QueryDeptDoctorsBean.DocsBean> docs) {
		RecoGuidStatisticsFragment fragment = new RecoGuidStatisticsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("guidStatus", guidStatus);
		bundle.putString("tabFlag", tabFlag);
		bundle.putString("deptId", deptId);
		bundle.putString("monthDate", monthDate);
		bundle.putString("startDate", startDate);
		bundle.putString("endDate", endDate);
		bundle.putSerializable("docs", docs);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the fragment was built by newInstance; without arguments, bundle is null here.
		Bundle bundle = getArguments();
		guidStatus = bundle.getString("guidStatus");
		tabFlag = bundle.getString("tabFlag");
		deptId = bundle.getString("deptId");
		monthDate = bundle.getString("monthDate");
		startDate = bundle.getString("startDate");
		endDate = bundle.getString("endDate");
		docs = (ArrayList<QueryDeptDoctorsBean.DocsBean>) bundle.getSerializable("docs");
	}

	@Override
	protected BaseRecyclerAdapter createAdapter(MRecyclerView recyclerView, List list) {
		// The adapter also receives tabFlag, which is passed on to the detail screen below.
		RecoStatisticsAdapter adapter = new RecoStatisticsAdapter(mContext, recyclerView, (ArrayList) list , tabFlag);
		adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Reads the tapped row from the adapter's current list, so the position must index
				// that list.
				QueryDeptRecoGuidsBean.RecoGuidsBean recoGuid = (QueryDeptRecoGuidsBean.RecoGuidsBean) adapter.getDataList().get(position);
				Intent intent = new Intent(mActivity, RehabilitationReportDetailActivity.class);
				intent.putExtra("tabFlag", tabFlag);
				// guidRecId is sent as a String, and isStatistics marks the detail as opened from
				// statistics.
				intent.putExtra("guidRecId", recoGuid.getGuidRecId() + "");
				intent.putExtra("isStatistics", true);
				CommonUtils.startActivity(mActivity, intent);
				DateUtils2.playBackTransition(mActivity);
			}
		});
		return adapter;
	}

	@Override
	protected void request() {
		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryDeptRecoGuidsUrl, new RallefenParamsBuilder(getContext()));
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		// "start" carries the base class's page value, not a row offset, and each page asks for 15
		// rows.
		params.addStr("start", String.valueOf(page));
		params.addStr("limit", String.valueOf(15));
		params.addStr("deptId", deptId);
		// Each doctor becomes an indexed key; for two doctors the keys are doctorIds[0] and
		// doctorIds[1].
		if (docs != null && docs.size() > 0) {
			for (int i = 0; i < docs.size(); i++) {
				params.addStr("doctorIds[" + i + "]", docs.get(i).getDoctorId());
			}
		}
		params.addStr("guidStatus", guidStatus);
		params.addStr("tabFlag", tabFlag);
		params.addStr("month", monthDate);
		params.addStr("startTime", startDate);
		params.addStr("endTime", endDate);

		// The base listener handles the result; this override only delegates to it.
		RequestUtils.sendPost(getActivity(), params, new RecyclerRequestListener<QueryDeptRecoGuidsBean>() {
			@Override
			public void onSuccess(QueryDeptRecoGuidsBean bean) {
				super.onSuccess(bean);
			}
		});
	}

	@Override
	protected List parseItems(QueryDeptRecoGuidsBean bean) {
		// Only when hosted by RecoverStatisticsCountActivity does each response also update that
		// activity's totals; other hosts just get the rows.
		if (mActivity instanceof RecoverStatisticsCountActivity) {
			((RecoverStatisticsCountActivity) mActivity).showStatistics(bean);
		}
		return bean.getRecoGuids();
	}

}
