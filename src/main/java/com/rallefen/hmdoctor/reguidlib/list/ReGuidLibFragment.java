/*
 * Shows a paged list of guidance library entries filtered by department, share flag and keyword,
 * on top of BaseRecyclerFragment. request posts one page, parseItems pulls the entries out of the
 * response, and createAdapter binds them to rows. The filters travel in the arguments bundle that
 * newInstance writes and onCreate reads back, so the fragment must be created through newInstance
 * or getArguments returns nothing. Tapping a row opens the detail screen for that libraryId with
 * request code 400, passing flag through.
 */
package com.rallefen.hmdoctor.reguidlib.list;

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
import com.rallefen.hmdoctor.reguidlib.activity.ReGuidLibDetailActivity;
import com.rallefen.hmdoctor.reguidlib.adapter.ReGuidLibAdapter;
import com.rallefen.hmdoctor.reguidlib.bean.ReGuidLibBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ReGuidLibFragment extends BaseRecyclerFragment<ReGuidLibBean> {
    private String deptId, deptShareFlag, keyword;
    private int flag;

    /**
     * All four values go into the arguments bundle, so they are restored when the system
     * re-creates the fragment.
     */
    public static ReGuidLibFragment newInstance(String deptId, String deptShareFlag, String keyword, int flag) {
        ReGuidLibFragment newFragment = new ReGuidLibFragment();
        Bundle bundle = new Bundle();
        bundle.putString("deptId", deptId);
        bundle.putString("deptShareFlag", deptShareFlag);
        bundle.putString("keyword", keyword);
        bundle.putInt("flag", flag);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        deptId = bundle.getString("deptId");
        deptShareFlag = bundle.getString("deptShareFlag");
        keyword = bundle.getString("keyword");
        flag = bundle.getInt("flag");
    }


    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView recyclerView, List list) {
        // The list is cast to an ArrayList of RecoLibraries, the element type that parseItems
        // returns. The click handler indexes that same list, so a position maps straight to the
        // tapped row.
        ReGuidLibAdapter adapter = new ReGuidLibAdapter(recyclerView, (ArrayList<ReGuidLibBean.RecoLibraries>) list, getContext(), deptShareFlag);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), ReGuidLibDetailActivity.class);
                intent.putExtra("libraryId", ((ReGuidLibBean.RecoLibraries) list.get(position)).getLibraryId());
                intent.putExtra("flag", flag);
                CommonUtils.startActivityForResult(getActivity(), intent, 400);
                DateUtils2.playBackTransition(getActivity());
            }
        });
        return adapter;
    }

    @Override
    protected void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryRecoLibrarysUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        // start carries the base class's page value unchanged, and the page size is fixed at 15.
        params.addStr("start", String.valueOf(page));
        params.addStr("limit", String.valueOf(15));
        params.addStr("deptId", deptId);
        params.addStr("deptShareFlag", deptShareFlag);
        params.addStr("keyword", keyword);
        RequestUtils.sendPost(getActivity(), params, new RecyclerRequestListener<ReGuidLibBean>() {
            @Override
            public void onSuccess(ReGuidLibBean reGuidLibBean) {
                super.onSuccess(reGuidLibBean);
            }
        });
    }

    @Override
    protected List parseItems(ReGuidLibBean reGuidLibBean) {
        return reGuidLibBean.getRecoLibraries();
    }

    /**
     * Changes only the stored filter, which takes effect on the next request call. It is not
     * written back to the arguments, so a fragment re-created by the system reverts to the keyword
     * from newInstance.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
