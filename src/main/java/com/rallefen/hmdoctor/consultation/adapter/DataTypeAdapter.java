/*
 * Lists material categories, each with a title row and a nested grid of its sub-items, for screens
 * that receive choices by broadcast. Expanded and selected state lives on each DataTypeBean, so it
 * survives view recycling, and getView pushes it into the row's DataTypeGridViewAdapter on every
 * bind. A collapsed category shows at most 6 sub-items. Tapping a grid cell makes that cell the
 * only selection across all categories. It then sends a dataTypeSelectAction broadcast carrying
 * the category id and the sub-item id.
 */
package com.rallefen.hmdoctor.consultation.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.BroadcastActions;
import com.rallefen.hmdoctor.common.views.MyGridView;
import com.rallefen.hmdoctor.consultation.bean.DataTypeBean;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DataTypeAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Replaced by setList without copying or notifying, so callers must call notifyDataSetChanged
     * afterwards.
     */
    private ArrayList<DataTypeBean> list;

    public DataTypeAdapter(Context context) {
        this.mContext = context;
        this.list = new ArrayList<>();
    }

    public void setList(ArrayList<DataTypeBean> data) {
        this.list = data;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        DataTypeViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_datatype_item, null);
            holder = new DataTypeViewHolder(view);
            x.view().inject(holder, view);
            view.setTag(holder);
        }else {
            holder = (DataTypeViewHolder) view.getTag();
        }
        final DataTypeBean bean = list.get(position);
        holder.titleText.setText(bean.getTypeName());
        holder.gridAdapter.setList(bean.getDataItem());
        // The count limits how many sub-items the grid shows: 9 sub-items show 9 when expanded and
        // 6 when collapsed, and 4 sub-items show 4 either way.
        if (bean.isExpanded()) {
            holder.moreIcon.setBackgroundResource(R.mipmap.icon_more_up);
            holder.gridAdapter.setCount(bean.getDataItem().size());
        }else {
            holder.moreIcon.setBackgroundResource(R.mipmap.icon_more_down);
            if (bean.getDataItem().size() > 6) {
                holder.gridAdapter.setCount(6);
            }else {
                holder.gridAdapter.setCount(bean.getDataItem().size());
            }
        }
        // The arrow appears only when collapsing actually hides something, which means more than 6
        // sub-items.
        if (bean.getDataItem().size() > 6) {
            holder.moreIcon.setVisibility(View.VISIBLE);
        }else {
            holder.moreIcon.setVisibility(View.GONE);
        }
        // Passing -1 tells the grid that no cell in this category is highlighted.
        if (bean.isItemSelect()) {
            holder.gridAdapter.setSelectIndex(bean.getSelectIndex());
        }else {
            holder.gridAdapter.setSelectIndex(-1);
        }
        // The nested grid has to be refreshed here because its list, count and selection were just
        // replaced on this bind.
        holder.gridAdapter.notifyDataSetChanged();
        holder.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the bean at the captured position, then redraws every row so the grid
                // count and arrow follow.
                list.get(position).setExpanded(!bean.isExpanded());
                notifyDataSetChanged();
            }
        });
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps that come too quickly after the previous one are ignored, so a double tap
                // sends only one broadcast.
                if (!CommonUtils.isFastDoubleClick()) {
                    // Clearing every category first keeps the selection single across the whole
                    // list, not just within this grid.
                    for (int m = 0; m < list.size(); m++) {
                        list.get(m).setItemSelect(false);
                    }
                    list.get(position).setItemSelect(true);
                    list.get(position).setSelectIndex(i);
                    notifyDataSetChanged();
                    String bigTypeId = list.get(position).getTypeId();
                    // The grid position i indexes dataItem directly, which holds because a
                    // collapsed grid shows the first 6 items in order.
                    String smallTypeId = list.get(position).getDataItem().get(i).getId();
                    Intent intent = new Intent(BroadcastActions.dataTypeSelectAction);
                    intent.putExtra("bigTypeId", bigTypeId);
                    intent.putExtra("smallTypeId", smallTypeId);
                    mContext.sendBroadcast(intent);
                }
            }
        });
        return view;
    }

    class DataTypeViewHolder {
        @ViewInject(R.id.ll_title_datatype_item)
        LinearLayout titleLayout;
        @ViewInject(R.id.tv_title_datatype_item)
        TextView titleText;
        @ViewInject(R.id.iv_more_datatype_item)
        ImageView moreIcon;
        DataTypeGridViewAdapter gridAdapter;
        MyGridView gridView;

        /**
         * Each recycled row gets its own grid and grid adapter once, and later binds only swap the
         * data inside them.
         */
        public DataTypeViewHolder(View view) {
            gridView = view.findViewById(R.id.gridview_datatype_item);
            gridAdapter = new DataTypeGridViewAdapter(mContext);
            gridView.setAdapter(gridAdapter);
            view.setTag(this);
        }
    }
}
