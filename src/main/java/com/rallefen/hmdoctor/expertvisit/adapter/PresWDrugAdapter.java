/*
 * Shows a prescription as numbered drug groups. Each row shows the usage line taken from its first
 * drug, then one line per drug with the name coloured. addGroup starts a group with one drug.
 * addDrugToLastGroup appends to the last group and copies the new drug's route, days and frequency
 * onto every drug there, recomputing each quantity. Tapping a row opens PresWDrugEditActivity for
 * a result with that group, and a long press asks for confirmation before removing it. The Context
 * given to the constructor must be an Activity, because the tap handler casts it.
 */
package com.rallefen.hmdoctor.expertvisit.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.expertvisit.activity.PresWDrugAddActivity;
import com.rallefen.hmdoctor.expertvisit.activity.PresWDrugEditActivity;
import com.rallefen.hmdoctor.expertvisit.bean.PresWDrugBeans;
import com.rallefen.hmdoctor.expertvisit.bean.PresWDrugItem;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MathUtil;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PresWDrugAdapter extends BaseAdapter
{

	private Context mContext;
	private ArrayList<PresWDrugBeans> drugGroups;

	public PresWDrugAdapter(Context mContext)
	{
		this.mContext = mContext;
		drugGroups = new ArrayList<>();
	}

	public ArrayList<PresWDrugBeans> getDrugGroups()
	{
		return drugGroups;
	}

	/**
	 * Appends to the existing groups rather than replacing them, and does not redraw.
	 */
	public void addDrugGroups(ArrayList<PresWDrugBeans> drugGroups)
	{
		this.drugGroups.addAll(drugGroups);
	}

	/**
	 * Returns null when there are no groups, so callers can tell whether addDrugToLastGroup may be
	 * used.
	 */
	public PresWDrugBeans getLastGroup()
	{
		if (getCount() > 0)
		{
			return drugGroups.get(getCount() - 1);
		}
		else
		{
			return null;
		}
	}

	public void addGroup(PresWDrugItem drugItem)
	{
		PresWDrugBeans drugBeans = new PresWDrugBeans();
		drugBeans.drugList.add(drugItem);
		drugGroups.add(drugBeans);
		notifyDataSetChanged();
	}

	/**
	 * Adds a drug to the last group; every drug of that group takes the new drug's usage
	 * and has its quantity recalculated.
	 */
	public void addDrugToLastGroup(PresWDrugItem drugItem)
	{
		// At least one group must exist; with none, get(-1) throws IndexOutOfBoundsException.
		drugGroups.get(getCount() - 1).drugList.add(drugItem);
		for (int i = 0; i < drugGroups.get(getCount() - 1).drugList.size(); i++)
		{
			drugGroups.get(getCount() - 1).drugList.get(i).medrouteId = drugItem.medrouteId;
			drugGroups.get(getCount() - 1).drugList.get(i).medrouteName = drugItem.medrouteName;
			drugGroups.get(getCount() - 1).drugList.get(i).days = drugItem.days;
			drugGroups.get(getCount() - 1).drugList.get(i).treateRateId = drugItem.treateRateId;
			drugGroups.get(getCount() - 1).drugList.get(i).treateRateName = drugItem.treateRateName;
			drugGroups.get(getCount() - 1).drugList.get(i).treate = drugItem.treate;
			// Each drug's quantity is recomputed from the shared treate and days and its own
			// unitNum, firstNum and saleUnitNum; the numeric strings are parsed by
			// MathUtil.stringTodouble and the result is stored back as text.
			drugGroups.get(getCount() - 1).drugList.get(i).quanlity = PresWDrugAddActivity.calculateQuantity(drugGroups.get(getCount() - 1).drugList.get(i).treate,
					MathUtil.stringTodouble(drugGroups.get(getCount() - 1).drugList.get(i).unitNum),
					MathUtil.stringTodouble(drugGroups.get(getCount() - 1).drugList.get(i).firstNum),
					MathUtil.stringTodouble(drugGroups.get(getCount() - 1).drugList.get(i).days),
					drugGroups.get(getCount() - 1).drugList.get(i).saleUnitNum) + "";

		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return drugGroups.size();
	}

	@Override
	public Object getItem(int position)
	{
		return drugGroups.get(position);
	}

	@Override
	public long getItemId(int position)
	{
			return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v;
		PresWDrugViewHolder holder;
		if (convertView == null)
		{
			v = LayoutInflater.from(mContext).inflate(R.layout.view_preswdrug_lv_item, null);
			holder = new PresWDrugViewHolder();
			x.view().inject(holder, v);
			v.setTag(holder);
		}
		else
		{
			holder = (PresWDrugViewHolder) convertView.getTag();
			v = convertView;
		}

		final PresWDrugBeans drugBeans=drugGroups.get(position);

		// Groups are numbered from 1 by position, so removing one renumbers every later group.
		holder.numView.setText((position+1)+"组");
		// Only the first drug is read, since addDrugToLastGroup keeps usage the same across a
		// group; a group with an empty drugList would throw here.
		holder.groupInfoView.setText(DateUtils2.defaultIfEmpty(drugBeans.drugList.get(0).medrouteName,"") + "  " + DateUtils2.defaultIfEmpty(drugBeans.drugList.get(0).days,"") + "天" + "  " +
				DateUtils2.defaultIfEmpty(drugBeans.drugList.get(0).treateRateName,""));

		// Clears drug lines left from the group this recycled row showed before.
		holder.drugContainer.removeAllViews();
		for (int i = 0; i < drugBeans.drugList.size(); i++)
		{
			View lineView = LayoutInflater.from(mContext).inflate(R.layout.view_preswdrug_container_item, null);
			TextView drugNameView = (TextView) lineView.findViewById(R.id.text_child_drug1_preswdrug);

			// One line per drug: name, spec, dose per time (unitNum with basicUnit), then total
			// quantity with its sale unit.
			String spannableString = DateUtils2.defaultIfEmpty(drugBeans.drugList.get(i).drugName,"") + "  "
					+ DateUtils2.defaultIfEmpty(drugBeans.drugList.get(i).spec,"") + "  " + DateUtils2.defaultIfEmpty(drugBeans.drugList.get(i).unitNum,"")
					+ DateUtils2.defaultIfEmpty(drugBeans.drugList.get(i).basicUnit,"") + "/次" + "  " + DateUtils2.defaultIfEmpty(drugBeans.drugList.get(i).quanlity,"")
					+ DateUtils2.defaultIfEmpty(drugBeans.drugList.get(i).unitName,"");
			SpannableStringBuilder builder = new SpannableStringBuilder(spannableString);
			ForegroundColorSpan blueSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.t10));
			// The coloured span covers only the drug name, which starts the text. A null name
			// counts as empty, as in the text.
			builder.setSpan(blueSpan, 0, DateUtils2.defaultIfEmpty(drugBeans.drugList.get(i).drugName,"").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			drugNameView.setText(builder);

			holder.drugContainer.addView(lineView);

		}


		// A fresh listener is set on each bind so a recycled row acts on its current position
		// rather than an old one.
		v.setOnLongClickListener(new PositionLongClickListener(position));
		v.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(mContext,PresWDrugEditActivity.class);
				// The position is written into the bean right before it is put in the intent, so
				// the extra carries the group's index at tap time.
				drugBeans.setGroupPosition(position);
				intent.putExtra("extra.drugs",drugBeans);
				// Casting mContext fails with ClassCastException unless the adapter was built with
				// an Activity.
				CommonUtils.startActivityForResult((Activity) mContext,intent,12288);
				DateUtils2.playBackTransition((Activity) mContext);
			}
		});

		return v;
	}

	class PositionLongClickListener implements View.OnLongClickListener
	{
		int position;
		public PositionLongClickListener(int position)
		{
			this.position=position;
		}
		@Override
		public boolean onLongClick(View v)
		{
			showDeleteConfirm("确定删除本组药品吗？", position);
			// Returning true consumes the long press, so the row's ordinary click does not also
			// fire.
			return true;
		}
	}

	static class PresWDrugViewHolder
	{
		@ViewInject(R.id.text_num_preswdrug)
		TextView numView;

		@ViewInject(R.id.text_group_yf_preswdrug)
		TextView groupInfoView;

		@ViewInject(R.id.line_drug_container_preswdrug)
		LinearLayout drugContainer;
	}

	/**
	 * Removes the group at groupPosition only after the user confirms; cancelling just closes the
	 * dialog.
	 */
	private void showDeleteConfirm(String string, final int groupPosition)
	{
		HintDialog2 dialog = new HintDialog2(mContext)
		{
			@Override
			public void onOkClicked()
			{
				dismiss();
				ToastUtils.toast(mContext, "删除成功");
				// Uses the position captured when the row was bound, then redraws so the numbering
				// closes up.
				drugGroups.remove(groupPosition);
				notifyDataSetChanged();
			}

			@Override
			public void onCancelClicked()
			{
				dismiss();
			}
		};
		dialog.setMessage(string);
		dialog.show();
	}
}
