/*
 * Shows a visit's medical-record material as one or two ClinicDataFragment pages in a tabbed
 * ViewPager. Without an "extra.dataitem" extra, the record ids and start page come straight from
 * the intent. With it, the extra is JSON for a VideoCallItem whose service type either picks a
 * single page ("2", "7", "20", "14") or, for "6", triggers a server lookup of first and return
 * visit ids before pages are built. pageTitles and pageFragments must be filled in matching order
 * before setupViewPager runs. For type "6" with an id, a view flag "1" is posted on open and "0"
 * on destroy.
 */
package com.rallefen.hmdoctor.expertvisit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valvirex.util.JsonUtil;
import com.google.android.material.tabs.TabLayout;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.JsonUtils;
import com.rallefen.hmdoctor.expertvisit.bean.OutPatDetForMaterial;
import com.rallefen.hmdoctor.expertvisit.fragment.ClinicDataFragment;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.jalrovik.sdk.sample.bean.VideoCallItem;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_expertdata)
public class ExpertDataActivity extends PermissionBaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleBarTitle;
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.tablayout)
    private TabLayout tabLayout;
    /**
     * Set only when the data-item extra is present; onDestroy treats null as the direct-id mode
     * and skips the flag reset.
     */
    private VideoCallItem callItem;
    private List<String> pageTitles;
    /**
     * Paired by index with pageTitles; the adapter takes its count from the titles.
     */
    private List<? extends PermissionFragment> pageFragments;
    /**
     * Index of the page shown first: 0 is the first-visit page, 1 the return-visit page.
     */
    private int isReturn;
    private String firstRegRecId,returnRegRecId;
    private boolean  showAllData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBarTitle.setText("病历资料");
        String dataItem=getIntent().getStringExtra("extra.dataitem");
        showAllData=getIntent().getBooleanExtra("extra.recoalldata",false);
        LogUtil.i("dataItem:"+dataItem);
        if(TextUtils.isEmpty(dataItem)){
            firstRegRecId=getIntent().getStringExtra("regRecId1");
            returnRegRecId=getIntent().getStringExtra("regRecId2");
            isReturn=getIntent().getIntExtra("isReturn",0);
            // A return-visit id gives two tabs; both fragments use service type "6" and a null
            // operator in this mode.
            if(returnRegRecId!=null) {
                pageTitles = Arrays.asList("初诊资料", "复诊资料");
                pageFragments = Arrays.asList(
                        ClinicDataFragment.newInstance(firstRegRecId,"",showAllData,"6",0,null),
                        ClinicDataFragment.newInstance(returnRegRecId,"",showAllData,"6",0,null)
                );
            }else{
                pageTitles = Arrays.asList("初诊资料");
                pageFragments = Arrays.asList(
                        ClinicDataFragment.newInstance(firstRegRecId,"",showAllData,"6",0,null)
                );
                // With a single page the tab strip is hidden.
                tabLayout.setVisibility(View.GONE);
            }
            setupViewPager();
        }else {
            callItem = JsonUtils.fromJson(dataItem, VideoCallItem.class);
            // A service type outside the listed branches builds no pages, so the pager gets no
            // adapter.
            if (callItem.getServiceType().equals("2")) {//会诊
                pageTitles = Arrays.asList("会诊资料");
                pageFragments = Arrays.asList(
                        ClinicDataFragment.newInstance(callItem.getId(), "", showAllData, callItem.getServiceType(), 0, null)
                );
                tabLayout.setVisibility(View.GONE);
                setupViewPager();
            } else if (callItem.getServiceType().equals("7")) {//住院
                pageTitles = Arrays.asList("住院资料");
                pageFragments = Arrays.asList(
                        ClinicDataFragment.newInstance(callItem.getId(), "", showAllData, callItem.getServiceType(), 0, null)
                );
                tabLayout.setVisibility(View.GONE);
                setupViewPager();
            } else if (callItem.getServiceType().equals("6")) {//门诊
                if ("6".equals(callItem.getServiceType()) && !TextUtils.isEmpty(callItem.getId())) {
                    // Marks the record as being viewed; onDestroy posts "0" for the same record.
                    updateViewFlag("1");
                }
                Map<String, String> params = callItem.getParams();
                // Defaults to "0" unless the item's params carry a non-empty "isExpert" value,
                // which is then passed to every fragment built by loadMaterial.
                String operator = "0";
                if(params!=null){
                    String isExpert=callItem.getParams().get("isExpert");
                    if(!TextUtils.isEmpty(isExpert))operator=isExpert;
                }
                loadMaterial(callItem.getId(),operator);
            } else if (callItem.getServiceType().equals("20")) {//康复
                pageTitles = Arrays.asList("康复资料");
                pageFragments = Arrays.asList(
                        ClinicDataFragment.newInstance(callItem.getId(), "", showAllData, callItem.getServiceType(), 0, null)
                );
                tabLayout.setVisibility(View.GONE);
                setupViewPager();
            }else if (callItem.getServiceType().equals("14")) {//B超
                pageTitles = Arrays.asList("B超资料");
                pageFragments = Arrays.asList(
                        ClinicDataFragment.newInstance(callItem.getId(), "", showAllData, callItem.getServiceType(), 0, null)
                );
                tabLayout.setVisibility(View.GONE);
                setupViewPager();
            }
        }
    }

    /**
     * Requires pageTitles and pageFragments to be set and equal in length; each page-building path
     * calls it last.
     */
    private void setupViewPager() {
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return pageTitles.size();
            }

            @Override
            public Fragment getItem(int position) {
                return pageFragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pageTitles.get(position);
            }
        };

        viewPager.setAdapter(adapter);
        // The offscreen limit equals the page count, so every page stays alive while switching
        // tabs.
        viewPager.setOffscreenPageLimit(pageTitles.size());
        viewPager.setCurrentItem(isReturn);
        // Passing true lets the tabs refresh if the adapter's data changes.
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.btn_close)
    private void onClickClose(View v){
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    protected void onDestroy() {
        // Only the type "6" path posted "1" on open, so only it gets the matching "0" here.
        if(callItem!=null){
            if("6".equals(callItem.getServiceType())&&!TextUtils.isEmpty(callItem.getId())){
                updateViewFlag("0");
            }
        }
        super.onDestroy();
    }

    /**
     * On success replaces the stored ids and isReturn with the server's values, then builds the
     * pages and calls setupViewPager; the loading indicator is hidden in finished(), not in
     * onSuccessed.
     */
    public void loadMaterial(String regRecId,String operator) {
        LogUtil.i("recId:"+regRecId);
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryOutpatDetForMaterialUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("regRecId", regRecId);
        RequestUtils.sendPost(this, params, new MRequestListener<OutPatDetForMaterial>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(OutPatDetForMaterial result) {
                if (result.status) {
                    firstRegRecId=result.getRec().getFirRegRecId();
                    returnRegRecId=result.getRec().getReturnRegRecId();
                    isReturn=result.getRec().getIsReturn();
                    if(returnRegRecId!=null){
                        pageTitles = Arrays.asList("初诊资料","复诊资料");
                        // With isReturn 0 the first page uses the opened record's own regRecId
                        // rather than getFirRegRecId, and the pager opens on that page.
                        if(isReturn==0){//isReturn为0展示初诊资料界面
                            firstRegRecId=String.valueOf(result.getRec().getRegRecId());
                        }
                        pageFragments = Arrays.asList(
                                ClinicDataFragment.newInstance(firstRegRecId,"", showAllData,"6",0,operator),
                                ClinicDataFragment.newInstance(returnRegRecId,"",showAllData,"6",0,operator)
                        );
                    }else{
                        pageTitles = Arrays.asList("初诊资料");
                        // Without a return visit the single page uses the opened record's
                        // regRecId.
                        pageFragments = Arrays.asList(
                                ClinicDataFragment.newInstance(String.valueOf(result.getRec().getRegRecId()),"",showAllData,"6",0,operator)
                        );
                        tabLayout.setVisibility(View.GONE);
                    }
                    setupViewPager();
                } else {
                    // On failure no pages are built and the pager stays empty behind the toast.
                    ToastUtils.toast(ExpertDataActivity.this, result.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    //更新查看状态
    private void updateViewFlag(String flag) {
        // The response does nothing and no loading indicator is shown.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.editViewFlagUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("regRecId", callItem.getId());
        params.addStr("viewFlag", flag);
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccessed(ReturnBase result) {
                boolean status = result.status;
            }

            @Override
            public void finished() {
            }
        });
    }

    /**
     * Wraps regRecId and serviceType in a VideoCallItem serialized to JSON under "extra.dataitem",
     * so the activity always takes the data-item path; isHzninterrupt becomes showAllData for
     * every fragment.
     */
    public static void start(Context context, String regRecId, String serviceType, boolean isHzninterrupt) {

        Intent intent = new Intent(context, ExpertDataActivity.class);
        VideoCallItem item = new VideoCallItem(regRecId, serviceType, false);
        intent.putExtra("extra.dataitem", JsonUtil.toJson(item));
        intent.putExtra("extra.recoalldata", isHzninterrupt);
        context.startActivity(intent);
    }
}
