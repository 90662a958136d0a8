/*
 * Backs a grid of doctor names whose selection is stored on each DocsBean. getView shows a name
 * with the checked or unchecked background and text colour. A tap flips the bean's checked flag
 * and restyles that cell at once without notifying. Callers read the selection back through
 * getList and clear it with reset, which unchecks every item and refreshes.
 */
package com.rallefen.hmdoctor.ecg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.ecg.bean.QueryDeptDoctorsBean;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class EcgFilterAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<QueryDeptDoctorsBean.DocsBean> list;

    public EcgFilterAdapter(Context context) {
        this.mContext = context;
        list = new ArrayList<>();
    }

    public ArrayList<QueryDeptDoctorsBean.DocsBean> getList() {
        return list;
    }

    /**
     * Replaces the list reference without notifyDataSetChanged, so the caller must refresh the
     * view after it. Later taps change the beans in the list passed here.
     */
    public void setList(ArrayList<QueryDeptDoctorsBean.DocsBean> list) {
        this.list = list;
    }

    public void reset() {
        // An empty list has nothing to clear, so no refresh is triggered.
        if (list != null && list.size() > 0) {
            int count = list.size();
            for (int i = 0; i < count; i++) list.get(i).setChecked(false);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        FilterViewHolder holder;
        if (view == null) {
            // Cells are inflated once and their holder is kept in the view tag. Recycled cells
            // reuse that holder and are restyled below from the bean's current flag.
            view = LayoutInflater.from(mContext).inflate(R.layout.view_searchgridview_item, null);
            holder = new FilterViewHolder();
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (FilterViewHolder) view.getTag();
        }
        final QueryDeptDoctorsBean.DocsBean doctor = list.get(i);

        holder.doctorNameText.setText(doctor.getDoctorName());
        if (doctor.isChecked()) {
            holder.doctorNameText.setBackgroundResource(R.drawable.bg_search_down);
            holder.doctorNameText.setTextColor(mContext.getResources().getColor(R.color.t11));
        } else {
            holder.doctorNameText.setBackgroundResource(R.drawable.bg_search_up);
            holder.doctorNameText.setTextColor(mContext.getResources().getColor(R.color.t10));
        }
        final FilterViewHolder holderRef = holder;
        // A new listener is set on each bind, so a recycled cell toggles the bean it now shows.
        // For example, tapping an unchecked name sets checked to true and switches to
        // bg_search_down with colour t11.
        holder.doctorNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doctor.isChecked()) {
                    doctor.setChecked(false);
                    holderRef.doctorNameText.setBackgroundResource(R.drawable.bg_search_up);
                    holderRef.doctorNameText.setTextColor(mContext.getResources().getColor(R.color.t10));
                } else {
                    doctor.setChecked(true);
                    holderRef.doctorNameText.setBackgroundResource(R.drawable.bg_search_down);
                    holderRef.doctorNameText.setTextColor(mContext.getResources().getColor(R.color.t11));
                }
            }
        });
        return view;
    }

    class FilterViewHolder {
        @ViewInject(R.id.tv_name_searchgriditem)
        TextView doctorNameText;
    }
}
