/*
 * Builds a two-level list of material report types from the local basic-data store, waits for a
 * broadcast naming the picked entry, asks for a date, and then returns the picked ids, the date
 * and the incoming inHosRecId to the caller as an OK result. Top-level entries are rows of kind 1,
 * and each one gathers the kind-2 rows whose parent type id equals its type id. The receiver
 * registered at the end of onCreate is unregistered in onDestroy, so the two calls must stay
 * paired.
 */
package com.rallefen.hmdoctor.consultation.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dao.BasicDataDao;
import com.rallefen.hmdoctor.common.dao.beans.ConMaterialTypeItem;
import com.rallefen.hmdoctor.common.dialog.DateSelectDialog;
import com.rallefen.hmdoctor.common.utils.BroadcastActions;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.consultation.adapter.DataTypeAdapter;
import com.rallefen.hmdoctor.consultation.bean.DataTypeBean;
import com.rallefen.hmdoctor.consultation.bean.DataTypeItem;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_datatype)
public class DataTypeActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.lv_datatype)
    private ListView listView;

    private DataTypeAdapter adapter;
    private BasicDataDao basicDataDao;

    private ItemSelectReceiver itemReceiver;
    /**
     * Read from the starting intent and may be null; when present it changes the title and is
     * echoed back in the result.
     */
    private String inHosRecId;

    /**
     * Stays null until a valid date is accepted, and is handed to each new date dialog as its
     * starting value.
     */
    private String selectedDate=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("报告类型");

        basicDataDao = new BasicDataDao(this);
        adapter = new DataTypeAdapter(this);
        listView.setAdapter(adapter);

        inHosRecId = getIntent().getStringExtra("inHosRecId");
        if(inHosRecId!=null){
            titleView.setText("补充资料");
        }
        LogUtil.i("========="+inHosRecId);
        // Quadratic scan: for every kind-1 row the whole list is scanned again for its children.
        // For example, rows A(kind 1, id "10"), B(kind 2, parent "10") and C(kind 2, parent "11")
        // give one group A holding only B; C is dropped because no kind-1 row has id "11".
        ArrayList<ConMaterialTypeItem> allData = basicDataDao.getMaterialTypeList();
        ArrayList<DataTypeBean> totalList = new ArrayList<>();
        for (int i = 0; i < allData.size(); i++) {
             ConMaterialTypeItem dataBig = allData.get(i);
            if (dataBig.getKindId() == 1) {
                DataTypeBean aa = new DataTypeBean();
                aa.setTypeName((dataBig).getMaterialTypeName());
                aa.setTypeId((dataBig).getMaterialTypeId());
                ArrayList<DataTypeItem> dataItem = new ArrayList<>();
                for (int j = 0; j < allData.size(); j++) {
                     ConMaterialTypeItem dataSmall = allData.get(j);
                    try {
                        // The parent id is null-checked before equals; a null child parent id
                        // simply fails equals. Any exception is logged and skips only that child,
                        // and the scan carries on.
                        if (dataSmall.getKindId() == 2 && dataBig.getMaterialTypeId() != null && dataBig.getMaterialTypeId().equals(dataSmall.getParentTypeId())) {
                            DataTypeItem item = new DataTypeItem();
                            item.setName((dataSmall).getMaterialTypeName());
                            item.setId((dataSmall).getMaterialTypeId());
                            dataItem.add(item);

                        }
                    } catch (Exception e) {
                        LogUtil.i("异常信息：" + e.getMessage());
                    }

                }
                aa.setDataItem(dataItem);
                totalList.add(aa);
            }
        }
        // The adapter receives the fully built list in one step, with groups in the store's row
        // order.
        adapter.setList(totalList);
        adapter.notifyDataSetChanged();


        itemReceiver = new ItemSelectReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.dataTypeSelectAction);
        // Registered after the list is filled, so a selection broadcast can only be handled once
        // the groups exist.
        registerReceiver(itemReceiver, filter);
    }

    @Event(R.id.tv_titlebar_back_common)
    private void onClickBack(View view) {

        finish();
        // The transition runs after finish so the closing animation applies to this screen.
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    public void finishWithResult(Intent intent) {
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate; removing one without the other leaks the
        // receiver or fails on unregister.
        unregisterReceiver(itemReceiver);
    }

    /**
     * Inner (non-static) class so the dialog callback can read inHosRecId and selectedDate and
     * call finishWithResult on the activity.
     */
    public class ItemSelectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            // 获取广播数据
            final String bigTypeId = intent.getStringExtra("bigTypeId");
            // Both ids are passed through to the result unchanged, null included, without being
            // checked against the list.
            final String smallTypeId = intent.getStringExtra("smallTypeId");

            LogUtil.i("ItemSelectReceiver"+bigTypeId+","+smallTypeId);

            String lastDate = selectedDate;
            DateSelectDialog dateSelectDialog = new DateSelectDialog(DataTypeActivity.this, new DateSelectDialog.DateSetListener() {
                @Override
                public void onDateSet(String dateStr, int nullTag) {
                    // A nullTag of 1 means the date is later than now: only a toast is shown,
                    // selectedDate is kept, and the activity stays open with no result.
                    if(nullTag==1){
                        ToastUtils.toast(DataTypeActivity.this,"资料日期不可以大于当前时间，请重新选择。");
                    }else {
                        selectedDate=dateStr;
                        LogUtil.i("ItemSelectReceiver"+selectedDate);
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("bigTypeId", bigTypeId);
                        resultIntent.putExtra("smallTypeId", smallTypeId);
                        resultIntent.putExtra("data", selectedDate);
                        // Echoing the record id lets the caller tell a supplementary-material pick
                        // apart from a plain report-type pick.
                        resultIntent.putExtra("inHosRecId", inHosRecId);
                        finishWithResult(resultIntent);
                    }
                }
            },lastDate);
            dateSelectDialog.show();
        }
    }
}
