/*
 * Shows visit records in three tabs, each an OutPatRegisterListFragment. The tabs are built with
 * the status arguments "", "0" and "1" and with the mode read from the "tab" extra. A title click
 * opens ClinicSearchActivity (request 99) and the right button opens FilterActivity (request 100).
 * onActivityResult stores what they return in this activity's fields and refreshes only the
 * visible page. A keyword search and the filter items exclude each other, so applying one clears
 * the other. The left button restarts this activity in the other mode.
 */
package com.rallefen.hmdoctor.clinic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.fragment.OutPatRegisterListFragment;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.consultation.bean.SearchItem;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_clinic_list)
public class ClinicListActivity extends PermissionBaseActivity {

	@ViewInject(R.id.imgbtn_titlebar_right)
	private Button				rightButton;
	@ViewInject(R.id.tv_titlebar_title)
	private TextView			titleView;
	@ViewInject(R.id.viewpager)
	private ViewPager			viewPager;
	@ViewInject(R.id.tablayout)
	private TabLayout			tabLayout;
	@ViewInject(R.id.iv_delete_icon)
	private ImageView			deleteIcon;
	@ViewInject(R.id.tv_title_filter)
	private TextView			filterTitleView;

	@ViewInject(R.id.btn_tl)
	private Button				leftButton;

	/**
	 * Null or empty means no keyword. Set from the search result and cleared when a filter is
	 * applied or the delete icon is tapped.
	 */
	public String				searchKeyword;
	public SearchItem			dateItem;
	private SearchItem			docTitleItem;
	private SearchItem			docStatusItem;
	private SearchItem			busDeptItem;

	/**
	 * Index matches the tab position and the tabTitles entry at the same index.
	 */
	private List<? extends PermissionFragment>	fragments;
	public String				roomId;
	public String				visitStatus;
	public String				docId;
	private List<String>		tabTitles	= Arrays.asList("全部", "待评价", "已评价");
	private int currentTab;			//1、自己       2、别人

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra counts as mode 1, so an intent without "tab" opens the user's own
		// records.
		currentTab = getIntent().getIntExtra("tab",1);
		if (currentTab == 1) {
			titleView.setText("我的就诊记录");
			// The left button always carries the title of the other mode, because pressing it
			// switches to that mode.
			ButtonStyleUtils.setThemeButton(ClinicListActivity.this,leftButton,"机构就诊记录");
		}else{
			titleView.setText("机构就诊记录");
			ButtonStyleUtils.setThemeButton(ClinicListActivity.this,leftButton,"我的就诊记录");
		}

