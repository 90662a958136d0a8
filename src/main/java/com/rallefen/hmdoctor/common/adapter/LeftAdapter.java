/*
 * Backs the left-hand column of a department picker: each DicBusdeptItem becomes a single-line
 * TextView showing busdept_name, and the row equal to selectedPosition gets the highlight text
 * colour and the background returned by backgroundColor, which subclasses may override. The setter
 * does not notify the list, so callers must refresh it after changing the selection.
 */
package com.rallefen.hmdoctor.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.hmdoctor.common.dao.beans.DicBusdeptItem;

import java.util.ArrayList;

/**
 * 科室选择：左侧一级科室列表，选中项白底高亮
 */
public class LeftAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<DicBusdeptItem> mList;
    /**
     * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    public LeftAdapter(Context context, ArrayList<DicBusdeptItem> list) {
        this.mContext = context;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing. A non-null
        // list is kept by reference, so changes made through getmList show after a refresh.
        this.mList = list == null ? new ArrayList<DicBusdeptItem>() : list;
    }

    public ArrayList<DicBusdeptItem> getmList() {
        return mList;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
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
        TextView textView;
        // Rows are reused only when the recycled view is a TextView. Sizing and padding are set
        // once at creation, while text and colours are reset on every call so a reused row never
        // keeps another row's highlight.
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(mContext);
            // 48dp is converted to pixels and the side padding is a third of it, e.g. 144 px
            // height at density 3 gives 48 px padding.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, mContext.getResources().getDisplayMetrics());
            int padding = height / 3;
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(padding, 0, padding, 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setSingleLine(true);
        }
        textView.setText(mList.get(position).busdept_name);
        boolean selected = position == selectedPosition;
        textView.setBackgroundColor(backgroundColor(selected));
        textView.setTextColor(selected ? Color.parseColor("#1E9BF0") : Color.parseColor("#333333"));
        return textView;
    }

    /** 左侧列表：选中项白底，其余浅灰 */
    protected int backgroundColor(boolean selected) {
        return selected ? Color.WHITE : Color.parseColor("#F2F2F2");
    }
}
