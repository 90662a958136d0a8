/*
 * Lists the experts chosen in NewConApplyActivity: name, title, department and price, plus a
 * delete icon. The icon removes that expert, asks the activity to recompute its total through
 * updateSum, then refreshes the list. An empty list still reports one row, drawn as a bare View.
 * The two view types keep that placeholder apart from expert rows when views are recycled.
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

public class ExpertListAdapter extends BaseAdapter {

    private NewConApplyActivity activity;
    /**
     * Callers fill this list through getExperts, which returns the live instance; after editing it
     * they must refresh the adapter themselves.
     */
    private List<Experts> experts;

    public ExpertListAdapter(NewConApplyActivity activity) {
        this.activity = activity;
        experts = new ArrayList<>();
    }

    public List<Experts> getExperts() {
        return experts;
    }

    @Override
    public int getCount() {
        // Zero experts gives a count of 1 for the placeholder row; 3 experts give 3.
        return experts.size() == 0 ? 1 : experts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the placeholder and type 1 an expert row. With two types the ListView keeps
        // separate recycle pools, so an expert row is not handed the bare placeholder as
        // convertView.
        return experts.size() == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return experts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The placeholder is a new, empty, untagged View on every call.
        if (experts.size() == 0)
            return new View(activity);


        ExpertViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.view_new_con_apply_left_item, null);
            holder = new ExpertViewHolder(convertView);

            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ExpertViewHolder) convertView.getTag();
        }


        final Experts expert = experts.get(position);
        holder.doctorNameText.setText(expert.getDoctorName());
        holder.jobText.setText(expert.getTitleName());
        holder.deptText.setText(expert.getBusdeptName());// 所属科室
        // The price is shown with a currency suffix appended.
        holder.priceText.setText(expert.getPrice() + "元");
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured expert is removed by equality, not by position. updateSum runs
                // before notifyDataSetChanged, so the activity recomputes its total from the
                // shortened list.
                experts.remove(expert);
                activity.updateSum();
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    static class ExpertViewHolder {
        @ViewInject(R.id.tv_doc_name_con_left_item)
        TextView doctorNameText;
        @ViewInject(R.id.tv_doc_job_con_left_item)
        TextView jobText;
        @ViewInject(R.id.tv_doc_keshi_con_left_item)
        TextView deptText;
        @ViewInject(R.id.tv_money_con_left_item)
        TextView priceText;
        @ViewInject(R.id.iv_delete_left_item)
        ImageView deleteIcon;

        /**
         * Injection in the constructor fills the view fields as soon as the holder is built.
         */
        ExpertViewHolder(View view) {

            x.view().inject(this, view);
        }
    }
}
