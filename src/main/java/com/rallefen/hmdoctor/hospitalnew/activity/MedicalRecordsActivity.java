/*
 * Shows a patient's medical materials in a pull-to-refresh list, fetched from the server and
 * filtered by a service type and an optional material type. onCreate reads the patient extras,
 * starts the first fetch and builds two popups. One popup picks the service type; the other picks
 * a material type from a two-level list read from local basic data. Each filter change resets
 * state and calls request, which flattens the nested response into header and file rows. The
 * isRequesting and pendingRequest flags are shared by the fetch callbacks and both filter handlers
 * so that at most one fetch is in flight.
 */
package com.rallefen.hmdoctor.hospitalnew.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dao.BasicDataDao;
import com.rallefen.hmdoctor.common.dao.beans.ConMaterialTypeItem;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MyListView;
import com.rallefen.hmdoctor.consultation.adapter.DataTypeMedicalAdapter;
import com.rallefen.hmdoctor.consultation.adapter.ConsulationDatasListAdapter;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasBean;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasItem;
import com.rallefen.hmdoctor.consultation.bean.DataTypeBean;
import com.rallefen.hmdoctor.consultation.bean.DataTypeItem;
import com.rallefen.hmdoctor.hospital.bean.AllDatasBean;
import com.rallefen.hmdoctor.picturevideoviewer.activity.PicAndVideoViewerActivity;
import com.rallefen.hmdoctor.picturevideoviewer.bean.PicOrVideoBean;
import com.rallefen.hmdoctor.picturevideoviewer.bean.PicOrVideoItemBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_medical_records)
public class MedicalRecordsActivity extends PermissionBaseActivity {

    @ViewInject(R.id.lv_medata)
    private MyListView listView;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;

    /**
     * Backs the list; its rows are replaced with displayItems after each non-empty fetch and
     * cleared after an empty one.
     */
    private ConsulationDatasListAdapter adapter;
    public boolean isRequesting = false;
    /**
     * Set by a filter change that arrives while a fetch is running, so that runPendingRequest
     * issues one more fetch when it ends. Several changes during one fetch collapse into that
     * single fetch, which reads whatever filter values are current when it starts.
     */
    private boolean pendingRequest = false;
    private String pid;
    private String mid;
    private String conRecId;

    //选择分类popup
    private PopupWindow medicalTypePopup;
    @ViewInject(R.id.view)
    private View overlayView;//选择分类的popup的阴影部分

    //筛选popup
    private PopupWindow medicalTypeSonPopup;

    @ViewInject(R.id.btn_type_medical)
    private CheckBox medicalTypeCheck;

    @ViewInject(R.id.btn_type_medical_son)
    private CheckBox medicalTypeSonCheck;

    private DataTypeMedicalAdapter dataTypeAdapter;

    /**
     * Service type sent with every fetch; starts at "7" and is replaced by the category popup with
     * "7", "2" or "6".
     */
    private String serviceTypeId;
    /**
     * Material type filter; an empty string means no filter, and choosing the selected id again in
     * onMaterialTypeSelected sets it back to empty.
     */
    private String materialTypeId;
    /**
     * All rows in display order, headers included, describing the same rows as the adapter so a
     * click position can be mapped back to a file id.
     */
    private ArrayList<ConsulationDatasItem> displayItems;
    /**
     * Only the file rows, in the same order but without headers; this is the list handed to the
     * viewer.
     */
    private ArrayList<ConsulationDatasItem> datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each extra is null if the caller did not supply it; pid goes into every fetch.
        pid = getIntent().getStringExtra("pid");
        mid = getIntent().getStringExtra("mid");
        conRecId = getIntent().getStringExtra("conRecId");

        // Default filters before any popup choice: the value of the category popup's first radio
        // button and no material type.
        serviceTypeId = "7";
        materialTypeId = "";

        titleView.setText("病历资料");

