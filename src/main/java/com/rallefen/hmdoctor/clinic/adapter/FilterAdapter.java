/*
 * Backs a list of filter groups, each a SearchBean with a title and options. One position is drawn
 * as a TimeFilterItemView (position 2 when filterType is 2, otherwise position 1), and every other
 * position is a title row over a grid of options. A grid group shows only its picked option when
 * selected, otherwise all options when expanded or at most six when collapsed. Tapping the title
 * flips expansion and tapping an option flips selection; both change the bean and redraw the whole
 * list. After setList, callers must call notifyDataSetChanged to redraw.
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

public class FilterAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<SearchBean> list;
    /**
     * Used only to decide which position holds the time filter view.
     */
    private int filterType;

    public FilterAdapter(Context mContext, int filterType) {
        this.mContext = mContext;
        this.filterType = filterType;
        list = new ArrayList<>();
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
    public int getViewTypeCount() {
        // Two view types let the list recycle time filter views and grid rows apart, which getView
        // relies on when it casts convertView.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with filterType 2, positions 0, 1 and 3 onward are grid rows and 2 is the time
        // filter; with any other value, position 1 is the time filter.
        if (filterType == 2) {
            return position == 2 ? 1 : 0;
        } else {
            return position == 1 ? 1 : 0;
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            // The time view is built from the bean only when nothing is recycled; a reused view
            // keeps the bean and title it was built with.
            if (convertView == null) {
                SearchBean tempSearchBean = list.get(position);
                convertView = new TimeFilterItemView(mContext,list.get(position)).setTitle(tempSearchBean.getTitle());
            }
            TimeFilterItemView itemView = (TimeFilterItemView) convertView;
            // An unselected bean clears the time view, dropping what it shows.
            if (!list.get(position).isItemSelect())
                itemView.clear();
        } else {
            FilterViewHolder hodler;

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_filter_item, null);
                hodler = new FilterViewHolder(convertView);
                // Injection fills the annotated views after the constructor, which looks up the
                // grid itself because the grid has no @ViewInject.
                x.view().inject(hodler, convertView);
                convertView.setTag(hodler);
            } else {
                hodler = (FilterViewHolder) convertView.getTag();
            }

            final SearchBean bean = list.get(position);
            hodler.titleText.setText(bean.getTitle());
            // A selected group shows one option, the one at selectIndex, and hides the more icon.
            if (bean.isItemSelect()) {
                hodler.gridAdapter.setSelect(true);
                hodler.moreIcon.setVisibility(View.GONE);

                ArrayList tempList = new ArrayList<>();
                tempList.add(bean.getList().get(bean.getSelectIndex()));
                hodler.gridAdapter.setList(tempList);
                hodler.gridAdapter.setCount(1);
            } else {
                hodler.gridAdapter.setSelect(false);
                hodler.gridAdapter.setList(bean.getList());
                if (bean.isExpanded()) {
                    hodler.moreIcon.setBackgroundResource(R.mipmap.icon_more_up);
                    hodler.gridAdapter.setCount(bean.getList().size());
                } else {
                    hodler.moreIcon.setBackgroundResource(R.mipmap.icon_more_down);
                    // Collapsed example: 10 options show 6 with the more icon visible; 4 options
                    // show all 4 with the icon hidden.
                    if (bean.getList().size() > 6) {
                        hodler.gridAdapter.setCount(6);
                    } else {
                        hodler.gridAdapter.setCount(bean.getList().size());
                    }
                }
                if (bean.getList().size() > 6) {
                    hodler.moreIcon.setVisibility(View.VISIBLE);
                } else {
                    hodler.moreIcon.setVisibility(View.GONE);
                }
            }
            hodler.gridAdapter.notifyDataSetChanged();

            hodler.titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips expansion even when the group is selected, but the grid keeps showing
                    // the single picked option until it is deselected.
                    list.get(position).setExpanded(!bean.isExpanded());
                    notifyDataSetChanged();
                }
            });

            hodler.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                    // A tap on a selected group clears the selection whichever option is tapped;
                    // otherwise itemPosition indexes the full option list the grid holds and
                    // becomes selectIndex.
                    if (list.get(position).isItemSelect()) {
                        list.get(position).setItemSelect(false);
                    } else {
                        list.get(position).setItemSelect(true);
                        list.get(position).setSelectIndex(itemPosition);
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
        @ViewInject(R.id.ll_title_search_item)
        LinearLayout titleLayout;
        @ViewInject(R.id.iv_more_search_item)
        ImageView moreIcon;
        MyGridView gridView;
        SearchGridViewAdapter gridAdapter;

        public FilterViewHolder(View itemView) {
            gridView = (MyGridView) itemView.findViewById(R.id.gridview_search_item);
            gridAdapter = new SearchGridViewAdapter(mContext);
            gridView.setAdapter(gridAdapter);
            itemView.setTag(this);
        }
    }


}
