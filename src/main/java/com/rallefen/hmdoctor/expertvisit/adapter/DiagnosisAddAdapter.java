/*
 * Lists diagnoses for picking, one row per DiagnosisBean showing only its sick name. The list is
 * swapped wholesale through setList, and getList hands back the live list; neither call redraws,
 * so the caller must call notifyDataSetChanged. getItemId returns the position, so ids change
 * whenever the list changes.
 */
package com.rallefen.hmdoctor.expertvisit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.expertvisit.bean.QueryICDListBean;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DiagnosisAddAdapter extends BaseAdapter
{
	private Context mContext;
	private List<QueryICDListBean.DiagnosisBean> mList;
	private int highlightLength;

	public DiagnosisAddAdapter(Context mContext)
	{
		this.mContext = mContext;
		// Starts empty so getCount returns 0 before any list is set.
		mList = new ArrayList<>();
	}

	public void setHighlightLength(int highlightLength)
	{
		this.highlightLength = highlightLength;
	}

	public List<QueryICDListBean.DiagnosisBean> getList()
	{
		return mList;
	}

	/**
	 * Stores the reference as given; a null list would make getCount throw.
	 */
	public void setList(List<QueryICDListBean.DiagnosisBean> list)
	{
		this.mList = list;
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int i)
	{
		return mList.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup)
	{
		View v;
		DiagnosisAddViewHolder holder;
		// Inflates once per recycled slot and reuses the injected holder afterwards.
		if (view == null)
		{
			v = LayoutInflater.from(mContext).inflate(R.layout.view_diagnosisadd_lv_item, null);
			holder = new DiagnosisAddViewHolder();
			x.view().inject(holder, v);
			v.setTag(holder);
		}
		else
		{
			v = view;
			holder = (DiagnosisAddViewHolder) v.getTag();
		}
		// Only the name is bound, so a reused row needs no other field reset.
		holder.nameView.setText(mList.get(i).getSickName());

		return v;
	}

	static class DiagnosisAddViewHolder
	{
		@ViewInject(R.id.text_name_diagnosisadd)
		TextView nameView;
	}
}
