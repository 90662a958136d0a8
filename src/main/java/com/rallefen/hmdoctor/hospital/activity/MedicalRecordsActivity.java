/*
 * Shows a patient's medical material records as a grouped, pull-to-refresh list, filtered by a
 * service type and an optional material sub-type chosen from two popups. onCreate reads pid and
 * mid from the intent and issues the first query. request() posts those ids with both filters, and
 * its callback flattens the nested reply into header, subtitle and item rows for the adapter. The
 * two popups rewrite serviceTypeId and materialTypeId and re-query. isRequest and pendingRequest
 * keep at most one query in flight, and a filter change made during a query is fetched once it
 * ends. Tapping a non-header row opens an image browser over all non-header rows.
 */
package com.rallefen.hmdoctor.hospital.activity;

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
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rallefen.hmdoctor.BaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.activity.HosImgBrowAcitivity;
import com.rallefen.hmdoctor.common.dao.BasicDataDao;
import com.rallefen.hmdoctor.common.dao.beans.ConMaterialTypeItem;
import com.rallefen.hmdoctor.common.dialog.HintDialog;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ComUtils;
import com.rallefen.hmdoctor.common.utils.Constant;
import com.rallefen.hmdoctor.common.views.MyListView;
import com.rallefen.hmdoctor.consultation.adapter.ConsulationDatasmaAdapter;
import com.rallefen.hmdoctor.consultation.adapter.DataTypeMedicalAdapter;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasBean;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasItem;
import com.rallefen.hmdoctor.consultation.bean.DataTypeBean;
import com.rallefen.hmdoctor.consultation.bean.DataTypeItem;
import com.rallefen.hmdoctor.hospital.bean.AllDatasBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 病历资料
 */
@ContentView(R.layout.activity_medical_records)
public class MedicalRecordsActivity extends BaseActivity {

    @ViewInject(R.id.lv_medata)
    private MyListView lv;

    /**
     * mid and pid come from the launching intent and are sent unchanged with each query.
     * serviceTypeId and materialTypeId hold the current filters; an empty materialTypeId is the
     * state in which no sub-type is selected.
     */
    private String mid, pid, serviceTypeId, materialTypeId;
    /**
     * Read from the intent with a default of 0; here it is only logged on item clicks.
     */
    private int conRecId;
    private ConsulationDatasmaAdapter adapter;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView tvTitle;
    /**
     * Only the subtitle and item rows (types 2 and 3) of the last non-empty result, passed whole
     * to the image browser.
     */
    private ArrayList<ConsulationDatasItem> datas;
    /**
     * Every row of the last non-empty result, headers included, in display order; it is handed to
     * the adapter, and onItemClick reads it with the same index as the adapter's list.
     */
    private ArrayList<ConsulationDatasItem> datasItems;
    public static final int REQUEST_DATATYPE = 200;

    @ViewInject(R.id.btn_type_medical)
    private CheckBox btn_type_medical;//服务类型选筛选

    @ViewInject(R.id.btn_type_medical_son)
    private CheckBox btn_type_medical_son;//资料类型筛选

