/*
 * Filter screen for waiting visits with three groups: patient sex, status and visit time, shown by
 * FilterAdapter2. initData builds the fixed options and then restores the choices passed in the
 * "sex", "status" and "date" extras. Reset clears the selections. Confirm returns one SearchItem
 * per group with RESULT_OK. Both initData and onClickOK rely on the groups sitting at positions 0,
 * 1 and 2, so that order must stay as it is.
 */
package com.rallefen.hmdoctor.clinic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.adapter.FilterAdapter2;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.consultation.bean.SearchBean;
import com.rallefen.hmdoctor.consultation.bean.SearchItem;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 筛选页面
 */
@ContentView(R.layout.activity_search)
public class WaitVisitFilterActivity extends PermissionBaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;

    @ViewInject(R.id.lv_search)
    private ListView listView;

    @ViewInject(R.id.btn_left)
    private Button leftButton;

    @ViewInject(R.id.btn_right)
    private Button rightButton;

    /**
     * Holds the SearchBean groups. Each bean keeps its own selection as itemSelect plus
     * selectIndex, and onClickOK reads these back.
     */
    private FilterAdapter2 filterAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filterAdapter = new FilterAdapter2(this,"选择就诊时间");
        listView.setAdapter(filterAdapter);
        titleText.setText("筛选");
        ButtonStyleUtils.setThemeHollowButton(this, leftButton, "重置");
        ButtonStyleUtils.setThemeButton(this, rightButton, "确认");
        initData();
    }

    /**
     * Builds the groups in a fixed order: sex at 0, status at 1 and time at 2. The ids set here
     * are what the caller gets back.
     */
    private void initData() {
        ArrayList<SearchBean> list = new ArrayList<>();
        //筛选数据初始化
        {
            SearchBean bean = new SearchBean();
            bean.setTitle("请选择患者性别");
            ArrayList<SearchItem> list2 = new ArrayList<>();
            {
                SearchItem item = new SearchItem();
                item.setName("男");
                item.setId("1");
                list2.add(item);
            }
            {
                SearchItem item = new SearchItem();
                item.setName("女");
                item.setId("2");
                list2.add(item);
            }
            bean.setList(list2);
            list.add(bean);


            SearchBean bean1 = new SearchBean();
            bean1.setTitle("请选择状态");
            ArrayList<SearchItem> list1 = new ArrayList<>();
            {
                SearchItem item = new SearchItem();
                item.setName("待付款");
                // The status ids are "0" and "6", not consecutive numbers; they are returned
                // exactly as set.
                item.setId("0");
                list1.add(item);
            }
            {
                SearchItem item = new SearchItem();
                item.setName("待签到");
                item.setId("6");
                list1.add(item);
            }
            bean1.setList(list1);
            list.add(bean1);
            SearchBean bean2 = new SearchBean();
            bean2.setTitle("请选择就诊时间");
            ArrayList<SearchItem> list3 = new ArrayList<>();
            {
                SearchItem item = new SearchItem();
                item.setName("今日");
                item.setId("1");
                list3.add(item);
            }
            {
                SearchItem item = new SearchItem();
                item.setName("明日");
                item.setId("2");
                list3.add(item);
            }
            {
                SearchItem item = new SearchItem();
                item.setName("本周");
                item.setId("3");
                list3.add(item);
            }

            {
                // Option id "4" is the custom time entry; its label is replaced on restore when
                // the caller passed a "4" item.
                SearchItem item = new SearchItem();
                item.setName("选择会议时间");
                item.setId("4");
                list3.add(item);
            }
            bean2.setList(list3);
            list.add(bean2);
        }
        // The restored selections below are set on these beans and are shown by the
        // notifyDataSetChanged call at the end.
        filterAdapter.setList(list);
        Intent intent = getIntent();
        SearchItem sex = (SearchItem) intent.getSerializableExtra("sex");
        SearchItem status = (SearchItem) intent.getSerializableExtra("status");
        SearchItem date = (SearchItem) intent.getSerializableExtra("date");
        // The null-id check skips the empty SearchItem that onClickOK returns for an unselected
        // group. indexOf depends on SearchItem.equals matching the passed item to the newly built
        // one; an item that does not match gives -1.
        if (sex != null&&sex.getId()!=null) {
            list.get(0).setItemSelect(true);
            list.get(0).setSelectIndex(list.get(0).getList().indexOf(sex));
        }
        if (status != null&&status.getId()!=null) {
            list.get(1).setItemSelect(true);
            list.get(1).setSelectIndex(list.get(1).getList().indexOf(status));
        }
        if (date != null&&date.getId()!=null) {
            list.get(2).setItemSelect(true);
            list.get(2).setSelectIndex(list.get(2).getList().indexOf(date));
            // Copies the caller's name onto the fourth time option, so that the label picked
            // earlier is shown in place of the default text.
            if (date.getId().equals("4")){
                list.get(2).getList().get(3).setName(date.getName());
            }
        }
        filterAdapter.notifyDataSetChanged();
    }

    /**
     * 重置
     */
    @Event(R.id.btn_left)
    private void onClickReset(View v) {
        // Only itemSelect is cleared and selectIndex is left as it was; onClickOK reads
        // selectIndex only for selected groups.
        for (int i = 0; i < filterAdapter.getList().size(); i++) {
            filterAdapter.getList().get(i).setItemSelect(false);
        }
        filterAdapter.notifyDataSetChanged();
    }

    /**
     * 确定
     */
    @Event(R.id.btn_right)
    private void onClickOK(View v) {
        ArrayList<SearchBean> list = filterAdapter.getList();
        // These defaults mean each extra is non-null. A group with no choice comes back as an item
        // with a null id, and initData treats that as no selection on the next visit.
        SearchItem st = new SearchItem(),
                sex = new SearchItem(),
                date = new SearchItem();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isItemSelect()) {
                // The case number is the group's position, so it must follow the order built in
                // initData.
                switch (i) {
                    case 0:
                        sex = list.get(0).getList().get(list.get(i).getSelectIndex());
                        break;
                    case 1:
                        st = list.get(1).getList().get(list.get(i).getSelectIndex());
                        break;
                    case 2:
                        date = list.get(2).getList().get(list.get(i).getSelectIndex());
                        break;
                }

            }
        }
        Intent intent = new Intent();
        intent.putExtra("sex", sex);
        intent.putExtra("status", st);
        intent.putExtra("date", date);
        setResult(RESULT_OK, intent);
        finish();
    }
    @Override
    public void onBackPressed() {
        // Finishing without setResult gives the caller RESULT_CANCELED, so its previous filter is
        // kept; the title-bar back button below behaves the same way.
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.iv_titlebar_back)
    private void onClickClose(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

}
