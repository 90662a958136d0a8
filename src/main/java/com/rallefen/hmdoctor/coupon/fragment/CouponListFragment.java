/*
 * Loads pages of the current doctor's coupons for one use state and shows them through a
 * CouponAdapter. newInstance records the state. request reads the state back from the arguments
 * and posts docId, page, a fixed limit of 15 and useFlag to the coupon query endpoint. The base
 * fragment's listener receives the CoupListBean, and parseItems takes the coupon list out of it.
 * refresh resets the page to 1 before requesting.
 */
package com.rallefen.hmdoctor.coupon.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.bean.CoupListBean;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.coupon.adapter.CouponAdapter;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;

import java.util.ArrayList;
import java.util.List;

public class CouponListFragment extends BaseRecyclerFragment<CoupListBean> {

	private CouponAdapter adapter3;
	private int useFlag;//使用状态： 0未使用  1已使用 2已失效
	
	/**
	 * The state is stored on the instance and in the arguments, and is sent as the useFlag request parameter.
	 */
	public static CouponListFragment newInstance(int state) {
		CouponListFragment fragment = new CouponListFragment();
		// The state is also put in the arguments, because after recreation the framework uses the
		// no-argument constructor and this field would fall back to 0.
		fragment.useFlag = state;
		Bundle args = new Bundle();
		args.putInt("useFlag", state);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected BaseRecyclerAdapter createAdapter(MRecyclerView rv,
			List list) {
		DisplayMetrics dis = new DisplayMetrics();
		// The base fragment's list must be an ArrayList, since it is cast before being passed to
		// the adapter.
		adapter3 = new CouponAdapter(rv, (ArrayList) list, mContext);
		return adapter3;
	}

	@Override
	protected void request() {
		if (getArguments() != null) {
			// The current field value is kept as the default when the key is absent.
			useFlag = getArguments().getInt("useFlag", useFlag);
		}
		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryMyCouponDocUrl, new RallefenParamsBuilder(mContext));
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		// start carries the page counter itself, so page 2 sends "2", with 15 items per request.
		params.addStr("start", page+"");
		params.addStr("limit", "15");
		params.addStr("useFlag", useFlag+"");
		RequestUtils.sendPost(getActivity(),params, new RecyclerRequestListener<CoupListBean>() {
			@Override
			public void onSuccess(CoupListBean data) {
				super.onSuccess(data);
			}
		});
	}

	@Override
	protected List parseItems(CoupListBean data) {
		return data.getCouponList();
	}

	@Override
	public void refresh() {
		// Starts again from the first page.
		page = 1;
		request();
	}

}
