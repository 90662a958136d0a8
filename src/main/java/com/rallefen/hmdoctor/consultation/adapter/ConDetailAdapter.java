/*
 * Fills a list with the doctors attached to a consultation. Each row shows name, title, department
 * and price, colours the price by payment status, and shows or hides a delete icon. The icon
 * depends on the consultation status, the consultation level and each item's add flag. Tapping
 * delete removes that item from the list, asks the owning fragment to refresh through
 * setVideoText, and redraws. setConLevelId and setConStatusId must be called before rows are
 * drawn, because getView reads both.
 */
package com.rallefen.hmdoctor.consultation.adapter;

import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.consultation.bean.ConDetailDocBean;
import com.rallefen.hmdoctor.consultation.fragment.ConDetailApplyFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ConDetailAdapter extends BaseAdapter {

    private List<ConDetailDocBean> mlist;
    /**
     * Must be set before a row with pay status 1 is drawn while the status is below 5; otherwise
     * equals is called on null and throws.
     */
    private String conLevelId;
    /**
     * Defaults to 0, which is below 5, so the delete rules apply until a status is set.
     */
    private int conStatusId;
    private ConDetailApplyFragment fragment;

    public ConDetailAdapter(ConDetailApplyFragment fragment) {
        this.fragment = fragment;

        mlist = new ArrayList<ConDetailDocBean>();
    }

    public void setConLevelId(String conLevelId) {
        this.conLevelId = conLevelId;
    }

    public void setConStatusId(int conStatusId) {
        this.conStatusId = conStatusId;
    }

    public List<ConDetailDocBean> getMlist() {
        return mlist;
    }

    /**
     * Keeps the caller's list reference, so deletions made through the row icon also change the
     * caller's list.
     */
    public void setMlist(List<ConDetailDocBean> mlist) {
        this.mlist = mlist;
    }

    /**
     * Inserts at the front: [A, B] followed by addMlist([C]) gives [C, A, B]. The caller must
     * still call notifyDataSetChanged.
     */
    public void addMlist(List<ConDetailDocBean> mlist) {
        this.mlist.addAll(0, mlist);
    }

    @Override
    public int getCount() {
        return mlist.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(fragment.mContext).inflate(
                    R.layout.view_new_con_apply_left_item, null);
            holder = new ViewHolder(convertView);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ConDetailDocBean item = mlist.get(position);
        holder.mTvDocNameConLeftItem.setText(item.getDoctorName());
        holder.mTvDocJobConLeftItem.setText(item.getJobName());
        holder.mTvDocKeshiConLeftItem.setText(item.getDeptName());
        holder.mTvMoneyConLeftItem.setText(item.getRealPrice() + "元");
        // Only pay status 1 and 2 set a colour; any other value keeps the colour left on a
        // recycled row.
        if (item.getPayStatusId() == 1) {
            holder.mTvMoneyConLeftItem.setTextColor(ContextCompat.getColor(fragment.getContext(),R.color.common_red));
        } else if (item.getPayStatusId() == 2) {
            holder.mTvMoneyConLeftItem.setTextColor(ContextCompat.getColor(fragment.getContext(),R.color.login_hint_text));
        }

        // Delete icon rules: status 5 or above hides it, and pay status 2 hides it. With pay
        // status 1, level "1" shows it only for added items, and any other level shows it. Other
        // pay statuses keep the recycled row's visibility.
        if (conStatusId < 5) {
            if (item.getPayStatusId() == 2) {
                holder.mIvDeleteLeftItem.setVisibility(View.GONE);
            } else if (item.getPayStatusId() == 1) {
                if (conLevelId.equals("1")) {
                    if (item.isAdd()) {
                        holder.mIvDeleteLeftItem.setVisibility(View.VISIBLE);
                    } else {
                        holder.mIvDeleteLeftItem.setVisibility(View.GONE);
                    }
                } else {
                    holder.mIvDeleteLeftItem.setVisibility(View.VISIBLE);
                }
            }
        } else {
            holder.mIvDeleteLeftItem.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind so it captures this position's item. The item is
        // removed by object rather than by index.
        holder.mIvDeleteLeftItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mlist.remove(item);
                fragment.setVideoText();
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Holds the row's widgets, filled by xUtils injection from the inflated row view.
     */
    static class ViewHolder {

        @ViewInject(R.id.tv_doc_name_con_left_item)
        TextView mTvDocNameConLeftItem;
        @ViewInject(R.id.tv_doc_job_con_left_item)
        TextView mTvDocJobConLeftItem;
        @ViewInject(R.id.tv_doc_keshi_con_left_item)
        TextView mTvDocKeshiConLeftItem;
        @ViewInject(R.id.tv_money_con_left_item)
        TextView mTvMoneyConLeftItem;

        @ViewInject(R.id.iv_delete_left_item)
        ImageView mIvDeleteLeftItem;

        public ViewHolder(View convertView) {
            x.view().inject(this, convertView);
        }
    }
}
