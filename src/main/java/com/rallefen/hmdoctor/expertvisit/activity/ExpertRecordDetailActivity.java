/*
 * Shows one consultation record in two tabs, basic info and expert guidance, with a patient header
 * above them. onCreate reads regRecId, flag, whereFrom and selectTabTwo from the launching Intent,
 * then initTabs builds the pager around two fragments that share that regRecId. bindRecord takes
 * the loaded record bean and fills the header, the right button and the records button; btnData
 * and toFirst read the stored record afterwards. The edit screens are started for result with
 * REQUESTCODE_UPDATE_EXPERT_RECORD, and a RESULT_OK answer makes both fragments reload.
 */
package com.rallefen.hmdoctor.expertvisit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.utils.StatusBarUtils;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.hmdoctor.expertvisit.bean.ExpertRecordBasicBean;
import com.rallefen.hmdoctor.expertvisit.fragment.BasicInfoFragment;
import com.rallefen.hmdoctor.expertvisit.fragment.ClinicGuidFragment;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Description: 专家坐诊 - 病例详情
 */
@ContentView(R.layout.activity_expertrecorddetail)
public class ExpertRecordDetailActivity extends PermissionBaseActivity {

    /**
     * Shared by the diagnosis, prescription and expert-advice screens; onActivityResult reloads
     * both tabs only for this code together with RESULT_OK.
     */
    protected final int REQUESTCODE_UPDATE_EXPERT_RECORD = 100;

    /**
     * 页面TabLayout的tab名字
     */
    private List<String> tabTitles;

    /**
     * 页面Fragment集合
     */
    private List<? extends PermissionFragment> fragments;

    /**
     * 为1时不显示查看初诊/复诊按钮
     */
    private int flag;

    /**
     * 为true时显示tv_fhzs
     */
    private boolean whereFrom;

    /**
     * 是否直接选中第二个tab
     */
    private boolean selectTabTwo;

    /**
     * 专家建议内容
     */
    private String content;

    /**
     * Set only in bindRecord and null until then, so btnData does nothing before data has been
     * bound.
     */
    private ExpertRecordBasicBean.RecBean record;

    // 页头标题及按钮
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;

