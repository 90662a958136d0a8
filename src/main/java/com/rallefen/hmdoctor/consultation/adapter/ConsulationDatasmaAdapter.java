/*
 * Renders a flat list of consultation data entries in three layouts, chosen by each item's type
 * value: a heading row, a titled row with image and date, or an image-and-date row with its title
 * space kept blank. The backing list starts empty and is replaced wholesale through setMlist. Rows
 * are recycled through a holder whose view fields xUtils injects by id. The setter sends no change
 * notification, so the caller must refresh the list view after swapping data.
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

public class ConsulationDatasmaAdapter extends BaseAdapter {
	private ArrayList<ConsulationDatasItem> mlist;
	private Activity mActivity;
	private ImageLodUtil lodUtil;

	public ConsulationDatasmaAdapter(Activity activity) {
		this.mActivity = activity;
		mlist = new ArrayList<ConsulationDatasItem>();
		// One loader is built with the argument 3 and reused for every row's image.
		lodUtil = new ImageLodUtil(activity, 3);
	}

	public ArrayList<ConsulationDatasItem> getMlist() {
		return mlist;
	}

	public void setMlist(ArrayList<ConsulationDatasItem> mlist) {
		// Stores the given list by reference without copying it, so later edits to that list show
		// up here once the view is refreshed.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final ConsulationDatasItem item;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_consulationdatasma_item, null);
			holder = new ViewHolder();
			x.view().inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		item = mlist.get(position);

		// The image is requested for every row, including type 1 rows, where the image view is
		// then hidden.
		lodUtil.loadFaceImg(holder.ivPic, item.fileId);
		switch (item.type) {
		case 1:
			holder.vLine2.setVisibility(View.VISIBLE);
			holder.tvTitle1.setText(item.title1);
			// The upper divider is hidden only on the first row, so a heading at position 0 has no
			// line above it.
			if (position == 0)
				holder.vLine1.setVisibility(View.GONE);
			else
				holder.vLine1.setVisibility(View.VISIBLE);

			holder.tvTitle1.setVisibility(View.VISIBLE);
			holder.tvTitle2.setVisibility(View.GONE);
			holder.tvTitle3.setVisibility(View.GONE);
			holder.ivPic.setVisibility(View.GONE);
			break;
		case 2:
			holder.vLine1.setVisibility(View.GONE);
			holder.vLine2.setVisibility(View.GONE);
			holder.tvTitle2.setText(item.title2);
			// Only the text before the first space of time is shown; a value with no space is
			// shown whole.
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

			// INVISIBLE, unlike GONE in the other cases, keeps the first title's space reserved in
			// the row layout while showing nothing.
			holder.tvTitle1.setVisibility(View.INVISIBLE);
			holder.tvTitle2.setVisibility(View.GONE);
			holder.tvTitle3.setVisibility(View.VISIBLE);
			holder.ivPic.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so recycled rows skip the id lookups; xUtils fills each field
	 * from its annotated id.
	 */
	static class ViewHolder {
		@ViewInject(R.id.iv_pic_condatai)
		ImageView ivPic;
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
	}

}
