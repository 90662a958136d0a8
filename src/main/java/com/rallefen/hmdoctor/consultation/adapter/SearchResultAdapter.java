/*
 * Shows SearchActivity's filter groups, one SearchBean per row: a title and a grid of its options.
 * A group shows at most 4 options unless expanded, or only the chosen option once one is selected.
 * Tapping a title toggles expansion; tapping an option toggles selection, and row 1 then calls
 * activity.loadOrgList. Choosing an option in a row past index 2 enters select mode: the count
 * drops to 4 and position 3 shows the selected row instead of its own, until an option there is
 * tapped again.
 */
package com.rallefen.hmdoctor.consultation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.views.NoScrollGridView;
import com.rallefen.hmdoctor.consultation.activity.SearchActivity;
import com.rallefen.hmdoctor.consultation.bean.SearchBean;
import com.rallefen.hmdoctor.consultation.bean.SearchItem;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SearchResultAdapter extends BaseAdapter {

    /**
     * This is the row count reported to the ListView. setList sets it to the list size, select
     * mode forces it to 4, and setCount can set any value, so it may differ from list.size().
     */
    private int count = 0;

    /**
     * While this is true, position 3 is drawn from selectedPosition instead of its own index.
     */
    private boolean selectMode = false;
    private int selectedPosition = 0;
    private SearchActivity activity;
    private ArrayList<SearchBean> list;

    public SearchResultAdapter(SearchActivity activity) {
        this.activity = activity;
        list = new ArrayList<SearchBean>();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<SearchBean> getList() {
        return list;
    }

    public void setList(ArrayList<SearchBean> list) {
        this.list = list;
        this.count = list.size();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // This applies the same remapping as getView, so position 3 returns the selected row while
        // select mode is on.
        if (selectMode && position == 3) {
            return list.get(selectedPosition);
        } else {
            return list.get(position);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        SearchViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.view_search_item, null);
            holder = new SearchViewHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (SearchViewHolder) convertView.getTag();
        }
        // For example, with select mode on and selectedPosition 6, count is 4: rows 0 to 2 show
        // beans 0 to 2, and row 3 shows bean 6.
        final SearchBean bean = selectMode && position == 3 ? list
                .get(selectedPosition) : list.get(position);
        holder.titleText.setText(bean.getTitle());

        // A new grid adapter is built on every bind, so expansion and selection state live in each
        // SearchBean, not in the grid adapter.
        SearchGridViewAdapter adapter = new SearchGridViewAdapter(activity);
        // A selected group's grid gets a one-element list holding the option at selectIndex, and
        // the more icon is hidden.
        if (bean.isItemSelect()) {
            holder.gridView.setVisibility(View.VISIBLE);
            holder.moreIcon.setVisibility(View.GONE);
            ArrayList<SearchItem> temp = new ArrayList<SearchItem>();
            temp.add(bean.getList().get(bean.getSelectIndex()));
            adapter.setList(temp);
            adapter.setSelect(true);
            adapter.setCount(1);
            holder.gridView.setAdapter(adapter);
        } else {
            if (bean.getList() != null && !bean.getList().isEmpty()) {
                holder.gridView.setVisibility(View.VISIBLE);
                adapter.setSelect(false);
                adapter.setList(bean.getList());
                if (bean.isExpanded()) {
                    holder.moreIcon
                            .setBackgroundResource(R.mipmap.icon_more_up);
                    adapter.setCount(bean.getList().size());
                } else {
                    holder.moreIcon
                            .setBackgroundResource(R.mipmap.icon_more_down);
                    // Collapsed, a group of 7 options shows 4 until expanded, while a group of 3
                    // shows all 3.
                    if (bean.getList().size() > 4) {
                        adapter.setCount(4);
                    } else {
                        adapter.setCount(bean.getList().size());
                    }
                }
                holder.gridView.setAdapter(adapter);

            } else {
                holder.gridView.setVisibility(View.GONE);
            }
            // The more icon appears only when more than 4 options exist, that is, when collapsing
            // actually hides some.
            if (bean.getList() != null && bean.getList().size() > 4) {
                holder.moreIcon.setVisibility(View.VISIBLE);
            } else {
                holder.moreIcon.setVisibility(View.GONE);
            }
        }
        // Rows 0 to 2 show the divider and every later row hides it.
        if (position > 2) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        holder.titleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only groups that have options toggle. The rebind then updates the arrow icon and
                // the grid count.
                if (bean.getList() != null && !bean.getList().isEmpty()) {
                    bean.setExpanded(
                            (!bean.isExpanded()));
                    notifyDataSetChanged();
                }
            }
        });
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int itemIndex, long id) {
                // In select mode, tapping any option in row 3 clears the selected bean's
                // selection, leaves select mode and restores the count to the full list size.
                if (selectMode && position == 3) {
                    list.get(selectedPosition).setItemSelect(false);
                    selectMode = false;
                    count = list.size();
                } else {
                    // Outside select mode the tapped row's selection toggles. For row 1,
                    // deselecting passes "-1" to loadOrgList, while selecting passes the chosen
                    // option's id.
                    if (list.get(position).isItemSelect()) {
                        list.get(position).setItemSelect(false);
                        if (position == 1) {
                            activity.loadOrgList("-1");
                        }
                    } else {
                        list.get(position).setItemSelect(true);
                        list.get(position).setSelectIndex(itemIndex);
                        // Selecting in a row past index 2 records that row and cuts the list to 4
                        // rows, the fourth showing this row.
                        if (position > 2) {
                            selectedPosition = position;
                            selectMode = true;
                            count = 4;
                        }
                        if (position == 1) {
                            activity.loadOrgList(list.get(position)
                                    .getList().get(itemIndex).getId());
                        }
                    }
                }
                // The list is rebound after every option tap, so the grids, count and remapping
                // reflect the new state.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class SearchViewHolder {

        @ViewInject(R.id.tv_title_search_item)
        TextView titleText;
        @ViewInject(R.id.iv_more_search_item)
        ImageView moreIcon;
        @ViewInject(R.id.ll_title_search_item)
        LinearLayout titleLayout;
        @ViewInject(R.id.gridview_search_item)
        NoScrollGridView gridView;
        @ViewInject(R.id.v_line_search_item)
        View divider;
    }
}
