/*
 * Lists prescription templates in pages and acts on the tapped one. The prescription type and
 * registration record ids are read from the fragment arguments in onCreate. request posts them
 * with the doctor id, the search text, the page and a page size of 15, and parseItems takes the
 * rows from getTrpiList. When prestypeId is "-1", a tap opens a drug screen chosen by the
 * template's own type; otherwise the tap returns the template id to the host activity and finishes
 * it.
 */
package com.rallefen.hmdoctor.expertvisit.fragment;

import android.app.Activity;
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
import com.rallefen.hmdoctor.expertvisit.activity.PresCDrugActivity;
import com.rallefen.hmdoctor.expertvisit.activity.PresTemplateActivity;
import com.rallefen.hmdoctor.expertvisit.activity.PresWDrugActivity;
import com.rallefen.hmdoctor.expertvisit.adapter.PresTemplateAdapter;
import com.rallefen.hmdoctor.expertvisit.bean.PresTemplateBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class TemplateSelectFragment extends BaseRecyclerFragment<PresTemplateBean> {
	private String prestypeId;
	private String regRecId;
	private String searchStr;

	public TemplateSelectFragment() {
	}

	public static TemplateSelectFragment newInstance(String prestypeId, String regRecId) {
		TemplateSelectFragment fragment = new TemplateSelectFragment();
		// The ids travel in the argument Bundle, which Android keeps when it recreates the
		// fragment; onCreate reads them back.
		Bundle args = new Bundle();
		args.putString("prestypeId", prestypeId);
		args.putString("regRecId", regRecId);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		prestypeId = bundle.getString("prestypeId");
		regRecId = bundle.getString("regRecId");
	}

	@Override
	protected BaseRecyclerAdapter createAdapter(MRecyclerView recyclerView, final List items) {
		PresTemplateAdapter adapter = new PresTemplateAdapter(getContext(), recyclerView, (ArrayList) items);
		adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int pos) {
				// The click reads from the list handed to createAdapter, the same list the adapter
				// was built on.
				PresTemplateBean.PresTemplateItem item = (PresTemplateBean.PresTemplateItem) items.get(pos);
				if (prestypeId.equals("-1")) {
					Intent intent;
					// Item type 1 opens PresWDrugActivity and type 2 opens PresCDrugActivity, both
					// with the template id and regRecId; any other type does nothing.
					if (item.getPrestypeId() == 1) {
						intent = new Intent(getContext(), PresWDrugActivity.class);
						intent.putExtra(PresTemplateActivity.extraTrpiId, item.getTrpiId());
						intent.putExtra("presselect.regRecId", regRecId);

						// Started with request code 200 and the host activity as the caller.
						CommonUtils.startActivityForResult(getActivity(), intent, 200);
						DateUtils2.playBackTransition(getActivity());
					} else if (item.getPrestypeId() == 2) {
						intent = new Intent(getContext(), PresCDrugActivity.class);
						intent.putExtra(PresTemplateActivity.extraTrpiId, item.getTrpiId());
						intent.putExtra("presselect.regRecId", regRecId);

						CommonUtils.startActivityForResult(getActivity(), intent, 200);
						DateUtils2.playBackTransition(getActivity());
					}
				} else {
					// In any other mode the tap ends selection: the host gets RESULT_OK with the
					// template id under PresTemplateActivity.extraTrpiId and is finished.
					Intent data = new Intent();
					data.putExtra(PresTemplateActivity.extraTrpiId, item.getTrpiId());
					getActivity().setResult(Activity.RESULT_OK, data);
					getActivity().finish();
					DateUtils2.playForwardTransition(getActivity());
				}
			}
		});

		return adapter;
	}

	@Override
	protected void request() {
		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryTrpiListUrl, new RallefenParamsBuilder(getContext()));
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		params.addStr("prestypeId", prestypeId);
		params.addStr("searchStr", searchStr);
		// start is the page number from the base class, paired with a fixed limit of 15.
		params.addStr("start", String.valueOf(page));
		params.addStr("limit", String.valueOf(15));

		RequestUtils.sendPost(getActivity(), params, new RecyclerRequestListener<PresTemplateBean>() {
			@Override
			public void onSuccess(PresTemplateBean result) {
				super.onSuccess(result);
			}
		});
	}

	@Override
	protected List parseItems(PresTemplateBean result) {
		return result.getTrpiList();
	}

	/**
	 * Only stores the text; nothing is reloaded until request() runs again.
	 */
	public void setSearchStr(String searchStr) {
		this.searchStr = searchStr;
	}
}
