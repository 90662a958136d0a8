/*
 * Shows one consultation's details as swipeable tabs. onCreate reads the record id, the tab to
 * open first and the new-application flag from the launching intent. It then calls setupTabs,
 * which builds matching title and fragment lists, binds them to the ViewPager and TabLayout
 * through an inline FragmentPagerAdapter, and selects the first tab. The current user's
 * isShowMoney flag decides whether a billing page is added, giving four pages instead of three.
 * Both the title-bar back icon and the system back button close the screen with RESULT_OK.
 */
package com.rallefen.hmdoctor.consultation.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.consultation.detail.BillListFragment;
import com.rallefen.hmdoctor.consultation.detail.ClinicDataMainFragment;
import com.rallefen.hmdoctor.consultation.detail.ConDetailApplyFragment;
import com.rallefen.hmdoctor.consultation.detail.ConsultationReportFragment;

import java.util.Arrays;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @Description: 会诊详情
 */
@ContentView(R.layout.activity_condetail)
public class ConDetailActivity extends PermissionBaseActivity {
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.tablayout)
    private TabLayout tabLayout;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    /**
     * Index of the page selected when the tabs are first built; taken from the "extra.tabcut"
     * extra, defaulting to 0, the application page.
     */
    private int initialTab = 0;
    /**
     * Read from the "isNew" extra, defaulting to 0, and passed only to ConDetailApplyFragment.
     */
    private int newFlag;//是否是新开会诊申请单
    /**
     * Must hold the same number of pages in the same order as tabTitles, because the adapter takes
     * its count from the titles and its pages from this list.
     */
    private List<? extends PermissionFragment> fragments;
    private List<String> tabTitles = Arrays.asList("", "", "", "");
    private String conRecId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("");
        // The id must be known before setupTabs runs, since every page fragment is created with
        // it.
        conRecId = getIntent().getStringExtra("extra.conrecid");
        initialTab = getIntent().getIntExtra("extra.tabcut", 0);
        LogUtil.i("" + conRecId);
        newFlag = getIntent().getIntExtra("isNew", 0);
        // On recreation, the saved id replaces the intent value before setupTabs rebuilds the
        // pages.
        if (savedInstanceState != null) {
            LogUtil.i("onRestoreInstanceState:");
            conRecId = savedInstanceState.getString("");
        }
        setupTabs();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.i("onSaveInstanceState");
        // Stored under the same key that onCreate reads back when the activity is recreated.
        outState.putString("", conRecId);
        super.onSaveInstanceState(outState);
    }

    private void setupTabs() {
        // With money shown, the order is apply, clinic data, bill list, report, so position 2 is
        // the bill list. Otherwise the report moves to position 2 and there are three pages.
        if (HmApplication.getUserInfo().isShowMoney()) {
            tabTitles = Arrays.asList("", "", "", "");
            fragments = Arrays.asList(ConDetailApplyFragment.newInstance(conRecId, newFlag), ClinicDataMainFragment.newInstance(conRecId),
                    BillListFragment.newInstance(0, conRecId, "2"), ConsultationReportFragment.newInstance(conRecId));
        } else {
            tabTitles = Arrays.asList("", "", "");
            fragments = Arrays.asList(ConDetailApplyFragment.newInstance(conRecId, newFlag), ClinicDataMainFragment.newInstance(conRecId),
                    ConsultationReportFragment.newInstance(conRecId));
        }
        // Count comes from tabTitles and items from fragments; both lists are replaced together
        // just above, so their indices line up.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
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
        viewPager.setOffscreenPageLimit(0);
        // Passing true makes the TabLayout rebuild its tabs from getPageTitle whenever the
        // adapter's data changes.
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Runs after the adapter is attached, so the requested page index refers to the list built
        // above.
        viewPager.setCurrentItem(initialTab);
    }

    @Override
    public void onBackPressed() {
        // Reports success to the caller; ConsultationListFragment reloads its list on RESULT_OK
        // for request code 100.
        setResult(Activity.RESULT_OK);
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.iv_titlebar_back)
    private void back(View view) {
        onBackPressed();
    }
}
