/*
 * Shows the signed-in user's coupons in three swipeable tabs, one per use state. onCreate sets the
 * title and then builds three CouponListFragment pages for states 0, 1 and 2. Their order must
 * match the titles list, because the pager adapter reads both lists by position and the tab layout
 * takes its labels from that adapter. The titlebar back arrow and the system back key both finish
 * the activity with the same transition.
 */
package com.rallefen.hmdoctor.coupon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.coupon.fragment.CouponListFragment;

import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的优惠券列表
 */
@ContentView(R.layout.activity_couponlist)
public class CouponListActivity extends PermissionBaseActivity {
	@ViewInject(R.id.tv_titlebar_title) 
	private TextView titleText;
	
	@ViewInject(R.id.viewpager)
	private ViewPager viewPager;
	@ViewInject(R.id.tablayout)
    private TabLayout tabLayout;
    
    private List<? extends CouponListFragment> fragments;
    /**
     * Tab labels for unused, used and expired; each index equals the useFlag given to the fragment
     * at the same position.
     */
    private List<String> titles= Arrays.asList("未使用", "已使用","已失效");
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		titleText.setText("我的优惠券");
		setupViewPager();
	}
	
	private void setupViewPager(){
		fragments = Arrays.asList(
            CouponListFragment.newInstance(0), CouponListFragment.newInstance(1),CouponListFragment.newInstance(2)
        );
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()){
            @Override
            public int getCount() {
                // The page count comes from titles (3), so fragments must have at least as many
                // entries or getItem would fail.
                return titles.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        // setupWithViewPager builds its tabs from getPageTitle, so it has to run after setAdapter.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
	}
	
	@Event(R.id.iv_titlebar_back)
	private void back(View view){
		finish();
		DateUtils2.playForwardTransition(this);
	}
	
	@Override
	public void onBackPressed() {
		// Finishes and then plays the same transition as the titlebar back arrow.
		super.onBackPressed();
		finish();
		DateUtils2.playForwardTransition(this);
	}
}
