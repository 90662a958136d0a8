/*
 * Backs a list of consultation material rows, where each ConsulationDatasItem's type decides which
 * of three title views and the picture are shown. Rows are inflated once and then reused through a
 * holder kept in the view's tag, and xUtils fills the holder's fields from the layout ids. The
 * list starts empty and is replaced as a whole through setItems, after which the caller must call
 * notifyDataSetChanged.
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

public class ConsulationDatasAdapter extends BaseAdapter {
	private Activity mActivity;
	private ArrayList<ConsulationDatasItem> items;
	private ImageLodUtil imageLoader;

	/**
	 * Keeps the given reference instead of copying it. It must not be null, since getCount calls
	 * size() on it.
	 */
	public void setItems(ArrayList<ConsulationDatasItem> items) {
		this.items = items;
	}

	public ConsulationDatasAdapter(Activity mActivity) {
		super();
		this.mActivity = mActivity;
		items = new ArrayList<ConsulationDatasItem>();
		imageLoader = new ImageLodUtil(mActivity, 3);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so the id of an item changes whenever rows before it are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConsulationDatasHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.view_consulationdatas_item, null);
			holder = new ConsulationDatasHolder();
			x.view().inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ConsulationDatasHolder) convertView.getTag();
		}

		ConsulationDatasItem item = items.get(position);
		// The image load runs for every type, including type 1, whose picture is then hidden
		// below.
		imageLoader.loadImage(holder.picImage, item.fileId);
		// Both divider views are hidden on every row, whatever its type.
		holder.line1View.setVisibility(View.GONE);
		holder.line2View.setVisibility(View.GONE);


		// Type 1 is a heading that shows only title1. Type 2 is the first entry of a subgroup and
		// shows title2, the time and the picture. Type 3 is a later entry that shows the time and
		// the picture. Any other type leaves each view's visibility as the recycled row last had
		// it.
		switch (item.type) {
		case 1:
			holder.title1Text.setText(item.title1);
			holder.title1Text.setVisibility(View.VISIBLE);
			holder.title2Text.setVisibility(View.GONE);
			holder.title3Text.setVisibility(View.GONE);
			holder.picImage.setVisibility(View.GONE);
			break;
		case 2:
			holder.title2Text.setText(item.title2);
			holder.title3Text.setText(item.time);
			holder.title1Text.setVisibility(View.GONE);
			holder.title2Text.setVisibility(View.VISIBLE);
			holder.title3Text.setVisibility(View.VISIBLE);
			holder.picImage.setVisibility(View.VISIBLE);
			break;
		case 3:
			holder.title3Text.setText(item.time);
			// INVISIBLE hides title1 but keeps its space in the layout, unlike the GONE used for
			// type 2.
			holder.title1Text.setVisibility(View.INVISIBLE);
			holder.title2Text.setVisibility(View.GONE);
			holder.title3Text.setVisibility(View.VISIBLE);
			holder.picImage.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		return convertView;
	}


	static class ConsulationDatasHolder {
		@ViewInject(R.id.tv_title1_condatai)
		TextView title1Text;
		@ViewInject(R.id.tv_title2_condatai)
		TextView title2Text;
		@ViewInject(R.id.tv_title3_condatai)
		TextView title3Text;
		@ViewInject(R.id.iv_pic_condatai)
		ImageView picImage;
		@ViewInject(R.id.view_line1_condatai)
		View line1View;
		@ViewInject(R.id.view_line2_condatai)
		View line2View;
	}
}
