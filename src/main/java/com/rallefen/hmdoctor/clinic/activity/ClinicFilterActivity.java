/*
 * Lets the user pick one consultation room from the locally stored subject dictionary and returns
 * the choice to the caller. The adapter holds a list of SearchBean groups, each with items, a
 * selected flag and a selected index. Only group 0, the rooms, is built here. A room passed in as
 * the "depart" extra is preselected. Confirming sends the chosen SearchItem back under the same
 * "depart" key with RESULT_OK.
 */
package com.rallefen.hmdoctor.clinic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.hmdoctor.BaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.adapter.ClinicFilterAdapter;
import com.rallefen.hmdoctor.common.dao.BasicDataDao;
import com.rallefen.hmdoctor.common.dao.beans.BasicDataItem;
import com.rallefen.hmdoctor.common.utils.ComUtils;
import com.rallefen.hmdoctor.consultation.bean.SearchBean;
import com.rallefen.hmdoctor.consultation.bean.SearchItem;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_clinicdepart_search)
public class ClinicFilterActivity extends BaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView title;

    @ViewInject(R.id.lv_search)
    private ListView lv;

    @ViewInject(R.id.ll_bottom_search)
    private LinearLayout mLlBottomSearch;

    private ClinicFilterAdapter adapter;

    private List<BasicDataItem> listBusdept;
    private BasicDataDao basicDataDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("筛选");

        // The bottom bar with reset and confirm is hidden while the adapter is set up, and is
        // visible again once onCreate ends; initData also sets it visible.
        mLlBottomSearch.setVisibility(View.GONE);

        adapter = new ClinicFilterAdapter(this);
        lv.setAdapter(adapter);

        basicDataDao = new BasicDataDao(this);

        initData();

        mLlBottomSearch.setVisibility(View.VISIBLE);
    }


    private void initData() {
        mLlBottomSearch.setVisibility(View.VISIBLE);

        // The DAO result may be null, and then the room group is built with no items.
        listBusdept = basicDataDao.getSubjectList();

        ArrayList<SearchBean> searchList = new ArrayList<>();

        SearchBean searchBean2 = new SearchBean();
        searchBean2.setTitle("请选择诊室");

        ArrayList<SearchItem> searchBusdept = new ArrayList<>();
        if (listBusdept != null) {
            for (int i = 0; i < listBusdept.size(); i++) {
                SearchItem item = new SearchItem();
                // Each dictionary row becomes a SearchItem whose name is dic_name and whose id is
                // dic_id.
                item.setName(listBusdept.get(i).dic_name);
                item.setId(listBusdept.get(i).dic_id);
                searchBusdept.add(item);
            }
        }
        searchBean2.setList(searchBusdept);

        searchList.add(searchBean2);

        adapter.setList(searchList);

        SearchItem depart = (SearchItem) getIntent().getSerializableExtra("depart");
        // A "depart" extra without an id skips preselection entirely.
        if (depart != null && depart.getId() != null) {
            // Index 0 is the room group, the only group built above.
            // indexOf relies on SearchItem.equals. If no dictionary item compares equal, it gives
            // -1 and the group is left unselected.
            int selectIndex = searchList.get(0).getList().indexOf(depart);
            if (selectIndex >= 0) {
                searchList.get(0).setItemSelect(true);
                searchList.get(0).setSelectIndex(selectIndex);
            }
        }

        adapter.notifyDataSetChanged();
    }


    @Override
    public void onBackPressed() {
        finish();
        ComUtils.finishTransition(this);
    }

    @Event(R.id.iv_close_include_common)
    private void onClickClose(View v) {
        finish();
        ComUtils.finishTransition(this);
    }

    @Event(R.id.btn_reset_search)
    private void onClickReset(View v) {
        // 重置点击事件

        for (int i = 0; i < adapter.getList().size(); i++) {
            adapter.getList().get(i).setItemSelect(false);
        }

        adapter.notifyDataSetChanged();
    }

    @Event(R.id.btn_ok_search)
    private void onClickOK(View v) {
        // 确定点击事件

        ArrayList<SearchBean> list = adapter.getList();
        int sum = 0;
        // Starts as an empty SearchItem, so confirming with nothing selected returns an empty
        // item, not null.
        SearchItem depart = new SearchItem();

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isItemSelect()) {
                sum++;
                // The group position decides which result field is filled; position 0 is the room
                // group, and no other group exists.
                switch (i) {
                    case 0:
                        depart = list.get(0).getList().get(list.get(i).getSelectIndex());
                        break;
                    default:
                        break;
                }
            }
        }

        Intent intent = new Intent();
        intent.putExtra("depart", depart);
        setResult(RESULT_OK, intent);
        // RESULT_OK is set even when nothing was chosen, so the caller gets the empty item.
        finish();
    }

}
