/*
 * Filter screen for the patient search, showing three fixed groups through
 * HospitalCareSearchFilterAdapter: stay status, sex and admission date. loadFilterData builds the
 * groups and re-selects whatever items the caller passed under the extras "inhosStatus", "sex" and
 * "date". Reset clears the selection flags, and Confirm reads each group's selection by position
 * and returns them under the same keys with RESULT_OK. Position is the link between building and
 * reading: 0 is status, 1 is sex, 2 is date.
 */
package com.rallefen.hmdoctor.hospitalnew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.hospitalnew.adapter.HospitalCareSearchFilterAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.SearchFilterBean;
import com.rallefen.hmdoctor.hospitalnew.bean.SearchFilterItem;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 病人列表搜索的筛选界面
 */
@ContentView(R.layout.activity_hospitalcaresearch_filter)
public class HospitalCareSearchFilterActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.ll_bottom_search)
    private View bottomLayout;
    @ViewInject(R.id.lv_search)
    private ListView listView;
    @ViewInject(R.id.btn_left)
    private Button leftButton;
    @ViewInject(R.id.btn_right)
    private Button rightButton;
    private HospitalCareSearchFilterAdapter adapter;//数据适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bottomLayout.setVisibility(View.GONE);
        adapter = new HospitalCareSearchFilterAdapter(this);
        listView.setAdapter(adapter);
        titleText.setText("筛选");
        ButtonStyleUtils.setThemeHollowButton(this, leftButton, "重置");
        ButtonStyleUtils.setThemeButton(this, rightButton, "确认");
        bottomLayout.setVisibility(View.VISIBLE);
        loadFilterData();
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }


    /**
     * 退出本页面按钮
     */
    @Event(R.id.btn_titlebar_finish)
    private void onClickClose(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * 重置按钮
     */
    @Event(R.id.btn_left)
    private void onClickReset(View v) {
        // Only each group's selected flag is cleared and selectIndex is left as it was. Confirm
        // reads selectIndex only for groups whose flag is set.
        for (int i = 0; i < adapter.getList().size(); i++) {
            adapter.getList().get(i).setItemSelect(false);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * 确认按钮
     */
    @Event(R.id.btn_right)
    private void onClickOK(View v) {
        List<SearchFilterBean> mList = adapter.getList();
        // Each filter defaults to a freshly built SearchFilterItem rather than null, so the caller
        // always receives three objects. loadFilterData treats one whose id is null as no
        // selection.
        SearchFilterItem statusFilter = new SearchFilterItem(), sexFilter = new SearchFilterItem(), dateFilter = new SearchFilterItem();
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isItemSelect()) {
                // The loop index picks the filter by group position, matching the order
                // loadFilterData adds the groups. For example, with the sex group selected at
                // selectIndex 1, the item named 女 with id 2 is returned as sexFilter.
                switch (i) {
                    case 0:
                        statusFilter = mList.get(0).getList().get(mList.get(i).getSelectIndex());
                        break;
                    case 1:
                        sexFilter = mList.get(1).getList().get(mList.get(i).getSelectIndex());
                        break;
                    case 2:
                        dateFilter = mList.get(2).getList().get(mList.get(i).getSelectIndex());
                        break;
                }
            }
        }

        Intent intent = new Intent();
        intent.putExtra("inhosStatus", statusFilter);
        intent.putExtra("date", dateFilter);
        intent.putExtra("sex", sexFilter);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 加载筛选数据 数据写死的
     */
    private void loadFilterData() {
        ArrayList<SearchFilterBean> lists = new ArrayList<>();
        SearchFilterBean inHosStatus = new SearchFilterBean();
        inHosStatus.setTitle("请选择在院状态");
        ArrayList<SearchFilterItem> statusItems = new ArrayList<>();
        SearchFilterItem item = new SearchFilterItem();
        item.setName("在院中");
        // Ids restart at 1 in every group, so an id only has meaning together with its group.
        item.setId("1");
        statusItems.add(item);
        item = new SearchFilterItem();
        item.setName("已出院");
        item.setId("2");
        statusItems.add(item);
        inHosStatus.setList(statusItems);
        lists.add(inHosStatus);

        SearchFilterBean sex = new SearchFilterBean();
        sex.setTitle("请选择患者性别");
        ArrayList<SearchFilterItem> sexItems = new ArrayList<>();
        item = new SearchFilterItem();
        item.setName("男");
        item.setId("1");
        sexItems.add(item);
        item = new SearchFilterItem();
        item.setName("女");
        item.setId("2");
        sexItems.add(item);
        sex.setList(sexItems);
        lists.add(sex);

        SearchFilterBean date = new SearchFilterBean();
        date.setTitle("请选择入院时间");
        ArrayList<SearchFilterItem> dateItems = new ArrayList<>();
        item = new SearchFilterItem();
        item.setName("今日");
        item.setId("1");
        dateItems.add(item);
        item = new SearchFilterItem();
        item.setName("本周");
        item.setId("2");
        dateItems.add(item);
        item = new SearchFilterItem();
        item.setName("本月");
        item.setId("3");
        dateItems.add(item);
        item = new SearchFilterItem();
        // The fourth date entry, id 4, stands for a custom admission date. Its display name is
        // overwritten below when such an item comes back in.
        item.setName("选择入院时间");
        item.setId("4");
        dateItems.add(item);
        date.setList(dateItems);
        lists.add(date);

        adapter.setList(lists);
        Intent intent = getIntent();
        SearchFilterItem mStatusFilter = (SearchFilterItem) intent.getSerializableExtra("inhosStatus");
        SearchFilterItem mSexFilter = (SearchFilterItem) intent.getSerializableExtra("sex");
        SearchFilterItem mDateFilter = (SearchFilterItem) intent.getSerializableExtra("date");
        if (mStatusFilter != null && mStatusFilter.getId()!=null) {
            lists.get(0).setItemSelect(true);
            // indexOf matches using SearchFilterItem's equals, so the restored position depends on
            // how that class defines equality. When nothing matches, -1 is stored as the index.
            int index = lists.get(0).getList().indexOf(mStatusFilter);
            lists.get(0).setSelectIndex(index);
        }
        if (mSexFilter != null &&mSexFilter.getId()!=null) {
            lists.get(1).setItemSelect(true);
            int index = lists.get(1).getList().indexOf(mSexFilter);
            lists.get(1).setSelectIndex(index);
        }
        if (mDateFilter != null&&mDateFilter.getId()!=null) {
            lists.get(2).setItemSelect(true);
            int index = lists.get(2).getList().indexOf(mDateFilter);
            lists.get(2).setSelectIndex(index);
            // For the custom-date item, the passed-in name replaces the placeholder so the chosen
            // value is shown. Index 3 is hard-coded as that item's position in the date group.
            if (mDateFilter.getId().equals("4")) {
                lists.get(2).getList().get(3).setName(mDateFilter.getName());
            }
        }
        adapter.notifyDataSetChanged();
    }
}
