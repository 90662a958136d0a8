/*
 * Drives a ListView of search filter groups, each a SearchBean with a title and a list of options.
 * Position 2 is always drawn as a TimeFilterItemView for entering times. Every other position
 * inflates a title row with a grid of options backed by a SearchGridViewAdapter. Taps on a title
 * flip the group's expanded flag, and taps in the grid flip its selected flag and index. These
 * taps write straight into the shared SearchBean list and then call notifyDataSetChanged, so
 * getView redraws everything from that state.
 */
package com.rallefen.hmdoctor.clinic.adapter;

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
import com.rallefen.hmdoctor.recover.adapter.SearchGridViewAdapter;
import com.rallefen.hmdoctor.consultation.bean.SearchBean;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FilterAdapter2 extends BaseAdapter {

    private Context mContext;
    private ArrayList<SearchBean> list;
    private String searchType;

    public FilterAdapter2(Context mContext, String searchType) {
        this.mContext = mContext;
        this.list = new ArrayList<>();
        this.searchType = searchType;
    }

    public ArrayList<SearchBean> getList() {
        return list;
    }

    /**
     * Replaces the backing list by reference without refreshing the view, so callers need to call
     * notifyDataSetChanged afterwards for the change to show.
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
        // The id is just the position, so ids change whenever the list is reordered.
        return position;
    }

    /**
     * Only index 2 is treated as the time filter, so the list must put that group third.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 2) { // 时间筛选项
            return 1;
        }
        return 0;
    }

    /**
     * Two view types make the ListView recycle time rows and grid rows separately, so the casts in
     * getView always receive a view of the matching kind.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        if (getItemViewType(position) == 1) {
            if (convertView == null) {
                // The time view is built only when no recycled view exists, so it keeps the
                // SearchBean and title it was created with; later binds never hand it a new item.
                final SearchBean item = list.get(position);
                convertView = new TimeFilterItemView(mContext, list.get(position), searchType).
                        setTitle(item.getTitle());
            }
            TimeFilterItemView view = (TimeFilterItemView) convertView;
            // When the group is not selected, any times typed earlier are wiped so the view
            // matches the bean.
            if (!list.get(position).isItemSelect()) {
                view.clear(); // 清除所有录入的时间
            }
        } else {

            final FilterHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_filter_item, null);
                holder = new FilterHolder(convertView);
                x.view().inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (FilterHolder) convertView.getTag();
            }

            final SearchBean item = list.get(position);

            holder.titleText.setText(item.getTitle());

            // In the selected state the grid shrinks to the chosen option alone, taken from
            // getSelectIndex, and the expand icon is hidden.
            if (item.isItemSelect()) { // 已选择
                holder.gridAdapter.setSelect(true);
                holder.expandIcon.setVisibility(View.GONE);
                ArrayList templist = new ArrayList<>();
                templist.add(item.getList().get(item.getSelectIndex()));
                holder.gridAdapter.setList(templist);
                holder.gridAdapter.setCount(1);
            } else {
                holder.gridAdapter.setSelect(false);
                holder.gridAdapter.setList(item.getList());

                // In the unselected state the full option list is bound. A collapsed group caps
                // the visible count at 6, so 10 options show 6 with the down arrow, while an
                // expanded group shows all 10 with the up arrow.
                if (item.isExpanded()) {
                    holder.expandIcon.setBackgroundResource(R.mipmap.icon_more_up);
                    holder.gridAdapter.setCount(item.getList().size());
                } else {
                    holder.expandIcon.setBackgroundResource(R.mipmap.icon_more_down);
                    if (item.getList().size() > 6) {
                        holder.gridAdapter.setCount(6);
                    } else {
                        holder.gridAdapter.setCount(item.getList().size());
                    }
                }
                // The expand icon appears only when there are more than 6 options; with 4 options
                // the count is 4 and the icon stays hidden.
                if (item.getList().size() > 6) {
                    holder.expandIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.expandIcon.setVisibility(View.GONE);
                }
            }
            // The grid's adapter is refreshed on every bind because its list, count and selection
            // mode may all have changed above.
            holder.gridAdapter.notifyDataSetChanged();

            // Listeners are set again on every bind so they capture the current position and item
            // of this recycled row.
            holder.titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.get(position).setExpanded(!item.isExpanded());
                    notifyDataSetChanged();
                }
            });

            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int selectIndex, long id) {
                    // While a group is selected its grid holds a single entry, so any tap clears
                    // the selection. Otherwise the tapped grid index is stored; it matches the
                    // index into item.getList() because the full list was bound.
                    if (list.get(position).isItemSelect()) { // 如果已选择
                        list.get(position).setItemSelect(false);
                    } else {
                        list.get(position).setItemSelect(true);
                        list.get(position).setSelectIndex(selectIndex);
                    }
                    notifyDataSetChanged();
                }
            });
        }

        return convertView;
    }

    class FilterHolder {

        @ViewInject(R.id.tv_title_search_item) TextView titleText;
        @ViewInject(R.id.iv_more_search_item) ImageView expandIcon;
        @ViewInject(R.id.ll_title_search_item) LinearLayout titleLayout;
        MyGridView gridView;
        SearchGridViewAdapter gridAdapter;

        /**
         * The grid and its adapter are created once per inflated row and reused on later binds
         * through the view's tag.
         */
        public FilterHolder(View convertView) {
            gridView = (MyGridView) convertView.findViewById(R.id.gridview_search_item);
            gridAdapter = new SearchGridViewAdapter(mContext);
            gridView.setAdapter(gridAdapter);
            convertView.setTag(this);
        }
    }

}
