/*
 * Shows the details of one rehabilitation guidance record. Statuses 1, 2 and 4 show a no-data
 * placeholder. Status 3 shows the expert suggestion, an optional next visit date and one clickable
 * title per linked library entry, each opening that entry's detail screen. The record arrives
 * through newInstance or setRecoGuid, and initView renders it into views that onCreateView
 * inflates and injects once.
 */
package com.rallefen.hmdoctor.recover.report;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.recover.bean.QueryRecoGuidRecBean;
import com.rallefen.hmdoctor.reguidlib.activity.ReGuidLibDetailActivity;
import com.rallefen.xutils.otherutils.CommonUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//康复指导单/详情
public class RecoGuidDetailFragment extends PermissionFragment {
	/**
	 * Cached so a recreated view hierarchy reuses the same inflated, already-injected views
	 * instead of inflating again.
	 */
	private View rootView;
	@ViewInject(R.id.layout_nodata)
	private View noDataLayout;
	@ViewInject(R.id.ll_next_time)
	private LinearLayout nextTimeLayout;// 下次复诊时间
	@ViewInject(R.id.layout_library)
	private LinearLayout libraryLayout;
	@ViewInject(R.id.tv_next_time)
	private TextView nextTimeView;// 下次复诊时间
	@ViewInject(R.id.tv_content)
	private TextView contentView;// 内容
	/**
	 * Set only through newInstance or setRecoGuid, not from arguments. initView reads it directly,
	 * so onViewCreated renders only when it is non-null.
	 */
	private QueryRecoGuidRecBean.RecoGuidBean recoGuid;


	public static RecoGuidDetailFragment newInstance(QueryRecoGuidRecBean.RecoGuidBean recoGuid) {
		RecoGuidDetailFragment fragment = new RecoGuidDetailFragment();
		fragment.recoGuid = recoGuid;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_recodetailguid, null);
			x.view().inject(this, rootView);
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// With no record yet, rendering waits for setRecoGuid.
		if (recoGuid != null) {
			initView();
		}
	}

	/**
	 * Requires injected views and a non-null recoGuid, so setRecoGuid must only be called after
	 * onCreateView has run.
	 */
	private void initView() {
		// Cleared first so repeated renders do not stack duplicate library titles.
		libraryLayout.removeAllViews();
		// For a status other than 1, 2, 3 or 4, only the clearing above happens and the other
		// views keep their current state.
		if (recoGuid.getGuidStatus() == 1 || recoGuid.getGuidStatus() == 2 || recoGuid.getGuidStatus() == 4) {
			noDataLayout.setVisibility(View.VISIBLE);
		} else if (recoGuid.getGuidStatus() == 3) {
			noDataLayout.setVisibility(View.GONE);
			contentView.setText(recoGuid.getExpertSuggest());
			if (TextUtils.isEmpty(recoGuid.getNextTime())) {
				nextTimeLayout.setVisibility(View.GONE);
			} else {
				nextTimeLayout.setVisibility(View.VISIBLE);
				nextTimeView.setText(DateUtils2.toDateString(recoGuid.getNextTime()));
			}

			// For status 3, getRecoLibraries must be non-null; an empty list simply adds no
			// titles.
			for (int i = 0; i < recoGuid.getRecoLibraries().size(); i++) {
				final QueryRecoGuidRecBean.RecoGuidBean.RecoLibrariesBean library = recoGuid.getRecoLibraries().get(i);
				TextView libraryView = new TextView(mContext);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// The same item_spacing dimension is applied on all four sides.
				params.setMargins(mContext.getResources().getDimensionPixelSize(R.dimen.item_spacing),
						mContext.getResources().getDimensionPixelSize(R.dimen.item_spacing),
						mContext.getResources().getDimensionPixelSize(R.dimen.item_spacing),
						mContext.getResources().getDimensionPixelSize(R.dimen.item_spacing));
				libraryView.setLayoutParams(params);
				libraryView.setTextColor(mContext.getResources().getColor(R.color.m10));
				// Sized in dp, so the title ignores the user's font-scale setting.
				libraryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				libraryView.setText(library.getRecoTitle());
				// Inserting at index i keeps the titles in list order.
				libraryLayout.addView(libraryView, i);

				libraryView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), ReGuidLibDetailActivity.class);
						// libraryId is sent as a String and flag as the int 3; the receiving
						// activity must read them with matching types.
						intent.putExtra("libraryId", String.valueOf(library.getLibraryId()));
						intent.putExtra("flag", 3);
						CommonUtils.startActivity(getActivity(), intent);
						DateUtils2.playBackTransition(getActivity());
					}
				});
			}
		}
	}

	/**
	 * Replaces the record and re-renders at once.
	 */
	public void setRecoGuid(QueryRecoGuidRecBean.RecoGuidBean recoGuid) {
		this.recoGuid = recoGuid;
		initView();
	}
}
