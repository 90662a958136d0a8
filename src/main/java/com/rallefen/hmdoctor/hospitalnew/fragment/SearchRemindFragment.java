/*
 * Pages through reminder plans that match a keyword and department, and opens the chosen plan in
 * RemindDetailActivity. request sends docId, deptId, keyword and the page with 15 items per page,
 * and parseItems returns the reminds list. search restarts at page 1 with a new keyword. The
 * setters only store context values: all goes into the adapter when it is built, and mid, pid,
 * inhosRecId, comFlag and comDetail are forwarded unchanged on each item click.
 */
package com.rallefen.hmdoctor.hospitalnew.fragment;

import android.content.Intent;
import android.view.View;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.hospitalnew.activity.remind.RemindDetailActivity;
import com.rallefen.hmdoctor.hospitalnew.adapter.RemindSearchAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.RemindsListBean;
import com.rallefen.hmdoctor.hospitalnew.bean.RemindsListBean.RemindsBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchRemindFragment extends BaseRecyclerFragment<RemindsListBean>
        implements BaseRecyclerAdapter.OnItemClickListener {

    private String keyword;
    private String mid;
    private String inhosRecId;

    private String deptId;

    // 判断从第几页的提醒跳转
    private int comFlag;
    /**
     * This is forwarded to the detail screen as is; nothing in this class reads it.
     */
    private int comDetail;

    // 判断是否是展示全部
    private int all;
    /**
     * Like comDetail, this is only forwarded as the pid extra when an item is clicked.
     */
    private String pid;

    private RemindSearchAdapter adapter;

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setComDetail(int comDetail) {
        this.comDetail = comDetail;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public void setComFlag(int comFlag) {
        this.comFlag = comFlag;
    }

    public void setAll(int all) {
        this.all = all;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setInhosRecId(String inhosRecId) {
        this.inhosRecId = inhosRecId;
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView mrv, List items) {
        // all is read only here, so setAll must be called before the adapter is built.
        adapter = new RemindSearchAdapter(mrv, (ArrayList<RemindsBean>) items,
                all);
        adapter.setOnItemClickListener(this);
        return adapter;
    }

    @Override
    protected void request() {
        RallefenParams params = new RallefenParams(
                ApiUrls.Endpoints.queryRemindsByParamsUrl, new RallefenParamsBuilder(this.getContext()));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("deptId", deptId);
        params.addStr("keyword", keyword);
        // start is the page number; for example, page 3 sends "3" with limit "15".
        params.addStr("start", String.valueOf(page));
        params.addStr("limit", String.valueOf(15));
        RequestUtils.sendPost(this.getActivity(), params, new RecyclerRequestListener<RemindsListBean>() {

            @Override
            public void onSuccess(RemindsListBean json) {
                super.onSuccess(json);

            }

        });
    }

    @Override
    protected List parseItems(RemindsListBean json) {
        return json.getReminds();
    }

    /**
     * Replaces the keyword and reloads from page 1. Until search is called, keyword is sent as null.
     */
    public void search(String keyword) {
        page = 1;
        this.keyword = keyword;
        request();
    }

    @Override
    public void onItemClick(View v, int position) {

        Intent intent = new Intent(mContext, RemindDetailActivity.class);
        // The row is taken at the clicked position from the adapter's current data, so the title
        // and remindModeId match the row on screen.
        RemindsBean remindsBean = (RemindsBean) adapter.getDataList().get(position);
        intent.putExtra("titleName", remindsBean.getRemindTitle());
        intent.putExtra("remindModeId", remindsBean.getRemindModeId());
        intent.putExtra("comFlag", comFlag);
        intent.putExtra("comDetail", comDetail);
        intent.putExtra("mid", mid);
        intent.putExtra("pid", pid);
        intent.putExtra("inhosRecId", inhosRecId);
        // The detail screen is opened for a result with request code 10010, and the back
        // transition is played right after.
        CommonUtils.startActivityForResult(mActivity, intent,
                10010);
        DateUtils2.playBackTransition(mActivity);
    }
}
