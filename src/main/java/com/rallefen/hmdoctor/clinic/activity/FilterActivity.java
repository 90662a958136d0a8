/*
 * Builds a filter screen for outpatient visit lists and returns the chosen filters to the caller.
 * onCreate creates the adapter for the tab type and calls request, which loads the doctor and room
 * lists. On success, buildFilters assembles the filter groups, restores any selections passed in
 * the intent and hands the groups to the adapter. Confirm reads each selected group back into four
 * SearchItem extras and finishes with RESULT_OK, while reset only clears the selection flags.
 */
package com.rallefen.hmdoctor.clinic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.adapter.FilterAdapter;
import com.rallefen.hmdoctor.clinic.bean.OutPatDocRoomBean;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.consultation.bean.SearchBean;
import com.rallefen.hmdoctor.consultation.bean.SearchItem;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_search)
public class FilterActivity extends PermissionBaseActivity {
    @ViewInject(R.id.include_nonetwork)
    private View layoutNoNetwork;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView tvTitle;
    /**
     * Holds the reset and confirm buttons. It is hidden in onCreate and shown only after a
     * successful load, so neither button can be pressed before the adapter has groups.
     */
    @ViewInject(R.id.ll_bottom_search)
    private View layoutBottom;
    @ViewInject(R.id.lv_search)
    private ListView lvSearch;
    @ViewInject(R.id.btn_left)
    private Button btnLeft;
    @ViewInject(R.id.btn_right)
    private Button btnRight;

