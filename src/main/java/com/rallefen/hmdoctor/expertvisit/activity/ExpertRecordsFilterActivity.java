/*
 * Filter page with three fixed groups: patient sex, visit time and proxy doctor. initData builds
 * each group as a SearchBean of SearchItems, hands the list to FilterAdapter and marks the items
 * passed in by the caller as selected. Reset clears the selection flag of every group. OK returns
 * one item per group under "sex", "date" and "hasDl" with RESULT_OK, using an empty SearchItem for
 * a group with nothing selected. Both initData and onClickOK address the groups by position 0, 1
 * and 2.
 */
package com.rallefen.hmdoctor.expertvisit.activity;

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
import com.rallefen.hmdoctor.expertvisit.adapter.FilterAdapter;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Description: 专家坐诊 约诊记录 -- 筛选提交指定项目
 */
@ContentView(R.layout.activity_search)
public class ExpertRecordsFilterActivity extends PermissionBaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.lv_search)
    private ListView listView;
    @ViewInject(R.id.btn_left)
    private Button resetButton;
    @ViewInject(R.id.btn_right)
    private Button okButton;

    private FilterAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The text given to the adapter is the same as the title of the second group, the
        // visit-time group.
        adapter = new FilterAdapter(this, "选择看诊时间");
        listView.setAdapter(adapter);

        titleText.setText("筛选");

        ButtonStyleUtils.setThemeHollowButton(this,resetButton,"重置");
        ButtonStyleUtils.setThemeButton(this,okButton,"确认");

        initData();
    }

    private void initData() {
        //设置病人性别
        ArrayList<SearchBean> list = new ArrayList<SearchBean>();
        SearchBean bean1 = new SearchBean();
        bean1.setTitle("请选择患者性别");
        ArrayList<SearchItem> list1 = new ArrayList<SearchItem>();
        SearchItem item1 = new SearchItem();
        item1.setName("男");
        item1.setId("1");
        list1.add(item1);
        SearchItem item2 = new SearchItem();
        item2.setName("女");
        item2.setId("2");
        list1.add(item2);
        bean1.setList(list1);
        list.add(bean1);

        //设置看诊日期
        SearchBean bean2 = new SearchBean();
        bean2.setTitle("请选择看诊时间");
        ArrayList<SearchItem> list2 = new ArrayList<SearchItem>();
        SearchItem item3 = new SearchItem();
        item3.setName("今日");
        item3.setId("1");
        list2.add(item3);
        SearchItem item4 = new SearchItem();
        item4.setName("本周");
        item4.setId("2");
        list2.add(item4);
        SearchItem item5 = new SearchItem();
        item5.setName("本月");
        item5.setId("3");
        list2.add(item5);
        // Id "4" stands for a custom date; when a previous choice is restored, its name replaces
        // this placeholder text.
        SearchItem item6 = new SearchItem();
        item6.setName("选择会议时间");
        item6.setId("4");
        list2.add(item6);
        bean2.setList(list2);
        list.add(bean2);

        //设置是否存在代理医生
        SearchBean bean3 = new SearchBean();
        bean3.setTitle("是否存在代理医生");
        ArrayList<SearchItem> list3 = new ArrayList<SearchItem>();
        SearchItem item7 = new SearchItem();
        item7.setName("有");
        item7.setId("1");
        list3.add(item7);
        SearchItem item8 = new SearchItem();
        item8.setName("无");
        item8.setId("2");
        list3.add(item8);
        bean3.setList(list3);
        list.add(bean3);

        // The preselection below edits the beans after setList and ends with notifyDataSetChanged
        // so the list redraws with the marks.
        adapter.setList(list);

        Intent intent = getIntent();
        SearchItem sexItem = (SearchItem) intent.getSerializableExtra("sex");
        SearchItem dateItem = (SearchItem) intent.getSerializableExtra("date");
        SearchItem dlItem = (SearchItem) intent.getSerializableExtra("hasDl");

        // A null id, as left by tapping a chip in ExpertRecordsActivity, keeps the group
        // unselected.
        if (sexItem!=null && sexItem.getId()!=null) {
            list.get(0).setItemSelect(true);
            // indexOf compares the passed item against the fixed items using SearchItem.equals;
            // when nothing matches, the stored index is -1.
            list.get(0).setSelectIndex(list.get(0).getList().indexOf(sexItem));
        }

        if (dateItem!=null && dateItem.getId()!=null) {
            list.get(1).setItemSelect(true);
            list.get(1).setSelectIndex(list.get(1).getList().indexOf(dateItem));

            // Copies the custom date text back into the fourth item, so the restored selection
            // shows the chosen date rather than the placeholder.
            if ("4".equals(dateItem.getId())) {
                list.get(1).getList().get(3).setName(dateItem.getName());
            }
        }

        if (dlItem!=null && dlItem.getId()!=null) {
            list.get(2).setItemSelect(true);
            list.get(2).setSelectIndex(list.get(2).getList().indexOf(dlItem));
        }

        adapter.notifyDataSetChanged();
    }

    @Event(R.id.btn_titlebar_close)
    private void onClickClose(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.btn_left)
    private void onClickReset(View v) {
        // Only the selection flags are cleared and the stored indexes stay; nothing is sent back
        // until OK.
        for (int i=0; i<adapter.getList().size(); i++) {
            adapter.getList().get(i).setItemSelect(false);
        }
        adapter.notifyDataSetChanged();
    }

    @Event(R.id.btn_right)
    private void onClickOK(View v) {
        ArrayList<SearchBean> list = adapter.getList();
        SearchItem sexItem = new SearchItem();
        SearchItem dateItem = new SearchItem();
        SearchItem dlItem = new SearchItem();
        // The loop position decides the group: 0 sex, 1 date, 2 proxy doctor. Each selected group
        // yields the item at its selectIndex.
        for (int i=0; i<list.size(); i++) {
            if (list.get(i).isItemSelect()) {
                switch (i) {
                    case 0:
                        sexItem = list.get(0).getList().get(list.get(i).getSelectIndex());
                        break;
                    case 1:
                        dateItem = list.get(1).getList().get(list.get(i).getSelectIndex());
                        break;
                    case 2:
                        dlItem = list.get(2).getList().get(list.get(i).getSelectIndex());
                        break;
                }
            }
        }

        // Unlike close and back, this path finishes without playing the forward transition.
        Intent intent = new Intent();
        intent.putExtra("sex", sexItem);
        intent.putExtra("date", dateItem);
        intent.putExtra("hasDl", dlItem);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