        adapter = new ConsulationDatasListAdapter(this);
        // A pull-to-refresh goes through the same guard as every other fetch, so pulling while a
        // load runs is ignored; the onLoad methods close the list's refresh state.
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                request();
            }
        });
        listView.setAdapter(adapter);

        request();

        // initSubTypePopup must have run before any category choice, because that handler calls
        // dataTypeAdapter, which is created there.
        initCategoryPopup();
        initSubTypePopup();
    }

    /**
     * 资料信息
     */
    private void request() {
        LogUtil.i(serviceTypeId+","+materialTypeId);
        // Only one request runs at a time; a refresh during a load is dropped, a filter change is
        // fetched once the load ends (runPendingRequest). isRequesting is cleared only in
        // onLoadFailed, onLoadSucceeded and onLoadEmpty, so every ending callback must reach one
        // of them.
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        // Sends the logged-in doctor's id as mid, together with pid and both current filters; an
        // empty materialTypeId is sent as it is.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryPatMaterialsUrl, new RallefenParamsBuilder(this));
        params.addStr("mid", HmApplication.getUserInfo().getDocId());
        params.addStr("pid", pid);
        params.addStr("serviceTypeId", serviceTypeId);
        params.addStr("materialTypeId", materialTypeId);

        RequestUtils.sendPost(this, params, new MRequestListener<AllDatasBean>(this) {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onNoNetwork() {
                // A fetch without network still counts as ended: the flag is cleared first,
                // because runPendingRequest only starts the queued fetch when isRequesting is
                // false.
                onLoadFailed();
                runPendingRequest();
            }

            @Override
            public void onFailure(Throwable ex) {
                // Same order as above: clear the flag, then let a queued filter change run.
                super.onFailure(ex);
                MedicalRecordsActivity.this.onLoadFailed();
                runPendingRequest();
            }

            @Override
            public void onSuccessed(AllDatasBean data) {
                // The flag is cleared before the status is checked, so a false status or an empty
                // result also ends the fetch; onLoadEmpty later repeats the same steps.
                onLoadSucceeded();
                // When status is false the toast shows errMsg and the list keeps its previous
                // rows.
                if (data.status) {
                    ArrayList<ConsulationDatasBean.ConBeanzlBean> temp = data.getMaterials();
                    if (temp == null || temp.isEmpty()) {
                        // An empty result clears the shown rows so files from the previous filter
                        // do not stay on screen.
                        if (adapter.getDatas() != null && adapter.getDatas().size() > 0) {
                            adapter.getDatas().clear();
                            adapter.notifyDataSetChanged();
                        }
                        onLoadEmpty();
                    } else {
                        // Both lists are rebuilt from scratch, so each fetch fully replaces the
                        // previous rows.
                        displayItems = new ArrayList<>();
                        datas = new ArrayList<>();
                        ArrayList<ConsulationDatasBean.ConBeanzlBean.XlListBean> xllist;
                        ArrayList<ConsulationDatasBean.ConBeanzlBean.XlListBean.ZlListBean> zllist;
                        // Flattens three levels (material type, sub-type, file) into rows: type 1
                        // is a header per material type, type 2 the first file of a sub-type and
                        // type 3 each later file. Example: one type whose two sub-types hold two
                        // files and one file gives rows 1, 2, 3, 2, so displayItems has 4 entries
                        // and datas 3.
                        for (int i = 0; i < temp.size(); i++) {
                            ConsulationDatasItem itemHead = new ConsulationDatasItem();
                            itemHead.type = 1;
                            itemHead.title1=temp.get(i).materialTypeName;
                            displayItems.add(itemHead);
                            xllist = temp.get(i).xlList;
                            // xlList and each zlList are read without a null check, so every
                            // material type in a non-empty successful response must carry both
                            // lists.
                            for (int j = 0; j < xllist.size(); j++) {
                                zllist = xllist.get(j).zlList;
                                for (int k = 0; k < zllist.size(); k++) {
                                    ConsulationDatasItem item = new ConsulationDatasItem();
                                    if (k == 0) {
                                        item.type = 2;
                                    } else {
                                        item.type = 3;
                                    }
                                    item.title1 = temp.get(i).materialTypeName;
                                    item.title2 = xllist.get(j).materialTypeNamex;
                                    item.time =zllist.get(k).materialDate;
                                    item.fileId =zllist.get(k).fileId;
                                    item.isBr =zllist.get(k).isBr;
                                    item.fileType = zllist.get(k).fileType;
                                    item.fileLength = zllist.get(k).fileLength;
                                    // materialId is turned into a String by concatenation,
                                    // whatever its type in the bean.
                                    item.materialId = zllist.get(k).materialId + "";
                                    displayItems.add(item);
                                    datas.add(item);
                                }
                            }
                        }
                        // onItemClick reads the row type from the adapter and the file id from
                        // displayItems, so both must describe the same rows.
                        adapter.setDatas(displayItems);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtils.toast(MedicalRecordsActivity.this, data.errMsg);
                }
                // Runs for both status outcomes and after the flag is cleared, so a filter change
                // made during this fetch is fetched next.
                runPendingRequest();
            }

            @Override
            public void finished() {
            }
        });
    }

    @Event(value = R.id.lv_medata, type = AdapterView.OnItemClickListener.class)
    private void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        LogUtil.i(conRecId+",");
        // Only clicks coming from the records list are handled.
        if (adapterView == listView) {
            // Click positions are one ahead of the adapter data, so i - 1 is the row index; header
            // rows (type 1) open nothing.
            if (adapter.getDatas().get(i - 1).type != 1) {
                PicOrVideoBean temp = new PicOrVideoBean();
                List<PicOrVideoItemBean> data = new ArrayList<>();
                // The viewer receives every file from the last result, not only the clicked
                // sub-type, and is told which fileId to start at.
                for (int j = 0; j < datas.size(); j++) {
                    ConsulationDatasItem item = datas.get(j);
                    PicOrVideoItemBean item2 = new PicOrVideoItemBean();
                    item2.title1 = item.title1;
                    item2.title2 = item.title2;
                    item2.time = item.time;
                    item2.fileId = item.fileId;
                    item2.isBr =item.isBr;
                    item2.fileType = item.fileType;
                    item2.fileLength = item.fileLength;
                    item2.materialId = item.materialId;
                    data.add(item2);
                }
                temp.setNetWork(false);
                temp.setPicOrVideoList(data);
                temp.setCurrentFileId(displayItems.get(i - 1).fileId);
                // The current service type travels with the file list to the viewer.
                temp.setServiceTypeId(serviceTypeId);

                Intent intent1 = new Intent(this, PicAndVideoViewerActivity.class);
                intent1.putExtra("pic.video.bean", temp);
                startActivityForResult(intent1, 121);
                DateUtils2.playBackTransition(this);
            }
        }
    }

    /**
     * Runs a queued filter change only when no fetch is in flight; pendingRequest is cleared
     * before request so that the end of the new fetch does not start yet another one.
     */
    private void runPendingRequest() {
        if (pendingRequest && !isRequesting) {
            pendingRequest = false;
            request();
        }
    }

    private void showLoading() {
        showLoadingIfHidden();
    }

    /**
     * The three onLoad methods perform the same steps: hide the loading indicator, end the list's
     * refresh state and clear isRequesting.
     */
    private void onLoadFailed() {
        dismissLoading();

        listView.onRefreshComplete();
        isRequesting = false;
    }

    private void onLoadSucceeded() {
        dismissLoading();

        listView.onRefreshComplete();
        isRequesting = false;
    }

    private void onLoadEmpty() {
        dismissLoading();
        listView.onRefreshComplete();
        isRequesting = false;
    }

    @Event(R.id.ib_titlebar_left)
    private void back(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }


    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.btn_type_medical)
    private void selectMedicalType(View view) {
        // Toggles the category popup below layout_changehead and shows the shadow overlay while it
        // is open; the material popup is then dismissed, so at most one popup is open.
        if (medicalTypePopup != null && medicalTypePopup.isShowing()) {
            medicalTypePopup.dismiss();
        } else {
            medicalTypePopup.showAsDropDown(findViewById(R.id.layout_changehead));
            overlayView.setVisibility(View.VISIBLE);
        }
        medicalTypeSonPopup.dismiss();
    }

    @Event(R.id.btn_type_medical_son)
    private void selectMedicalTypeSon(View view) {
        // Same toggle for the material popup, which does not show the overlay; the category popup
        // is dismissed afterwards.
        if (medicalTypeSonPopup != null && medicalTypeSonPopup.isShowing()) {
            medicalTypeSonPopup.dismiss();
        } else {
            medicalTypeSonPopup.showAsDropDown(findViewById(R.id.layout_changehead));
        }
        medicalTypePopup.dismiss();
    }

    /**
     * Builds the category popup. Choosing a radio button sets serviceTypeId, updates the toolbar
     * label and highlights the chosen button, then clears the material filter and fetches again.
     */
    private void initCategoryPopup() {
        View contentView = getLayoutInflater().inflate(R.layout.view_medical_cate, null);
        final RadioButton btn1 = (RadioButton) contentView.findViewById(R.id.btn_type_medical_cate1);
        final RadioButton btn2 = (RadioButton) contentView.findViewById(R.id.btn_type_medical_cate2);
        final RadioButton btn3 = (RadioButton) contentView.findViewById(R.id.btn_type_medical_cate3);
        RadioGroup tab = (RadioGroup) contentView.findViewById(R.id.layout_changehead);
        tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.btn_type_medical_cate1:
                        serviceTypeId = "7";
                        medicalTypeCheck.setText("住院服务");
                        btn1.setTextColor(getResources().getColor(R.color.t11));
                        btn2.setTextColor(getResources().getColor(R.color.t10));
                        btn3.setTextColor(getResources().getColor(R.color.t10));
                        break;
                    case R.id.btn_type_medical_cate2:
                        serviceTypeId = "2";
                        medicalTypeCheck.setText("远程会诊");
                        btn1.setTextColor(getResources().getColor(R.color.t10));
                        btn2.setTextColor(getResources().getColor(R.color.t11));
                        btn3.setTextColor(getResources().getColor(R.color.t10));
                        break;
                    case R.id.btn_type_medical_cate3:
                        medicalTypeCheck.setText("远程门诊");
                        serviceTypeId = "6";
                        btn1.setTextColor(getResources().getColor(R.color.t10));
                        btn2.setTextColor(getResources().getColor(R.color.t10));
                        btn3.setTextColor(getResources().getColor(R.color.t11));
                        break;
                }
                // clearSelectedItem receives the old materialTypeId, because the field is emptied
                // only further down; the sub-filter checkbox then gets back its gray, unselected
                // look.
                dataTypeAdapter.clearSelectedItem(materialTypeId);
                medicalTypeSonCheck.setTextColor(getResources().getColor(R.color.t20));
                medicalTypeSonCheck.setText("筛选");
                medicalTypeSonCheck.setChecked(false);
                Drawable drawableRight = getResources().getDrawable(R.drawable.btn_catetype_selector_gray);
                drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                medicalTypeSonCheck.setCompoundDrawables(null, null, drawableRight, null);
                materialTypeId = "";

                dismissMedicalTypePopup();
                // If a fetch is running, request returns at once and the pending flag makes the
                // end of that fetch start a new one with the new service type; otherwise the flag
                // is false and request sends now.
                pendingRequest = isRequesting;
                request();
            }
        });

        // Full width and as tall as its content. Outside-touchable together with a background lets
        // a tap outside dismiss it, and focusable lets it take the back key.
        medicalTypePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        medicalTypePopup.update();
        medicalTypePopup.setTouchable(true);
        medicalTypePopup.setOutsideTouchable(true);
        medicalTypePopup.setFocusable(true);
        medicalTypePopup.setBackgroundDrawable(new BitmapDrawable());

        // 设置动画
        medicalTypePopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Every dismissal, whether from a choice, a toolbar tap or a touch outside, hides the
        // overlay and unchecks the toolbar checkbox.
        medicalTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                overlayView.setVisibility(View.GONE);
                medicalTypeCheck.setChecked(false);
            }
        });
    }

    private void dismissMedicalTypePopup() {
        if (medicalTypePopup != null && medicalTypePopup.isShowing()) {
            medicalTypePopup.dismiss();
        }
    }

    /**
     * Builds the material popup from locally stored type records. Entries with kindId 1 become
     * groups, and entries with kindId 2 become children of the group whose id equals their parent
     * id.
     */
    private void initSubTypePopup() {
        View contentView = getLayoutInflater().inflate(R.layout.activity_datatype_medical, null);
        ListView dataTypeListView = (ListView) contentView.findViewById(R.id.lv_datatype);
        BasicDataDao dataDao = new BasicDataDao(this);
        dataTypeAdapter = new DataTypeMedicalAdapter(this);
        dataTypeListView.setAdapter(dataTypeAdapter);
        ArrayList<ConMaterialTypeItem> items = dataDao.getMaterialTypeList();
        ArrayList<DataTypeBean> dataTypeL = new ArrayList<>();
        //  组数据
        for (int i = 0; i < items.size(); i++) {
            ConMaterialTypeItem item = items.get(i);
            if (item.getKindId() == 1) {
                DataTypeBean type = new DataTypeBean();
                type.setTypeName(item.getMaterialTypeName());
                type.setTypeId(item.getMaterialTypeId());
                ArrayList<DataTypeItem> dataTypeItem = new ArrayList<>();
                for (int m = 0; m < items.size(); m++) {
                    ConMaterialTypeItem itemm = items.get(m);
                    LogUtil.i("getParentTypeId:" + itemm.getParentTypeId() + item.getMaterialTypeId());
                    if (itemm.getKindId() == 2 && item.getMaterialTypeId().equals(itemm.getParentTypeId())) {
                        DataTypeItem itemadd = new DataTypeItem();
                        itemadd.setName(itemm.getMaterialTypeName());
                        itemadd.setId(itemm.getMaterialTypeId());
                        dataTypeItem.add(itemadd);
                    }
                }
                type.setDataItem(dataTypeItem);
                dataTypeL.add(type);

            }
        }
        dataTypeAdapter.setList(dataTypeL);
        dataTypeAdapter.notifyDataSetChanged();

        // Full width and full height, shown below the same anchor as the category popup.
        medicalTypeSonPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        medicalTypeSonPopup.update();
        medicalTypeSonPopup.setTouchable(true);
        medicalTypeSonPopup.setOutsideTouchable(true);
        medicalTypeSonPopup.setFocusable(true);
        medicalTypeSonPopup.setBackgroundDrawable(new BitmapDrawable());
        // 设置动画
        medicalTypeSonPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Also hides the overlay, which this popup never shows itself, and unchecks its own
        // toolbar checkbox.
        medicalTypeSonPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                overlayView.setVisibility(View.GONE);
                medicalTypeSonCheck.setChecked(false);
            }
        });
    }

    private void dismissSubTypePopup() {
        if (medicalTypeSonPopup != null && medicalTypeSonPopup.isShowing()) {
            medicalTypeSonPopup.dismiss();
        }
    }

    /**
     * Entry point for a material-type choice. Choosing the id already selected clears the filter:
     * with materialTypeId "12", picking "12" again restores the gray label and stores "", while
     * picking "15" shows its name in green and stores "15". Either way a fetch follows, queued the
     * same way as a category change, and the popup closes.
     */
    public void onMaterialTypeSelected(String materialTypeId, String materialTypeName) {
        if (this.materialTypeId.equals(materialTypeId)) {
            medicalTypeSonCheck.setTextColor(getResources().getColor(R.color.t20));
            medicalTypeSonCheck.setText("筛选");
            medicalTypeSonCheck.setChecked(false);
            Drawable drawableRight = getResources().getDrawable(R.drawable.btn_catetype_selector_gray);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            medicalTypeSonCheck.setCompoundDrawables(null, null, drawableRight, null);
            this.materialTypeId = "";
        } else {
            medicalTypeSonCheck.setTextColor(getResources().getColor(R.color.m10));
            medicalTypeSonCheck.setText(materialTypeName);
            medicalTypeSonCheck.setChecked(false);
            Drawable drawableRight = getResources().getDrawable(R.drawable.btn_catetype_selector_green);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            medicalTypeSonCheck.setCompoundDrawables(null, null, drawableRight, null);
            this.materialTypeId = materialTypeId;
        }
        pendingRequest = isRequesting;
        request();
        dismissSubTypePopup();
    }

}
