/*
 * Lists the logged-in doctor's bills page by page on top of BaseRecyclerFragment. request() posts
 * queryBillList with the doctor id, the current page and a limit of 15, and parseItems pulls the
 * records out of each BillListBean response. Tapping a row opens BillsDetailActivity for that bill
 * with request code 100, and a RESULT_OK return calls refresh() to reload the list.
 */
package com.rallefen.hmdoctor.main.fragment;

import android.content.Intent;
import android.view.View;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.common.activity.BillsDetailActivity;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.consultation.bean.BillListBean;
import com.rallefen.hmdoctor.consultation.bean.ConsultChargeItem;
import com.rallefen.hmdoctor.main.adapter.BillListAdapter;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.mycustom.RequestUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The doctor's own bills (queryBillList by doctor id, 15 a page); a row opens BillsDetailActivity.
 */
public class MyBillListFragment extends BaseRecyclerFragment<BillListBean> {

    /**
     * Takes no arguments and sets no state; everything the fragment needs comes from the session
     * at request time.
     */
    public static MyBillListFragment newInstance() {
        return new MyBillListFragment();
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView recyclerView, final List list) {
        // The adapter gets the same list object the fragment fills, so the click handler below
        // reads the current rows by position.
        BillListAdapter adapter = new BillListAdapter(recyclerView, (ArrayList) list, getActivity());
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rows are cast to ConsultChargeItem, so every record returned by getRecords must
                // be of that type for a tap to work.
                ConsultChargeItem item = (ConsultChargeItem) list.get(position);
                Intent intent = new Intent(getActivity(), BillsDetailActivity.class);
                // These extra keys must match the ones BillsDetailActivity reads; isMine is always
                // sent as true from this list.
                intent.putExtra("extra.billId", item.getBillId());
                intent.putExtra("extra_serviceTypeId", item.getServiceTypeId());
                intent.putExtra("isMine", true);
                // Request code 100 is matched in onActivityResult to decide whether to reload.
                startActivityForResult(intent, 100);
                DateUtils2.playBackTransition(getActivity());
            }
        });
        return adapter;
    }

    @Override
    protected void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryBillListUrl, new RallefenParamsBuilder(getContext()));
        // The doctor id is read from the session UserInfo, so this request assumes a user is
        // logged in.
        params.addStr("id", HmApplication.getUserInfo().getDocId());
        // start carries the inherited page field as text; for example, page 2 sends "2", with 15
        // rows asked for each time.
        params.addStr("start", String.valueOf(page));
        params.addStr("limit", "15");
        // Anonymous subclass, so the response type BillListBean can be read from its generic superclass.
        RequestUtils.sendPost(getActivity(), params, new RecyclerRequestListener<BillListBean>() {
        });
    }

    @Override
    protected List parseItems(BillListBean billListBean) {
        // Returns the records list as it is; a null from getRecords reaches the base class
        // unchanged.
        return billListBean.getRecords();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: a cancelled detail screen or a result for another request code
        // leaves the list untouched.
        if (requestCode == 100 && resultCode == android.app.Activity.RESULT_OK) {
            refresh();
        }
    }
}
