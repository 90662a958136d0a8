/*
 * Backs a GridView of prescription drug cells plus one trailing cell for adding a drug. The
 * adapter owns its list, fills it through setmList, and reports one more item than the list holds.
 * getView shows the add layout in that last cell and the name, weight and footnote in the others.
 * Each cell's background follows the grid's checked state at that position, so it changes only
 * when the cell is drawn again.
 */
package com.rallefen.hmdoctor.expertvisit.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.expertvisit.bean.PresCDrugItem;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PresCDrugAdapter extends BaseAdapter {

    private Activity mActivity;
    private ArrayList<PresCDrugItem> mList;
    private GridView mGridView;

    public PresCDrugAdapter(Activity activity, GridView view) {
        mActivity = activity;
        mGridView = view;
        mList = new ArrayList<>();
    }

    /**
     * Returns the internal list itself, so changes made through it alter what the adapter shows.
     */
    public ArrayList<PresCDrugItem> getmList() {
        return mList;
    }

    /**
     * Appends the given items to the internal list rather than replacing it, so calling it twice
     * with the same list doubles the entries.
     */
    public void setmList(ArrayList<PresCDrugItem> mList) {
        this.mList.addAll(mList);
    }

    @Override
    public int getCount() {
        // One extra position past the list: 3 drugs give 4 cells, with the add cell at position 3.
        return mList.size() + 1;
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
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public View getView(int position, View convertView, ViewGroup parent) {
        PresCDrugViewHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_prescdrug_lv_item, null);
            holder = new PresCDrugViewHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        }else{
            holder = (PresCDrugViewHolder) convertView.getTag();
        }
        // GridView.isItemChecked needs API 11, hence the TargetApi annotation. The background is
        // set on every bind because recycled views keep their previous one.
        if (mGridView.isItemChecked(position)){
            holder.frameLayout.setBackgroundResource(R.drawable.bg_prescdrug_select);
        }else{
            holder.frameLayout.setBackgroundResource(R.drawable.bg_prescdrug_default);
        }
        if (position == mList.size()){
            holder.addLayout.setVisibility(View.VISIBLE);
            holder.textLayout.setVisibility(View.GONE);
        }else{
            holder.addLayout.setVisibility(View.GONE);
            holder.textLayout.setVisibility(View.VISIBLE);

            PresCDrugItem item = mList.get(position);
            holder.nameText.setText(item.drugName);
            // Weight shows unitNum with a g suffix, so "10" becomes "10g". An empty value clears
            // the text so that a recycled cell does not keep an old weight.
            if (!MyTextUtils.isEmpty(item.unitNum)){
                holder.weightText.setText(item.unitNum + "g");
            }else{
                holder.weightText.setText("");
            }
            holder.footerText.setText(item.footnoteName);
        }

        return convertView;
    }

    static class PresCDrugViewHolder{
        @ViewInject(R.id.frame_prescdrug_item)
        FrameLayout frameLayout;
        @ViewInject(R.id.line_add_prescdrug)
        LinearLayout addLayout;
        @ViewInject(R.id.line_text_prescdrug)
        LinearLayout textLayout;
        @ViewInject(R.id.text_name_prescdrug)
        TextView nameText;
        @ViewInject(R.id.text_weight_prescdrug)
        TextView weightText;
        @ViewInject(R.id.text_footer_prescdrug)
        TextView footerText;
    }

}
