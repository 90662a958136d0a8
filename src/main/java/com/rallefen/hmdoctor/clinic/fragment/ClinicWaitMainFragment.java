/*
 * Shows the organization name above two tabs in a ViewPager: a ClinicWaitListFragment and a
 * WaitVisitFragment. The root view is inflated and injected once and kept in rootView. setupTabs
 * runs on every onViewCreated, but it reuses the fragment list built the first time. refresh()
 * forwards to whichever tab is currently selected.
 */
package com.rallefen.hmdoctor.clinic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;

import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ClinicWaitMainFragment extends PermissionFragment {
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.tablayout)
    private TabLayout tabLayout;
    @ViewInject(R.id.tv_title_orgname)
    private TextView orgNameView;
    /**
     * Titles match the fragments by index, and the pager count comes from this list, so both lists
     * must stay the same length.
     */
    private List<String> tabTitles = Arrays.asList("今日就诊", "预约就诊");
    private List<? extends PermissionFragment> fragments;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_clinicwaitmain, null);
            x.view().inject(this, rootView);
            orgNameView.setText(HmApplication.getUserInfo().getOrgName());
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTabs();
    }

    private void setupTabs() {
        // The fragments are built once and reused when the view is recreated.
        if (fragments == null) {
            fragments = Arrays.asList(ClinicWaitListFragment.create(), WaitVisitFragment.newInstance());
        }
        // The pager uses the child fragment manager, and getItem returns the instances built above
        // instead of creating new ones.
        androidx.fragment.app.FragmentPagerAdapter adapter = new androidx.fragment.app.FragmentPagerAdapter(getChildFragmentManager()) {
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
        };
        viewPager.setAdapter(adapter);
        // An offscreen limit equal to the tab count keeps both pages loaded while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(tabTitles.size());
        // Tabs are rebuilt from the adapter's page titles and follow the pager's selection.
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    public void refresh() {
        // fragments is built in setupTabs, so this is meant to be called after the view exists;
        // any page that is not a WaitVisitFragment is treated as the wait list.
        Fragment fragment = fragments.get(viewPager.getCurrentItem());
        if (fragment instanceof WaitVisitFragment) {
            ((WaitVisitFragment) fragment).refresh();
        } else {
            ((ClinicWaitListFragment) fragment).refresh();
        }
    }
}
