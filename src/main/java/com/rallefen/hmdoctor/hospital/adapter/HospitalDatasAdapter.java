/*
 * Shows a flat list of ConsulationDatasItem rows in a ListView, where each row's type chooses its
 * look. Type 1 is a heading with only the first title, type 2 shows the second title, a date and a
 * picture, and type 3 shows the date and picture. Views are recycled through a ViewHolder kept in
 * the view's tag, with its fields injected by xUtils. The list starts empty and is replaced
 * through setMlist.
 */
package com.rallefen.hmdoctor.hospital.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasItem;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HospitalDatasAdapter extends BaseAdapter
{

	private Activity mActivity;
	private ArrayList<ConsulationDatasItem> mlist;
	private ImageLodUtil lodUtil;

	public HospitalDatasAdapter(Activity activity)
	{
		this.mActivity = activity;
		mlist = new ArrayList<>();
		lodUtil = new ImageLodUtil(activity, 3);
	}

	public ArrayList<ConsulationDatasItem> getMlist()
	{
		return mlist;
	}

	/**
	 * Swaps in the caller's list by reference without refreshing; notifyDataSetChanged must follow
	 * for the ListView to redraw.
	 */
	public void setMlist(ArrayList<ConsulationDatasItem> mlist)
	{
		this.mlist = mlist;
	}

	@Override
	public int getCount()
	{
		return mlist.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Row ids are plain positions, so they change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_consulationdatas_item, null);
			holder = new ViewHolder();
			x.view().inject(holder, convertView);
			// The holder is kept as the view's tag so a recycled view skips both inflation and
			// injection.
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		ConsulationDatasItem item = mlist.get(position);
		lodUtil.loadFaceImg(holder.ivPic, item.fileId);
		// Both separator lines are hidden for every row type.
		holder.vLine1.setVisibility(View.GONE);
		holder.vLine2.setVisibility(View.GONE);
		switch (item.type)
		{
		case 1:
			// 类型
			holder.tvTitle1.setText(item.title1);
			holder.tvTitle1.setVisibility(View.VISIBLE);
			holder.tvTitle2.setVisibility(View.GONE);
			holder.tvTitle3.setVisibility(View.GONE);
			holder.ivPic.setVisibility(View.GONE);
			break;
		case 2:
			// 性质，最后一个资料的时间
			holder.tvTitle2.setText(item.title2);
			// Only the text before the first space is shown; a time with no space is shown whole.
			holder.tvTitle3.setText(item.time.split(" ")[0]);
			holder.tvTitle1.setVisibility(View.GONE);
			holder.tvTitle2.setVisibility(View.VISIBLE);
			holder.tvTitle3.setVisibility(View.VISIBLE);
			holder.ivPic.setVisibility(View.VISIBLE);
			break;
		case 3:
			// 资料
			holder.tvTitle3.setText(item.time.split(" ")[0]);
			// INVISIBLE rather than GONE, so the empty first title still takes its space in the
			// row.
			holder.tvTitle1.setVisibility(View.INVISIBLE);
			holder.tvTitle2.setVisibility(View.GONE);
			holder.tvTitle3.setVisibility(View.VISIBLE);
			holder.ivPic.setVisibility(View.VISIBLE);
			break;
		}
		return convertView;
	}

	static class ViewHolder
	{
		@ViewInject(R.id.tv_title1_condatai)
		TextView tvTitle1;
		@ViewInject(R.id.tv_title2_condatai)
		TextView tvTitle2;
		@ViewInject(R.id.tv_title3_condatai)
		TextView tvTitle3;
		@ViewInject(R.id.iv_pic_condatai)
		ImageView ivPic;
		@ViewInject(R.id.view_line1_condatai)
		View vLine1;
		@ViewInject(R.id.view_line2_condatai)
		View vLine2;
	}
}
