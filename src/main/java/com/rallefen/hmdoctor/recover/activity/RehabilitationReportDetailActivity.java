/*
 * Shows one rehabilitation guidance record for the signed-in doctor. onCreate reads the record id
 * and display flags from the launching Intent. loadData then posts a query and fills the patient
 * header, button visibility and status colour from the returned guide and registration beans. The
 * first successful load builds the three-tab pager from those beans, and later loads push fresh
 * beans into the first and third fragments instead of rebuilding it. Ending the service goes
 * through a reason dialog to cancelService, which reloads on success; recoGuid and recoRegist are
 * shared by every handler and stay null until a successful response assigns them.
 */
package com.rallefen.hmdoctor.recover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.activity.EvaluateActivity;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dao.beans.BasicDataItem;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.CallDialogUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.FloatDragView;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.hmdoctor.expertvisit.fragment.ClinicDataFragment;
import com.rallefen.hmdoctor.main.bean.UserInfo;
import com.rallefen.hmdoctor.recover.bean.QueryRecoGuidRecBean;
import com.rallefen.hmdoctor.recover.dialog.CancelReasonDialog;
import com.rallefen.hmdoctor.recover.report.RehabilitationBasicFragment;
import com.rallefen.hmdoctor.recover.report.RecoGuidDetailFragment;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.Arrays;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 报告详情
 */
@ContentView(R.layout.acticity_rehabilitation_report_detail)
public class RehabilitationReportDetailActivity extends PermissionBaseActivity {

    @ViewInject(R.id.btn_titlebar_right)
    private TextView rightButton;

    @ViewInject(R.id.btn_endservice)
    private Button endServiceButton;

    @ViewInject(R.id.btn_toeva)
    private Button evaButton;

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;

    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;

    @ViewInject(R.id.tablayout)
    private TabLayout tabLayout;

    @ViewInject(R.id.rl_content)
    private RelativeLayout contentLayout;

    @ViewInject(R.id.tv_face_remote)
    public RImageView patientFace;
    @ViewInject(R.id.tv_name)
    public TextView nameText;
    @ViewInject(R.id.tv_sex)
    public TextView sexText;
    @ViewInject(R.id.tv_age)
    public TextView ageText;
    @ViewInject(R.id.tv_state)
    public TextView stateText;

    @ViewInject(R.id.iv_phone)
    private ImageView phoneIcon;

    /**
     * Null until the first successful load; onSuccessed uses that to choose between building the
     * pager and updating existing pages. Order is fixed: index 0 is the basic-info fragment and
     * index 2 the guide-detail fragment, and the casts in onSuccessed depend on it.
     */
    private List<? extends PermissionFragment> fragments;
    /**
     * Drives the pager's page count and offscreen limit, so it must stay the same length as
     * fragments (three).
     */
    private List<String> tabTitles = Arrays.asList("基本信息","病历资料","康复指导");

    private ImageLodUtil imageLoader;
    private String guidRecId;

    /**
     * Only the exact value "1" switches the title; it is also handed to the basic-info fragment.
     */
    private String tabFlag;
    /**
     * When true, the phone icon is hidden, and for status 2 the content layout and end-service
     * button stay hidden.
     */
    private boolean isStatistics;
    /**
     * Only passed through to the basic-info fragment.
     */
    private boolean isChat;

