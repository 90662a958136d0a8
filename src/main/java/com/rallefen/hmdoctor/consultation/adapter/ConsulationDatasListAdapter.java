/*
 * Binds ConsulationDatasItem rows into a ListView. It inflates one item layout per row and reuses
 * recycled rows through a holder stored in the row's tag. Each item's type decides which title,
 * time, picture and line views are shown. The list starts empty and can be replaced as a whole
 * with setDatas. Nothing here calls notifyDataSetChanged, so callers must refresh the adapter
 * after changing the data.
 */
package com.rallefen.hmdoctor.consultation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasItem;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ConsulationDatasListAdapter extends BaseAdapter {
	/**
	 * getCount, getItem and getView all read this list, and getDatas returns this same instance,
	 * so edits made through it show on the next refresh.
	 */
	private ArrayList<ConsulationDatasItem> datas;
	private ImageLodUtil imageLoader;
	private Activity mActivity;

	public ConsulationDatasListAdapter(Activity mActivity) {
		this.mActivity = mActivity;
		datas = new ArrayList<ConsulationDatasItem>();
		// One loader is built per adapter and shared by every row it binds.
		imageLoader = new ImageLodUtil(mActivity, 3);
	}

	public ArrayList<ConsulationDatasItem> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<ConsulationDatasItem> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DatasHolder holder;
		// A null convertView means no recycled row is available. A new row is inflated and its
		// views are injected once into a holder kept in the tag; a recycled row just reads that
		// holder back.
		if (null == convertView) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.view_consulationdatasma_item, null);
			holder = new DatasHolder();
			x.view().inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (DatasHolder) convertView.getTag();
		}
		ConsulationDatasItem consulationDatasItem = datas.get(position);
		// The image is loaded for every type, even type 1, where the picture view is then hidden.
		imageLoader.loadImage(holder.picView,consulationDatasItem.fileId);
		// Each case sets the visibility of every view it touches, because a recycled row may still
		// carry another type's state. A type outside 1 to 3 leaves the row exactly as it was last
		// bound.
		switch (consulationDatasItem.type) {
		case 1:
			holder.bottomLine.setVisibility(View.VISIBLE);
			holder.title1Text.setText(consulationDatasItem.title1);
			// Only the row at position 0 hides its top line, so a type-1 row there has no line
			// above it.
			if (position == 0) {
				holder.topLine.setVisibility(View.GONE);
			} else {
				holder.topLine.setVisibility(View.VISIBLE);
			}
			holder.title1Text.setVisibility(View.VISIBLE);
			holder.title2Text.setVisibility(View.GONE);
			holder.timeText.setVisibility(View.GONE);
			holder.picView.setVisibility(View.GONE);
			holder.videoBgLayout.setVisibility(View.GONE);
			break;
		case 2:
			holder.topLine.setVisibility(View.GONE);
			holder.bottomLine.setVisibility(View.GONE);
			holder.title2Text.setText(consulationDatasItem.title2);
			holder.timeText.setText(consulationDatasItem.time);
			holder.title1Text.setVisibility(View.GONE);
			holder.title2Text.setVisibility(View.VISIBLE);
			holder.timeText.setVisibility(View.VISIBLE);
			holder.picView.setVisibility(View.VISIBLE);
			// A fileType of 4 shows the video background layout; any other value hides it.
			if (consulationDatasItem.fileType==4) {
				holder.videoBgLayout.setVisibility(View.VISIBLE);
			} else {
				holder.videoBgLayout.setVisibility(View.GONE);
			}
			break;
		case 3:
			holder.topLine.setVisibility(View.GONE);
			holder.bottomLine.setVisibility(View.GONE);
			holder.timeText.setText(consulationDatasItem.time);

			// INVISIBLE hides the title but keeps its space in the layout, unlike the GONE used
			// for the other hidden views.
			holder.title1Text.setVisibility(View.INVISIBLE);
			holder.title2Text.setVisibility(View.GONE);
			holder.timeText.setVisibility(View.VISIBLE);
			holder.picView.setVisibility(View.VISIBLE);
			if (consulationDatasItem.fileType==4) {
				holder.videoBgLayout.setVisibility(View.VISIBLE);
			} else {
				holder.videoBgLayout.setVisibility(View.GONE);
			}
			break;
		}

		return convertView;
	}



	/**
	 * getView fills these fields through xUtils injection; the holder itself holds no logic.
	 */
	static class DatasHolder {

		@ViewInject(R.id.view_line1_condatai)
		View topLine;
		@ViewInject(R.id.view_line2_condatai)
		View bottomLine;
		@ViewInject(R.id.tv_title1_condatai)
		TextView title1Text;
		@ViewInject(R.id.tv_title2_condatai)
		TextView title2Text;
		@ViewInject(R.id.tv_title3_condatai)
		TextView timeText;
		@ViewInject(R.id.iv_pic_condatai)
		ImageView picView;
		@ViewInject(R.id.rl_video_bg)
        RelativeLayout videoBgLayout;
	}
}
