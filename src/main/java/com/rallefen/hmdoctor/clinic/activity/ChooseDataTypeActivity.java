/*
 * Builds a two-level list of material types from locally stored data and returns the type and date
 * the user picks. onCreate puts each kind-2 type under the kind-1 type whose id equals its
 * parentTypeId, gives the groups to the adapter and registers a receiver for the item-select
 * broadcast. When that broadcast arrives, the receiver opens a date dialog. An accepted date is
 * returned to the caller with RESULT_OK, together with both type ids, and the screen then closes.
 * onDestroy unregisters the receiver.
 */
package com.rallefen.hmdoctor.clinic.activity;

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
import com.rallefen.hmdoctor.clinic.adapter.ChooseDataTypeAdapter;
import com.rallefen.hmdoctor.clinic.bean.ChooseDataTypeBean;
import com.rallefen.hmdoctor.clinic.bean.ChooseDataTypeItem;
import com.rallefen.hmdoctor.common.dao.BasicDataDao;
import com.rallefen.hmdoctor.common.dao.beans.ConMaterialTypeItem;
import com.rallefen.hmdoctor.common.dialog.DateSelectDialog;
import com.rallefen.hmdoctor.common.utils.BroadcastActions;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_datatype)
public class ChooseDataTypeActivity extends PermissionBaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.lv_datatype)
    private ListView dataTypeList;
    private BasicDataDao dataDao;
    private ChooseDataTypeAdapter typeAdapter;
    private ItemSelectReceiver itemSelectReceiver;
    /**
     * Given to each DateSelectDialog as its starting value; it stays null until a date is
     * accepted.
     */
    private String selectedDate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("资料类型");
        dataDao = new BasicDataDao(this);
        typeAdapter = new ChooseDataTypeAdapter(this);
        dataTypeList.setAdapter(typeAdapter);
        ArrayList<ConMaterialTypeItem> typeItemList = dataDao.getMaterialTypeList();
        ArrayList<ChooseDataTypeBean> list = new ArrayList<>();
        // Each kind-1 item becomes a group, and the inner loop scans the whole list again for its
        // children, so the cost grows with the square of the list size. Example: a kind-1 item
        // with id "A" collects every kind-2 item whose parentTypeId is "A". A kind-2 item whose
        // parent is not found appears nowhere, and items of other kinds are ignored.
        for (int i = 0; i < typeItemList.size(); i++) {
            ConMaterialTypeItem bigTypeItem = typeItemList.get(i);
            if (bigTypeItem.getKindId() == 1) {
                ChooseDataTypeBean bean = new ChooseDataTypeBean();
                bean.setTypeName(bigTypeItem.getMaterialTypeName());
                bean.setTypeId(bigTypeItem.getMaterialTypeId());
                ArrayList<ChooseDataTypeItem> smallItemList = new ArrayList<>();
                for (int j = 0; j < typeItemList.size(); j++) {
                    ConMaterialTypeItem smallTypeItem = typeItemList.get(j);
                    try {
                        // The null check on the parent id keeps equals from being called on null;
                        // a null parentTypeId just fails the match. An exception from one item is
                        // logged, that item is skipped and the scan goes on.
                        if (smallTypeItem.getKindId() == 2
                                && bigTypeItem.getMaterialTypeId() != null
                                && bigTypeItem.getMaterialTypeId().equals(smallTypeItem.getParentTypeId())) {
                            ChooseDataTypeItem dataItem = new ChooseDataTypeItem();
                            dataItem.setName(smallTypeItem.getMaterialTypeName());
                            dataItem.setId(smallTypeItem.getMaterialTypeId());
                            smallItemList.add(dataItem);
                        }
                    } catch (Exception e) {
                        LogUtil.i("异常信息：" + e.getMessage());
                    }
                }
                // A group with no matching children is still added, with an empty list.
                bean.setDataItem(smallItemList);
                list.add(bean);
            }
        }
        typeAdapter.setList(list);
        typeAdapter.notifyDataSetChanged();

        itemSelectReceiver = new ItemSelectReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.dataTypeSelectAction);
        // Registered for the whole life of the screen; the unregisterReceiver call in onDestroy
        // needs this registration to have happened first.
        registerReceiver(itemSelectReceiver, intentFilter);
    }

    @Event(value = R.id.tv_titlebar_back)
    private void onClickBack(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    public class ItemSelectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The ids are held in final locals so the dialog callback can still use them after the
            // user picks a date.
            final String bigTypeId = intent.getStringExtra("bigTypeId");
            final String smallTypeId = intent.getStringExtra("smallTypeId");
            LogUtil.i("ItemSelectReceiver" + bigTypeId + "," + smallTypeId);
            String date = selectedDate;
            DateSelectDialog dialog = new DateSelectDialog(ChooseDataTypeActivity.this, new DateSelectDialog.DateSetListener() {
                @Override
                public void onDateSet(String date, int checkRs) {
                    // A checkRs of 1 rejects the date with a toast and leaves this screen open;
                    // any other value accepts it.
                    if (checkRs == 1) {
                        ToastUtils.toast(ChooseDataTypeActivity.this, "资料日期不可以大于当前时间，请重新选择。");
                    } else {
                        selectedDate = date;
                        LogUtil.i("ItemSelectReceiver" + selectedDate);
                        Intent data = new Intent();
                        data.putExtra("bigTypeId", bigTypeId);
                        data.putExtra("smallTypeId", smallTypeId);
                        // The date goes under the key "data", not "date", so the caller must read
                        // it with that key.
                        data.putExtra("data", selectedDate);
                        returnResult(data);
                    }
                }
            },
                    date);
            dialog.show();
        }
    }


    /**
     * Sets RESULT_OK with the given intent and then finishes, so the caller receives it in its
     * activity-result callback.
     */
    public void returnResult(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(itemSelectReceiver);
    }
}