    /**
     * Visible only when the whereFrom extra is true; tapping it closes this screen.
     */
    @ViewInject(R.id.tv_fhzs)
    private TextView fhzsText;
    @ViewInject(R.id.riv_patface_etd)
    public RImageView faceImage;
    @ViewInject(R.id.tv_name__etd)
    public TextView nameText;
    @ViewInject(R.id.tv_sex_etd)
    public TextView sexText;
    @ViewInject(R.id.tv_age_etd)
    public TextView ageText;
    @ViewInject(R.id.iv_alllow_basedata)
    private TextView baseDataMark;
    /**
     * bindRecord sets the label to "病历资料（n）" with the attachment count, and disables the button
     * when n is 0.
     */
    @ViewInject(R.id.btn_tl)
    private Button recordDataButton;

    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.tablayout)
    private TabLayout tabLayout;

    //随tab切换显示的视图
    @ViewInject(R.id.view_blzl)
    private View basicView;
    /**
     * Visible only while the second tab is active, always the opposite of basicView.
     */
    @ViewInject(R.id.ll_zjzd)
    private LinearLayout expertAdviceLayout;

    /**
     * Its tag holds 1 (return visit) or 2 (first visit), which tells toFirst which record id to
     * open.
     */
    @ViewInject(R.id.btn_titlebar_right)
    private TextView rightButton;
    /**
     * Read from the Intent, then passed to both fragments and to every edit screen launched from
     * here.
     */
    private String regRecId;
    private ImageLodUtil imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The injected views are used straight after this call, so they must already be bound when
        // it returns.
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarTransparent(this);
        StatusBarUtils.setStatusBarTextDark(this);

        titleText.setText("看诊详情");

        imageLoader = new ImageLodUtil(this, 1);

        this.regRecId = getIntent().getStringExtra("regRecId");
        // The default 0 keeps the first/return-visit button logic in bindRecord active; a caller
        // passing 1 turns it off.
        this.flag = getIntent().getIntExtra("flag", 0);
        whereFrom = getIntent().getBooleanExtra("whereFrom", false);

        selectTabTwo = getIntent().getBooleanExtra("selectTabTwo", false);
        if (whereFrom) {
            fhzsText.setVisibility(View.VISIBLE);
        } else {
            fhzsText.setVisibility(View.GONE);
        }
        // Only the header views are switched here; the tab itself is selected later in bindRecord,
        // so the visible views already match the second tab before data arrives.
        if (selectTabTwo) {
            basicView.setVisibility(View.GONE);
            expertAdviceLayout.setVisibility(View.VISIBLE);
        } else {
            basicView.setVisibility(View.VISIBLE);
            expertAdviceLayout.setVisibility(View.GONE);
        }

        ButtonStyleUtils.setThemeButton(this,recordDataButton,"病历资料");

        initTabs();
    }

    /**
     * Builds a pager over a fixed two-item title list and a two-item fragment list, paired by
     * position. bindRecord and onActivityResult cast fragments.get(0) and get(1) by type, so both
     * lists must keep this order.
     */
    private void initTabs() {
        // 初始化Tab Layout个数和名称
        this.tabTitles = Arrays.asList("基本信息", "专家指导");

        // 初始化Fragment
        BasicInfoFragment basicInfoFragment = BasicInfoFragment.newInstance(regRecId, 2);
        ClinicGuidFragment clinicGuidFragment = ClinicGuidFragment.newInstance(regRecId);
        // Index 0 is BasicInfoFragment and index 1 is ClinicGuidFragment; the casts elsewhere
        // depend on this.
        this.fragments = Arrays.asList(basicInfoFragment, clinicGuidFragment);

        // 创建ViewPage适配器
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabTitles.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt instance, so the adapter and the casts elsewhere refer to
                // the same fragment objects.
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }
        };

        // Repeats the visibility rules from onCreate for every selection. Position 1 hides
        // basicView, shows the advice layout and reapplies whereFrom to fhzsText; any other
        // position restores basicView.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 1) {
                    basicView.setVisibility(View.GONE);
                    if (whereFrom) {
                        fhzsText.setVisibility(View.VISIBLE);
                    } else {
                        fhzsText.setVisibility(View.GONE);
                    }
                    expertAdviceLayout.setVisibility(View.VISIBLE);
                } else {
                    basicView.setVisibility(View.VISIBLE);
                    expertAdviceLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.setAdapter(pagerAdapter);
        // With a limit of 2, both pages stay alive, so onActivityResult can reload either fragment
        // whichever tab is showing.
        viewPager.setOffscreenPageLimit(tabTitles.size());

        // 关联ViewPager
        tabLayout.setupWithViewPager(viewPager,true);

        // 设置TabLayout的模式
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Event(R.id.btn_titlebar_close)
    private void onClickClose(View v) {
        back();
    }

    /**
     * Shared by the hardware back key and the close button. It returns RESULT_OK, unlike the
     * fhzsText path, which finishes without setting a result.
     */
    private void back(){
        setResult(RESULT_OK);
        super.finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * Fills the header from beanData.getRec() and stores the record for later clicks, then applies
     * the pending tab selection, passes isReturn to the guidance fragment and sets up the right
     * button and the records button.
     */
    public void bindRecord(ExpertRecordBasicBean beanData) {
        this.record = beanData.getRec();
        imageLoader.loadImage(faceImage, record.getMemFileId());
        nameText.setText(record.getMemberName());
        sexText.setText(record.getSex());
        ageText.setText(record.getAgeStr());
        content = record.getExpertSuggest();
        if (selectTabTwo) {
            // Selecting the tab here fires the listener set in initTabs; the index 1 always exists
            // because there are exactly two tabs.
            tabLayout.getTabAt(1).select();
        }

        ((ClinicGuidFragment)fragments.get(1)).setIsReturn(record.getIsReturn());

        // Hidden by default. When both ids are present the return-visit branch runs last and wins:
        // for firRegRecId "a" and returnRegRecId "b", the text is "查看复诊" and the tag is 1.
        rightButton.setVisibility(View.GONE);
        if (flag!=1) {
            if(record.getFirRegRecId() != null) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText("查看初诊");
                rightButton.setTag(2);
            }
            if (record.getReturnRegRecId() != null) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText("查看复诊");
                rightButton.setTag(1);
            }

        }

        baseDataMark.setVisibility(View.GONE);
        if (record.getIsReturn() == 1) {
            baseDataMark.setVisibility(View.VISIBLE);
        }

        // Set in both directions, so a later bind with a non-zero count re-enables the button.
        if (beanData.getZlCount()==0) {
            recordDataButton.setEnabled(false);
        }else {
            recordDataButton.setEnabled(true);
        }
        recordDataButton.setText("病历资料（" + beanData.getZlCount() + "）");
    }

    /**
     * Sends two ids to ExpertDataActivity. With isReturn 1, regRecId 5 and firRegRecId "3", it
     * sends regRecId1 "3" and regRecId2 "5". With isReturn 0, no first visit and returnRegRecId
     * "7", it sends "5" and "7".
     */
    @Event(R.id.btn_tl)
    private void btnData(View v) {
        if (record != null) {
            Intent intent = new Intent(this, ExpertDataActivity.class);
            String createRegRecId = "";
            String returnRegRecId = "";
            if (record.getIsReturn() == 1) {
                createRegRecId = record.getRegRecId() + "";
                returnRegRecId = createRegRecId;
            } else {
                createRegRecId = record.getRegRecId() + "";
                returnRegRecId = record.getReturnRegRecId();
            }
            // Whenever a first-visit id exists it replaces the value chosen above, so regRecId1
            // always depends only on firRegRecId and regRecId.
            if (record.getFirRegRecId() == null) {
                createRegRecId = record.getRegRecId() + "";
            } else {
                createRegRecId = record.getFirRegRecId();
            }
            intent.putExtra("regRecId1", createRegRecId);
            intent.putExtra("regRecId2", returnRegRecId);
            intent.putExtra("isReturn", record.getIsReturn());
            CommonUtils.startActivity(this, intent);
            DateUtils2.playBackTransition(this);
        }
    }

    /**
     * Opens another instance of this screen with flag 1, so the new screen hides its right button.
     * Tag 1 opens the return visit, falling back to this record's own id; any other tag opens the
     * first visit.
     */
    @Event(R.id.btn_tl_m)
    private void toFirst(View v) {
        Intent intent = new Intent(this, ExpertRecordDetailActivity.class);
        if (1==(Integer) rightButton.getTag()) {
            intent.putExtra("regRecId",
                    record.getReturnRegRecId()==null?record.getRegRecId():record.getReturnRegRecId());
        } else {
            intent.putExtra("regRecId", record.getFirRegRecId());
        }
        intent.putExtra("flag", 1);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==REQUESTCODE_UPDATE_EXPERT_RECORD && resultCode==RESULT_OK) {
            // The size check comes before the casts below, which assume the two-fragment order
            // from initTabs.
            if (fragments==null || fragments.size()!=2) return;
            ((BasicInfoFragment) fragments.get(0)).loadBasicInfo();
            ((ClinicGuidFragment) fragments.get(1)).loadGuides();
        }
    }

    @Event(R.id.tv_fhzs)
    private void tvFhzs(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * Opens the diagnosis screen for result, so saving there reloads both tabs here.
     */
    @Event(R.id.tv_xzd)
    private void tvXzd(View v) {
        Intent intent = new Intent(this, DiagnosisActivity.class);
        intent.putExtra("regRecId", regRecId);
        CommonUtils.startActivityForResult(this, intent, REQUESTCODE_UPDATE_EXPERT_RECORD);
        DateUtils2.playBackTransition(this);
    }

    @Event(R.id.tv_kcf)
    private void tvKcf(View v) {
        // The prescription screen expects its id under the key "presselect.regRecId", not
        // "regRecId".
        final Intent intent = new Intent(this, PresSelectActivity.class);
        intent.putExtra("presselect.regRecId", regRecId);
        CommonUtils.startActivityForResult(this, intent, REQUESTCODE_UPDATE_EXPERT_RECORD);
    }

    @Event(R.id.tv_zjzd)
    private void tvZjzd(View v) {
        final Intent intent = new Intent(this, ExpertAdviceActivity.class);
        intent.putExtra("regRecId", regRecId);
        // content is set only in bindRecord, so it is null if this is tapped before data has been
        // bound.
        intent.putExtra("content", content);
        CommonUtils.startActivityForResult(this, intent, REQUESTCODE_UPDATE_EXPERT_RECORD);
        DateUtils2.playBackTransition(this);
    }
}
