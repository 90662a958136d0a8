/*
 * Shows one appointment, identified by the "appointRecId" intent extra, as a ListView whose header
 * holds the appointment's fields and photos and whose rows come from its zdList. loadDetail posts
 * to the server and, on success, stores the result in appointDetail, fills the header and refills
 * the list the adapter shares. confirmFinish and cancelSaleOrder both call loadDetail again on
 * success, so the screen reflects the new server state. Finishing is a two-step flow: checkFinish
 * asks the server first, and confirmFinish is only posted after the user confirms a dialog.
 * Handlers that read appointDetail have to wait for the first successful load, because it is null
 * until then.
 */
package com.rallefen.hmdoctor.healthcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.activity.MyLoactionActivity;
import com.rallefen.hmdoctor.common.activity.PicViewActivity;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog5;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.CallDialogUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.healthcare.adapter.HealthCareDetailAdapter;
import com.rallefen.hmdoctor.healthcare.bean.HealthCareCheckWcBean;
import com.rallefen.hmdoctor.healthcare.bean.HealthCareDetailBean;
import com.rallefen.hmdoctor.healthcare.bean.HealthCareDetailItem;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.DeviceUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_healthcaredetail)
public class HealthCareDetailActivity extends PermissionBaseActivity implements View.OnClickListener {


    @ViewInject(R.id.btn_left)
    private Button leftButton;

    @ViewInject(R.id.btn_right)
    private Button rightButton;

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;

    @ViewInject(R.id.btn_titlebar_right)
    private TextView rightTitleText;

    @ViewInject(R.id.ll_bottombtn_healthcaredetail)
    private View bottomLayout;

    @ViewInject(R.id.lv_healthcaredetail)
    private ListView listView;

    private View headerView;
    /**
     * Holder for the list header's widgets. onCreate injects it from headerView, and loadDetail
     * writes into it on every successful load.
     */
    private HealthCareDetailActivity.HeaderViews headerViews;

    private HealthCareDetailAdapter adapter;
    /**
     * The same instance is handed to the adapter in onCreate and refilled in place by loadDetail.
     * Replacing it with a new list would leave the adapter showing the old one.
     */
    private ArrayList<HealthCareDetailItem.ZdListBean> list = new ArrayList<>();

    /**
     * Read once from the intent in onCreate. onNewIntent reloads with this stored value and does
     * not read the new intent's extras.
     */
    private String recId;

    private ImageLodUtil imageLoader;

    private HealthCareDetailItem appointDetail;   //保存服务详情

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, because the @ViewInject fields used on the next lines are
        // still null before it.
        super.onCreate(savedInstanceState);
        titleText.setText("服务详情");
        rightTitleText.setVisibility(View.VISIBLE);
        rightTitleText.setText("增加项目");
        // recId is passed to every request and screen opened from here. If the extra is missing,
        // it is null and is sent as such.
        recId = getIntent().getStringExtra("appointRecId");

        ButtonStyleUtils.setThemeHollowButton(this, leftButton, "上传证明");
        ButtonStyleUtils.setThemeButton(this, rightButton, "完成服务");

        // The header is inflated without a parent. Its sizing is then decided by the ListView once
        // addHeaderView attaches it.
        headerView = getLayoutInflater().inflate(R.layout.view_healthcaredetail_header, null );
        headerViews = new HealthCareDetailActivity.HeaderViews();
        // Fills the @ViewInject fields of HeaderViews from headerView. This must come before any
        // headerViews field is touched below.
        x.view().inject(headerViews, headerView);

        // Each of the four photo slots gets a quarter of the screen width after removing 100dp,
        // and is 1.3 times as tall. Example: a 1080px-wide screen at density 3 gives dip2px(100) =
        // 300, so (1080 - 300) / 4 = 195px wide and 195 * 13 / 10 = 253px tall (integer division).
        int itemWidth = (DeviceUtils.getScreenWidth(this) - DensityUtil.dip2px(100)) / 4;
        int itemHeight = itemWidth * 13 / 10;
        // A single LayoutParams object is shared by all four image views. A size change made
        // through it applies to each of them.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        headerViews.cfImage.setLayoutParams(layoutParams);
        headerViews.ypzpImage.setLayoutParams(layoutParams);
        headerViews.blImage.setLayoutParams(layoutParams);
        headerViews.jzhjImage.setLayoutParams(layoutParams);