		rightButton.setVisibility(View.VISIBLE);
		initViewPager();

    }

	/**
	 * 初始化ViewPager
	 * */
	@SuppressWarnings("ConstantConditions")
	private void initViewPager() {
		// Each status argument pairs with the tabTitles entry at the same index: "" with 全部, "0"
		// with 待评价 and "1" with 已评价.
		fragments = Arrays.asList(OutPatRegisterListFragment.newInstance(ClinicListActivity.this, "",currentTab),
								OutPatRegisterListFragment.newInstance(ClinicListActivity.this, "0",currentTab),
								OutPatRegisterListFragment.newInstance(ClinicListActivity.this, "1",currentTab));

		FragmentPagerAdapter	adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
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
		// A limit equal to the tab count keeps every page created while the user swipes.
		viewPager.setOffscreenPageLimit(tabTitles.size());
		// 将TabLayout和ViewPager关联起来。
		tabLayout.setupWithViewPager(viewPager, true);
		tabLayout.setTabMode(TabLayout.MODE_FIXED); // 设置tab模式，当前为系统默认
	}

	@Override
    public void onBackPressed() {
		finish();
		DateUtils2.playForwardTransition(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Looked up before branching, so a search or filter result refreshes the page shown now
		// and leaves the other tabs as they are.
		OutPatRegisterListFragment fragment = (OutPatRegisterListFragment) fragments.get(viewPager.getCurrentItem());
		if (requestCode == 99 && resultCode == RESULT_OK) {                                // 门诊搜索的数据
			searchKeyword = data.getStringExtra("searchStr");
			// Either way the filter is cleared below, so the right button returns to the t10
			// color.
			if (searchKeyword == null || TextUtils.isEmpty(searchKeyword)) {
				filterTitleView.setText("");
				deleteIcon.setVisibility(View.GONE);
				rightButton.setTextColor(androidx.core.content.ContextCompat.getColor(this,R.color.t10));
			} else {
				filterTitleView.setText(searchKeyword);
				deleteIcon.setVisibility(View.VISIBLE);
				rightButton.setTextColor(androidx.core.content.ContextCompat.getColor(this,R.color.t10));
			}

			// A new keyword drops every filter value, so search and filter never apply together.
			docId = null;roomId = null;visitStatus = null;
			dateItem = null;docTitleItem = null;docStatusItem = null;busDeptItem = null;
			fragment.refresh();

		} else if (requestCode == 100 && resultCode == RESULT_OK) {
			// All four items must come back, because getId is called on each of them; a missing
			// extra would throw NullPointerException.
			docStatusItem = (SearchItem) data.getSerializableExtra("docStatus");
			docTitleItem = (SearchItem) data.getSerializableExtra("docTitle");
			dateItem = (SearchItem) data.getSerializableExtra("date");
			busDeptItem = (SearchItem) data.getSerializableExtra("docBusdept");
			docId = docTitleItem.getId();
			roomId = busDeptItem.getId();
			visitStatus = docStatusItem.getId();
			// t10 means no filter is active and t50 marks an active one. For example, a date id
			// alone is enough to pick t50.
			if (docStatusItem .getId() == null && docTitleItem.getId() == null && dateItem.getId() == null && busDeptItem.getId() == null) {
				rightButton.setTextColor(androidx.core.content.ContextCompat.getColor(this,R.color.t10));
			}else {
				rightButton.setTextColor(androidx.core.content.ContextCompat.getColor(this,R.color.t50));
			}

			// Applying a filter drops the keyword and hides its label and delete icon.
			searchKeyword = null;
			fragment.refresh();
			filterTitleView.setText("");
			deleteIcon.setVisibility(View.GONE);
		}else if (requestCode == 200 && resultCode == RESULT_OK) {
			OutPatRegisterListFragment fragment1 = (OutPatRegisterListFragment) fragments.get(viewPager.getCurrentItem());
			fragment1.refresh();
		}
	}

	@Event(R.id.btnTitlebarBack)
	private void back(View view) {
		// Same exit and transition as onBackPressed.
		finish();
		DateUtils2.playForwardTransition(this);
	}

	@Event(R.id.tv_titlebar_title)
	private void tvTitlebarTitleClick(View v) {
		CommonUtils.startActivityForResult(this, new Intent(this, ClinicSearchActivity.class), 99);
		DateUtils2.playBackTransition(this);
	}

	@Event(R.id.imgbtn_titlebar_right)
	private void imgbtnTitlebarRightClick(View v) {
		// Current filter items, null when unset, are sent back so the filter screen can show them;
		// the mode goes along too.
		Intent intent = new Intent(this, FilterActivity.class);
		intent.putExtra("docStatus",docStatusItem);
		intent.putExtra("docTitle",docTitleItem);
		intent.putExtra("date", dateItem);
		intent.putExtra("docBusdept",busDeptItem);
		intent.putExtra("tab", currentTab);
		CommonUtils.startActivityForResult(this, intent, 100);
		DateUtils2.playBackTransition(this);
	}

	@Event(R.id.iv_delete_icon)
	private void ivDeleteIconClick(View v) {
		// Clears only the keyword; any filter items stay applied.
		filterTitleView.setText("");
		searchKeyword = null;
		OutPatRegisterListFragment fragment = (OutPatRegisterListFragment) fragments.get(viewPager.getCurrentItem());
		fragment.refresh();
		deleteIcon.setVisibility(View.GONE);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Event(R.id.btn_tl)
	private void toWait(View v){
		// Mode 1 relaunches with tab 2. Mode 2 relaunches with no extra, which onCreate reads as
		// 1. CLEAR_TOP clears any activities stacked above an existing instance in the task.
		if (currentTab == 1){		//本人查看时，跳转到查看别人
			Intent intent = new Intent(ClinicListActivity.this,ClinicListActivity.class);
			intent.putExtra("tab",2);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			CommonUtils.startActivity(ClinicListActivity.this,intent);
		}else if (currentTab == 2){
			Intent intent = new Intent(ClinicListActivity.this,ClinicListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			CommonUtils.startActivity(ClinicListActivity.this,intent);
		}
	}

}
