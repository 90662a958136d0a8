/*
 * Shows the details behind one statistics count as five tabs, each a DataStatsDetailFragment built
 * with the same filters read from the intent (department, month, date range, role and doctors).
 * onCreate reads the extras, builds the pager, jumps to the requested tab, sets the title from the
 * tab and role, and writes a summary of the active filters at the top. showStatistics is public so
 * a caller can push a totals object into the header line.
 */
package com.rallefen.hmdoctor.ecg.activity;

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
import com.rallefen.hmdoctor.ecg.bean.DataStatsDetailBean;
import com.rallefen.hmdoctor.ecg.bean.QueryDeptDoctorsBean;
import com.rallefen.hmdoctor.ecg.list.DataStatsDetailFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 数据统计详情
 */
@ContentView(R.layout.activity_datastatsdetail)
public class DataStatsDetailActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.tv_toptotal)
    private TextView totalText; // 总数
    @ViewInject(R.id.tv_topfilter)
    private TextView filterText; // 过滤条件
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.tablayout)
    private TabLayout tabLayout;

    /**
     * Its size drives the adapter's page count and the offscreen limit, so it must keep one entry
     * per fragment in setupViewPager.
     */
    private List<String> tabTitles = Arrays.asList("", "", "", "", "");
    private List<? extends PermissionFragment> fragments;
    private int currentTab = 0;

    private String deptId;
    private String monthDate;
    private String startDate;
    private String endDate;
    private String perRole;
    private ArrayList<QueryDeptDoctorsBean.DocsBean> docs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        deptId = getIntent().getStringExtra("deptId");
        monthDate = getIntent().getStringExtra("monthDate");
        startDate = getIntent().getStringExtra("startDate");
        endDate = getIntent().getStringExtra("endDate");
        perRole = getIntent().getStringExtra("perRole");
        docs = (ArrayList<QueryDeptDoctorsBean.DocsBean>) getIntent().getSerializableExtra("docs");
        // Tab 0 is the collection list; tabs 1 to 4 match the report counts tapped on the
        // statistics screen.
        currentTab = getIntent().getIntExtra("currentTab", 0);

        LogUtil.i("deptId:" + deptId + ",monthDate:" + monthDate + ",startDate:" + startDate + ",endDate:" + endDate + ",perRole:" + perRole + ",docs:" + docs + ",currentTab:" + currentTab);
        setupViewPager();
        // Runs after setupViewPager because the pager needs its adapter before it can move to a
        // page.
        viewPager.setCurrentItem(currentTab); // 定位到指定的tab

        // 设置标题

        if (currentTab != 0) {
            titleText.setText("");
        } else {
            if (perRole.equals("0")) {
                titleText.setText("我的采集统计");
            } else if (perRole.equals("1")) {
                titleText.setText("");
            } else if (perRole.equals("2")) {
                titleText.setText("医生采集统计");
            }
        }

        updateFilterText(); // 刷新顶部过滤条件
    }

    private void setupViewPager() {
        // All five fragments get identical arguments; only their position in this list ties them
        // to a tab.
        fragments = Arrays.asList(
                DataStatsDetailFragment.newInstance("", deptId, monthDate, startDate, endDate, perRole, docs),
                DataStatsDetailFragment.newInstance("", deptId, monthDate, startDate, endDate, perRole, docs),
                DataStatsDetailFragment.newInstance("", deptId, monthDate, startDate, endDate, perRole, docs),
                DataStatsDetailFragment.newInstance("", deptId, monthDate, startDate, endDate, perRole, docs),
                DataStatsDetailFragment.newInstance("", deptId, monthDate, startDate, endDate, perRole, docs));

        // getItem returns the pre-built instances, so each page keeps the arguments chosen in
        // onCreate.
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
        // The offscreen limit equals the tab count, so pages are kept alive instead of being
        // recreated while swiping.
        viewPager.setOffscreenPageLimit(tabTitles.size());
        // The second argument set to true makes the tabs refresh when the adapter's data changes.
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    /**
     * Joins the total and the four category counts into one header line.
     */
    public void showStatistics(DataStatsDetailBean.StatisticsBean statistics) { // 刷新总数统计数据
        String totalCount = statistics.getTotalCount();
        String urgencyCount = statistics.getUrgencyCount();
        String urgentCount = statistics.getUrgentCount();
        String commonCount = statistics.getCommonCount();
        String unassessCount = statistics.getUnassessCount();

        totalText.setText("" + totalCount + "" +
                "" + urgencyCount + "" +
                "" + urgentCount + "" +
                "" + commonCount + "" +
                "" + unassessCount);
    }

    /**
     * Builds the summary from the date part (month, range or nothing), then adds doctor names only
     * in department mode.
     */
    private void updateFilterText() {
        StringBuilder sb = new StringBuilder("");

        if (TextUtils.isEmpty(monthDate)) { // 没选月份
            if (TextUtils.isEmpty(startDate)) { // 没选日期
                sb.append("");
            } else {// 选了日期
                sb.append(startDate).append("").append(endDate);
            }
        } else {// 选了月份

            int mounth = DateUtils2.compareMonths(monthDate, DateUtils2.formatYearMonth(System.currentTimeMillis()));
            if (0 == mounth) {
                sb.append(""); // 当月 不显示日期
            } else {
                sb.append(monthDate);
            }
        }

        if (!TextUtils.isEmpty(deptId)) { // 如果有科室ID
            sb.append('，');
            if (docs != null) {
                for (int i = 0; i < docs.size(); i++) {
                    sb.append(docs.get(i).getDoctorName()).append('，');
                }
                // Removes the comma after the last name; for example, doctors A and B end the text
                // with A，B.
                sb.setLength(sb.length() - 1); // 去掉末尾的逗号
            } else {
                sb.append("");
            }
        }

        filterText.setText(sb.toString());
    }

    /**
     * The title-bar back button and the system back key both finish with the same forward
     * transition.
     */
    @Event(R.id.iv_titlebar_back)
    private void back(View view) {
        finish();
        //关闭窗体动画显示
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        //关闭窗体动画显示
        DateUtils2.playForwardTransition(this);
    }
}
