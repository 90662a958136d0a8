/*
 * Lists the experts currently chosen in NewConApplyActivity, each showing name, title, department
 * and price, with a delete icon. An empty list still yields one row, a bare blank View, so the
 * list never appears empty. Two view types keep that placeholder from being recycled as an expert
 * row. Deleting removes the expert from the shared list, asks the activity to recompute its total
 * through updateSum, and then refreshes the rows.
 */
package com.rallefen.hmdoctor.consultation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.consultation.activity.NewConApplyActivity;
import com.rallefen.hmdoctor.consultation.bean.Experts;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NewConApplyLeftAdapter extends BaseAdapter {
    private List<Experts> mlist;
    private NewConApplyActivity activity;
    private int flag;

    public NewConApplyLeftAdapter(NewConApplyActivity fragment) {
        this.activity = fragment;
        mlist = new ArrayList<Experts>();
    }

    public List<Experts> getMlist() {
        return mlist;
    }

    /**
     * Stores the list by reference, so removals made by the delete icon change the caller's list
     * too.
     */
    public void setMlist(List<Experts> mlist) {
        this.mlist = mlist;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public int getCount() {
        // With no experts the count is 1, not 0, to make room for the placeholder row.
        return mlist.size() == 0 ? 1 : mlist.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, not on position, so all rows share
        // one type at any moment.
        return mlist.size() == 0 ? 0 : 1;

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
        View view = null;
        int type = getItemViewType(position);
        if (type == 0) {
            // The placeholder is a fresh empty View each time and carries no holder tag, so it is
            // never read back as an expert row.
            view = new View(activity);
        } else {
            view = convertView;
            ViewHolder holder = null;
            final Experts item;
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(
                        R.layout.view_new_con_apply_left_item, null);
                holder = new ViewHolder(view);
                x.view().inject(holder, view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            item = mlist.get(position);
            holder.mTvDocNameConLeftItem.setText(item.getDoctorName());
            holder.mTvDocJobConLeftItem.setText(item.getTitleName());
            holder.mTvDocKeshiConLeftItem.setText(item.getBusdeptName());
            // The price is shown with the character for yuan appended.
            holder.mTvMoneyConLeftItem.setText(item.getPrice() + "元");
            holder.mIvDeleteLeftItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the first entry equal to item. updateSum runs before
                    // notifyDataSetChanged so the total and the rows both reflect the shorter
                    // list; deleting the last expert drops the count back to 1 and shows the
                    // placeholder.
                    mlist.remove(item);
                    activity.updateSum();
                    notifyDataSetChanged();
                }
            });

        }
        return view;

    }

    static class ViewHolder {
        @ViewInject(R.id.iv_doc_con_left_item)
        ImageView mIvDocConLeftItem;
        @ViewInject(R.id.tv_doc_name_con_left_item)
        TextView mTvDocNameConLeftItem;
        @ViewInject(R.id.tv_doc_job_con_left_item)
        TextView mTvDocJobConLeftItem;
        @ViewInject(R.id.tv_doc_keshi_con_left_item)
        TextView mTvDocKeshiConLeftItem;
        @ViewInject(R.id.iv_delete_left_item)
        ImageView mIvDeleteLeftItem;
        @ViewInject(R.id.tv_money_con_left_item)
        TextView mTvMoneyConLeftItem;

        ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