    private QueryRecoGuidRecBean.RecoGuidBean recoGuid;
    private QueryRecoGuidRecBean.RecoRegistBean recoRegist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The floating button is added to contentLayout, whose visibility loadData sets from the
        // guide status.
        FloatDragView.addFloatDragView(this, false, 72,contentLayout, R.mipmap.icon_reha_complete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply status 1 marks a pending cancel request, which blocks ending the service.
                // Otherwise the guide screen opens under request code 100, so its OK result
                // reloads this record in onActivityResult.
                if(recoGuid.getApplyStatus()==1){
                    ToastUtils.toast(RehabilitationReportDetailActivity.this, "您有取消申请未处理，无法结束本次服务");
                }else {
                    Intent intent = new Intent(RehabilitationReportDetailActivity.this, RehabiliGuideActivity.class);
                    intent.putExtra("guidRecId", guidRecId);
                    CommonUtils.startActivityForResult(RehabilitationReportDetailActivity.this, intent, 100);
                    DateUtils2.playBackTransition(RehabilitationReportDetailActivity.this);
                }
            }
        });
        rightButton.setText("康复记录");
        // Extras must be read before loadData, because the request sends guidRecId.
        guidRecId =  getIntent().getStringExtra("guidRecId");
        tabFlag =  getIntent().getStringExtra("tabFlag");
        isStatistics = getIntent().getBooleanExtra("isStatistics", false);
        isChat = getIntent().getBooleanExtra("isChat", false);
        // A null or any other tabFlag value falls through to the detail title.
        if("1".equals(tabFlag))
            titleText.setText("患者信息");
        else titleText.setText("康复详情");

        if(isStatistics)
            phoneIcon.setVisibility(View.GONE);
        else phoneIcon.setVisibility(View.VISIBLE);

        imageLoader = new ImageLodUtil(this, 1);
        // Kept hidden here; only onSuccessed can show it, after a status 5 record and an admin
        // match.
        evaButton.setVisibility(View.GONE);
        loadData();
    }

    private void initViewPager() {
        // Without a registration, ClinicDataFragment gets a null registration id and 0. With one,
        // it gets the id as a string and 1. The basic-info fragment gets recoRegist either way.
        if(recoRegist==null){
            fragments = Arrays.asList(RehabilitationBasicFragment.newInstance(tabFlag, isStatistics, isChat, recoRegist, recoGuid),
                    ClinicDataFragment.newInstance(guidRecId,null,false,"20",0,null),
                    RecoGuidDetailFragment.newInstance(recoGuid));
        }else{
            fragments = Arrays.asList(RehabilitationBasicFragment.newInstance(tabFlag, isStatistics, isChat, recoRegist, recoGuid),
                    ClinicDataFragment.newInstance(guidRecId,recoRegist.getRegistId()+"",false,"20",1,null),
                    RecoGuidDetailFragment.newInstance(recoGuid));
        }

        // The adapter hands back the prebuilt fragment instances rather than creating pages, and
        // counts pages from tabTitles.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return tabTitles.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }
        });
        // A limit equal to the tab count (3) keeps every page alive while swiping, so updates in
        // onSuccessed reach pages that are already created.
        viewPager.setOffscreenPageLimit(tabTitles.size());
        // With autoRefresh true, the tabs are rebuilt from getPageTitle whenever the adapter
        // changes.
        tabLayout.setupWithViewPager(viewPager,true);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Event(R.id.iv_titlebar_back)
    private void back(View view){
        // Reports RESULT_OK to the caller on every exit, whether or not anything changed.
        setResult(RESULT_OK);
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.iv_phone)
    private void TelPhone(View view){
        // Does nothing before the first successful load.
        if(recoGuid==null)
            return;
        // The call dialog opens only from the granted callback, under permission request code
        // 1009. It passes the IM user id, phone number, record id and service type "20".
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                CallDialogUtils.showCallConfirmWithParams(RehabilitationReportDetailActivity.this, recoGuid.getMemImUserId(),
                        recoGuid.getPatientTelNo(), recoGuid.getGuidRecId()+"", "20");
            }
        }, 1009);
    }

    @Event(R.id.btn_endservice)
    private void Endservice(View view){
        // The dialog reports the chosen reason's index in itemList together with the typed text.
        new CancelReasonDialog(RehabilitationReportDetailActivity.this, -1) {
            @Override
            public void onSubmit(List<BasicDataItem> itemList, String reason, int select) {
                // Only the reason whose dic_id is "100" requires typed text. Any other choice
                // submits even with an empty reason.
                if("100".equals(itemList.get(select).dic_id)){
                    if(MyTextUtils.isEmpty(reason)){
                        ToastUtils.toast(RehabilitationReportDetailActivity.this,"请输入取消原因");
                        return;
                    }
                }
                // The dialog is dismissed only after validation passes, so an empty required
                // reason leaves it open.
                cancelService(reason, itemList.get(select).dic_id);
                dismiss();
            }
        }.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the guide screen launched with code 100 reloads; other results
        // are ignored.
        if(requestCode==100&&resultCode==RESULT_OK){
            loadData();
        }
    }

    @Event(R.id.btn_toeva)
    private void toEva(View view) {
        // The button is shown only from onSuccessed, so recoGuid is set when this runs.
        Intent intent = new Intent(this, EvaluateActivity.class);
        intent.putExtra("evaStatus", recoGuid.getGuidStatus());
        intent.putExtra("regRecId", ""+recoGuid.getGuidRecId());
        intent.putExtra("serviceTypeId", "20");
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    @Event(R.id.btn_titlebar_right)
    private void btnRight(View view) {
        if(recoGuid==null)
            return;
        Intent intent = new Intent(this, RecoverRecordActivity.class);
        // The registration id is sent under the key guidRecId.
        intent.putExtra("guidRecId", ""+recoGuid.getRegistId());
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    /**
     * Posts the doctor id, the record id and selectRegist "1". It is safe to call repeatedly: the
     * first success builds the pager and each later one refreshes the header and pages.
     */
    public void loadData(){
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryRecoGuidRecUrl,
                new RallefenParamsBuilder(this));
        params.addStr("id", HmApplication.getUserInfo().getDocId());
        params.addStr("guidRecId", guidRecId);
        params.addStr("selectRegist","1");
        RequestUtils.sendPost(this, params, new MRequestListener<QueryRecoGuidRecBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(QueryRecoGuidRecBean data) {
                dismissLoading();
                // A false status only toasts errMsg, leaving the header and pager as they were.
                if(data.status){
                    evaButton.setVisibility(View.GONE);
                    // An exception while reading the beans is only logged. The pager step below
                    // still runs with whatever fields were already assigned.
                    try {
                        recoGuid = data.getRecoGuid();
                        recoRegist = data.getRecoRegist();

                        // Status 2 shows the content layout unless isStatistics. The end-service
                        // button then shows unless applyStatus is 1. For example, status 2 with
                        // applyStatus 0 and isStatistics false shows both; any other status hides
                        // both.
                        if(recoGuid.getGuidStatus()==2){
                            if(isStatistics){
                                contentLayout.setVisibility(View.GONE);
                                endServiceButton.setVisibility(View.GONE);
                            }else {
                                contentLayout.setVisibility(View.VISIBLE);
                                //正在申请取消 不显示按钮 否则按钮可以用
                                if(recoGuid.getApplyStatus()==1){
                                    endServiceButton.setVisibility(View.GONE);
                                }else {
                                    endServiceButton.setVisibility(View.VISIBLE);
                                }

                            }
                        }else {
                            contentLayout.setVisibility(View.GONE);
                            endServiceButton.setVisibility(View.GONE);
                        }
                        // isShow 0 hides the record button; any other value shows it.
                        if(recoGuid.getIsShow()==0)
                            rightButton.setVisibility(View.GONE);
                        else rightButton.setVisibility(View.VISIBLE);

                        //加载头像
                        imageLoader.loadImage(patientFace, recoGuid.getPatientFileId());
                        nameText.setText(recoGuid.getMemberName());
                        sexText.setText(recoGuid.getSex());
                        ageText.setText(recoGuid.getAgeStr());
                        stateText.setText(recoGuid.getGuidStatusName());

                        // Statuses 1 to 3 use colour t30 and all others t20. Status 5 also shows
                        // the evaluate button when the user has adminFlag 1 and any deptBuslist
                        // entry has serviceTypeId 20; repeated matches just set it visible again.
                        if(recoGuid.getGuidStatus()==1||recoGuid.getGuidStatus()==2||recoGuid.getGuidStatus()==3){
                            stateText.setTextColor(getResources().getColor(R.color.t30));
                        }else {
                            stateText.setTextColor(getResources().getColor(R.color.t20));
                            if(recoGuid.getGuidStatus()==5){
                                if(HmApplication.getUserInfo().getAdminFlag()==1){
                                    for (UserInfo.deptBuslistBean bean : HmApplication.getUserInfo().deptBuslist) {
                                        if(bean.serviceTypeId!=20)
                                            continue;
                                        evaButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }

                    }catch (Exception e){
                        LogUtil.i("Exception"+ e.getMessage());
                    }
                    // Reuses the existing pages after the first build, so tabs and their state
                    // survive a reload.
                    if(fragments==null){
                        initViewPager();
                    }else{
                        ((RehabilitationBasicFragment)(fragments.get(0))).updateData(recoRegist, recoGuid);
                        ((RecoGuidDetailFragment)(fragments.get(2))).setRecoGuid(recoGuid);
                    }
                }else
                    ToastUtils.toast(RehabilitationReportDetailActivity.this, data.errMsg);
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * Posts a cancel request with cancelRole "2" for the current record. On success it reloads, so
     * the buttons reflect the new apply status.
     */
    public void cancelService(String reason, String reasonId){
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.cancelRecoGuidRecUrl,
                new RallefenParamsBuilder(this));
        params.addStr("mid", HmApplication.getUserInfo().getDocId());
        params.addStr("recoGuid.guidRecId", guidRecId);
        params.addStr("recoGuid.cancleReason", reason);
        params.addStr("recoGuid.cancelreasonId", reasonId);
        params.addStr("recoGuid.cancelRole","2");
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase result) {
                // Loading is dismissed before the reload; loadData's onStart shows it again.
                dismissLoading();
                if (result.status) {
                    loadData();
                } else {
                    dismissLoading();
                    ToastUtils.toast(RehabilitationReportDetailActivity.this, result.errMsg);
                }
            }

            // Left empty, so the loading indicator is dismissed only in the success and failure
            // callbacks.
            @Override
            public void finished() {
            }

            @Override
            public void onFailure(Throwable arg0) {
                super.onFailure(arg0);
                dismissLoading();
            }
        });
    }
}
