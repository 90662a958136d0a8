/*
 * Lists the DiagnosisBean entries held for DiagnosisActivity, each row showing the sick name and a
 * remove button. Removal first calls activity.markModified, then deletes the entry from mList and
 * refreshes. setmList appends to the existing list rather than replacing it, so repeated calls add
 * up. getmList returns the live list the rows are drawn from.
 */
package com.rallefen.hmdoctor.expertvisit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.expertvisit.activity.DiagnosisActivity;
import com.rallefen.hmdoctor.expertvisit.bean.QueryICDListBean;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DiagnosisAdapter extends BaseAdapter {

    private DiagnosisActivity activity;
    private ArrayList<QueryICDListBean.DiagnosisBean> mList;

    public DiagnosisAdapter(DiagnosisActivity activity) {
        this.activity = activity;
        mList = new ArrayList<>();
    }

    public ArrayList<QueryICDListBean.DiagnosisBean> getmList() {
        return mList;
    }

    /**
     * Appends all given entries to the current list; passing the same entries twice shows them
     * twice.
     */
    public void setmList(ArrayList<QueryICDListBean.DiagnosisBean> mList) {
        this.mList.addAll(mList);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DiagnosisViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.view_diagnosis_lv_item, null);
            holder = new DiagnosisViewHolder();
            x.view().inject(holder,convertView);
            convertView.setTag(holder);
        } else {
            holder = (DiagnosisViewHolder) convertView.getTag();
        }
        holder.nameText.setText(mList.get(position).getSickName());
        // The listener is rebound on each bind so it removes the entry at the position this row
        // currently shows.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is told of the change before the entry is removed and the list
                // redrawn.
                activity.markModified();
                mList.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    static class DiagnosisViewHolder{

        @ViewInject(R.id.imgbtn_remove_diagnosis)
        ImageView removeButton;
        @ViewInject(R.id.text_name_diagnosis)
        TextView nameText;

    }
}