    private PopupWindow medicalTypePopup;
    private PopupWindow medicalTypeSonPopup;
    @ViewInject(R.id.view)
    private View viewBg;
    @ViewInject(R.id.include_loading)
    private View viewLoading;
    @ViewInject(R.id.include_nonetwork)
    private View viewNonetwork;
    @ViewInject(R.id.include_nodata)
    private View viewNodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pid = getIntent().getStringExtra("pid");
        mid = getIntent().getStringExtra("mid");
        conRecId = getIntent().getIntExtra("conRecId", 0);
        // Starts on service type "7", the same value the first radio option in initCategoryPopup
        // sets, with no sub-type.
        serviceTypeId = "7";
        materialTypeId = "";
        tvTitle.setText("病历资料");
        adapter = new ConsulationDatasmaAdapter(this);
        // Pull-to-refresh reuses request(). If a query is already running the pull is dropped, and
        // the refresh indicator ends only when that query's callback reaches success, nodata or
        // noNetwork.
        lv.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                request();
            }
        });
        lv.setAdapter(adapter);
        request();
        // Both popups are built once here, so medicalTypePopup and medicalTypeSonPopup are non-null in
        // the click handlers that dismiss them without a check. typeAdapter is created in
        // initSubTypePopup and used by the first popup's listener.
        initCategoryPopup();
        initSubTypePopup();
    }

    /**
     * True from the start of request() until its callback reaches success, nodata or noNetwork.
     */
    public boolean isRequest=false;
    /**
     * Set when a filter changes while a query is in flight, so runPendingRequest repeats the query
     * once with the new filters.
     */
    private boolean pendingRequest = false;
    /**
     * Only one query runs at a time. A call made while one is in flight is dropped, not queued,
     * except a filter change, which is fetched once that query ends (see runPendingRequest).
     * success(), nodata() and noNetwork() are the only places that clear isRequest, so any new
     * exit path from the callback must call one of them or no later request will run.
     */
    private void request() {
        LogUtil.i(serviceTypeId + "," + materialTypeId);
        if (isRequest)return;
        isRequest = true;
        RallefenParams params = new RallefenParams(Constant.UrlAction.QUERY_PATMATERIALS, new RallefenParamsBuilder(this));
        // typeId is always sent as "4". The filter fields are read at send time, so a query uses
        // whatever filters were set before it started.
        params.addStr("typeId", "4");
        params.addStr("mid", mid);
        params.addStr("pid", pid);
        params.addStr("serviceTypeId", serviceTypeId);
        params.addStr("materialTypeId", materialTypeId);

        RequestUtils.sendPost(this, params, new RequestUtils.RequestListener<AllDatasBean>() {

            @Override
            public void onStart() {
                loading();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onSuccess(AllDatasBean result) {
                // success() runs before the status check, so the loading view is hidden and
                // isRequest cleared on every reply, including a false status that only shows a
                // dialog.
                success();
                if (result.status) {
                    if (result.getMaterials() != null && !result.getMaterials().isEmpty()) {
                        // The nested reply (material type, then xlList sub-lists, then zlList
                        // entries) is flattened into one type-1 header per material type. Each
                        // sub-list then adds its first entry as a type-2 row, which carries the
                        // subtitle, and the rest as type-3 rows. For example, one type with
                        // sub-lists of 2 and 1 entries yields rows 1,2,3,2, and datas gets the
                        // last three.
                        datasItems=new ArrayList<>();
                        datas=new ArrayList<>();
                        ArrayList<ConsulationDatasBean.ConBeanzlBean> conBeanzlBeans = result.getMaterials();
                        for (int i = 0; i <conBeanzlBeans.size() ; i++) {
                            ConsulationDatasItem item1 = new ConsulationDatasItem();     //一级标题
                            item1.type=1;
                            item1.title1 = conBeanzlBeans.get(i).materialTypeName;
                            datasItems.add(item1);

                            ArrayList<ConsulationDatasBean.ConBeanzlBean.XlListBean> xlListBean = conBeanzlBeans.get(i).xlList;
                            for (int j = 0; j < xlListBean.size(); j++) {
                                ArrayList<ConsulationDatasBean.ConBeanzlBean.XlListBean.ZlListBean> zlListBeans = xlListBean.get(j).zlList;
                                for (int k = 0; k < zlListBeans.size(); k++) {
                                    ConsulationDatasItem item2 = new ConsulationDatasItem();      //子标题、item
                                        // k == 0 marks the first entry of a sub-list, so an empty
                                        // zlList adds no row and its subtitle never appears.
                                        if (k == 0) {
                                            item2.type = 2;                                            //子标题
                                        } else {
                                            item2.type = 3;                                            //item
                                        }
                                        item2.title1 = conBeanzlBeans.get(i).materialTypeName;     //一级type
                                        item2.title2 = xlListBean.get(j).materialTypeNamex;        //子标题
                                        item2.time = zlListBeans.get(k).materialDate;              //item

                                        item2.fileId = zlListBeans.get(k).fileId;

                                        item2.isBr = zlListBeans.get(k).isBr;
                                        item2.materialId = zlListBeans.get(k).materialId +"";
                                        datasItems.add(item2);
                                        datas.add(item2);
                                }
                            }
                        }

                        adapter.setMlist(datasItems);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty or missing material list clears rows left from an earlier query
                        // before the no-data view is shown, so rows from a previous filter are not
                        // left on screen.
                        if (adapter.getMlist() != null && adapter.getMlist().size() > 0) {
                            adapter.getMlist().clear();
                            adapter.notifyDataSetChanged();
                        }
                        nodata();
                    }
                } else {
                    // A false status keeps the current rows and shows the server's errMsg in a
                    // dialog whose OK button only closes it.
                    HintDialog dialog = new HintDialog(MedicalRecordsActivity.this) {
                        @Override
                        public void onOkClicked() {
                            dismiss();
                        }
                    };
                    dialog.setMessage(result.errMsg);
                    dialog.show();
                }
                // By this point success() or nodata() has cleared isRequest, so a queued filter
                // change can start its own query here.
                runPendingRequest();
            }

            @Override
            public void onNoNetwork() {
                // No network and any other failure both end in the same no-network view.
                noNetwork();
                runPendingRequest();
            }

            @Override
            public void onFailure(String msg) {
                noNetwork();
                runPendingRequest();
            }
        });
    }

    @Event(type = AdapterView.OnItemClickListener.class, value =R.id.lv_medata)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id){
        LogUtil.i(conRecId+",");
            if (parent ==lv) {
                // Positions are shifted down by one before indexing, so position 1 reads index 0
                // of the adapter list and of datasItems.
                int i=position-1;
                // Type-1 rows are group headers and open nothing. Any other row passes the whole
                // datas list as picBeanList and the tapped row as picBean.
                if (adapter.getMlist().get(i).type != 1) {
                    Intent intent=new Intent(this, HosImgBrowAcitivity.class);
                    intent.putExtra("picBeanList",datas);
                    intent.putExtra("picBean",datasItems.get(i));
                    startActivityForResult(intent,121);
                    ComUtils.startTransition(MedicalRecordsActivity.this);
                }
            }
    }
    /**
     * The four state methods choose which overlay is visible. loading shows only the loading
     * layout; the other three also end the list's refresh and clear isRequest.
     */
    private void loading() {
        viewLoading.setVisibility(View.VISIBLE);
        viewNonetwork.setVisibility(View.GONE);
        viewNodata.setVisibility(View.GONE);
    }

    private void noNetwork() {
        viewLoading.setVisibility(View.GONE);
        viewNonetwork.setVisibility(View.VISIBLE);
        viewNodata.setVisibility(View.GONE);
        lv.onRefreshComplete();
        isRequest=false;
    }

    private void success() {
        viewLoading.setVisibility(View.GONE);
        viewNonetwork.setVisibility(View.GONE);
        viewNodata.setVisibility(View.GONE);
        lv.onRefreshComplete();
        isRequest = false;
    }

    private void nodata() {
        viewLoading.setVisibility(View.GONE);
        viewNonetwork.setVisibility(View.GONE);
        viewNodata.setVisibility(View.VISIBLE);
        lv.onRefreshComplete();
        isRequest = false;
    }

    /**
     * The title-bar back button and the system back key both finish with the same exit transition.
     */
    @Event(R.id.ib_titlebar_back)
    private void back(View view) {
        finish();
        ComUtils.finishTransition(MedicalRecordsActivity.this);
    }

    @Override
    public void onBackPressed() {
        finish();
        ComUtils.finishTransition(MedicalRecordsActivity.this);
    }

    /**
     * 服务类型选筛
     * @param view
     */
    @Event(R.id.btn_type_medical)
    private void selectMedicalType(View view) {
        // Toggles the service-type popup below layout_changehead and shows the dim view viewBg
        // with it. The sub-type popup is dismissed afterward in either branch, so at most one of
        // the two stays open.
        if (medicalTypePopup != null && medicalTypePopup.isShowing()) {
            medicalTypePopup.dismiss();
        } else {
            medicalTypePopup.showAsDropDown(findViewById(R.id.layout_changehead));
            viewBg.setVisibility(View.VISIBLE);
        }
        medicalTypeSonPopup.dismiss();
    }

    /**
     * 资料类型筛选
     * @param view
     */
    @Event(R.id.btn_type_medical_son)
    private void selectMedicalTypeSon(View view) {
        // Unlike the service-type popup, this one does not show viewBg. If the service-type popup
        // was open, dismissing it runs its listener, which hides viewBg and unchecks
        // btn_type_medical.
        if (medicalTypeSonPopup != null && medicalTypeSonPopup.isShowing()) {
            medicalTypeSonPopup.dismiss();

        } else {
            medicalTypeSonPopup.showAsDropDown(findViewById(R.id.layout_changehead));

        }
        medicalTypePopup.dismiss();

    }


    /***
     *
     * 服务类型筛选
     * */
    private void initCategoryPopup(){
        View contentView = getLayoutInflater().inflate(R.layout.view_medical_cate, null);
        RadioGroup group = (RadioGroup) contentView.findViewById(R.id.layout_changehead);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio option sets the service-type id and the button label. An unmatched id
                // leaves both unchanged but still resets the sub-type filter and re-queries.
                switch (checkedId){
                    case R.id.btn_type_medical_cate1:
                        serviceTypeId="7";
                        btn_type_medical.setText("住院服务");
                        break;
                    case R.id.btn_type_medical_cate2:
                        serviceTypeId="2";
                        btn_type_medical.setText("远程会诊");
                        break;
                    case R.id.btn_type_medical_cate3:
                        btn_type_medical.setText("远程门诊");
                        serviceTypeId="6";
                        break;
                    default:
                        break;
                }
                // clearSelectedItem is given the old materialTypeId, so it must run before
                // materialTypeId is reset to empty below. A service-type change always drops the
                // sub-type filter and restores the gray 筛选 button.
                typeAdapter.clearSelectedItem(materialTypeId);
                btn_type_medical_son.setTextColor(getResources().getColor(R.color.common_gray));
                btn_type_medical_son.setText("筛选");
                btn_type_medical_son.setChecked(false);

                Drawable nav_up=getResources().getDrawable(R.drawable.btn_catetype_selector_gray);
                // A drawable set through setCompoundDrawables needs explicit bounds, here its
                // minimum size, or it is not drawn.
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                btn_type_medical_son.setCompoundDrawables( null, null, nav_up, null);
                materialTypeId="";
                // Closes this popup and re-queries. If a request is still in flight, the new
                // filter is fetched as soon as that request finishes.
                dismissMedicalTypePopup();
                pendingRequest = isRequest;
                request();
            }
        });
        // Full screen width with wrapped height. Being focusable and outside-touchable with a
        // background set lets a tap outside or the back key close it.
        medicalTypePopup=new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        medicalTypePopup.update();
        medicalTypePopup.setTouchable(true);
        medicalTypePopup.setOutsideTouchable(true);
        medicalTypePopup.setFocusable(true);
        //设置PopupWindow的背景
        medicalTypePopup.setBackgroundDrawable(new BitmapDrawable());
        //设置PopupWindow动画
        medicalTypePopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        // However the popup closes, this hides the dim view and unchecks the service-type button,
        // keeping both in step with the popup.
        medicalTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                viewBg.setVisibility(View.GONE);
                btn_type_medical.setChecked(false);
            }
        });
    }

    /**
     * The isShowing check makes this a no-op when the popup is already closed.
     */
    private void dismissMedicalTypePopup() {
        if (medicalTypePopup!=null&&medicalTypePopup.isShowing()){
            medicalTypePopup.dismiss();
        }
    }

    /**
     * Callers copy isRequest into pendingRequest just before calling request(). If a query was
     * running, request() returned at its guard and this re-queries after that query's callback has
     * cleared isRequest. Otherwise the flag stayed false and nothing repeats. The flag is cleared
     * before request() so the repeat happens once.
     */
    private void runPendingRequest() {
        if (pendingRequest && !isRequest) {
            pendingRequest = false;
            request();
        }
    }

    /**
     * Adapter of the sub-type popup, created in initSubTypePopup; the service-type listener also
     * uses it to clear the selected sub-type.
     */
    private DataTypeMedicalAdapter typeAdapter;

    /**
     * 资料类型筛选
     */
    private void initSubTypePopup(){
        View contentView = getLayoutInflater().inflate(R.layout.activity_datatype_medical, null);
        ListView lv= (ListView) contentView.findViewById(R.id.lv_datatype);
        BasicDataDao basicDataDao=new BasicDataDao(this);
        typeAdapter=new DataTypeMedicalAdapter(this);
        lv.setAdapter(typeAdapter);
        // Sub-types come from BasicDataDao rather than from a query. kindId 1 entries become
        // groups, and each kindId 2 entry joins the group whose materialTypeId equals its
        // parentTypeId. Entries of any other kind, and children without a matching group, are left
        // out. For example A(kind 1, id 10), B(kind 2, parent 10) and C(kind 2, parent 11) yield
        // one group A holding B.
        ArrayList<ConMaterialTypeItem> list = basicDataDao.getMaterialTypeList();
        ArrayList<DataTypeBean> bigTypeList=new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ConMaterialTypeItem item = list.get(i);
            if (item.getKindId()==1){
                DataTypeBean dataTypeBean=new DataTypeBean();
                dataTypeBean.setTypeName(item.getMaterialTypeName());
                dataTypeBean.setTypeId(item.getMaterialTypeId());
                ArrayList<DataTypeItem> smallTypeList=new ArrayList<>();
                // Each group rescans the whole list for its children, so the build takes time
                // proportional to groups times entries.
                for (int j = 0; j <list.size() ; j++) {
                    ConMaterialTypeItem item1 = list.get(j);
                    LogUtil.i("getParentTypeId:"+item1.getParentTypeId()+item.getMaterialTypeId());
                    if (item1.getKindId()==2&&item.getMaterialTypeId().equals(item1.getParentTypeId())){
                        DataTypeItem dataTypeItem=new DataTypeItem();
                        dataTypeItem.setName(item1.getMaterialTypeName());
                        dataTypeItem.setId(item1.getMaterialTypeId());
                        smallTypeList.add(dataTypeItem);
                    }
                }
                dataTypeBean.setDataItem(smallTypeList);
                bigTypeList.add(dataTypeBean);
            }
        }
        typeAdapter.setList(bigTypeList);
        typeAdapter.notifyDataSetChanged();

        // Unlike the service-type popup, this one fills the whole screen in both directions.
        medicalTypeSonPopup=new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        medicalTypeSonPopup.update();
        medicalTypeSonPopup.setTouchable(true);
        medicalTypeSonPopup.setOutsideTouchable(true);
        medicalTypeSonPopup.setFocusable(true);
        medicalTypeSonPopup.setBackgroundDrawable(new BitmapDrawable());
        medicalTypeSonPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        medicalTypeSonPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                viewBg.setVisibility(View.GONE);
                btn_type_medical_son.setChecked(false);
            }
        });
    }

    private void dismissSubTypePopup() {
        if (medicalTypeSonPopup!=null&&medicalTypeSonPopup.isShowing()){
            medicalTypeSonPopup.dismiss();
        }
    }

    public void  onMaterialTypeSelected(String materialTypeIdv,String materialTypeIdname){
        // Picking the sub-type that is already selected clears the filter back to the gray 筛选
        // state. Any other pick stores its id and shows its name in green.
        if (!materialTypeId.equals(materialTypeIdv)){
            btn_type_medical_son.setTextColor(getResources().getColor(R.color.common_green));
            btn_type_medical_son.setText(materialTypeIdname);
            btn_type_medical_son.setChecked(false);
            Drawable nav_up=getResources().getDrawable(R.drawable.btn_catetype_selector_green);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            btn_type_medical_son.setCompoundDrawables( null, null, nav_up, null);
            materialTypeId=materialTypeIdv;
        }else{
            btn_type_medical_son.setTextColor(getResources().getColor(R.color.common_gray));
            btn_type_medical_son.setText("筛选");
            btn_type_medical_son.setChecked(false);
            Drawable nav_up=getResources().getDrawable(R.drawable.btn_catetype_selector_gray);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            btn_type_medical_son.setCompoundDrawables( null, null, nav_up, null);
            materialTypeId="";
        }
        // The query starts before the popup closes, and the popup's dismiss listener then resets
        // the dim view. If a request is still in flight, the new filter is fetched once it ends.
        pendingRequest = isRequest;
        request();
        dismissSubTypePopup();
    }

}
