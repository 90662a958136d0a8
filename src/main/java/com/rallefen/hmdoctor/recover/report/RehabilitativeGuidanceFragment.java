/*
 * Fragment that shows four tabs over a ViewPager. Each page is a RehabilitationListFragment
 * created once with first argument "2", and the second argument is "", "2", "-1" or "4" in tab
 * order. Views are injected in onCreateView, and the pager and tabs are wired in onViewCreated.
 * refresh reloads only the visible page. The search button opens the shared search activity with
 * tabFlag "2" and request code 300.
 */
package com.rallefen.hmdoctor.recover.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.recover.activity.RehabilitationReportSearchActivity;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 康复指导
 */
public class RehabilitativeGuidanceFragment extends PermissionFragment {

    /**
     * Kept after the first inflation, so returning to this fragment reuses the same view and the
     * same injected fields.
     */
    private View                    rootView;
    @ViewInject(R.id.viewpager)
    private ViewPager               viewPager;
    @ViewInject(R.id.tablayout)
    private TabLayout               tabLayout;

    /**
     * The order must match the fragments list: getCount takes its count of 4 from this list, and
     * getItem indexes fragments with the same position.
     */
    private List<String>                  tabTitles = Arrays.asList("全部", "待指导", "已完成", "已取消");
    private List<? extends PermissionFragment> fragments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_rehabilitative_guidance, null);
            // Must run before onViewCreated calls setupTabs, because that method uses viewPager
            // and tabLayout.
            x.view().inject(this, rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs on each view creation and rebuilds the adapter; the pages are created once.
        setupTabs();
    }


    private void setupTabs() {

        // The null check makes the four pages once per fragment instance. Later view creations
        // reuse them, and only the adapter is rebuilt.
        if (fragments == null) fragments = Arrays.asList(RehabilitationListFragment.newInstance("2", ""), RehabilitationListFragment.newInstance("2", "2"), RehabilitationListFragment.newInstance("2", "-1"), RehabilitationListFragment.newInstance("2", "4"));

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return tabTitles.size();
            }

            @Override
            public Fragment getItem(int i) {
                // Returns the stored instance, so refresh and the pager work on the same page
                // objects.
                return fragments.get(i);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }

        };

        /**
         * 设置Adapter
         */
        viewPager.setAdapter(adapter);
        // A limit of 4 covers all four pages, so each one stays loaded after it has been created.
        viewPager.setOffscreenPageLimit(tabTitles.size());
        /**
         * 设置TabLayout
         */
        tabLayout.setupWithViewPager(viewPager, true);
        // Fixed mode gives each of the four tabs an equal share of the width.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    public void refresh() {
        // Valid only after setupTabs has filled fragments. The index comes from the pager's
        // current page, from 0 to 3.
        Fragment f = fragments.get(viewPager.getCurrentItem());
        if (f instanceof RehabilitationListFragment) {
            ((RehabilitationListFragment) f).refresh();
        }
    }

    @Event(R.id.ibt_search)
    private void search(View view) {
        Intent i = new Intent(mContext, RehabilitationReportSearchActivity.class);
        // tabFlag "2" and request code 300 identify this screen to the search activity and to
        // whatever handles the result; the report fragment uses "1" and 200.
        i.putExtra("tabFlag", "2");
        CommonUtils.startActivityForResult(getActivity(), i, 300);
        DateUtils2.playBackTransition(mActivity);
    }

}
