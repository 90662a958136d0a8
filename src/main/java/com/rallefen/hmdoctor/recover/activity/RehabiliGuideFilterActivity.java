/*
 * Builds a fixed list of filter groups (a date group, a guidance-status group, an
 * in-hospital-status group, a sex group and, only when tabFlag is "2", a service-type group),
 * shows them through SearchFilterAdapter, restores earlier choices from the launching Intent, and
 * hands the chosen items back as an activity result. onCreate reads tabFlag, creates the adapter
 * and then calls initData. That method builds the groups and marks any selections it received. The
 * adapter's list is the only state shared with the reset and confirm handlers. Confirm maps each
 * group's position to one extra key, which is the same key initData reads on the next launch.
 */
package com.rallefen.hmdoctor.recover.activity;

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
import com.rallefen.hmdoctor.recover.adapter.SearchFilterAdapter;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_rehabili_guide_filter)
public class RehabiliGuideFilterActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleBarText;

    @ViewInject(R.id.data_listview)
    private ListView dataListView;

    @ViewInject(R.id.btn_left)
    private Button leftButton;

    @ViewInject(R.id.btn_right)
    private Button rightButton;

    /**
     * Owns the list of groups after initData; reset and confirm read it back through getList, so
     * group positions 0 to 4 must keep the order initData adds them in.
     */
    private SearchFilterAdapter adapter;

    /**
     * Taken from the "tabFlag" extra. "1" picks the first date title and "2" adds the service-type
     * group. Any other value, null included, gets the second title and no service-type group.
     */
    private String tabFlag;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
