/*
 * Shows a single-choice filter screen for video meetings with three groups (meeting status,
 * meeting time and initiator) and returns the chosen option of each group to the caller. onCreate
 * wires the adapter, then loadFilterData builds the fixed option groups and restores earlier
 * choices from the launching Intent's extras. Reset clears each group's selected flag. Confirm
 * turns each flagged group's selectIndex into a SearchItem and sends all three back with
 * RESULT_OK, under the same extra keys loadFilterData reads, so a caller can pass a previous
 * result straight back in to restore it.
 */
package com.rallefen.hmdoctor.videomeeting.activity;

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
import com.rallefen.hmdoctor.consultation.bean.SearchBean;
import com.rallefen.hmdoctor.consultation.bean.SearchItem;
import com.rallefen.hmdoctor.videomeeting.adapter.VideoMeetFilterAdapter;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 类描述：视频会议筛选
 */
@ContentView(R.layout.activity_search)
public class VideoMeetFilterActivity extends PermissionBaseActivity {

    /**
     * Holds the three SearchBean groups; its list is the state that reset, confirm and restore all
     * read and change by position 0, 1 and 2.
     */
    private VideoMeetFilterAdapter filterAdapter;

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.ll_bottom_search)
    private View bottomBar;
    @ViewInject(R.id.lv_search)
    private ListView listView;
    @ViewInject(R.id.btn_left)
    private Button leftButton;
    @ViewInject(R.id.btn_right)
    private Button rightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bottomBar.setVisibility(View.GONE);

        // Created before loadFilterData runs, which hands the option groups to it with setList.
        filterAdapter = new VideoMeetFilterAdapter(this);
        listView.setAdapter(filterAdapter);

        titleView.setText("筛选");
        ButtonStyleUtils.setThemeHollowButton(this, leftButton, "重置");
        ButtonStyleUtils.setThemeButton(this, rightButton, "确认");
        bottomBar.setVisibility(View.VISIBLE);

        loadFilterData();
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.ibtn_close)
    private void onClickClose(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.btn_left)
    private void onClickReset(View view) {
        // Clears only each group's itemSelect flag and leaves selectIndex as it was; onClickOK
        // reads selectIndex only for flagged groups, so the stale index has no effect.
        for (int i = 0; i < filterAdapter.getList().size(); i++) {
            filterAdapter.getList().get(i).setItemSelect(false);
        }

        filterAdapter.notifyDataSetChanged();
    }

    @Event(R.id.btn_right)
    private void onClickOK(View view) {
        ArrayList<SearchBean> filterList = filterAdapter.getList();
        //会议状态
        SearchItem docStatus = new SearchItem();
        //会议时间
        SearchItem date = new SearchItem();
        //发起人
        SearchItem docBusdept = new SearchItem();
        // Groups left unflagged keep the empty SearchItem made above, so the result always carries
        // all three extras. Position picks the extra: 0 is status, 1 is time, 2 is initiator. For
        // example, status flagged with selectIndex 1 makes docStatus the item with id "2".
        for (int i = 0; i < filterList.size(); i++) {
            if (filterList.get(i).isItemSelect()) {
                switch (i) {
                    case 0:
                        docStatus = filterList.get(0).getList().get(filterList.get(i).getSelectIndex());
                        break;

                    case 1:
                        date = filterList.get(1).getList().get(filterList.get(i).getSelectIndex());
                        break;

                    case 2:
                        docBusdept = filterList.get(2).getList().get(filterList.get(i).getSelectIndex());
                        break;
                }
            }
        }

        Intent i = new Intent();
        i.putExtra("docStatus", docStatus);
        i.putExtra("date", date);
        i.putExtra("docBusdept", docBusdept);
        // RESULT_OK is set whether or not any group is flagged.
        this.setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Builds the fixed options in display order. Ids restart at "1" in each group, so an id alone
     * does not tell which group it belongs to; only the extra key does.
     */
    private void loadFilterData() {
        ArrayList<SearchBean> list = new ArrayList<>();

        //会议状态
        SearchBean searhBean = new SearchBean();
        searhBean.setTitle("请选择会议状态");

        ArrayList<SearchItem> list1 = new ArrayList<>();

        SearchItem item1 = new SearchItem();
        item1.setName("未开始");
        item1.setId("1");
        list1.add(item1);

        SearchItem item2 = new SearchItem();
        item2.setName("已结束");
        item2.setId("2");
        list1.add(item2);

        SearchItem item3 = new SearchItem();
        item3.setName("已取消");
        item3.setId("3");
        list1.add(item3);

        searhBean.setList(list1);
        list.add(searhBean);

        //会议时间
        SearchBean searhBean2 = new SearchBean();
        searhBean2.setTitle("请选择会议时间");

        ArrayList<SearchItem> list2 = new ArrayList<>();

        SearchItem item21 = new SearchItem();
        item21.setName("今日");
        item21.setId("1");
        list2.add(item21);

        SearchItem item22 = new SearchItem();
        item22.setName("本周");
        item22.setId("2");
        list2.add(item22);

        SearchItem item23 = new SearchItem();
        item23.setName("本月");
        item23.setId("3");
        list2.add(item23);

        // The fourth time option, id "4", is the only option whose name is changed when choices
        // are restored.
        SearchItem item24 = new SearchItem();
        item24.setName("选择会议时间");
        item24.setId("4");
        list2.add(item24);

        searhBean2.setList(list2);
        list.add(searhBean2);

        //发起人
        SearchBean searhBean3 = new SearchBean();
        searhBean3.setTitle("请选择发起人");

        ArrayList<SearchItem> list3 = new ArrayList<>();

        SearchItem item31 = new SearchItem();
        item31.setName("本人");
        item31.setId("1");
        list3.add(item31);

        searhBean3.setList(list3);
        list.add(searhBean3);

        // The adapter gets this same list object, so the flags set below change what it shows once
        // notifyDataSetChanged runs.
        filterAdapter.setList(list);

        //恢复数据
        Intent intent = getIntent();

        SearchItem docStatus = (SearchItem) intent.getSerializableExtra("docStatus");
        SearchItem date = (SearchItem) intent.getSerializableExtra("date");
        SearchItem docBusdept = (SearchItem) intent.getSerializableExtra("docBusdept");

        // A missing extra, or an item with a null id such as the blank SearchItem onClickOK
        // returns for an unflagged group, leaves the group unflagged. The index comes from
        // indexOf, so it depends on how SearchItem's equals matches the passed object against the
        // freshly built ones.
        if (docStatus != null && docStatus.getId() != null) {
            list.get(0).setItemSelect(true);
            list.get(0).setSelectIndex(list.get(0).getList().indexOf(docStatus));
        }

        if (date != null && date.getId() != null) {
            list.get(1).setItemSelect(true);
            list.get(1).setSelectIndex(list.get(1).getList().indexOf(date));

            // For the id "4" option, the name passed back in date replaces the default label. This
            // runs after indexOf, so that lookup still sees the default name.
            if (date.getId().equals("4")) {
                list.get(1).getList().get(3).setName(date.getName());
            }
        }

        if (docBusdept != null && docBusdept.getId() != null) {
            list.get(2).setItemSelect(true);
            list.get(2).setSelectIndex(list.get(2).getList().indexOf(docBusdept));
        }

        filterAdapter.notifyDataSetChanged();
    }

}
