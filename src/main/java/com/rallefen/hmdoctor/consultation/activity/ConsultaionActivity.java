/*
 * Shows the consultation list as four fixed tabs, each a ConsultationListFragment built with its
 * tab index 0 to 3, matching the titles. The intent's "extra.fragment" value picks the starting
 * tab. The apply area is visible only if the logged-in user has a role whose doctorroleId is 3;
 * tapping it requests permission 1009 and then shows a RegCallDialog that cannot be cancelled.
 * Back, by button or system key, goes to MainActivity with CLEAR_TOP when "comming" equals
 * "ConForSubmitActivity", and otherwise just finishes.
 */
package com.rallefen.hmdoctor.consultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dialog.RegCallDialog;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.consultation.detail.ConsultationListFragment;
import com.rallefen.hmdoctor.main.activity.MainActivity;
import com.rallefen.hmdoctor.main.bean.UserInfo;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 远程会诊界面
 * 
 */
@ContentView(R.layout.activity_consultaion)
public class ConsultaionActivity extends PermissionBaseActivity {

    /**
     * Filled in initViewPager; its order has to match tabTitles, because the adapter indexes both
     * lists by the same position.
     */
    private List<? extends PermissionFragment> tabFragments;
   
    /**
     * Its size sets the adapter's page count, so a title added here also needs a fragment added.
     */
    private List<String> tabTitles = Arrays.asList("全部", "待安排", "待付款","待会诊");

    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.tablayout)
    private TabLayout tabLayout;
    
    /**
     * Defaults to 0, the "全部" tab, when the extra is absent.
     */
    private int startTabIndex;

    // 标题栏
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.ll_apply_consultaion)
    private View applyLayout;
    @ViewInject(R.id.btn_tl)
    private Button applyButton;
    
    private String comingFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 标题栏
        titleText.setText("远程会诊");
        
        ButtonStyleUtils.setThemeButton(this, applyButton, "申请会诊");
       
        // Compared in both back handlers to choose between returning to MainActivity and a plain
        // finish.
        comingFrom = getIntent().getStringExtra("comming");
        
        // 显示申请会诊按钮
        boolean expertDoctor = false;
        // Stops at the first role with id 3; with no such role the apply area is hidden.
        for (UserInfo.DocroleListBean role : HmApplication.getUserInfo().docroleList) {
            if (role.doctorroleId == 3) {
                expertDoctor = true;
                break;
            }
        }
        if (expertDoctor) {
            applyLayout.setVisibility(View.VISIBLE);
        } else {
            applyLayout.setVisibility(View.GONE);
        }
        
        //指定开始的Tab
        startTabIndex = getIntent().getIntExtra("extra.fragment", 0);
        
        // tab的信息
        initViewPager();
    }
   
    private void initViewPager() {
      
        // Each argument equals its tab position, e.g. newInstance(2) backs "待付款".
        tabFragments =
                Arrays.asList(ConsultationListFragment.newInstance(0), ConsultationListFragment.newInstance(1),
                        ConsultationListFragment.newInstance(2),ConsultationListFragment.newInstance(3));
       

        FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabTitles.size();
            }

            @Override
            public Fragment getItem(int position) {
                return tabFragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }
        };
        viewPager.setAdapter(mFragmentPagerAdapter);
        // ViewPager treats values below 1 as 1, so neighbouring pages are still created.
        viewPager.setOffscreenPageLimit(0);
        // Passing true makes the tabs rebuild from the adapter's titles whenever the adapter's
        // data changes.
        tabLayout.setupWithViewPager(viewPager,true);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        
        // ViewPager clamps an out-of-range index, so 7 would open the last tab.
        viewPager.setCurrentItem(startTabIndex);
    }
    @Event(R.id.ll_back)
    private void backButtonOnClick(View view) {
        if ("ConForSubmitActivity".equals(comingFrom)) {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP removes the activities above an existing MainActivity instead of stacking
            // a new one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            CommonUtils.startActivity(this, intent);
        }else {
            this.finish();
        }
        // Runs after either branch, so both exits use the same transition.
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        if ("ConForSubmitActivity".equals(comingFrom)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            CommonUtils.startActivity(this, intent);
        }else {
            this.finish();
        }
        DateUtils2.playForwardTransition(this);
    }
    
    @Event(R.id.btn_tl)
    private void btnApplyConsultaionClick(Button submit) {

        requestPermission(new PermissionCallback(){
            @Override
            public void granted() {
                RegCallDialog dlg = new RegCallDialog(ConsultaionActivity.this);
                // Not cancelable, so it can only be closed from within the dialog.
                dlg.setCancelable(false);
                dlg.show();
            }
        },1009);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
