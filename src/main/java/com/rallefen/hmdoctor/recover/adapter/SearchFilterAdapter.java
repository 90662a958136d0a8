/*
 * Builds a filter panel from SearchBean sections: position 0 is always drawn as a time row, and
 * every later position as a title over a grid of options. Tapping an option toggles its section
 * between showing all options and showing only the tapped one, stores the index on the bean and
 * redraws the panel. The column count depends on pageType and position. All selection state lives
 * in the beans, so callers read the results back through getList.
 */
package com.rallefen.hmdoctor.recover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.views.MyGridView;
import com.rallefen.hmdoctor.common.views.TimeLinearLayout;
import com.rallefen.hmdoctor.consultation.bean.SearchBean;
import com.rallefen.hmdoctor.consultation.bean.SearchItem;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SearchFilterAdapter extends BaseAdapter {

    private ArrayList<SearchBean> list;

    private Context mContext;
    private String pageType;

    public SearchFilterAdapter(Context context, String pageType) {
        this.mContext = context;
        this.pageType = pageType;
        list = new ArrayList<>();
    }

    public ArrayList<SearchBean> getList() {
        return list;
    }

    /**
     * Replaces the list without notifying, so callers must call notifyDataSetChanged.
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

    /**
     * Two view types keep the time row and the grid rows from being recycled into each other.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            if (convertView == null) {
                SearchBean timeBean = list.get(position);
                // The time row is built from the first bean only when no recycled view exists;
                // later binds only update its selection.
                convertView = new TimeLinearLayout(mContext, list.get(0)).setTitle(timeBean.getTitle());
            }

            TimeLinearLayout timeLinearLayout = (TimeLinearLayout) convertView;
            SearchBean timeBean = list.get(position);
            // A select index of -1 leaves the time row untouched. Otherwise the row shows the
            // chosen item's name and next time when the bean is selected, or clears when it is
            // not.
            if (timeBean.getSelectIndex() != -1) {
                if (timeBean.isItemSelect()) {//选中状态
                    SearchItem searchItem = timeBean.getList().get(timeBean.getSelectIndex());
                    timeLinearLayout.setSelect(timeBean.getSelectIndex(), searchItem.getName(), searchItem.getNextTime());
                } else {//未选中状态
                    timeLinearLayout.clear();
                }
            }
        } else {
            FilterViewHolder filterViewHolder = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_rehabili_filter_item, null);
                filterViewHolder = new FilterViewHolder(convertView);

                x.view().inject(filterViewHolder, convertView);
                convertView.setTag(filterViewHolder);
            } else {
                filterViewHolder = (FilterViewHolder) convertView.getTag();
            }

            SearchBean filterBean = list.get(position);

            filterViewHolder.titleText.setText(filterBean.getTitle());

            // When selected, the grid gets a one-element list holding only the chosen item and a
            // count of 1. With index 2 of 5 options, only that option remains, drawn in the
            // selected style.
            if (filterBean.isItemSelect()) {
                filterViewHolder.gridAdapter.setSelect(true);
                ArrayList<SearchItem> selectList = new ArrayList<>();
                selectList.add(filterBean.getList().get(filterBean.getSelectIndex()));
                filterViewHolder.gridAdapter.setList(selectList);
                filterViewHolder.gridAdapter.setCount(1);
            } else {
                filterViewHolder.gridAdapter.setSelect(false);
                filterViewHolder.gridAdapter.setList(filterBean.getList());
                filterViewHolder.gridAdapter.setCount(filterBean.getList().size());
            }

            filterViewHolder.gridAdapter.notifyDataSetChanged();

            // For pageType "1", position 1 uses 3 columns and other grid rows use 2. Otherwise
            // only positions 2 and 3 are set to 2, and the remaining rows keep their current
            // column count.
            if ("1".equals(pageType)) {
                if (position == 1) {
                    filterViewHolder.gridView.setNumColumns(3);
                } else {
                    filterViewHolder.gridView.setNumColumns(2);
                }
            } else {
                if (position == 2 || position == 3) {
                    filterViewHolder.gridView.setNumColumns(2);
                }
            }

            filterViewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    // Toggles the section. A tap while selected only deselects and keeps the old
                    // index. A tap while unselected stores the tapped index, which matches the
                    // full option list because an unselected grid shows every option.
                    if (list.get(position).isItemSelect()) {
                        list.get(position).setItemSelect(false);
                    } else {
                        list.get(position).setItemSelect(true);
                        list.get(position).setSelectIndex(index);
                    }

                    notifyDataSetChanged();
                }
            });
        }

        return convertView;
    }

    class FilterViewHolder {
        @ViewInject(R.id.tv_title_search_item)
        TextView titleText;
        MyGridView gridView;
        SearchGridViewAdapter gridAdapter;

        /**
         * The grid and its adapter are created once per row view and reused on every later bind of
         * that view.
         */
        public FilterViewHolder(View convertView) {
            gridView = (MyGridView) convertView.findViewById(R.id.gridview_search_item);
            gridAdapter = new SearchGridViewAdapter(mContext);
            gridView.setAdapter(gridAdapter);
            convertView.setTag(this);
        }
    }

}
