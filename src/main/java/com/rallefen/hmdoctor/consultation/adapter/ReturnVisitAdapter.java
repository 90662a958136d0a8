/*
 * Feeds a ListView with follow-up records kept in an ArrayList the adapter holds until setmList
 * swaps in another. For each row, getView inflates the item layout only when no recycled view is
 * given. It fills a ViewHolder through xUtils injection and keeps it in the view's tag, then
 * writes doctor, time and text. Last, it sets a click listener that starts the detail screen and
 * then runs DateUtils2.playBackTransition.
 */
package com.rallefen.hmdoctor.consultation.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.consultation.activity.ReturnVisitActivity;
import com.rallefen.hmdoctor.consultation.activity.ReturnVisitDetailActivity;
import com.rallefen.hmdoctor.consultation.bean.ReturnVisitItem;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Follow-up records (回访记录) of a consultation: the doctor, the time and the record text. A tap
 * on a row opens the record in ReturnVisitDetailActivity, which reads it from "extra.item".
 */
public class ReturnVisitAdapter extends BaseAdapter {

    private ReturnVisitActivity activity;
    /**
     * Starts as an empty list, so getCount reports 0 before any data is set.
     */
    private ArrayList<ReturnVisitItem> mList;

    public ReturnVisitAdapter(ReturnVisitActivity activity) {
        this.activity = activity;
        mList = new ArrayList<>();
    }

    /**
     * Keeps the given list itself, without copying, and does not notify the view, so call
     * notifyDataSetChanged afterwards to redraw; a null list counts as 0 rows.
     */
    public void setmList(ArrayList<ReturnVisitItem> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a record's id changes when rows are added or removed
        // above it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.consult_returnvisit_item, parent, false);
            holder = new ViewHolder();
            // Binding runs once per inflated row; recycled rows reuse the filled holder from the
            // tag instead of looking the views up again.
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the click listener below can capture the record of this bind.
        final ReturnVisitItem item = mList.get(position);
        holder.doctorText.setText(item.doctorName);
        holder.timeText.setText(item.rvisitTime);
        holder.contentText.setText(item.rvisitContent);
        // A new listener is set on every bind, so a recycled row opens the record it shows now
        // rather than the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ReturnVisitDetailActivity.class);
                intent.putExtra("extra.item", item);
                activity.startActivity(intent);
                DateUtils2.playBackTransition(activity);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        @ViewInject(R.id.tv_doctor_returnvisit)
        TextView doctorText;
        @ViewInject(R.id.tv_time_returnvisit)
        TextView timeText;
        @ViewInject(R.id.tv_content_returnvisit)
        TextView contentText;
    }
}
