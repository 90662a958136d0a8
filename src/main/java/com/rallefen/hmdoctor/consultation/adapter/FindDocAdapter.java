/*
 * Builds list rows for the Experts in a list the adapter holds. Each photo is loaded by file id
 * through ImageLodUtil and the text fields come from the expert. The price line depends on whether
 * a fee id is set, and the checkbox mirrors the expert's checked flag, so a row changes only after
 * its list entry changes and the adapter is notified.
 */
package com.rallefen.hmdoctor.consultation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.consultation.activity.FindDoctorActivity;
import com.rallefen.hmdoctor.consultation.bean.Experts;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Experts found by the expert search (找医生): photo, name, title, department, hospital and the
 * consultation fee, with a tick for the experts chosen. The activity changes the rows' checked
 * state and calls notifyDataSetChanged.
 */
public class FindDocAdapter extends BaseAdapter {

    private FindDoctorActivity activity;
    /**
     * Starts empty. setmList swaps in the caller's list and does not notify.
     */
    private ArrayList<Experts> mList;
    private ImageLodUtil imageLoader;

    public FindDocAdapter(FindDoctorActivity activity) {
        this.activity = activity;
        mList = new ArrayList<>();
        // One ImageLodUtil serves every row.
        imageLoader = new ImageLodUtil(activity, 0);
    }

    /**
     * Returns the live list. Callers that change it must call notifyDataSetChanged.
     */
    public ArrayList<Experts> getmList() {
        return mList;
    }

    public void setmList(ArrayList<Experts> mList) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating against the parent without attaching it keeps the row's own layout params
            // from its XML.
            convertView = LayoutInflater.from(activity).inflate(R.layout.consult_finddoc_item, parent, false);
            holder = new ViewHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Experts expert = mList.get(position);
        // The photo is requested on every bind, so a recycled row is given the new expert's image.
        imageLoader.loadImage(holder.faceImage, expert.getFileId());
        holder.nameText.setText(expert.getDoctorName());
        holder.titleText.setText(expert.getTitleName());
        holder.deptText.setText(expert.getBusdeptName());
        holder.orgText.setText(expert.getOrgName());
        // A doctor with no fee (feeId empty) cannot be chosen, so no price is shown.
        if (expert.getFeeId() == null || expert.getFeeId().isEmpty()) {
            holder.priceText.setText("未设置服务费用");
        } else {
            // Example: a fee name X and price 50 show as X 50元, and with no fee name only 50元
            // shows.
            holder.priceText.setText((expert.getFeeName() == null ? "" : expert.getFeeName() + " ")
                    + expert.getPrice() + "元");
        }
        // Set on every bind, because a recycled row would otherwise keep the previous expert's
        // checkbox state.
        holder.checkBox.setChecked(expert.isChecked());
        return convertView;
    }

    static class ViewHolder {
        @ViewInject(R.id.iv_face_finddoc)
        ImageView faceImage;
        @ViewInject(R.id.tv_name_finddoc)
        TextView nameText;
        @ViewInject(R.id.tv_title_finddoc)
        TextView titleText;
        @ViewInject(R.id.tv_dept_finddoc)
        TextView deptText;
        @ViewInject(R.id.tv_org_finddoc)
        TextView orgText;
        @ViewInject(R.id.tv_price_finddoc)
        TextView priceText;
        @ViewInject(R.id.cb_check_finddoc)
        CheckBox checkBox;
    }
}
