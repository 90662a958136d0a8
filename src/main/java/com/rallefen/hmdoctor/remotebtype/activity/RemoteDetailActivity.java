/*
 * Shows one record's detail screen as three swipeable tabs, each a fragment built from the record
 * id taken from the launching intent. onCreate sets the title and reads recId, and only then calls
 * loadTabs, since every fragment is created from that id. The header views and state fields are
 * public, so code outside the activity can fill the basic-information area. Both the toolbar back
 * button and the system back key finish the activity and play the same transition.
 */
package com.rallefen.hmdoctor.remotebtype.activity;

import android.os.Bundle;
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
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.hmdoctor.remotebtype.fragment.RemoteBasicFragment;
import com.rallefen.hmdoctor.remotebtype.fragment.RemoteGuideFragment;
import com.rallefen.hmdoctor.remoteroom.fragment.RemoteDataFragment;

import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_remote_detail)
public class RemoteDetailActivity extends PermissionBaseActivity {


    @ViewInject(R.id.tv_titlebar_title)
    private TextView tvPageTitle;
    @ViewInject(R.id.viewpager)
    private ViewPager mViewPager;
    @ViewInject(R.id.tablayout)
    private TabLayout tabLayout;

    /**
     * Read from the "recId" intent extra. It is null if the launcher omits it, and it is handed to
     * all three fragments.
     */
    private String recId;
    //基础信息界面的数据
    public int state;
    @ViewInject(R.id.tv_face_remote)
    public RImageView faceImage;
    @ViewInject(R.id.tv_name)
    public TextView nameText;
    @ViewInject(R.id.tv_sex)
    public TextView sexText;
    @ViewInject(R.id.tv_age)
    public TextView ageText;
    @ViewInject(R.id.tv_state)
    public TextView stateText;
    public int roleFlag;
    public String extraValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvPageTitle.setText("检查详情");
        recId = getIntent().getStringExtra("recId");
        loadTabs();
    }

    /**
     * Its size sets the tab count, so it must have the same length as fragments, which getItem
     * indexes by the same position.
     */
    private List<String> tabTitles = Arrays.asList("基础信息", "病历资料", "专家指导");
    private List<? extends PermissionFragment> fragments;

    private void loadTabs() {
        fragments = Arrays.asList(
                RemoteBasicFragment.newInstance(recId),
                RemoteDataFragment.newInstance(recId, "14"),
                RemoteGuideFragment.newInstance(recId)
        );
        FragmentPagerAdapter mFragmentAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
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
        mViewPager.setAdapter(mFragmentAdapter);
        // A limit equal to the tab count keeps every page alive, so ViewPager does not destroy
        // pages that are far from the current one while swiping.
        mViewPager.setOffscreenPageLimit(tabTitles.size());
        tabLayout.setupWithViewPager(mViewPager, true);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Event(R.id.btn_tl_back)
    private void back(View v) {
        RemoteDetailActivity.this.finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        // Runs the superclass handling first, then finishes and plays the same transition as the
        // toolbar back button.
        super.onBackPressed();
        RemoteDetailActivity.this.finish();
        DateUtils2.playForwardTransition(this);
    }
}
