/*
 * Lists drugs as rows of name plus an optional alias line. setmList swaps the backing list by
 * reference without a redraw, so the caller must call notifyDataSetChanged. getmList returns that
 * same list, and getItemId is just the position.
 */
package com.rallefen.hmdoctor.expertvisit.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.expertvisit.bean.PresCDrugItem;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PresCDrugAddAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<PresCDrugItem> mList;

	public PresCDrugAddAdapter(Context mContext)
	{
		this.mContext = mContext;
		// An empty list keeps getCount at 0 until setmList is called.
		mList = new ArrayList<>();
	}

	public ArrayList<PresCDrugItem> getmList()
	{
		return mList;
	}

	public void setmList(ArrayList<PresCDrugItem> mList)
	{
		this.mList = mList;
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v;
		PresCDrugAddViewHolder holder;
		// Inflates on first use and reuses the injected holder when the view is recycled.
		if (convertView == null)
		{
			v = LayoutInflater.from(mContext).inflate(R.layout.view_prescdrugadd_lv_item, null);
			holder = new PresCDrugAddViewHolder();
			x.view().inject(holder, v);
			v.setTag(holder);
		}
		else
		{
			v = convertView;
			holder = (PresCDrugAddViewHolder) v.getTag();
		}
		holder.nameView.setText(mList.get(position).drugName);
		// The alias view is cleared for drugs without an alias; otherwise a recycled row would
		// keep showing the previous drug's alias.
		if (TextUtils.isEmpty(mList.get(position).drugAlias))
		{
			holder.aliasView.setText("");
		}
		else
		{
			// The alias is passed through MyTextUtils.disposeStr and shown after a fixed label
			// prefix.
			holder.aliasView.setText("【别名】"+MyTextUtils.disposeStr(mList.get(position).drugAlias));
		}
		return v;
	}

	static class PresCDrugAddViewHolder
	{
		@ViewInject(R.id.text_name_prescdrugadd)
		TextView nameView;

		@ViewInject(R.id.text_name2_prescdrugadd)
		TextView aliasView;
	}
}
