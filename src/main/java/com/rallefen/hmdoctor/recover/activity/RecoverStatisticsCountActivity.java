/*
 * Shows rehabilitation guidance statistics for one set of filters passed in through the launching
 * Intent. onCreate reads the filters, builds five pager tabs, selects the requested tab, sets the
 * title from tabFlag and renders the filter summary. Each tab gets a RecoGuidStatisticsFragment
 * with the same filters and a different status argument. showStatistics is public and only writes
 * the count summary line, so counts appear only once something calls it with a
 * QueryDeptRecoGuidsBean. Both back paths finish the screen and play the same transition.
 */
package com.rallefen.hmdoctor.recover.activity;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.rallefen.hmdoctor.ecg.bean.QueryDeptDoctorsBean;
import com.rallefen.hmdoctor.recover.bean.QueryDeptRecoGuidsBean;
import com.rallefen.hmdoctor.recover.report.RecoGuidStatisticsFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_recover_statistics_count)
public class RecoverStatisticsCountActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleBarTitle;

    @ViewInject(R.id.tablayout)
    private TabLayout tabLayout;

    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;

    @ViewInject(R.id.tv_topfilter)
    private TextView filterText;

    @ViewInject(R.id.tv_toptotal)
    private TextView totalText;

    /**
     * Page titles; the title at index i labels the fragment at index i of tabFragments, and this
     * list's size is the adapter's page count.
     */
    private List<String> tabTitles;

    private List<? extends PermissionFragment> tabFragments;

    // condition query
    private String deptId;
    /**
     * Selected doctors; null when the caller sent no docs extra, and null or empty is shown as all
     * doctors in the filter line.
     */
    private ArrayList<QueryDeptDoctorsBean.DocsBean> docs;
    /**
     * monthDate takes precedence over the startDate/endDate range in the filter text; all three go
     * unchanged to every tab fragment.
     */
    private String monthDate, startDate, endDate;
    /**
     * Only the exact value "1" selects the first title; any other value, including null, selects
     * the second.
     */
    private String tabFlag;

    /**
     * Pager position to open, read from the currentTab extra and 0 when the extra is absent.
     */
    private int currentTab = 0;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        deptId = getIntent().getStringExtra("deptId");
        monthDate = getIntent().getStringExtra("monthDate");
        startDate = getIntent().getStringExtra("startDate");
        endDate = getIntent().getStringExtra("endDate");
        tabFlag = getIntent().getStringExtra("tabFlag");
        // Unchecked cast of a Serializable extra; it yields null when the caller sent no docs.
        docs = (ArrayList<QueryDeptDoctorsBean.DocsBean>) getIntent().getSerializableExtra("docs");
        currentTab = getIntent().getIntExtra("currentTab", 0);

        LogUtil.i("deptId:" + deptId + ",monthDate:" + monthDate + ",startDate:" + startDate + ",endDate:" + endDate
                + ",docs:" + docs + ",currentTab:" + currentTab);

        initTabs();
        // Must run after initTabs, because before the adapter is set the pager has no pages to
        // move to.
        viewPager.setCurrentItem(currentTab);
        if ("1".equals(tabFlag)) {
            titleBarTitle.setText("康复报到统计");
        } else {
            titleBarTitle.setText("康复指导统计");
        }
        updateFilterText();
    }

    private void initTabs() {
        // Titles and fragments are paired by position. The status argument per tab runs "", "2",
        // "3", "5", "4", so the last two tabs are not in numeric order, and reordering one list
        // without the other would mislabel pages.
        tabTitles = Arrays.asList("全部", "待指导", "待评价", "已评价", "已取消");
        tabFragments = Arrays.asList(
                RecoGuidStatisticsFragment.newInstance(tabFlag, "", deptId, monthDate, startDate, endDate, docs),
                RecoGuidStatisticsFragment.newInstance(tabFlag, "2", deptId, monthDate, startDate, endDate, docs),
                RecoGuidStatisticsFragment.newInstance(tabFlag, "3", deptId, monthDate, startDate, endDate, docs),
                RecoGuidStatisticsFragment.newInstance(tabFlag, "5", deptId, monthDate, startDate, endDate, docs),
                RecoGuidStatisticsFragment.newInstance(tabFlag, "4", deptId, monthDate, startDate, endDate, docs));
        // getItem returns the prebuilt instances rather than creating new ones, so every page
        // keeps the filters given above.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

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
        viewPager.setAdapter(adapter);
        // A limit equal to the tab count keeps all five pages alive once created, so switching
        // tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(tabTitles.size());
        // Passing true makes the tabs refresh from the adapter's page titles whenever the
        // adapter's data changes.
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    /**
     * Counts are written in the same order as the tab titles; for example 10, 3, 2, 4 and 1 give
     * the all label with 10 followed by the four status labels with 3, 2, 4 and 1.
     */
    public void showStatistics(QueryDeptRecoGuidsBean bean) {
        int totalCount = bean.getTotalCount();
        int unGuidCount = bean.getUnGuidCount();
        int evalCount = bean.getEvalCount();
        int finishCount = bean.getFinishCount();
        int cancelCount = bean.getCancelCount();

        totalText.setText("统计：全部 " + totalCount + " | 待指导 " + unGuidCount + " | 待评价 " + evalCount + " | 已评价 "
                + finishCount + " | 已取消 " + cancelCount);
    }

    private void updateFilterText() {
        StringBuilder builder = new StringBuilder();
        builder.append("筛选条件：");

        // With no month, a start date gives the range text and neither gives the current-month
        // label. For start S and end E the result is S至E, and a blank end still leaves S至.
        if (TextUtils.isEmpty(monthDate)) {
            if (TextUtils.isEmpty(startDate)) {
                builder.append("本月");
            } else {
                builder.append(startDate);
                builder.append("至");
                builder.append(endDate);
            }
        } else {
            // The filter month is compared with the current year-month; a result of 0 shows the
            // current-month label instead of the raw month string.
            int billDate =
                    DateUtils2.compareMonths(monthDate, DateUtils2.formatYearMonth(System.currentTimeMillis()));
            if (billDate == 0) {
                builder.append("本月");
            } else {
                builder.append(monthDate);
            }
        }
        // Doctors are listed only when a department is set, and null or empty docs means all
        // doctors. For docs A and B the suffix is "，A，B".
        if (!TextUtils.isEmpty(deptId)) {
            builder.append('，');
            if (docs != null && !docs.isEmpty()) {
                for (int i = 0; i < docs.size(); i++) {
                    builder.append(docs.get(i).getDoctorName());
                    builder.append('，');
                }
                // drop the trailing separator
                builder.setLength(builder.length() - 1);
            } else {
                builder.append("全部医生");
            }
        }

        filterText.setText(builder.toString());
    }

    @Event(R.id.iv_titlebar_back)
    private void back(View view) {
        // The title-bar arrow and the system back button both finish and then play the forward
        // transition.
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
