/*
 * List fragment that loads the bill records for one relation and service type from QUERY_BILLIST,
 * one page at a time, and shows them with ConDetailChargeAdapter. newInstance stores chice,
 * relationId and serviceTypeId both in fields and in the arguments, and onAttach reads them back
 * from the arguments, so a recreated fragment sends the same filters. DefaultMyListViewFragment
 * calls getRequest to post a page request and setAdapter to build the adapter. The listener passes
 * each BillListBean to the inherited onSuccess, and getList takes the record list out of it.
 */
package com.rallefen.hmdoctor.consultation.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.common.fragment.DefaultMyListViewFragment;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.Constant;
import com.rallefen.hmdoctor.consultation.adapter.ConDetailChargeAdapter;
import com.rallefen.hmdoctor.consultation.bean.BillListBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;

import java.util.List;

/**
 * 会诊详情的费用--Fragment
 */
public class ConDetailChargeFragment extends DefaultMyListViewFragment<BillListBean> {

	private String relationId;
	private String serviceTypeId;
	/**
	 * Payment status filter, sent as payStatusId.
	 */
	private int chice;
	private Context mContext;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept because setAdapter casts it to an Activity and getRequest uses it to build the
		// request parameters.
		this.mContext = context;
		Bundle args = getArguments();
		if (args != null) {
			chice = args.getInt("chice");
			relationId = args.getString("relationId");
			serviceTypeId = args.getString("serviceTypeId");
		}
	}
	
	/**
	 * Values are also kept in the arguments so they survive if the system recreates the fragment.
	 */
	public static ConDetailChargeFragment newInstance(int chice,String relationId,String serviceTypeId) {
		ConDetailChargeFragment newFragment = new ConDetailChargeFragment();
		newFragment.chice = chice;
		newFragment.relationId = relationId;
		newFragment.serviceTypeId = serviceTypeId;
		Bundle args = new Bundle();
		args.putInt("chice", chice);
		args.putString("relationId", relationId);
		args.putString("serviceTypeId", serviceTypeId);
		newFragment.setArguments(args);
		return newFragment;
	}

	@Override
	protected BaseAdapter setAdapter(List list) {
		// The cast needs the host context to be an Activity.
		return new ConDetailChargeAdapter((Activity) mContext, list);
	}

	@Override
	protected void getRequest() {
		RallefenParams params = new RallefenParams(Constant.UrlAction.QUERY_BILLIST,
				new RallefenParamsBuilder(mContext));
		params.addStr("typeId", "4");
		params.addStr("id", String.valueOf(HmApplication.getUserInfo()
				.getDocId()));
		params.addStr("payStatusId", String.valueOf(chice));
		params.addStr("serviceTypeId", serviceTypeId);
		params.addStr("relationId", relationId);
		// startPage comes from the base class, and every page asks for 15 rows.
		params.addStr("start", String.valueOf(startPage));
		params.addStr("limit", "15");
		RequestUtils.sendPost(mContext, params,
				new RequestListener<BillListBean>() {
					@Override
					public void onSuccess(BillListBean result) {
						super.onSuccess(result);
					}
				});
	}

	@Override
	protected List getList(BillListBean returnRecords) {
		// Hands the parsed records to the base class, which fills the adapter with them.
		return returnRecords.getRecords();
	}

}
