/*
 * Shows a ListView of SearchBean filter sections. Position 1 is a TimeFilterItemView; every other
 * position is a title with a grid of options shown through a SearchGridViewAdapter. Expanded,
 * selected and selectIndex state live on the beans. Click handlers only flip those fields and call
 * notifyDataSetChanged, and getView recomputes the grid from them. A collapsed section shows at
 * most 6 options, and a selected one shows only its chosen option.
 */
package com.rallefen.hmdoctor.expertvisit.adapter;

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

public class FilterAdapter extends BaseAdapter {

    private ArrayList<SearchBean> list;
    /**
     * 上下文变量
     */
    private Context mContext;

    /**
     * Used only when building the TimeFilterItemView at position 1.
     */
    private String filterType;

    /**
     * 构造器
     * @param context
     */
    public FilterAdapter(Context context,String type) {
        this.mContext = context;
        list = new ArrayList<>();
        filterType = type;
    }

    /**
     * 获取数据
     * @return ArrayList
     */
    public ArrayList<SearchBean> getList(){
        return list;
    }

    /**
     * 设置数据
     * @param newList ArrayList
     */
    public void setList(ArrayList<SearchBean> newList){
        // Replaces the list reference without refreshing; the caller must call
        // notifyDataSetChanged.
        list = newList;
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
    public int getItemViewType(int position) {
        // Only position 1 is the time filter. With two view types, the ListView recycles each kind
        // only into rows of that kind.
        if (position == 1) {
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
        int type = getItemViewType(position);
        if(type == 1){
            // The bean and title are bound only when the view is created, so a recycled view
            // bound to another bean is replaced.
            if(convertView==null || convertView.getTag()!=list.get(position)){
                SearchBean searchBean = list.get(position);
                // The constructed view is cast back because setTitle's return value is used as the
                // row view.
                TimeFilterItemView itemView = (TimeFilterItemView) new TimeFilterItemView(mContext,list.get(position),filterType).setTitle(searchBean.getTitle());
                itemView.setTag(searchBean);
                convertView = itemView;
            }
            TimeFilterItemView itemView = (TimeFilterItemView)convertView;
            // An unselected bean clears the view, while a selected bean leaves whatever the view
            // already shows.
            if(!list.get(position).isItemSelect()){
                itemView.clear();
            }
        }else{
            FilterViewHolder viewHolder = null;
            if(convertView==null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_filter_item,null);
                viewHolder = new FilterViewHolder(convertView);
                x.view().inject(viewHolder,convertView);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (FilterViewHolder)convertView.getTag();
            }
            final SearchBean searchBean = list.get(position);
            viewHolder.titleView.setText(searchBean.getTitle());
            // Selected mode hides the arrow and feeds the grid a one-item list holding the chosen
            // option. For example, options [A,B,C] with selectIndex 2 give [C] and a count of 1.
            if(searchBean.isItemSelect()){
                viewHolder.gridAdapter.setSelect(true);
                viewHolder.moreIcon.setVisibility(View.GONE);
                ArrayList subList= new ArrayList<>();
                subList.add(searchBean.getList().get(searchBean.getSelectIndex()));
                viewHolder.gridAdapter.setList(subList);
                viewHolder.gridAdapter.setCount(1);
            }else{
                viewHolder.gridAdapter.setSelect(false);
                viewHolder.gridAdapter.setList(searchBean.getList());
                // Unselected mode feeds the full option list. Expanded shows all options;
                // collapsed caps the count at 6. With 10 options, collapsed gives setCount(6) and
                // a visible arrow, while 4 options give setCount(4) and a hidden arrow.
                if(searchBean.isExpanded()){
                    viewHolder.moreIcon.setBackgroundResource(R.mipmap.icon_more_up);
                    viewHolder.gridAdapter.setCount(searchBean.getList().size());
                }else{
                    viewHolder.moreIcon.setBackgroundResource(R.mipmap.icon_more_down);
                    if(searchBean.getList().size() > 6){
                        viewHolder.gridAdapter.setCount(6);
                    }else{
                        viewHolder.gridAdapter.setCount(searchBean.getList().size());
                    }
                }
                if(searchBean.getList().size() > 6){
                    viewHolder.moreIcon.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.moreIcon.setVisibility(View.GONE);
                }
            }
            // Needed because the grid adapter's list and count were changed above.
            viewHolder.gridAdapter.notifyDataSetChanged();
            viewHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the expanded flag of the section at this row's position.
                    list.get(position).setExpanded(!searchBean.isExpanded());
                    notifyDataSetChanged();
                }
            });
            // In selected mode the grid shows only the chosen option, so any tap clears the
            // selection. Otherwise the full list is shown, and position1 indexes it directly as
            // the new selectIndex.
            viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                    if(list.get(position).isItemSelect()){
                        list.get(position).setItemSelect(false);
                    }else{
                        list.get(position).setItemSelect(true);
                        list.get(position).setSelectIndex(position1);
                    }
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }
    class FilterViewHolder{

        /**
         * Each holder creates its own grid adapter and binds it to the grid, so sections never
         * share grid state.
         */
        public FilterViewHolder(View convertView){
            gridView = (MyGridView)convertView.findViewById(R.id.gridview_search_item);
            gridAdapter = new SearchGridViewAdapter(mContext);
            gridView.setAdapter(gridAdapter);
            convertView.setTag(this);
        }

        @ViewInject(R.id.tv_title_search_item)
        TextView titleView;
        @ViewInject(R.id.ll_title_search_item)
        LinearLayout titleLayout;
        @ViewInject(R.id.iv_more_search_item)
        ImageView moreIcon;


        MyGridView gridView;
        SearchGridViewAdapter gridAdapter;

    }
}
