/*
 * Shows rental records in four tabs, each a RentListFragment built with a status filter ("" for
 * all, then "2", "1" and "3" in title order), paged in a ViewPager tied to a fixed TabLayout. The
 * title button opens RentDeviceActivity under code 100. When that screen returns OK, only the
 * fragment on the current tab is refreshed.
 */
package com.rallefen.hmdoctor.ecg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.ecg.list.RentListFragment;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 租赁列表
 */
@ContentView(R.layout.activity_common_tablist)
public class RentListActivity extends PermissionBaseActivity {

	@ViewInject(R.id.viewpager)
	private ViewPager viewPager;
	@ViewInject(R.id.tablayout)
	private TabLayout tabLayout;
	@ViewInject(R.id.btn_tl)
	private Button titleButton;
	@ViewInject(R.id.tv_titlebar_title)
	private TextView titleText;

	private List<? extends PermissionFragment> fragments;
	/**
	 * Titles and fragments must match in length and order, because getCount counts the titles and
	 * getItem indexes the fragments by the same position.
	 */
	private List<String> pageTitles = Arrays.asList("全部", "租赁中", "待付款", "已归还");
	private int current = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleText.setText("租赁");
		ButtonStyleUtils.setThemeButton(this, titleButton, "设备租赁");

		fragments = Arrays.asList(RentListFragment.newInstance(""),
				RentListFragment.newInstance("2"),
				RentListFragment.newInstance("1"),
				RentListFragment.newInstance("3"));

		FragmentPagerAdapter adapter = new FragmentPagerAdapter(
				getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return pageTitles.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return pageTitles.get(position);
			}
		};
		viewPager.setAdapter(adapter);
		// A limit equal to the page count keeps all four fragments alive, so switching tabs does
		// not rebuild them.
		viewPager.setOffscreenPageLimit(pageTitles.size());
		tabLayout.setupWithViewPager(viewPager, true);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);

		// The extra "current.idenx" picks the opening tab, which defaults to 0, the all-records
		// tab.
		current = getIntent().getIntExtra("current.idenx", 0);
		viewPager.setCurrentItem(current);
	}

	@Event(R.id.btn_tl)
	private void bottomClick(View view) {
		Intent intent = new Intent(this, RentDeviceActivity.class);
		CommonUtils.startActivityForResult(this, intent, 100);
		DateUtils2.playBackTransition(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 100 && resultCode == RESULT_OK) {
			// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>".
			// This lookup finds only the visible page, so the other tabs keep their old data.
			Fragment page = getSupportFragmentManager().findFragmentByTag(
					"android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem());
			if (page instanceof RentListFragment) {
				((RentListFragment) page).refresh();
			}
		}
	}

	@Event(R.id.btn_nav_back)
	private void back(View v) {
		finish();
		DateUtils2.playForwardTransition(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		DateUtils2.playForwardTransition(this);
	}
}
