/*
 * Binds a list of SickItem queue entries to rows inflated from view_expertvisitroom_sick_item.
 * Each row's views are cached in a SickViewHolder, whose fields xUtils fills from their
 * @ViewInject ids. The list starts empty, and callers replace it with setmList or change it
 * through getmList. After either, they must call notifyDataSetChanged so that getCount and getView
 * read the new contents.
 */
package com.rallefen.hmdoctor.expertvisit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.expertvisit.bean.SickItem;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 专家诊室候诊患者列表（当前患者之后排队的患者）
 */
public class ExpertVisitRoomSickAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Must stay non-null: getCount and getView call it directly, so after setmList(null) the next
     * layout pass would throw.
     */
    private ArrayList<SickItem> mList;

    public ExpertVisitRoomSickAdapter(Context mContext) {
        this.mContext = mContext;
        mList = new ArrayList<>();
    }

    /**
     * Hands out the live list, not a copy.
     */
    public ArrayList<SickItem> getmList() {
        return mList;
    }

    /**
     * Stores the caller's list without copying it; call notifyDataSetChanged to refresh.
     */
    public void setmList(ArrayList<SickItem> mList) {
        this.mList = mList;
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
        // The position doubles as the id, so ids shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SickViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_expertvisitroom_sick_item, parent, false);
            holder = new SickViewHolder();
            // Injection fills the holder's fields from the freshly inflated row, and it runs
            // before setTag, so every recycled row carries a ready holder.
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (SickViewHolder) convertView.getTag();
        }
        SickItem item = mList.get(position);
        holder.numText.setText(item.getRegRecNo());
        holder.nameText.setText(item.getMemberName());
        holder.sexText.setText(item.getSex());
        holder.ageText.setText(item.getAgeStr());
        // hosType 1 is an outside-hospital request: the applying organisation and doctor are shown.
        if (item.getHosType() == 1) {
            // Both branches set visibility because a recycled row keeps what its previous item
            // left; without the GONE branch, a hosType 1 row's hospital and doctor would stay
            // visible on a later row of another type.
            holder.hospitalText.setVisibility(View.VISIBLE);
            holder.docNameText.setVisibility(View.VISIBLE);
            holder.hospitalText.setText(item.getApplyOrgName());
            holder.docNameText.setText(item.getApplyDocName());
        } else {
            holder.hospitalText.setVisibility(View.GONE);
            holder.docNameText.setVisibility(View.GONE);
        }
        // The same recycling rule applies here: the icon is set to GONE explicitly rather than
        // left as the layout default.
        holder.returnIcon.setVisibility(item.getIsReturn() == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    static class SickViewHolder {
        @ViewInject(R.id.tv_num_evrsitem)
        TextView numText;
        @ViewInject(R.id.tv_name_evrsitem)
        TextView nameText;
        @ViewInject(R.id.tv_sex_evrsitem)
        TextView sexText;
        @ViewInject(R.id.tv_age_evrsitem)
        TextView ageText;
        @ViewInject(R.id.tv_hospital_evrsitem)
        TextView hospitalText;
        @ViewInject(R.id.tv_docname_evrsitem)
        TextView docNameText;
        @ViewInject(R.id.iv_isreturn_evrsitem)
        ImageView returnIcon;
    }
}
