/*
 * Paged list of expert visit registration records built on BaseRecyclerFragment, which calls
 * request for each page and parseItems to pull the rows out of the response. Four filter values
 * set through applyFilter are sent with every page request and trigger a refresh. Tapping a row
 * opens the record detail for a result, and a RESULT_OK coming back reloads the list.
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
import com.rallefen.hmdoctor.expertvisit.activity.ExpertRecordDetailActivity;
import com.rallefen.hmdoctor.expertvisit.adapter.ExpertRecordsAdapter;
import com.rallefen.hmdoctor.expertvisit.bean.ExpertRecordsBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;

import java.util.ArrayList;
import java.util.List;

public class ExpertRecordListFragment extends BaseRecyclerFragment<ExpertRecordsBean> {

    //是否申请医生
    private String hasApplyDoc;
    //性别
    private String sex;
    //时间类型
    private String timeType;
    //就诊日期
    private String visitTime;

    /**
     * 返回Fragment对象
     *
     * @return Fragment对象
     */
    public static ExpertRecordListFragment newInstance() {

        // The filter fields start null until applyFilter is called.
        return new ExpertRecordListFragment();
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView rRecyclerView, final List allItems) {
        // The base class's item list is cast to ArrayList, so it must be an ArrayList; the adapter
        // and the click handler below share that same list.
        ExpertRecordsAdapter adapter = new ExpertRecordsAdapter(ExpertRecordListFragment.this, rRecyclerView, (ArrayList) allItems);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getContext(), ExpertRecordDetailActivity.class);
                // position indexes the shared list, whose rows must be ExpertRecorItem objects for
                // this cast to hold.
                intent.putExtra("regRecId", ((ExpertRecordsBean.ExpertRecorItem) allItems.get(position)).getRegRecId());
                // Request code 100 makes onActivityResult refresh the list when the detail screen
                // returns RESULT_OK.
                startActivityForResult(intent, 100);
                DateUtils2.playForwardTransition(getActivity());
            }
        });
        return adapter;
    }

    /**
     * 请求码100返回时刷新列表，请求码300返回时打开详情页并选中第二个标签
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            refresh();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 300) {
            Intent intent = new Intent(mActivity, ExpertRecordDetailActivity.class);
            intent.putExtra("regRecId", data.getStringExtra("regRecId"));
            intent.putExtra("selectTabTwo", true);
            startActivityForResult(intent, 100);
            DateUtils2.playForwardTransition(mActivity);
        }
    }

    @Override
    protected void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryVisitRecsUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        // page comes from the base class and is sent as start, with a fixed page size of 15.
        params.addStr("start", String.valueOf(page));
        params.addStr("limit", String.valueOf(15));
        //条件1 是否申请医生
        params.addStr("hasApplyDoc", hasApplyDoc);
        //条件2 性别
        params.addStr("sex", sex);
        //条件3 时间类型
        params.addStr("timeType", timeType);
        //就诊日期
        params.addStr("visitTime", visitTime);
        RequestUtils.sendPost(getActivity(), params, new RecyclerRequestListener<ExpertRecordsBean>() {

            // Adds nothing to the base listener's success handling.
            @Override
            public void onSuccess(ExpertRecordsBean bean) {
                super.onSuccess(bean);
            }
        });
    }

    @Override
    protected List parseItems(ExpertRecordsBean bean) {
        return bean.getRegRecs();
    }


    /**
     * 筛选按钮
     *
     * @param hasApplyDoc 是否申请医生
     * @param sex         性别
     * @param timeType    时间类型
     * @param visitTime   就诊日期
     */
    public void applyFilter(String hasApplyDoc, String sex, String timeType, String visitTime) {
        // All four values are replaced together, so a null argument sets that filter to null, and
        // the list restarts through refresh.
        this.hasApplyDoc = hasApplyDoc;
        this.sex = sex;
        this.timeType = timeType;
        this.visitTime = visitTime;
        refresh();
    }

}
