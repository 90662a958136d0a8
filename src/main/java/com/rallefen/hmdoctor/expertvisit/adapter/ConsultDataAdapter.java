/*
 * Backs a two-level expandable list of consultation materials: each group shows its type name, and
 * each child under it expands its own inner list of dated material rows with thumbnails. Child
 * expansion is kept in each XlListBean's isExpanded flag instead of the list widget, so it
 * survives view recycling. Tapping a material row broadcasts loadBigPicAction with its file id. It
 * then makes that row the single selected material across every group and the ECG materials held
 * by the third DataListBean in dataList, and refreshes both this adapter and the DataListAdapter
 * given to the constructor. setDataList must therefore be called before any row can be tapped.
 */
package com.rallefen.hmdoctor.expertvisit.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.BroadcastActions;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasBean.ConBeanzlBean;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasBean.ConBeanzlBean.XlListBean;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasBean.ConBeanzlBean.XlListBean.ZlListBean;
import com.rallefen.hmdoctor.expertvisit.bean.DataEcgMaterials.EcgMaterialsBean;
import com.rallefen.hmdoctor.expertvisit.bean.DataListBean;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ConsultDataAdapter extends BaseExpandableListAdapter
{
	private Activity mActivity;
	/**
	 * Starts empty, so getGroupCount is 0 until setmList supplies data.
	 */
	private ArrayList<ConBeanzlBean> mList;

	private ImageLodUtil imageLoader;
	private DataListAdapter consultAdapter;
	private ArrayList<DataListBean> dataList;

	public ConsultDataAdapter(Activity activity, DataListAdapter consultAdapter)
	{
		this.mActivity = activity;
		this.mList = new ArrayList<>();
		imageLoader = new ImageLodUtil(activity, 10);
		this.consultAdapter = consultAdapter;
	}

	/**
	 * Keeps the caller's list by reference and does not redraw; call notifyDataSetChanged
	 * afterwards.
	 */
	public void setmList(ArrayList<ConBeanzlBean> mList)
	{
		this.mList = mList;
	}

	public void setDataList(ArrayList<DataListBean> dataList)
	{
		this.dataList = dataList;
	}

	/**
	 * Ids are not stable, and getGroup, getChild and the id methods return null or 0, so callers
	 * read data through mList rather than through these accessors.
	 */
	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return 0;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// Returning false means child clicks never reach the list's child-click callbacks; taps
		// are handled by listeners set on views inside getChildView instead.
		return false;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return null;
	}

	@Override
	public int getGroupCount()
	{
		return mList.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// Throws NullPointerException if a group's xlList is null; an empty xlList gives a group
		// with no children.
		return mList.get(groupPosition).xlList.size();
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		GroupViewHolder holder;
		View v;
		// Views are inflated once and reused; xUtils fills the holder's annotated fields from the
		// inflated view.
		if (convertView == null)
		{
			holder = new GroupViewHolder();
			v = LayoutInflater.from(mActivity).inflate(R.layout.view_consultdata_group_item, null);
			x.view().inject(holder, v);
			v.setTag(holder);
		}
		else
		{
			holder = (GroupViewHolder) convertView.getTag();
			v = convertView;
		}
		final ConBeanzlBean listBean = mList.get(groupPosition);
		holder.groupNameView.setText(listBean.materialTypeName);
		// The arrow reflects the expansion state that the list widget passes in for groups.
		if (isExpanded)
		{
			holder.groupMoreIcon.setBackgroundResource(R.mipmap.icon_elv_select_more);
		}
		else
		{
			holder.groupMoreIcon.setBackgroundResource(R.mipmap.icon_elv_more);
		}
		return v;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		ChildViewHolder holder;
		View v;
		if (convertView == null)
		{
			holder = new ChildViewHolder();
			v = LayoutInflater.from(mActivity).inflate(R.layout.view_consultdata_child_item, null);
			x.view().inject(holder, v);
			v.setTag(holder);
		}
		else
		{
			holder = (ChildViewHolder) convertView.getTag();
			v = convertView;
		}
		final XlListBean bean = mList.get(groupPosition).xlList.get(childPosition);
		holder.childNameView.setText(bean.materialTypeNamex);
		// The container's visibility follows the bean's flag, so hidden rows are still built below
		// but stay GONE.
		if (bean.isExpanded)
		{
			holder.childMoreIcon.setBackgroundResource(R.mipmap.icon_elv_select_more);
			holder.childContainer.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.childMoreIcon.setBackgroundResource(R.mipmap.icon_elv_more);
			holder.childContainer.setVisibility(View.GONE);
		}
		final ArrayList<ZlListBean> zlList = bean.zlList;
		// A recycled child view still holds the rows of whatever child it showed before, so they
		// are cleared before rebuilding.
		holder.childContainer.removeAllViews();
		for (int i = 0; i < zlList.size(); i++)
		{
			// Copied into a final local so the click listener below can refer to this row's index.
			final int finalI = i;
			final ZlListBean zl = zlList.get(finalI);
			View view = mActivity.getLayoutInflater().inflate(R.layout.view_consultdata_childz_item, null);
			holder.childContainer.addView(view);
			LinearLayout ll_childz_item_consultdata = (LinearLayout) view.findViewById(R.id.ll_childz_item_consultdata);
			TextView nameView = (TextView) view.findViewById(R.id.tv_childnamez_consultdata);
			ImageView isSelectView = (ImageView) view.findViewById(R.id.iv_isselect_consultdata);
			ImageView thumView = (ImageView) view.findViewById(R.id.iv_thum_consultdata);
			nameView.setText(DateUtils2.toDateStringFromMinute(zl.materialDate));
			// Both the tick icon and the row's selected state follow zl.isSelect; INVISIBLE keeps
			// the tick's space so rows stay aligned.
			if (zl.isSelect)
			{
				isSelectView.setVisibility(View.VISIBLE);
				ll_childz_item_consultdata.setSelected(true);
			}
			else
			{
				isSelectView.setVisibility(View.INVISIBLE);
				ll_childz_item_consultdata.setSelected(false);
			}
			imageLoader.loadImage(thumView, zl.fileId);
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Intent load = new Intent(BroadcastActions.loadBigPicAction);
					load.putExtra("extra.picid", String.valueOf(zl.fileId));
					mActivity.sendBroadcast(load);
					// Only one material may be selected at a time, across all groups and the ECG materials
					for (int j = 0; j < mList.size(); j++)
					{
						ArrayList<XlListBean> xlList = mList.get(j).xlList;
						for (int k = 0; k < xlList.size(); k++)
						{
							ArrayList<ZlListBean> zlList = xlList.get(k).zlList;
							for (int l = 0; l < zlList.size(); l++)
							{
								mList.get(j).xlList.get(k).zlList.get(l).isSelect = false;
							}
						}
					}
					// Requires dataList to be set and to hold at least three entries, or the tap
					// throws.
					for (EcgMaterialsBean bean : dataList.get(2).getEcgMaterials())
					{
						bean.setSelect(false);
					}

					// Set only after the clearing loops, so the tapped material ends up the only
					// one selected.
					mList.get(groupPosition).xlList.get(childPosition).zlList.get(finalI).isSelect = true;
					// The other adapter is refreshed too, because its ECG rows may just have been
					// deselected.
					consultAdapter.notifyDataSetChanged();
					ConsultDataAdapter.this.notifyDataSetChanged();
				}
			});
		}
		holder.childItemLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Flips the flag on the data itself, then a redraw rebinds this child and shows or
				// hides its container.
				mList.get(groupPosition).xlList.get(childPosition).isExpanded = !bean.isExpanded;
				ConsultDataAdapter.this.notifyDataSetChanged();
			}
		});
		return v;
	}

	class GroupViewHolder
	{
		@ViewInject(R.id.tv_groupname_consultdata)
		TextView groupNameView;
		@ViewInject(R.id.iv_group_more_consultdata)
		ImageView groupMoreIcon;
	}

	class ChildViewHolder
	{

		@ViewInject(R.id.tv_childname_consultdata)
		TextView childNameView;
		@ViewInject(R.id.iv_child_more_consultdata)
		ImageView childMoreIcon;
		@ViewInject(R.id.ll_childitem_consultdata)
		LinearLayout childItemLayout;
		@ViewInject(R.id.ll_child_containers_consultdata)
		LinearLayout childContainer;
	}
}
