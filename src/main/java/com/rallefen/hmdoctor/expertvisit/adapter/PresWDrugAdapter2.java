/*
 * Lists the drugs of a western prescription being edited, one row each, inside a
 * PresWDrugEditActivity. Each row shows a one-line summary with the drug name coloured, and only
 * the last row also shows the route, days and rate line. Tapping the summary hands the drug back
 * to the activity's editDrug. The delete icon asks for confirmation, then removes the drug from
 * the list and marks the activity as modified.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.expertvisit.activity.PresWDrugEditActivity;
import com.rallefen.hmdoctor.expertvisit.bean.PresWDrugItem;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 编辑西药处方列表
 */
public class PresWDrugAdapter2 extends BaseAdapter {

	private Context context;
	/**
	 * This is the caller's list itself, not a copy, so removals here also change the caller's
	 * list.
	 */
	private ArrayList<PresWDrugItem> drugList;

	public PresWDrugAdapter2(Context context, ArrayList<PresWDrugItem> data) {
		this.context = context;
		drugList = data;
	}

	public int getCount() {
		return drugList.size();
	}

	public Object getItem(int position) {
		return drugList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		PresWDrugViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.view_preswdrugedit_item, null);
			holder = new PresWDrugViewHolder();
			x.view().inject(holder,convertView);
			convertView.setTag(holder);
		} else {
			holder = (PresWDrugViewHolder)convertView.getTag();
		}

		final PresWDrugItem item = drugList.get(position);

		// Parts are joined with two spaces: name A, spec 10mg, unitNum 1, basicUnit tab, quanlity
		// 2 and unitName box give "A  10mg  1tab/次  2box".
		String desc = DateUtils2.defaultIfEmpty(item.drugName,"") + "  " + DateUtils2.defaultIfEmpty(item.spec,"") + "  " + DateUtils2.defaultIfEmpty(item.unitNum,"") + DateUtils2.defaultIfEmpty(item.basicUnit,"") + "/次  " + DateUtils2.defaultIfEmpty(item.quanlity,"") + DateUtils2.defaultIfEmpty(item.unitName,"");

		SpannableStringBuilder builder = new SpannableStringBuilder(desc);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.t10));
		// The colour covers only the first name-length characters, which is exactly the name
		// because desc starts with it. An empty name gives a zero-length span.
		builder.setSpan(redSpan, 0, DateUtils2.defaultIfEmpty(item.drugName,"").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.tvDesc.setText(builder);
		holder.tvComDesc.setText(DateUtils2.defaultIfEmpty(item.medrouteName,"") +"  "+DateUtils2.defaultIfEmpty(item.days,"")+"天  "+DateUtils2.defaultIfEmpty(item.treateRateName,""));
		// Visibility is set in both branches because a recycled row may still carry the other
		// state.
		if (position == drugList.size() - 1) {
			holder.tvComDesc.setVisibility(View.VISIBLE);
		} else {
			holder.tvComDesc.setVisibility(View.GONE);
		}

		holder.ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog("确定删除此药品吗？", position);
			}
		});
		holder.tvDesc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((PresWDrugEditActivity)context).editDrug(item);
			}
		});
		return convertView;
	}

	/**
	 * 删除药品
	 */
	private void showDeleteDialog(String msg,final int position) {
		// The removal happens only on OK, and it uses the position captured when the row was
		// bound.
		final HintDialog2 hintDialog = new HintDialog2(context) {
			@Override
			public void onOkClicked() {
				dismiss();
				ToastUtils.toast(context, "删除成功");
				drugList.remove(position);
				notifyDataSetChanged();
				((PresWDrugEditActivity)context).modified = true;
			}

			@Override
			public void onCancelClicked() {
				dismiss();
			}
		};
		hintDialog.setMessage(msg);
		hintDialog.show();
	}

	static class PresWDrugViewHolder{

		@ViewInject(R.id.iv_delete)
		ImageView ivDelete;
		@ViewInject(R.id.tv_desc)
		TextView tvDesc;
		@ViewInject(R.id.tv_comdesc)
		TextView tvComDesc;
	}
}