    private FilterAdapter adapter;
    private List<OutPatDocRoomBean.DocBean> docBeans;
    private List<OutPatDocRoomBean.RoomBean> roomBeans;
    /**
     * Tab type from the launching intent, 0 by default. It decides whether the doctor group exists
     * and so where each group sits: with 2 the groups are status, doctor, time and room at
     * positions 0 to 3, and with any other value they are status, time and room at 0 to 2.
     */
    private  int tabType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutBottom.setVisibility(View.GONE);
        tabType = getIntent().getIntExtra("tab",0);
        adapter = new FilterAdapter(this,tabType);
        lvSearch.setAdapter(adapter);
        tvTitle.setText("筛选");
        ButtonStyleUtils.setThemeHollowButton(this, btnLeft, "重置");
        ButtonStyleUtils.setThemeButton(this, btnRight, "确认");
        request();
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(value = R.id.iv_titlebar_back)
    private void onClickClose(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(value = R.id.btn_left)
    private void onClickReset(View view) {
        // Only the group selection flags are cleared and the select indexes keep their old values.
        // This is harmless, because onClickOK reads an index only for a selected group.
        for (int i = 0;i < adapter.getList().size();i++) {
            adapter.getList().get(i).setItemSelect(false);
        }
        adapter.notifyDataSetChanged();
    }

    @Event(value = R.id.btn_right)
    private void onClickOK(View view) {
        ArrayList<SearchBean> list = adapter.getList();
        // Each result starts as a freshly constructed SearchItem, so a group with nothing selected
        // still returns a non-null extra.
        SearchItem docStatus = new SearchItem();
        SearchItem docTitle = new SearchItem();
        SearchItem date = new SearchItem();
        SearchItem docBusdept = new SearchItem();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isItemSelect()) {
                // The switch maps list positions back to filters according to tabType. For
                // example, with tabType 1 position 1 is the time group and position 2 the room
                // group, while with 2 they are the doctor and time groups. Position 3 exists only
                // when tabType is 2.
                switch (i) {
                    case 0:
                        docStatus =  list.get(0).getList().get(list.get(i).getSelectIndex());
                        break;
                    case 1:
                        // docTitle receives the item chosen in the doctor group, whose entries
                        // come from docBeans.
                        if(tabType == 2){
                            docTitle = list.get(1).getList().get(list.get(1).getSelectIndex());
                        }else if(tabType == 1){
                            date = list.get(1).getList().get(list.get(i).getSelectIndex());
                        }
                        break;
                    case 2:
                        if(tabType == 2){
                            date = list.get(2).getList().get(list.get(i).getSelectIndex());
                        }else if(tabType == 1){
                            docBusdept = list.get(2).getList().get(list.get(i).getSelectIndex());
                        }
                        break;
                    case 3:
                        docBusdept = list.get(3).getList().get(list.get(i).getSelectIndex());
                        break;
                }
            }
        }
        Intent intent = new Intent();
        intent.putExtra("docStatus",docStatus);
        intent.putExtra("docTitle",docTitle);
        intent.putExtra("date",date);
        intent.putExtra("docBusdept",docBusdept);
        // The four extras use the same keys that buildFilters reads from the launching intent, so
        // passing a result back in restores those selections.
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Called only from a successful request, after docBeans and roomBeans are set. A null list
     * gives an empty doctor or room group rather than failing.
     */
    private void buildFilters(){
        ArrayList<SearchBean> list = new ArrayList<>();
        SearchBean bean1 = new SearchBean();
        bean1.setTitle("请选择就诊状态");
        ArrayList<SearchItem> list1_1 = new ArrayList<>();
        SearchItem item1_1 = new SearchItem();
        item1_1.setName("全部");
        item1_1.setId("99");
        list1_1.add(item1_1);
        SearchItem item1_2 = new SearchItem();
        item1_2.setName("已就诊");
        item1_2.setId("3");
        list1_1.add(item1_2);
        SearchItem item1_3 = new SearchItem();
        item1_3.setName("待就诊");
        item1_3.setId("1");
        list1_1.add(item1_3);
        bean1.setList(list1_1);
        list.add(bean1);

        SearchBean bean2 = new SearchBean();
        bean2.setTitle("请选择代理医生");
        ArrayList<SearchItem> list2_1 = new ArrayList<>();
        if (docBeans != null) {
            for (int i = 0; i < docBeans.size(); i++) {
                SearchItem item = new SearchItem();
                item.setName(docBeans.get(i).getDoctorName());
                item.setId(docBeans.get(i).getDoctorId());
                list2_1.add(item);
            }
        }
        bean2.setList(list2_1);
        // The doctor group is always built but is added only for tabType 2, and this is what moves
        // the later groups to lower positions for other tab types.
        if (tabType == 2)
            list.add(bean2);

        SearchBean bean3 = new SearchBean();
        bean3.setTitle("请选择就诊时间");
        ArrayList<SearchItem> list3_1 = new ArrayList<>();
        SearchItem item3_1 = new SearchItem();
        item3_1.setName("今日");
        item3_1.setId("1");
        list3_1.add(item3_1);
        SearchItem item3_2 = new SearchItem();
        item3_2.setName("本周");
        item3_2.setId("2");
        list3_1.add(item3_2);
        SearchItem item3_3 = new SearchItem();
        item3_3.setName("本月");
        item3_3.setId("3");
        list3_1.add(item3_3);
        // The fourth time item, id 4, has a placeholder name that is replaced below with the name
        // of a restored date selection.
        SearchItem item3_4 = new SearchItem();
        item3_4.setName("选择就诊日期");
        item3_4.setId("4");
        list3_1.add(item3_4);
        bean3.setList(list3_1);
        list.add(bean3);

        SearchBean bean4 = new SearchBean();
        bean4.setTitle("请选择诊室");
        ArrayList<SearchItem> list4_1 = new ArrayList<>();
        if (roomBeans != null) {
            for (int i = 0; i < roomBeans.size(); i++) {
                SearchItem item = new SearchItem();
                item.setName(roomBeans.get(i).getRoomName());
                item.setId(roomBeans.get(i).getRoomId());
                list4_1.add(item);
            }
        }
        bean4.setList(list4_1);
        list.add(bean4);
        adapter.setList(list);
        // Earlier selections are read from the launching intent under the keys onClickOK writes. A
        // missing extra, or one with a null id, leaves its group unselected.
        Intent data = getIntent();
        SearchItem  docStatus = (SearchItem) data.getSerializableExtra("docStatus");
        SearchItem  docTitle = (SearchItem) data.getSerializableExtra("docTitle");
        SearchItem  date = (SearchItem) data.getSerializableExtra("date");
        SearchItem  docBusdept = (SearchItem) data.getSerializableExtra("docBusdept");
        //就诊状态
        if (docStatus!=null && docStatus.getId() != null){
            list.get(0).setItemSelect(list.get(0).getList().indexOf(docStatus) >= 0);
            // indexOf matches through SearchItem.equals. An item missing from the rebuilt list
            // gives -1 and leaves the group unselected.
            list.get(0).setSelectIndex(list.get(0).getList().indexOf(docStatus));
        }
        //代理医生
        if (docTitle != null && docTitle.getId()!=null && tabType == 2){
            list.get(1).setItemSelect(list.get(1).getList().indexOf(docTitle) >= 0);
            list.get(1).setSelectIndex(list.get(1).getList().indexOf(docTitle));
        }
        //就诊时间
        if (date != null && date.getId() != null){
            if(tabType == 2) {
                list.get(2).setItemSelect(list.get(2).getList().indexOf(date) >= 0);
                list.get(2).setSelectIndex(list.get(2).getList().indexOf(date));
                //当日期标识被选中时
                if(date.getId().equals("4")){
                    list.get(2).getList().get(3).setName(date.getName());
                }
            }else if(tabType == 1){
                list.get(1).setItemSelect(list.get(1).getList().indexOf(date) >= 0);
                list.get(1).setSelectIndex(list.get(1).getList().indexOf(date));
                //当日期标识被选中时
                if(date.getId().equals("4")){
                    list.get(1).getList().get(3).setName(date.getName());
                }
            }
        }
        //诊室
        if (docBusdept != null && docBusdept.getId() != null ){
            if(tabType == 2) {
                list.get(3).setItemSelect(list.get(3).getList().indexOf(docBusdept) >= 0);
                list.get(3).setSelectIndex(list.get(3).getList().indexOf(docBusdept));
            }else if(tabType == 1){
                list.get(2).setItemSelect(list.get(2).getList().indexOf(docBusdept) >= 0);
                list.get(2).setSelectIndex(list.get(2).getList().indexOf(docBusdept));
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts the logged-in user's doctor id and organization id; the org id is turned into a string
     * by concatenation.
     */
    private void request() {
        RallefenParams rallefenParams = new RallefenParams(ApiUrls.Endpoints.queryOutPatDocRoomListUrl, new RallefenParamsBuilder(FilterActivity.this));
        rallefenParams.addStr("docId", HmApplication.getUserInfo().getDocId());
        rallefenParams.addStr("orgId", HmApplication.getUserInfo().getOrgId() + "");
        RequestUtils.sendPost(this, rallefenParams, new MRequestListener<OutPatDocRoomBean>(this) {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                showNoNetwork();
            }

            // Left empty because each outcome already changes the loading state: success calls
            // showContent, while failure and no network call showNoNetwork.
            @Override
            public void finished() {

            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                showNoNetwork();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }

            @Override
            public void onSuccessed(OutPatDocRoomBean response) {
                // Loading is dismissed even when the status is false, so a rejected request ends
                // with a toast and the bottom bar still hidden.
                showContent();
                if (response.status) {
                    layoutBottom.setVisibility(View.VISIBLE);
                    docBeans = response.getDocBeans();
                    roomBeans = response.getRoomBeans();
                    buildFilters();
                } else {
                    ToastUtils.toast(FilterActivity.this, response.getErrMsg());
                }
            }
        });
    }

    /**
     * These three helpers pair the loading indicator with the no-network layout so that at most
     * one of the two is visible at a time.
     */
    private void showLoading() {
        showLoadingIfHidden();
        layoutNoNetwork.setVisibility(View.GONE);
    }

    private void showNoNetwork() {
        dismissLoading();
        layoutNoNetwork.setVisibility(View.VISIBLE);

    }

    private void showContent() {
        dismissLoading();
        layoutNoNetwork.setVisibility(View.GONE);
    }
}
