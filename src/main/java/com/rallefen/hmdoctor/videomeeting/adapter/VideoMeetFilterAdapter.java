/*
 * Renders SearchBean filter groups as two kinds of row. Position 1 is a TimeFilterItemView for the
 * meeting time. Every other position is a titled grid of options backed by its own
 * SearchGridViewAdapter. Clicks on a grid row's title or cells flip the expanded or selected state
 * in the shared list and refresh the whole adapter, so getView is the single place that turns bean
 * state into what a row shows. A selected group shrinks to its chosen option, and tapping that
 * option again clears the selection and brings back the full grid.
 */
package com.rallefen.hmdoctor.videomeeting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.filter.TimeFilterItemView;
import com.rallefen.hmdoctor.common.views.MyGridView;
import com.rallefen.hmdoctor.consultation.adapter.SearchGridViewAdapter;
import com.rallefen.hmdoctor.consultation.bean.SearchBean;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VideoMeetFilterAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<SearchBean> list;

    public VideoMeetFilterAdapter(Context ctx) {
        this.mContext = ctx;
        this.list = new ArrayList<>();
    }

    public ArrayList<SearchBean> getList() {
        return list;
    }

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
    public int getViewTypeCount() {
        // Two view types give the ListView separate recycle pools, so a convertView passed in
        // always matches the type computed for its position, and the casts below hold.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only index 1 gets type 1, so the time filter is expected as the second bean. A one-bean
        // list has only grid rows.
        if (position == 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        if (type == 0) {
            FilterViewHolder cid;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_filter_item, null);
                cid = new FilterViewHolder(convertView);
                x.view().inject(cid, convertView);
                convertView.setTag(cid);
            } else {
                cid = (FilterViewHolder) convertView.getTag();
            }
            final SearchBean item = list.get(position);
            cid.titleView.setText(item.getTitle());
            if (item.isItemSelect()) {
                cid.gridAdapter.setSelect(true);
                cid.moreIcon.setVisibility(View.GONE);//选择后，隐藏更多按钮

                ArrayList listTemp = new ArrayList<>();//只显示选中项

                // getSelectIndex was stored from a grid click made while the full option list was
                // shown, so it indexes the full list, not the one-item list built here.
                listTemp.add(item.getList().get(item.getSelectIndex()));
                cid.gridAdapter.setList(listTemp);

                cid.gridAdapter.setCount(1);
            } else {
                cid.gridAdapter.setSelect(false);
                cid.gridAdapter.setList(item.getList());
                if (item.isExpanded()) {
                    cid.moreIcon.setBackgroundResource(R.mipmap.icon_more_up);
                    cid.gridAdapter.setCount(item.getList().size());//如果*已经*展开，显示所有按钮
                } else {
                    cid.moreIcon.setBackgroundResource(R.mipmap.icon_more_down);
                    // Example: with 9 options collapsed, the grid gets count 6 and the more icon
                    // shows. With 5 options it gets 5 and the icon is hidden.
                    if (item.getList().size() > 6) {
                        cid.gridAdapter.setCount(6);//如果*没有*展开，显示6个按钮
                    } else {
                        cid.gridAdapter.setCount(item.getList().size());
                    }
                }
                if (item.getList().size() > 6) {
                    cid.moreIcon.setVisibility(View.VISIBLE);//如果6个以上显示更多按钮
                } else {
                    cid.moreIcon.setVisibility(View.GONE);
                }
            }

            // Needed because the nested adapter's list and count were just replaced, and this row
            // view may be recycled from another group.
            cid.gridAdapter.notifyDataSetChanged();

            cid.titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expanded is also toggled while an option is selected, but the selected
                    // branch ignores that flag until the selection is cleared.
                    list.get(position).setExpanded(!item.isExpanded());
                    VideoMeetFilterAdapter.this.notifyDataSetChanged();
                }
            });

            cid.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View itemView, int index, long id) {
                    // Clearing leaves the old select index in the bean. It is overwritten only by
                    // the next selecting click.
                    if (list.get(position).isItemSelect()) {
                        list.get(position).setItemSelect(false);
                    } else {
                        list.get(position).setItemSelect(true);
                        list.get(position).setSelectIndex(index);
                    }
                    VideoMeetFilterAdapter.this.notifyDataSetChanged();
                }
            });
        } else {
            // The time view is built only when there is no recycled view, and it is bound to
            // list.get(1) and its title at that moment. A recycled one keeps that binding and is
            // only cleared when the bean at this position is not selected.
            if (convertView == null) {
                SearchBean item = list.get(position);
                convertView = new TimeFilterItemView(mContext, list.get(1), "选择会议时间").setTitle(item.getTitle());
            }
            TimeFilterItemView cid = (TimeFilterItemView) convertView;
            if (!list.get(position).isItemSelect()) {
                cid.clear();//未选中时清理选择
            }
        }

        return convertView;
    }

    class FilterViewHolder {
        MyGridView gridView;
        SearchGridViewAdapter gridAdapter;

        @ViewInject(R.id.tv_title_search_item)
        TextView titleView;

        @ViewInject(R.id.iv_more_search_item)
        ImageView moreIcon;

        @ViewInject(R.id.ll_title_search_item)
        LinearLayout titleLayout;


        public FilterViewHolder(View view) {
            gridView = (MyGridView) view.findViewById(R.id.gridview_search_item);
            // Each holder owns one grid adapter for its lifetime, so a recycled row rebinds that
            // adapter with new data instead of creating a new one on every bind.
            gridAdapter = new SearchGridViewAdapter(mContext);
            gridView.setAdapter(gridAdapter);
            view.setTag(this);
        }
    }
}
