/*
 * Shows drug search results, one row per PresWDrugSearchItem, with the name, spec and production.
 * The first highlightLength characters of the name are coloured. setmList swaps the list by
 * reference without redrawing, and getItemId is just the position.
 */
package com.rallefen.hmdoctor.expertvisit.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.expertvisit.bean.PresWDrugSearchItem;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PresWDrugSearchAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<PresWDrugSearchItem> mList;
	/**
	 * Number of leading name characters to colour; it starts at 0, which colours nothing.
	 */
	private int highlightLength;

	public PresWDrugSearchAdapter(Context mContext)
	{
		this.mContext = mContext;
		// Empty until setmList is called, so getCount returns 0.
		mList = new ArrayList<>();
	}

	public ArrayList<PresWDrugSearchItem> getmList()
	{
		return mList;
	}

	public void setmList(ArrayList<PresWDrugSearchItem> mList)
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
		PresWDrugSearchViewHolder holder;
		// Inflates on first use and reuses the injected holder when the view is recycled.
		if (convertView == null)
		{
			v = LayoutInflater.from(mContext).inflate(R.layout.view_preswdrugsearch_lv_item, null);
			holder = new PresWDrugSearchViewHolder();
			x.view().inject(holder, v);
			v.setTag(holder);
		}
		else
		{
			v = convertView;
			holder = (PresWDrugSearchViewHolder) v.getTag();
		}

		// A new builder is made on each bind, so a span from a previous item never carries over to
		// a recycled row.
		SpannableStringBuilder builder = new SpannableStringBuilder(mList.get(position).drugName);
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.t30));
		// The span runs from index 0 to highlightLength; setSpan throws if that exceeds the name's
		// length, e.g. a highlightLength of 5 on a 3-character name.
		builder.setSpan(blueSpan, 0, highlightLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.nameView.setText(builder);

		// Spec and production are set on every bind, overwriting whatever a recycled row last
		// showed.
		holder.specView.setText(mList.get(position).spec);
		holder.productionView.setText(mList.get(position).production);

		return v;
	}

	static class PresWDrugSearchViewHolder
	{
		@ViewInject(R.id.text_name_preswdrugsearch)
		TextView nameView;

		@ViewInject(R.id.text_spec_preswdrugsearch)
		TextView specView;

		@ViewInject(R.id.text_production_preswdrugsearch)
		TextView productionView;
	}
}
