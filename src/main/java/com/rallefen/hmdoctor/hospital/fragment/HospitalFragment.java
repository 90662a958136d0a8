/*
 * Shows a paged list of patients in a recycler view fragment, filtered by inpatient status and an
 * optional member name. request builds a QUERY_PATIENTS POST from the two filters, the logged-in
 * doctor's id and the base class's startIndex. castList pulls the recs list out of the response,
 * and the HospitalAdapter made in initAdapter shows it. Tapping a row opens PaientDeatilActivity
 * for that patient, and search resets paging and runs the query again with a new name.
 */
package com.rallefen.hmdoctor.hospital.fragment;

import android.content.Intent;
import android.view.View;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerViewAdapter;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerViewFragment;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ComUtils;
import com.rallefen.hmdoctor.common.utils.Constant;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.hospital.activity.PaientDeatilActivity;
import com.rallefen.hmdoctor.hospital.adapter.HospitalAdapter;
import com.rallefen.hmdoctor.hospital.bean.PaientListBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * :住院模块
 */

public class HospitalFragment extends BaseRecyclerViewFragment<PaientListBean> {
    private String memberName,inhosStatus;
    /**
     * The fields are set directly rather than through arguments, so they live only on this
     * instance and are lost if the system recreates the fragment through its no-argument
     * constructor.
     */
    public static HospitalFragment newInstance(String inhosStatus,String memberName) {
        HospitalFragment fragment = new HospitalFragment();
        fragment.memberName = memberName;
        fragment.inhosStatus=inhosStatus;
        return fragment;
    }
    @Override
    protected List castList(PaientListBean returnBase) {
        return returnBase.getRecs();
    }

    @Override
    protected BaseRecyclerViewAdapter initAdapter(MRecyclerView mRv, List list) {
        final HospitalAdapter adapter = new HospitalAdapter(getActivity(), mRv, (ArrayList<PaientListBean.RecsBean>) list);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getContext(), PaientDeatilActivity.class);
                // Looks the item up by position in the adapter's current list rather than in the
                // list passed to initAdapter.
                PaientListBean.RecsBean item = (PaientListBean.RecsBean) adapter.getListData().get(position);
                intent.putExtra("pid", item.getPid() + "");
                intent.putExtra("mid", item.getMid() + "");
                CommonUtils.startActivity(getContext(), intent);
                ComUtils.startTransition(getActivity());
            }
        });
        return adapter;
    }

    @Override
    protected void request() {
        RallefenParams params = new RallefenParams(Constant.UrlAction.QUERY_PATIENTS, new RallefenParamsBuilder(getContext()));
        params.addStr("typeId", "4");
        params.addStr("docId", HmApplication.getUserInfo().getDocId());

        params.addStr("memberName", memberName);
        // startIndex comes from the base class, and limit is fixed at 15 rows per page.
        params.addStr("start", String.valueOf(startIndex));
        params.addStr("limit", String.valueOf(15));
        params.addStr("inhosStatus",inhosStatus);

        RequestUtils.sendPost(getActivity(), params, new RequestListener<PaientListBean>() {
            @Override
            public void onSuccess(PaientListBean answerListBean) {
                super.onSuccess(answerListBean);

            }
        });
    }

    public void search(String text) {
        memberName=text;
        mSrl.setRefreshing(true);
        // Paging restarts at 1 so the new name is queried from the first page, and the refresh
        // indicator is turned on before the request is sent.
        startIndex =1;
        request();
    }
}
