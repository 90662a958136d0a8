/*
 * Drives a search filter list of SearchBean categories, each with a title and a grid of SearchItem
 * options. A category with a chosen option shows only that option; otherwise its grid shows up to
 * four options, or all of them once the title is tapped to expand it. Choosing an option in a
 * category at position 3 or later shrinks the list to four rows, with the fourth row standing for
 * the chosen category, until that option is tapped again. Choices in the category at position 1
 * call SearchActivity.loadOrgList, passing the option's id, or "-1" on deselect.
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

public class SearchAdapter extends BaseAdapter {
    private SearchActivity mContext;
    private ArrayList<SearchBean> list;
    /**
     * The row count reported to the list can be lower than list.size(): setList resets it to the
     * full size, and choosing a later category drops it to 4.
     */
    private int count = 0;
    //是否选中了科室
    private boolean isSelectSubject = false;
    /**
     * Index in list of the category that row 3 stands for while isSelectSubject is true.
     */
    private int selectSubjectIndex = 0;

    public SearchAdapter(SearchActivity context) {
        this.mContext = context;
        list = new ArrayList<SearchBean>();
    }

    public boolean isSelectSubject() {
        return isSelectSubject;
    }

    public void setSelectSubject(boolean selectSubject) {
        isSelectSubject = selectSubject;
    }

    public int getSelectSubjectIndex() {
        return selectSubjectIndex;
    }

    public void setSelectSubjectIndex(int selectSubjectIndex) {
        this.selectSubjectIndex = selectSubjectIndex;
    }

    /**
     * Sets the reported row count directly, without checking it against the list size.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<SearchBean> getList() {
        return list;
    }

    public void setList(ArrayList<SearchBean> list) {
        this.list = list;
        count = list.size();
    }


    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Row 3 maps to the chosen category while one is selected, so getItem agrees with what
        // getView draws.
        if (isSelectSubject && position == 3) {
            return list.get(selectSubjectIndex);
        } else {
            return list.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder hodler = null;
        SearchBean items;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.view_search_item, null);
            hodler = new ViewHolder();
            x.view().inject(hodler, convertView);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHolder) convertView.getTag();
        }
        items = list.get(position);
        // The positional item is replaced for row 3 in the shrunk mode, so that row draws the
        // chosen category instead.
        if (isSelectSubject && position == 3) {
            items = list.get(selectSubjectIndex);
        }
        final SearchBean item = items;
        hodler.tvTitle.setText(item.getTitle());
        // A new grid adapter is built on every bind, so the grid always reflects the current
        // selection and expansion flags of item.
        SearchGridViewAdapter gridViewAdapter = new SearchGridViewAdapter(mContext);
        if (item.isItemSelect()) {
            hodler.gridview.setVisibility(View.VISIBLE);
            hodler.ivMore.setVisibility(View.GONE);
            ArrayList<SearchItem> selectItem = new ArrayList<SearchItem>();
            // Only the option at the stored select index is shown, with a count of 1, and the more
            // icon stays hidden.
            selectItem.add(item.getList().get(item.getSelectIndex()));
            gridViewAdapter.setList(selectItem);
            gridViewAdapter.setSelect(true);
            gridViewAdapter.setCount(1);//设置只显示一个
            hodler.gridview.setAdapter(gridViewAdapter);
        } else {
            //设置gridview
            if (item.getList() == null || item.getList().isEmpty()) {
                hodler.gridview.setVisibility(View.GONE);
            } else {
                hodler.gridview.setVisibility(View.VISIBLE);
                gridViewAdapter.setSelect(false);
                gridViewAdapter.setList(item.getList());
                if (item.isExpanded()) {
                    hodler.ivMore.setBackgroundResource(R.mipmap.icon_more_up);
                    gridViewAdapter.setCount(item.getList().size());
                } else {
                    hodler.ivMore.setBackgroundResource(R.mipmap.icon_more_down);
                    // For example, six options show four with the down arrow while collapsed, and
                    // all six with the up arrow when expanded.
                    if (item.getList().size() > 4) {//超过4个只显示4个，否则显示全部
                        gridViewAdapter.setCount(4);
                    } else {
                        gridViewAdapter.setCount(item.getList().size());
                    }
                }

                hodler.gridview.setAdapter(gridViewAdapter);
            }

            //设置选择更多按钮的显示
            if (item.getList() == null || item.getList().size() <= 4) {
                hodler.ivMore.setVisibility(View.GONE);
            } else {
                hodler.ivMore.setVisibility(View.VISIBLE);
            }
        }

        //设置分割线的显示
        if (position > 2) {
            hodler.vLine.setVisibility(View.GONE);
        } else {
            hodler.vLine.setVisibility(View.VISIBLE);
        }

        hodler.llTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A title tap toggles expansion only for categories that have options.
                if (item.getList() != null && !item.getList().isEmpty()) {
                    item.setExpanded(!item.isExpanded());
                    notifyDataSetChanged();
                }
            }
        });
        hodler.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                if (isSelectSubject && position == 3) {
                    list.get(selectSubjectIndex).setItemSelect(false);
                    isSelectSubject = false;
                    count = list.size();
                } else {
                    // A tap inside an already chosen category deselects it; that grid shows one
                    // option, so p is 0 there.
                    if (list.get(position).isItemSelect()) {
                        list.get(position).setItemSelect(false);
                        if (position == 1) {
                            //取消了科室请求重新筛选
                            mContext.loadOrgList("-1");
                        }
                    } else {
                        list.get(position).setItemSelect(true);
                        list.get(position).setSelectIndex(p);
                        // For example, picking an option in category 5 sets selectSubjectIndex to
                        // 5 and the count to 4, so row 3 then draws category 5.
                        if (position > 2) {
                            selectSubjectIndex = position;
                            isSelectSubject = true;
                            count = 4;
                        }
                        if (position == 1) {
                            //请求科室
                            mContext.loadOrgList(list.get(position).getList().get(p).getId());
                        }
                    }
                }
                // Refreshes after every tap so each row rebuilds its grid from the changed flags.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }


    /**
     * Non-static inner class whose fields xUtils injects from their annotated ids.
     */
    class ViewHolder {
        @ViewInject(R.id.tv_title_search_item)
        TextView tvTitle;
        @ViewInject(R.id.iv_more_search_item)
        ImageView ivMore;
        @ViewInject(R.id.gridview_search_item)
        NoScrollGridView gridview;
        @ViewInject(R.id.ll_title_search_item)
        LinearLayout llTitle;
        @ViewInject(R.id.v_line_search_item)
        View vLine;

    }

}
