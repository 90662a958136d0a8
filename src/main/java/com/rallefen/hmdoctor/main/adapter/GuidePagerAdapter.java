/*
 * Drives a ViewPager over a fixed list of ready-made guide pages, where each page object is the
 * View itself. When the last page is created, its start button gets a listener that records the
 * launch version and then opens the login screen, finishing the host activity. Saving and
 * restoring pager state are no-ops.
 */
package com.rallefen.hmdoctor.main.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dao.AppPreferences;
import com.rallefen.hmdoctor.main.activity.LoginActivity;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter{

	private List<View> views;
	private Activity activity;

	public GuidePagerAdapter(List<View> views, Activity activity) {
		this.views = views;
		this.activity = activity;
	}
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView(views.get(position));
	}
	@Override
	public void finishUpdate(View arg0) {}
	@Override
	public int getCount() {
		// A null list gives zero pages rather than an exception.
		if(views != null){
			return views.size();
		}
		return 0;
	}
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView(views.get(position) , 0);
		// Only the last page gets the start action; with three views that is position 2.
		if(position == views.size()-1){
			// The lookup searches the whole pager, so the last page must contain btn_start or this
			// reference is null.
			TextView enterBtn = (TextView)container.findViewById(R.id.btn_start);
			enterBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					markGuideSeen();
					openLogin();
				}
			});
		}
		return views.get(position);
	}
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page View itself, so identity comparison is enough here.
		return arg0 == arg1;
	}
	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {}
	@Override
	public Parcelable saveState() {
		return null;
	}
	@Override
	public void startUpdate(View arg0) {}

	public void openLogin(){
		
		//清除密码
		AppPreferences.setLastPassword(activity, null);
		
		Intent intent = new Intent(activity, LoginActivity.class);
		CommonUtils.startActivity(activity, intent);
		// Finishing the host activity stops the back button from returning to the guide.
		activity.finish();
	}
	
	public void markGuideSeen(){
		AppPreferences.saveLaunchVersion(activity);
	}
}
