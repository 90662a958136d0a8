/*
 * Shows a list of ShowFlag filter tags, one text row per tag, inflated from textview_symptom and
 * labeled with getTagName. It starts with an empty list, and setList swaps in the caller's list.
 */
package com.rallefen.hmdoctor.commission.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.commission.bean.ShowFlag;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SiftingsFilterAdapter extends BaseAdapter {
    private Context mContext;
    private List<ShowFlag> list;
    private boolean isSelect = false;

    /**
     * Returns the live list, so edits made through it change what the adapter shows on the next
     * refresh.
     */
    public List<ShowFlag> getList() {
        return list;
    }

    /**
     * Replaces the list by reference without notifying the view; the caller must call
     * notifyDataSetChanged.
     */
    public void setList(List<ShowFlag> list) {
        this.list = list;
    }

    public SiftingsFilterAdapter(Context mContext) {
        this.mContext = mContext;
        list = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterItemHolder holder = null;
        // Only a fresh row is inflated and injected; a recycled row returns its holder from the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.textview_symptom, null);
            holder = new FilterItemHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (FilterItemHolder) convertView.getTag();
        }
        ShowFlag flag = list.get(position);
        holder.tvName.setText(flag.getTagName());
        return convertView;
    }

    class FilterItemHolder {
        @ViewInject(R.id.tv_name_searchgriditem)
        TextView tvName;
    }
}
