/*
 * Backs the patient drop-down list. getView fills age, name, phone and sex from the PatientsBean
 * at each position, reusing the holder kept in a recycled view's tag. setList swaps in a new list
 * and getList exposes the current one.
 */
package com.rallefen.hmdoctor.ecg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.ecg.bean.QueryEcgPatientsBean;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 选择患者下拉列表adapter
 */
public class PatientPopWindowAdapter extends BaseAdapter {

    private Context mContext;
    private List<QueryEcgPatientsBean.PatientsBean> mList;

    public PatientPopWindowAdapter(Context context) {
        this.mContext = context;
        mList = new ArrayList<>();
    }

    public List<QueryEcgPatientsBean.PatientsBean> getList() {
        return mList;
    }

    /**
     * Replaces the reference without notifyDataSetChanged. The caller must refresh after it, and
     * getCount reads the new list on that refresh.
     */
    public void setList(List<QueryEcgPatientsBean.PatientsBean> list) {
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids change when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PatientViewHolder holder;
        if (view == null) {
            // The holder is filled by xUtils injection and kept as the view's tag, so recycled
            // rows skip the lookup.
            view = LayoutInflater.from(mContext).inflate(R.layout.view_select_patient_item, null);
            holder = new PatientViewHolder();
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (PatientViewHolder) view.getTag();
        }
        QueryEcgPatientsBean.PatientsBean patient = mList.get(i);
        holder.ageText.setText(patient.getAgeStr());
        holder.nameText.setText(patient.getMemberName());
        holder.phoneText.setText(patient.getTelNo());
        holder.sexText.setText(patient.getSexName());
        return view;
    }

    static class PatientViewHolder {
        @ViewInject(R.id.tv_name_item)
        TextView nameText;
        @ViewInject(R.id.tv_sex_item)
        TextView sexText;
        @ViewInject(R.id.tv_age_item)
        TextView ageText;
        @ViewInject(R.id.tv_phone_item)
        TextView phoneText;
    }
}
