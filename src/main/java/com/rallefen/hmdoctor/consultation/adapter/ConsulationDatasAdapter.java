/*
 * Fills a list with consultation data entries, where each item's type picks which parts of a
 * shared row layout are shown. Type 1 shows a single title with both connector lines. Type 2 shows
 * a second title, a date and a picture. Type 3 shows a date and a picture, with the first title
 * hidden but still taking space. The last row always shows the lower connector line, and every row
 * requests its picture through ImageLodUtil.
 */
package com.rallefen.hmdoctor.consultation.adapter;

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

public class ConsulationDatasAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<ConsulationDatasItem> mlist;
	
	private ImageLodUtil lodUtil;

	public ConsulationDatasAdapter(Activity activity) {
		super();
		this.mActivity = activity;

		mlist = new ArrayList<ConsulationDatasItem>();
		
		// One loader is created per adapter and reused for every row.
		lodUtil = new ImageLodUtil(activity, 3);
	}
	
	public ArrayList<ConsulationDatasItem> getMlist() {
		return mlist;
	}

	public void setMlist(ArrayList<ConsulationDatasItem> mlist) {
		this.mlist = mlist;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.view_consulationdatas_item, null);
			holder = new ViewHolder();
			x.view().inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ConsulationDatasItem item = mlist.get(position);

		// Runs for every row, including type 1 rows where the picture is then hidden.
		lodUtil.loadFaceImg(holder.ivPic, item.fileId);
		
		// A type other than 1, 2 or 3 changes nothing, so the row keeps the state left on the
		// recycled view.
		switch (item.type) {
		case 1:
			holder.vLine1.setVisibility(View.VISIBLE);
			holder.vLine2.setVisibility(View.VISIBLE);
			
			holder.tvTitle1.setText(item.title1);
			
			holder.tvTitle1.setVisibility(View.VISIBLE);
			holder.tvTitle2.setVisibility(View.GONE);
			holder.tvTitle3.setVisibility(View.GONE);
			holder.ivPic.setVisibility(View.GONE);
			break;

		case 2:
			holder.vLine1.setVisibility(View.GONE);
			holder.vLine2.setVisibility(View.GONE);
			
			holder.tvTitle2.setText(item.title2);
			// Keeps only the text before the first space, so "A B" shows "A". A null time throws
			// here.
			holder.tvTitle3.setText(item.time.split(" ")[0]);
			
			holder.tvTitle1.setVisibility(View.GONE);
			holder.tvTitle2.setVisibility(View.VISIBLE);
			holder.tvTitle3.setVisibility(View.VISIBLE);
			holder.ivPic.setVisibility(View.VISIBLE);
			break;

		case 3:
			holder.vLine1.setVisibility(View.GONE);
			holder.vLine2.setVisibility(View.GONE);
			
			holder.tvTitle3.setText(item.time.split(" ")[0]);
			
			// INVISIBLE keeps the first title's space in the layout, unlike GONE in the other
			// branches.
			holder.tvTitle1.setVisibility(View.INVISIBLE);
			holder.tvTitle2.setVisibility(View.GONE);
			holder.tvTitle3.setVisibility(View.VISIBLE);
			holder.ivPic.setVisibility(View.VISIBLE);
			break;
		}
		
		// On the last row this overrides the GONE set for types 2 and 3; every other row relies on
		// the switch alone.
		if(position == mlist.size()-1) {
			holder.vLine2.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		@ViewInject(R.id.view_line1_condatai)
		View vLine1;
		@ViewInject(R.id.view_line2_condatai)
		View vLine2;

		@ViewInject(R.id.tv_title1_condatai)
		TextView tvTitle1;
		@ViewInject(R.id.tv_title2_condatai)
		TextView tvTitle2;
		@ViewInject(R.id.tv_title3_condatai)
		TextView tvTitle3;

		@ViewInject(R.id.iv_pic_condatai)
		ImageView ivPic;
	}

	
}