        // All header click targets are routed to onClick below, which switches on the view id.
        headerViews.cfImage.setOnClickListener(this);
        headerViews.ypzpImage.setOnClickListener(this);
        headerViews.blImage.setOnClickListener(this);
        headerViews.jzhjImage.setOnClickListener(this);
        headerViews.drugDetailLayout.setOnClickListener(this);
        headerViews.addrText.setOnClickListener(this);
        headerViews.callText.setOnClickListener(this);

        // The header is added before setAdapter. Older platform versions reject addHeaderView
        // after an adapter has been set.
        listView.addHeaderView(headerView);
        adapter = new HealthCareDetailAdapter(this, R.layout.view_healthcaredetail_item, list);
        listView.setAdapter(adapter);

        imageLoader = new ImageLodUtil(this, 7);

        // The first load. Until it succeeds, appointDetail is null and the guarded handlers do
        // nothing.
        loadDetail(recId);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-fetches the same record when the activity is brought back with a new intent, so
        // changes made on other screens show up.
        loadDetail(recId);
    }

    @Event(R.id.btn_titlebar_right)
    private void addItem(View view) {
        // Drops a second tap that arrives too soon after the previous one, so only one add screen
        // is started.
        if (CommonUtils.isFastDoubleClick())
            return;
        // The "增加项目" title button is visible from onCreate, before any load has finished. This
        // check keeps it inert until data exists.
        if(null == appointDetail)
            return;
        Intent intent = new Intent(this, ServiceItemAddActivity.class);
        // The appointment id comes from the loaded detail, not from recId. "extra.type" is fixed
        // at "1" for this entry point.
        intent.putExtra("recid", appointDetail.getAppointRecId());
        intent.putExtra("extra.type", "1");
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    @Override
    public void onClick(View v) {
        // The four photo ids map to rereqType values 1 to 4, the same values loadDetail uses to
        // pick which slot shows each file.
        switch (v.getId()) {
            case R.id.iv_cf_healthcaredetail:
                viewFiles(1);
                break;
            case R.id.iv_ypzp_healthcaredetail:
                viewFiles(2);
                break;
            case R.id.iv_bl_healthcaredetail:
                viewFiles(3);
                break;
            case R.id.iv_jzhj_healthcaredetail:
                viewFiles(4);
                break;
            // This row and the two cases below read appointDetail, so they do nothing until a
            // load has completed. loadDetail also toggles this row's listener.
            case R.id.ll_drugdetail_healthcaredetail:
                if (null == appointDetail)
                    break;
                Intent intent = new Intent(this, DrugDetailActivity.class);
                // The drug-detail screen gets the service item from the loaded detail and the
                // appointment id from recId.
                intent.putExtra("serviceitemId", appointDetail.getServiceitemId());
                intent.putExtra("appointRecId", recId);
                CommonUtils.startActivity(this, intent);
                DateUtils2.playBackTransition(this);
                break;
            case R.id.tv_addrhb_healthcaredetail:
                if (null == appointDetail)
                    break;
                Intent intent1 = new Intent(this, MyLoactionActivity.class);
                // Opens the map screen with the address text and its x/y coordinates from the
                // loaded detail.
                intent1.putExtra("extra.posion.name", appointDetail.getAddrHb());
                intent1.putExtra("extra.posion.x", appointDetail.getAddrX());
                intent1.putExtra("extra.posion.y", appointDetail.getAddrY());
                CommonUtils.startActivity(this, intent1);
                DateUtils2.playBackTransition(this);
                break;
            case R.id.tv_call_healthcaredetail:
                if (null == appointDetail)
                    break;
                CallDialogUtils.showDocCallConfirm(this, appointDetail.getMid());
                break;
        }
    }

    @Event(R.id.btn_left)
    private void uploadData(View view) {
        // Opens the upload screen directly, without a server check. The same screen is also
        // reachable from checkFinish's errStatus 3 dialog.
        openUpload(recId);
    }

    @Event(R.id.btn_right)
    private void finishiService(View v) {
        // Only a double-tap guard is applied here. Whether finishing is allowed is decided by the
        // server in checkFinish.
        if (CommonUtils.isFastDoubleClick())
            return;
        checkFinish(recId);
    }

    /**
     * Builds one viewer payload holding every fz file in server order, not just files of the
     * tapped type. The start index is set to the last file whose rereqType equals position.
     * Example: types [1, 2, 2, 4] with position 2 give index 2. If no file matches, setIndex is
     * never called.
     */
    private void viewFiles(int position){
        PicViewActivity.DataBean dataBean = new PicViewActivity.DataBean();
        ArrayList<PicViewActivity.DataBean.DataItem> items = new ArrayList<>();
        // appointDetail.getFzFiles() is fetched again on each pass. Its size is read on every loop
        // check.
        for(int i = 0; i < appointDetail.getFzFiles().size(); i++){
            PicViewActivity.DataBean.DataItem item = new PicViewActivity.DataBean.DataItem();
            item.setTitle(appointDetail.getFzFiles().get(i).getRereqName());
            item.setFileId(appointDetail.getFzFiles().get(i).getFileId());
            if(appointDetail.getFzFiles().get(i).getRereqType() == position){
                dataBean.setIndex(i);
            }
            items.add(item);
        }
        dataBean.setItems(items);
        Intent intent = new Intent(this, PicViewActivity.class);
        intent.putExtra("extra.data", dataBean);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    /**
     * The doctor id is sent under the key "id" here, while checkFinish and confirmFinish send it
     * as "docId".
     */
    private void loadDetail(String appointRecId){
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryMemTdAppointUrl, new RallefenParamsBuilder(this));
        params.addStr("id", HmApplication.getUserInfo().getDocId());
        params.addStr("appointRecId", appointRecId);
        RequestUtils.sendPost(this, params, new MRequestListener<HealthCareDetailBean>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(HealthCareDetailBean bean) {
                dismissLoading();
                // When status is false, only the server's errMsg is shown, and the screen keeps
                // whatever it displayed before.
                if(bean.status){
                    // Any exception while filling the views is only logged. The header may be left
                    // partly updated, and the list is not refreshed.
                    try {
                        appointDetail = bean.getAppoint();

                        // When the detail reports 0 here, the user is told by toast, and back()
                        // closes the screen with RESULT_OK before any view is filled.
                        if(appointDetail.getIsArrDoc() == 0){
                            ToastUtils.toast(HealthCareDetailActivity.this, "您已不再负责此次服务");
                            back();
                            return;
                        }

                        headerViews.serviceNameText.setText(appointDetail.getServiceitemName());
                        headerViews.statusText.setText(appointDetail.getAppointStatusName());
                        // Each status sets the status color, the bottom button bar and the call
                        // button. Any status other than 8, 3, 4 or 5 leaves all three as they
                        // were.
                        switch (appointDetail.getAppointStatus()){
                            case 8:
                                headerViews.statusText.setTextColor(ContextCompat.getColor(HealthCareDetailActivity.this, R.color.common_gray));
                                bottomLayout.setVisibility(View.GONE);
                                headerViews.callText.setVisibility(View.INVISIBLE);
                                break;
                            case 3:
                                headerViews.statusText.setTextColor(ContextCompat.getColor(HealthCareDetailActivity.this, R.color.common_text_red));
                                bottomLayout.setVisibility(View.VISIBLE);
                                headerViews.callText.setVisibility(View.VISIBLE);
                                break;
                            case 4:
                                headerViews.statusText.setTextColor(ContextCompat.getColor(HealthCareDetailActivity.this, R.color.common_text_red));
                                bottomLayout.setVisibility(View.GONE);
                                headerViews.callText.setVisibility(View.VISIBLE);
                                break;
                            case 5:
                                headerViews.statusText.setTextColor(ContextCompat.getColor(HealthCareDetailActivity.this, R.color.common_gray));
                                bottomLayout.setVisibility(View.GONE);
                                headerViews.callText.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                        // "增加项目" is shown only for status 3. This overrides the VISIBLE set in
                        // onCreate once a load succeeds.
                        if(appointDetail.getAppointStatus() == 3){
                            rightTitleText.setVisibility(View.VISIBLE);
                        }else{
                            rightTitleText.setVisibility(View.GONE);
                        }
                        headerViews.nameText.setText(appointDetail.getMemberName());
                        headerViews.sexText.setText(appointDetail.getSex());
                        // The age and its unit are joined with no separator between them.
                        headerViews.ageText.setText(appointDetail.getAge() + appointDetail.getAgeUnit());
                        headerViews.appointNoText.setText(appointDetail.getAppointNo());
                        headerViews.appointTimeText.setText(appointDetail.getAppointTime());
                        ImageSpan imgSpan = new ImageSpan(HealthCareDetailActivity.this, R.mipmap.icon_location);
                        // A trailing space is appended so that the ImageSpan can replace it with
                        // the location icon. Example: "AB" becomes "AB " (length 3), and the span
                        // covers [2, 3).
                        SpannableString spanString = new SpannableString(appointDetail.getAddrHb() + " ");
                        spanString.setSpan(imgSpan, spanString.length() - 1, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        headerViews.addrText.setText(spanString);
                        headerViews.requDescText.setText(appointDetail.getRequDesc());
                        headerViews.customCommentsText.setText(TextUtils.isEmpty(appointDetail.getCustomComments()) ? "无" : appointDetail.getCustomComments());
                        // When both flags are "0", the drug row loses its click listener and shows
                        // "无". Otherwise the listener is set again, so a later reload can switch
                        // the row back on.
                        if(appointDetail.getIfMaterial().equals("0") && appointDetail.getIfDrugs().equals("0")){
                            headerViews.drugDetailLayout.setOnClickListener(null);
                            headerViews.yxzbText.setText("无");
                            headerViews.yxzbMoreImage.setVisibility(View.INVISIBLE);
                        }else{
                            headerViews.drugDetailLayout.setOnClickListener(HealthCareDetailActivity.this);
                            headerViews.yxzbText.setText("药品及耗材需求明细单");
                            headerViews.yxzbMoreImage.setVisibility(View.VISIBLE);
                        }
                        List<HealthCareDetailItem.FzFilesBean> listFiles = bean.getAppoint().getFzFiles();
                        // The per-type slots below are only ever made visible here. Their starting
                        // visibility comes from the layout, and a reload never hides a slot again.
                        if(null != listFiles && listFiles.size() > 0){
                            headerViews.dataLayout.setVisibility(View.VISIBLE);
                            for(HealthCareDetailItem.FzFilesBean filesBean : listFiles){
                                // Files with a rereqType outside 1 to 4 are skipped. When two
                                // files share a type, the later one is loaded into the same slot.
                                switch (filesBean.getRereqType()){
                                    case 1:
                                        headerViews.cfLayout.setVisibility(View.VISIBLE);
                                        imageLoader.loadImage(headerViews.cfImage, filesBean.getFileId());
                                        break;
                                    case 2:
                                        headerViews.ypzpLayout.setVisibility(View.VISIBLE);
                                        imageLoader.loadImage(headerViews.ypzpImage, filesBean.getFileId());
                                        break;
                                    case 3:
                                        headerViews.blLayout.setVisibility(View.VISIBLE);
                                        imageLoader.loadImage(headerViews.blImage, filesBean.getFileId());
                                        break;
                                    case 4:
                                        headerViews.jzhjLayout.setVisibility(View.VISIBLE);
                                        imageLoader.loadImage(headerViews.jzhjImage, filesBean.getFileId());
                                        break;
                                }
                            }
                        }else{
                            headerViews.dataLayout.setVisibility(View.GONE);
                        }

                        // The list is refilled in place and then the adapter is notified, which
                        // keeps the adapter's reference valid.
                        list.clear();
                        list.addAll(bean.getAppoint().getZdList());
                        adapter.notifyDataSetChanged();
                    }catch (Exception e){
                        LogUtil.e("error:" + e.getMessage());
                    }

                }else{
                    ToastUtils.toast(HealthCareDetailActivity.this, bean.errMsg);
                }
            }

            @Override
            public void finished() {
                // The loading indicator is dismissed here as well as in onSuccessed.
                dismissLoading();
            }
        });
    }

    /**
     * Asks the server whether the service may be finished. errStatus 1 leads to a confirm dialog,
     * 2 and 4 show errTxt as a toast, and 3 offers to open the upload screen. Any other value does
     * nothing.
     */
    private void checkFinish(String appointRecId){
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.checkWcTdAppointUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("appointRecId", appointRecId);
        RequestUtils.sendPost(this, params, new MRequestListener<HealthCareCheckWcBean>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(HealthCareCheckWcBean bean) {
                dismissLoading();
                if(bean.status){
                    switch (bean.getErrStatus()){
                        case 1:
                            HintDialog5 hintDialog5 = new HintDialog5(HealthCareDetailActivity.this) {
                                @Override
                                public void onLeftClicked() {
                                    dismiss();
                                }

                                @Override
                                public void onRightClicked() {
                                    dismiss();
                                    // The dialog closes before the completion request is sent.
                                    // appointRecId is captured from this method's parameter.
                                    confirmFinish(appointRecId);
                                }
                            };
                            hintDialog5.setMessage("是否确定完成本次服务？");
                            hintDialog5.show();
                            break;
                        case 2:
                            ToastUtils.toast(HealthCareDetailActivity.this, bean.getErrTxt());
                            break;
                        case 3:
                            HintDialog5 dialog5 = new HintDialog5(HealthCareDetailActivity.this) {
                                @Override
                                public void onLeftClicked() {
                                    dismiss();
                                }

                                @Override
                                public void onRightClicked() {
                                    dismiss();
                                    openUpload(appointRecId);
                                }
                            };
                            dialog5.setMessage(bean.getErrTxt());
                            // This dialog reuses the server's errTxt as its message and relabels
                            // the right button "去上传", which opens the upload screen for the same
                            // record.
                            dialog5.setRightText("去上传");
                            dialog5.show();
                            break;
                        case 4:
                            ToastUtils.toast(HealthCareDetailActivity.this, bean.getErrTxt());
                            break;
                    }
                }else{
                    ToastUtils.toast(HealthCareDetailActivity.this, bean.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * Posts the actual completion. It is only reached from the errStatus 1 dialog in checkFinish.
     * On success it reloads, so the status, bottom bar and title button reflect the new state.
     */
    private void confirmFinish(String appointRecId){
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.wcTdAppointUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("appointRecId", appointRecId);
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase bean) {
                dismissLoading();
                if(bean.status){
                    loadDetail(appointRecId);
                }else{
                    ToastUtils.toast(HealthCareDetailActivity.this, bean.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * Cancels one sale order linked to this appointment. The doctor id is sent as "customerId",
     * the appointment id comes from the recId field rather than a parameter, and serviceTypeId is
     * fixed at "8". It reloads on success.
     */
    private void cancelSaleOrder(String saleOrderId){
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.updateConsoleOrderUrl, new RallefenParamsBuilder(this));
        params.addStr("customerId", HmApplication.getUserInfo().getDocId());
        params.addStr("appointRecId", recId);
        params.addStr("saleOrderId", saleOrderId);
        params.addStr("serviceTypeId", "8");
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase bean) {
                dismissLoading();
                if(bean.status){
                    loadDetail(recId);
                }else{
                    ToastUtils.toast(HealthCareDetailActivity.this, bean.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * 取消订单
     */
    public void confirmCancel(final String saleOrderId) { //取消订单
        // Does nothing on a fast second tap or before the first load. Otherwise the cancel request
        // is sent only after the user confirms the dialog.
        if (CommonUtils.isFastDoubleClick() || null == appointDetail)
            return;
        HintDialog5 dialog5 = new HintDialog5(this) {
            @Override
            public void onRightClicked() {
                this.dismiss();
                cancelSaleOrder(saleOrderId);
            }

            @Override
            public void onLeftClicked() {
                this.dismiss();
            }
        };
        dialog5.setMessage("确认取消该订单？");
        dialog5.show();
    }

    /**
     * Shared by the left bottom button and the errStatus 3 dialog. Both pass the same appointment
     * id.
     */
    private void openUpload(String appointRecId){
        Intent intent = new Intent(this, UploadDataActivity.class);
        intent.putExtra("appointRecId", appointRecId);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    @Event(R.id.iv_titlebar_back)
    private void back(View view) {
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Every exit from this screen, including the unassigned-doctor case in loadDetail, sets
     * RESULT_OK before finishing, whatever was done here.
     */
    private void back() {
        this.setResult(RESULT_OK);
        finish();
        // The exit transition is applied after finish().
        DateUtils2.playForwardTransition(this);
    }

    /**
     * Field holder for the list header. Its fields are filled by x.view().inject in onCreate, not
     * by the activity's own injection, because the header is inflated separately. The four image
     * ids, the drug row, the address and the call ids are also the cases matched in onClick.
     */
    public class HeaderViews{
        @ViewInject(R.id.tv_name_healthcaredetail)
        TextView nameText;
        @ViewInject(R.id.tv_status_healthcaredetail)
        TextView statusText;
        @ViewInject(R.id.tv_sex_healthcaredetail)
        TextView sexText;
        @ViewInject(R.id.tv_age_healthcaredetail)
        TextView ageText;
        @ViewInject(R.id.ll_data_healthcaredetail)
        LinearLayout dataLayout;
        @ViewInject(R.id.ll_cf_healthcaredetail)
        LinearLayout cfLayout;
        @ViewInject(R.id.ll_ypzp_healthcaredetail)
        LinearLayout ypzpLayout;
        @ViewInject(R.id.ll_bl_healthcaredetail)
        LinearLayout blLayout;
        @ViewInject(R.id.ll_jzhj_healthcaredetail)
        LinearLayout jzhjLayout;
        @ViewInject(R.id.iv_cf_healthcaredetail)
        ImageView cfImage;
        @ViewInject(R.id.iv_ypzp_healthcaredetail)
        ImageView ypzpImage;
        @ViewInject(R.id.iv_bl_healthcaredetail)
        ImageView blImage;
        @ViewInject(R.id.iv_jzhj_healthcaredetail)
        ImageView jzhjImage;
        @ViewInject(R.id.ll_drugdetail_healthcaredetail)
        LinearLayout drugDetailLayout;
        @ViewInject(R.id.tv_servicename_healthcaredetail)
        TextView serviceNameText;
        @ViewInject(R.id.tv_call_healthcaredetail)
        TextView callText;
        @ViewInject(R.id.tv_appointno_healthcaredetail)
        TextView appointNoText;
        @ViewInject(R.id.tv_appointtime_healthcaredetail)
        TextView appointTimeText;
        @ViewInject(R.id.tv_addrhb_healthcaredetail)
        TextView addrText;
        @ViewInject(R.id.tv_requdesc_healthcaredetail)
        TextView requDescText;
        @ViewInject(R.id.tv_customcomments_healthcaredetail)
        TextView customCommentsText;
        @ViewInject(R.id.tv_yxzb_healthcaredetail)
        TextView yxzbText;
        @ViewInject(R.id.tv_yxzbmore_healthcaredetail)
        ImageView yxzbMoreImage;
    }
}
