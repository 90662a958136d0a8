/*
 * Shows filter groups, each with a title and a grid of options, and lets one option per group be
 * picked. Picking an option marks the group selected and shrinks its grid to that single option.
 * Tapping that remaining cell clears the choice, and the full option grid comes back. The beans
 * hold the selection state, and callers read it back through getList.
 */
package com.rallefen.hmdoctor.clinic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.views.MyGridView;
import com.rallefen.hmdoctor.recover.adapter.SearchGridViewAdapter;
import com.rallefen.hmdoctor.consultation.bean.SearchBean;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ClinicFilterAdapter extends BaseAdapter {
    /**
     * Exposed through getList, so the selection state written by the click listener is what
     * callers read back.
     */
    private ArrayList<SearchBean> list;
    private Context mContext;

    public ClinicFilterAdapter(Context mContext) {
        this.mContext = mContext;
        this.list = new ArrayList<>();
    }

    public ArrayList<SearchBean> getList() {
        return list;
    }

    /**
     * Replaces the list reference; the caller calls notifyDataSetChanged afterwards.
     */
    public void setList(ArrayList<SearchBean> list) {
        this.list = list;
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
    public View getView(final int position, View contentView, ViewGroup parent) {
        FilterViewHolder viewHolder;
        if (contentView == null) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.view_filter_item, null);
            viewHolder = new FilterViewHolder(contentView);
            x.view().inject(viewHolder, contentView);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (FilterViewHolder) contentView.getTag();
        }

        final SearchBean bean = list.get(position);
        viewHolder.titleView.setText(bean.getTitle());
        // A selected group shows a one-item list holding only the chosen option: options [A, B, C]
        // with selectIndex 2 show just [C].
        if (bean.isItemSelect()) {
            viewHolder.gridAdapter.setSelect(true);
            ArrayList itemList = new ArrayList<>();
            LogUtil.i(bean.getList().size() + "       " + bean.getSelectIndex());
            // selectIndex must lie inside the group's option list, or this get throws while
            // binding.
            itemList.add(bean.getList().get(bean.getSelectIndex()));
            viewHolder.gridAdapter.setList(itemList);
            viewHolder.gridAdapter.setCount(1);
        } else {
            viewHolder.gridAdapter.setSelect(false);
            viewHolder.gridAdapter.setList(bean.getList());
            viewHolder.gridAdapter.setCount(bean.getList().size());
        }
        viewHolder.gridAdapter.notifyDataSetChanged();
        // Set again on each bind so a recycled row acts on its current position.
        viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // When the group is selected its grid holds one cell, so any tap deselects and pos
                // is ignored; otherwise all options are shown and pos is the option's index in the
                // full list.
                if (list.get(position).isItemSelect()) {
                    list.get(position).setItemSelect(false);
                } else {
                    list.get(position).setItemSelect(true);
                    list.get(position).setSelectIndex(pos);
                }
                notifyDataSetChanged();
            }
        });
        // The arrow is hidden on every row, since filter groups are never collapsed by count.
        viewHolder.moreIcon.setVisibility(View.GONE);
        return contentView;
    }

    /**
     * moreIcon and titleView come from xUtils injection in getView, while the grid and its adapter
     * are set up in the constructor.
     */
    class FilterViewHolder {
        @ViewInject(R.id.tv_title_search_item)
        TextView titleView;
        @ViewInject(R.id.iv_more_search_item)
        private ImageView moreIcon;
        MyGridView gridView;
        SearchGridViewAdapter gridAdapter;

        public FilterViewHolder(View convertView) {
            gridView = (MyGridView) convertView.findViewById(R.id.gridview_search_item);
            gridAdapter = new SearchGridViewAdapter(mContext);
            gridView.setAdapter(gridAdapter);
            convertView.setTag(this);
        }
    }
}
