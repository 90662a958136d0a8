/*
 * Builds a tabbed screen with a title, a colour-coded notice and five appointment list pages.
 * onCreate reads two colour resources as strings and places them in font tags. It renders that
 * markup into the top text view, then calls setupTabs. setupTabs creates one
 * AppointmentListFragment per tab and serves them through a FragmentPagerAdapter whose page count
 * comes from tabTitles. It then links a fixed-mode TabLayout to the ViewPager. Both back paths
 * finish the activity with the same transition.
 */
package com.rallefen.hmdoctor.healthcare.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.healthcare.service.AppointmentListFragment;

import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 健康管家
 */
@ContentView(R.layout.activity_healthcare)
public class HealthCareActivity extends PermissionBaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.tv_topshow_healthcare)
    private TextView topShowText;
    @ViewInject(R.id.tablayout)
    private TabLayout tabLayout;
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    /**
     * Its size drives both getCount and the offscreen page limit, so tabFragments must hold a
     * fragment for every index here.
     */
    private List<String> tabTitles = Arrays.asList("", "", "", "", "");
    /**
     * Filled once in setupTabs; getItem returns these same instances by position rather than
     * creating new ones.
     */
    private List<? extends PermissionFragment> tabFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("");//设置头标题
        // The colour resource is read as a string so it can be placed inside the font tag's color
        // attribute.
        String color1 = getResources().getString(R.color.t20).replace("", "#");
        String color2 = getResources().getString(R.color.m10).replace("", "#");
        String str = "<font color=\"" + color1 + "\">医护人员上门需携带</font>" +
                "<font color=\"" + color2 + "\">服务单</font>" +
                "<font color=\"" + color1 + "" + color2 + "\">患者签字确认后</font>" +
                "<font color=\"" + color1 + "\">医护人员将服务单拍照上传。";
        // Html.fromHtml turns the font tags into coloured spans, so each phrase keeps its own
        // colour.
        topShowText.setText(Html.fromHtml(str));
        setupTabs();//tab设置
    }

    //TAB设置
    private void setupTabs() {
        // Five instances matching the five titles; getItem(i) indexes this list directly, so
        // adding a title without a fragment would throw for that position.
        tabFragments = Arrays.asList(
                AppointmentListFragment.newInstance(""),
                AppointmentListFragment.newInstance(""),
                AppointmentListFragment.newInstance(""),
                AppointmentListFragment.newInstance(""),
                AppointmentListFragment.newInstance("")
        );
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                // The count comes from the titles, not from the fragment list.
                return tabTitles.size();
            }

            @Override
            public Fragment getItem(int i) {
                return tabFragments.get(i);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }
        };
        viewPager.setAdapter(adapter);
        // With a limit equal to the tab count, all five pages stay alive once created, so
        // switching tabs keeps each page's views.
        viewPager.setOffscreenPageLimit(tabTitles.size());
        // Passing true lets the tabs refresh automatically when the adapter's data changes.
        tabLayout.setupWithViewPager(viewPager, true);
        // Fixed mode lays out all tabs at once across the width instead of scrolling.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Event(R.id.tv_titlebar_back)
    private void back(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }


    //重写返回键
    @Override
    public void onBackPressed() {
        // Same close-and-animate path as the title bar button; super is not called.
        finish();
        DateUtils2.playForwardTransition(this);
    }

}
