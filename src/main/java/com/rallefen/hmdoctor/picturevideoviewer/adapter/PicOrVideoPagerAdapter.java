/*
 * Creates one fragment per item in the shared PicOrVideoBean list: a VideoFragment for fileType 4,
 * otherwise a PictureFragment, each built with its position and the whole bean. The page count is
 * read live from the list, and returning POSITION_NONE makes each notifyDataSetChanged rebuild all
 * pages, so the activity's in-place list edits and reorderings show up.
 */
package com.rallefen.hmdoctor.picturevideoviewer.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.rallefen.hmdoctor.picturevideoviewer.bean.PicOrVideoBean;
import com.rallefen.hmdoctor.picturevideoviewer.fragment.PictureFragment;
import com.rallefen.hmdoctor.picturevideoviewer.fragment.VideoFragment;

/**
 * 图片和视频的滑动适配器
 */
public class PicOrVideoPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * The same object the activity edits; the setter swaps it, and getCount reads it on each call.
	 */
	private PicOrVideoBean picOrVideoBean;

	public void setPicOrVideoBean(PicOrVideoBean picOrVideoBean) {
		this.picOrVideoBean = picOrVideoBean;
	}

	// 构造函数
	public PicOrVideoPagerAdapter(FragmentManager fm, PicOrVideoBean picOrVideoBean) {
		super(fm);
		this.picOrVideoBean = picOrVideoBean;

	}

	@Override
	public Fragment getItem(int position) {
		if(picOrVideoBean.getPicOrVideoList().get(position).fileType==4){
			VideoFragment videoFragment=new VideoFragment();
			return videoFragment.newInstance(position,picOrVideoBean);
		}else{
			PictureFragment pictureFragment=new PictureFragment();
			return pictureFragment.newInstance(position,picOrVideoBean);
		}
	}

	@Override
	public int getCount() {
		return picOrVideoBean.getPicOrVideoList().size();
	}

	@Override
	public int getItemPosition(Object object) {
		//这个只影响到notifyDataSetChanged后的调用情况。
		//POSITION_NONE具体的值为-2
		// 返回POSITION_NONE，调用notifyDataSetChanged后所有页面都会重新实例化
		return POSITION_NONE;
	}
}
