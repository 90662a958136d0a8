/*
 * Hosts three patient-list pages in a ViewPager tied to a TabLayout, with a title-bar search
 * button that opens HospitalSearchActivity. Each page is a PatientListFragment built through
 * newInstance. The adapter takes both its page count and its tab titles from pageTitles, so
 * fragments and pageTitles must stay the same length. The title-bar back button and the system
 * back key both finish the screen with the same transition.
 */
package com.rallefen.hmdoctor.hospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.hospital.fragment.PatientListFragment;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_hospital)
public class HospitalActivity extends PermissionBaseActivity  {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_title;
    @ViewInject(R.id.imgbtn_search_titlebar)
    private ImageView imgBtn_search;

    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.tablayout)
    private TabLayout tabLayout;

    /**
     * Indexed by page position in getItem, so it needs one entry for each entry in pageTitles.
     */
    private List<? extends PermissionFragment> fragments;
    private List<String> pageTitles = Arrays.asList("", "", "");// 页面标题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imgBtn_search.setVisibility(View.VISIBLE);
        tv_title.setText("");
        setupViewPager();
    }

    private void setupViewPager() {
        // 页面List
        fragments = Arrays.asList(
        		PatientListFragment.newInstance("", ""),
                PatientListFragment.newInstance("", ""),
                PatientListFragment.newInstance("", ""));
        // ViewPager的适配器

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt fragment for the page rather than creating a new one.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                // The page count, and with it the tab count, follows pageTitles.
                return pageTitles.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pageTitles.get(position);
            }
        };

        viewPager.setAdapter(adapter);
        // A limit equal to the page count (3) keeps every other page alive off screen, so
        // switching tabs does not rebuild their lists.
        viewPager.setOffscreenPageLimit(pageTitles.size()); // 设置缓存的页面数量
        // TabLayout加载viewpager
        tabLayout.setupWithViewPager(viewPager, true);
        // Fixed mode lays the three tabs across the full width instead of scrolling them.
        tabLayout.setTabMode(TabLayout.MODE_FIXED); // 设置tab模式

    }

    @Event(value = R.id.iv_titlebar_back)
    private void back(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(value = R.id.imgbtn_search_titlebar)
    private void search(View v) {
    	// Opens the search screen on top of this one; this activity stays in the back stack.
    	Intent intent = new Intent(this, HospitalSearchActivity.class);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);

    }
}