// Read before the adapter is built because the adapter receives tabFlag in its constructor.
tabFlag = getIntent().getStringExtra("tabFlag");
        adapter = new SearchFilterAdapter(this,tabFlag);
        dataListView.setAdapter(adapter);
        titleBarText.setText("筛选");
        ButtonStyleUtils.setThemeHollowButton(this,leftButton,"重置");
        ButtonStyleUtils.setThemeButton(this,rightButton,"确认");
        // Runs after the adapter is attached, so the setList and notifyDataSetChanged calls in
        // initData refresh the visible ListView.
        initData();
    }

    private void initData() {
        ArrayList<SearchBean> searchBeans = new ArrayList<>();
        SearchBean dateSearchBean = new SearchBean();
        if ("1".equals(tabFlag)){
            dateSearchBean.setTitle("报到时间");
        }else {
            dateSearchBean.setTitle("预约时间");
        }
        // Date items keep ids "1", "2" and "3" for the fixed ranges. The three custom-range items
        // at positions 3, 4 and 5 all share id "4", so only their position tells them apart.
        ArrayList<SearchItem> dateDatas = new ArrayList<>();
        SearchItem searchItem11 = new SearchItem();
        searchItem11.setName("今日");
        searchItem11.setId("1");
        dateDatas.add(searchItem11);
        SearchItem searchItem12 = new SearchItem();
        searchItem12.setName("本周");
        searchItem12.setId("2");
        dateDatas.add(searchItem12);
        SearchItem searchItem13 = new SearchItem();
        searchItem13.setName("本月");
        searchItem13.setId("3");
        dateDatas.add(searchItem13);
        SearchItem searchItem14 = new SearchItem();
        searchItem14.setName("开始时间");
        searchItem14.setId("4");
        dateDatas.add(searchItem14);
        SearchItem searchItem14End = new SearchItem();
        searchItem14End.setName("结束时间");
        searchItem14End.setId("4");
        dateDatas.add(searchItem14End);

        SearchItem searchItem14EndNend = new SearchItem();
        searchItem14EndNend.setName("开始和结束时间");
        searchItem14EndNend.setId("4");
        dateDatas.add(searchItem14EndNend);

        dateSearchBean.setList(dateDatas);
        searchBeans.add(dateSearchBean);
        SearchBean serviceSearchBean = new SearchBean();
        serviceSearchBean.setTitle("指导状态");
        // Status ids are "2", "-1" and "4", not list positions; the caller receives whichever item
        // is chosen, id included.
        ArrayList<SearchItem> statusDatas = new ArrayList<>();
        SearchItem searchItem25 = new SearchItem();
        searchItem25.setName("待指导");
        searchItem25.setId("2");
        statusDatas.add(searchItem25);
        SearchItem searchItem26 = new SearchItem();
        searchItem26.setName("已完成");
        searchItem26.setId("-1");
        statusDatas.add(searchItem26);
        SearchItem searchItem27 = new SearchItem();
        searchItem27.setName("已取消");
        searchItem27.setId("4");
        statusDatas.add(searchItem27);
        serviceSearchBean.setList(statusDatas);
        searchBeans.add(serviceSearchBean);

        SearchBean typeSearchBean = new SearchBean();
        typeSearchBean.setTitle("住院状态");
        ArrayList<SearchItem> typeDatas = new ArrayList<>();
        SearchItem searchItem37 = new SearchItem();
        searchItem37.setName("在院中");
        searchItem37.setId("1");
        typeDatas.add(searchItem37);
        SearchItem searchItem38 = new SearchItem();
        searchItem38.setName("已出院");
        searchItem38.setId("2");
        typeDatas.add(searchItem38);
        typeSearchBean.setList(typeDatas);
        searchBeans.add(typeSearchBean);


        SearchBean sexSearchBean = new SearchBean();
        sexSearchBean.setTitle("患者性别");
        ArrayList<SearchItem> sexeDatas = new ArrayList<>();

        SearchItem searchItem49 = new SearchItem();
        searchItem49.setName("男");
        searchItem49.setId("1");
        sexeDatas.add(searchItem49);
        SearchItem searchItem410 = new SearchItem();
        searchItem410.setName("女");
        searchItem410.setId("2");
        sexeDatas.add(searchItem410);
        sexSearchBean.setList(sexeDatas);
        searchBeans.add(sexSearchBean);

        SearchBean serviceTypeSearchBean = new SearchBean();
        serviceTypeSearchBean.setTitle("服务类型");
        ArrayList<SearchItem> serviceTypeDatas = new ArrayList<>();


        // List order is video, phone, text while the ids are "2", "3", "1", so the position and
        // the id of an item differ.
        SearchItem searchItem413 = new SearchItem();
        searchItem413.setName("视频服务");
        searchItem413.setId("2");
        serviceTypeDatas.add(searchItem413);

        SearchItem searchItem411 = new SearchItem();
        searchItem411.setName("电话服务");
        searchItem411.setId("3");
        serviceTypeDatas.add(searchItem411);


        SearchItem searchItem412 = new SearchItem();
        searchItem412.setName("图文服务");
        searchItem412.setId("1");
        serviceTypeDatas.add(searchItem412);

        serviceTypeSearchBean.setList(serviceTypeDatas);

        // Only tab "2" gets a fifth group; for any other tab the list holds four groups and
        // position 4 does not exist.
        if ("2".equals(tabFlag)){
            searchBeans.add(serviceTypeSearchBean);
        }


        // These keys match the ones onClickOK writes, so the result of one filter session can be
        // passed straight back in to reopen it with the same choices.
        Intent intent = getIntent();
        SearchItem searchItem11Intent = (SearchItem) intent.getSerializableExtra("filterdate");
        SearchItem searchItem25Intent = (SearchItem) intent.getSerializableExtra("filterstatus");
        SearchItem searchItem37Intent = (SearchItem) intent.getSerializableExtra("filterinHosStatus");
        SearchItem searchItem49Intent = (SearchItem) intent.getSerializableExtra("filtersex");
        SearchItem filterserviceType = (SearchItem) intent.getSerializableExtra("filtertype");

        // An item without an id counts as no selection and leaves the group unselected.
        if (searchItem11Intent!=null&&searchItem11Intent.getId()!=null){
            searchBeans.get(0).setItemSelect(true);
            // The date group takes its position from the item's own index instead of searching,
            // because the three custom-range items share id "4" and cannot be told apart by
            // content.
            searchBeans.get(0).setSelectIndex(searchItem11Intent.getIndex());
            // Custom ranges copy the user's values back into the fresh item. For example, an
            // incoming item with id "4" and index 5 sets both the name and nextTime of position 5.
            // Index 3 restores only the name and index 4 only nextTime.
            if(searchItem11Intent.getId().equals("4")) {
                if (searchItem11Intent.getIndex() == 3) {
                    searchBeans.get(0).getList().get(3).setName(searchItem11Intent.getName());
                } else if (searchItem11Intent.getIndex() == 4) {
                    searchBeans.get(0).getList().get(4).setNextTime(searchItem11Intent.getNextTime());
                } else if (searchItem11Intent.getIndex() == 5){
                    searchBeans.get(0).getList().get(5).setName(searchItem11Intent.getName());
                    searchBeans.get(0).getList().get(5).setNextTime(searchItem11Intent.getNextTime());
                }
            }
        }

        // indexOf matches through SearchItem.equals. If no item in the group matches, the select
        // index becomes -1 while the group is still marked selected.
        if (searchItem25Intent!=null&&searchItem25Intent.getId()!=null){
            searchBeans.get(1).setItemSelect(true);
            searchBeans.get(1).setSelectIndex( searchBeans.get(1).getList().indexOf(searchItem25Intent));
        }
        if (searchItem37Intent!=null&&searchItem37Intent.getId()!=null){
            searchBeans.get(2).setItemSelect(true);
            searchBeans.get(2).setSelectIndex( searchBeans.get(2).getList().indexOf(searchItem37Intent));
        }
        if (searchItem49Intent!=null&&searchItem49Intent.getId()!=null){
            searchBeans.get(3).setItemSelect(true);
            searchBeans.get(3).setSelectIndex( searchBeans.get(3).getList().indexOf(searchItem49Intent));
        }
        // Position 4 exists only when tabFlag is "2", so a "filtertype" extra is only usable on
        // that tab.
        if (filterserviceType!=null&&filterserviceType.getId()!=null){
            searchBeans.get(4).setItemSelect(true);
            searchBeans.get(4).setSelectIndex( searchBeans.get(4).getList().indexOf(filterserviceType));
        }


        adapter.setList(searchBeans);
        adapter.notifyDataSetChanged();

    }

    /**
     * Clears only the selected flags. Select indexes and any edited custom-range name or nextTime
     * stay in the items, and confirm ignores them because it checks isItemSelect first.
     */
    @Event(R.id.btn_left)
    private  void onClickReset(View view){
        for (int i = 0; i <adapter.getList().size(); i++) {
            adapter.getList().get(i).setItemSelect(false);
         }
        adapter.notifyDataSetChanged();
    }

    /**
     * Collects one item per group and returns all of them to the caller as RESULT_OK.
     */
    @Event(R.id.btn_right)
    private  void onClickOK(View view){
        ArrayList<SearchBean> mdatas = adapter.getList();

        // Each slot starts as a new empty SearchItem, so an unselected group is sent back as an
        // empty item rather than null.
        SearchItem dateSelectItem = new SearchItem();
        SearchItem statusSelectItem = new SearchItem();
        SearchItem InHosStatusSelectItem = new SearchItem();
        SearchItem sexSelectItem = new SearchItem();
        SearchItem serviceTypeItem = new SearchItem();
        // The loop position decides the result key. The date group, at position 0, fills
        // "filterdate", and the service-type group, at position 4, is reached only when that group
        // was added.
        for (int i = 0; i <mdatas.size(); i++) {
            if (mdatas.get(i).isItemSelect()){

                switch (i){
                    case 0:
                        // For a custom range this returns the list item itself, carrying the name
                        // and nextTime the adapter stored on it.
                        dateSelectItem = mdatas.get(0).getList().get(mdatas.get(i).getSelectIndex());
                        break;
                    case 1:
                        statusSelectItem = mdatas.get(1).getList().get(mdatas.get(i).getSelectIndex());
                        break;
                    case 2:
                        InHosStatusSelectItem = mdatas.get(2).getList().get(mdatas.get(i).getSelectIndex());
                        break;
                    case 3:
                        sexSelectItem = mdatas.get(3).getList().get(mdatas.get(i).getSelectIndex());
                        break;
                    case 4:
                        serviceTypeItem = mdatas.get(4).getList().get(mdatas.get(i).getSelectIndex());
                        break;
                }
            }
        }

        // All five keys are always written, including "filtertype" on tabs that have no
        // service-type group.
        Intent data = new Intent();
        data.putExtra("filterdate",dateSelectItem);
        data.putExtra("filterstatus",statusSelectItem);
        data.putExtra("filterinHosStatus",InHosStatusSelectItem);
        data.putExtra("filtersex",sexSelectItem);
        data.putExtra("filtertype",serviceTypeItem);
        setResult(RESULT_OK, data);
        finish();
        // finish is called before the transition helper, and this same order is used by every exit
        // path of the screen.
        DateUtils2.playForwardTransition(RehabiliGuideFilterActivity.this);
    }

    /**
     * The title-bar back button closes the screen without calling setResult, so the caller
     * receives Android's default RESULT_CANCELED and its filters stay unchanged.
     */
    @Event(R.id.llTitleBarBack)
    private void onClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(RehabiliGuideFilterActivity.this);
    }

    /**
     * Overrides the system back key without calling super, giving it the same
     * finish-then-transition path as the title-bar back button. No result is set here either.
     */
    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(RehabiliGuideFilterActivity.this);
    }


}
