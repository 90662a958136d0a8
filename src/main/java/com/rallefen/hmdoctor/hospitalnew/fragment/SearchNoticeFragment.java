/*
 * Pages through notices that match a keyword and department, and either opens one notice or, in
 * batch mode, collects the selected ones. request sends the filters with page as start and a page
 * size of 15, and parseItems hands the notices to the base fragment. search restarts at page 1
 * with a new keyword. In batch mode, each item click adds or removes that notice in list and keeps
 * the host activity's ck_all_batch box in step. toggleSelectAll works the other way, driving every
 * row from that box. Outside batch mode, a click opens NoticeDetailActivity for a result.
 */
package com.rallefen.hmdoctor.hospitalnew.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.hospitalnew.activity.notice.NoticeDetailActivity;
import com.rallefen.hmdoctor.hospitalnew.adapter.SearchNoticeAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.SearchNoticeBean;
import com.rallefen.hmdoctor.hospitalnew.bean.SearchNoticeBean.NoticesBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchNoticeFragment extends BaseRecyclerFragment<SearchNoticeBean>
        implements BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Holds the notices selected in batch mode; the host reads them through getList.
     */
    private ArrayList<NoticesBean> list = new ArrayList<>();

    public ArrayList<NoticesBean> getList() {
        return list;
    }

    private String keyword;
    private String mid;
    private String inhosRecId;
    private String deptId;
    private int comFlag;

    /**
     * This is read only in createAdapter, so it must be set before the adapter is built to take
     * effect.
     */
    private int all;
    private SearchNoticeAdapter adapter;
    private CheckBox allCheckBox;

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setInhosRecId(String inhosRecId) {
        this.inhosRecId = inhosRecId;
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

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView mrv, List items) {
        adapter = new SearchNoticeAdapter(mrv, (ArrayList<NoticesBean>) items, all);
        adapter.setOnItemClickListener(this);
        return adapter;
    }

    @Override
    protected void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryNoticesByParamsUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("deptId", deptId);
        params.addStr("keyword", keyword);
        // start carries the page number, not an item offset; for example, page 2 sends "2" with
        // limit "15".
        params.addStr("start", String.valueOf(page));
        params.addStr("limit", String.valueOf(15));
        RequestUtils.sendPost(this.getActivity(), params, new RecyclerRequestListener<SearchNoticeBean>() {

            @Override
            public void onSuccess(SearchNoticeBean json) {
                super.onSuccess(json);
            }

        });
    }

    @Override
    protected List parseItems(SearchNoticeBean json) {
        return json.getNotices();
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
        if (adapter.isShow()) {
            CheckBox itemCheckBox = (CheckBox) v
                    .findViewById(R.id.ck_batch_item);
            if (itemCheckBox.isChecked()) {
                itemCheckBox.setChecked(false);
                // Removal depends on the item's equals to find the same notice that was selected
                // earlier.
                list.remove(adapter.getDataList().get(position));
            } else {
                itemCheckBox.setChecked(true);
                list.add((NoticesBean) adapter.getDataList().get(position));
            }
            // 判断是否全部选中
            if (list.size() == adapter.getDataList().size()) {
                allCheckBox.setChecked(true);
            } else {
                allCheckBox.setChecked(false);
            }
        } else {
            // 通知公告详情
            NoticesBean bean = (NoticesBean) adapter.getDataList().get(position);
            Intent intent = new Intent(mContext, NoticeDetailActivity.class);
            intent.putExtra("mid", mid);
            intent.putExtra("inhosRecId", inhosRecId);
            intent.putExtra("comFlag", comFlag);
            // The notice id is sent as text, while mid, inhosRecId and comFlag are passed through
            // unchanged.
            intent.putExtra("noteModeId", bean.getNoteModeId() + "");
            CommonUtils.startActivityForResult(mActivity, intent, 100);
            DateUtils2.playBackTransition((Activity) mContext);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The box belongs to the host activity's layout and is looked up once here, so the host
        // layout must contain ck_all_batch.
        allCheckBox = (CheckBox) getActivity().findViewById(R.id.ck_all_batch);
    }

    /**
     * 切换批量选择模式
     */
    public void selectAll(boolean isSelect) {
        // Despite its name, this only turns batch mode on or off and redraws the list; it changes
        // no selection.
        adapter.setShow(isSelect);
        adapter.notifyDataSetChanged();
    }

    /**
     * 全选复选框
     */
    public void toggleSelectAll() {
        // This reads the box's current state rather than flipping it, so it belongs after the box
        // has changed. Clearing the list before adding all rows keeps it free of duplicates.
        if (!allCheckBox.isChecked()) {
            adapter.setBatchChecked(false);
            list.clear();
        } else {
            adapter.setBatchChecked(true);
            list.clear();
            list.addAll(adapter.getDataList());
        }
        adapter.notifyDataSetChanged();
    }

}
