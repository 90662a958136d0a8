/*
 * Feeds a ListView with members from a List the adapter holds by reference. getList hands out that
 * same list, so the activity can fill or clear it in place. getView reuses recycled rows through a
 * ViewHolder kept in the view's tag, then writes name, sex, the joined age and phone into it.
 */
package com.rallefen.hmdoctor.consultation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.consultation.activity.SelectPhoneActivity;
import com.rallefen.hmdoctor.consultation.bean.SelectPhoneBean;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Members found for the phone number typed in: name, sex, age and phone. The list view is in
 * single-choice mode, so the checked row is drawn activated.
 */
public class SelectPhoneAdapter extends BaseAdapter {

    private SelectPhoneActivity activity;
    private List<SelectPhoneBean> list;

    public SelectPhoneAdapter(SelectPhoneActivity activity) {
        this.activity = activity;
        list = new ArrayList<>();
    }

    /**
     * Returns the live list. Callers that change it must call notifyDataSetChanged.
     */
    public List<SelectPhoneBean> getList() {
        return list;
    }

    /**
     * Replaces the reference without copying or notifying the view; a null list is counted as 0
     * rows.
     */
    public void setList(List<SelectPhoneBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as id, so ids follow row order, not members.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.consult_selectphone_item, parent, false);
            holder = new ViewHolder();
            // Views are looked up once per inflated row; recycled rows take the holder back from
            // the tag.
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SelectPhoneBean member = list.get(position);
        holder.nameText.setText(member.getMemberName());
        holder.sexText.setText(member.getSex());
        // Age shows as number plus unit with no space. For example, ageNum "35" with ageUnit "岁"
        // gives "35岁", and a null unit gives "35". A null ageNum gives empty text whatever the
        // unit.
        holder.ageText.setText(member.getAgeNum() == null ? "" : member.getAgeNum()
                + (member.getAgeUnit() == null ? "" : member.getAgeUnit()));
        holder.phoneText.setText(member.getTelNo());
        return convertView;
    }

    static class ViewHolder {
        @ViewInject(R.id.tv_name_selectphone)
        TextView nameText;
        @ViewInject(R.id.tv_sex_selectphone)
        TextView sexText;
        @ViewInject(R.id.tv_age_selectphone)
        TextView ageText;
        @ViewInject(R.id.tv_phone_selectphone)
        TextView phoneText;
    }
}
