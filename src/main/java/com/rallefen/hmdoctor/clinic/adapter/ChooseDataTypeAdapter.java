/*
 * Shows data-type categories as a list, each row holding a title and a nested grid of that
 * category's sub-items. The adapter and its click listeners share the bean list. Tapping a title
 * flips the bean's expanded flag. Tapping a grid cell moves the single selection to that cell and
 * broadcasts the chosen ids. Each listener then calls notifyDataSetChanged, so getView rebinds
 * every row from the beans. A collapsed row shows at most six cells, and the expand arrow appears
 * only when a category has more than six.
 */
package com.rallefen.hmdoctor.clinic.adapter;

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
import com.rallefen.hmdoctor.clinic.bean.ChooseDataTypeBean;
import com.rallefen.hmdoctor.common.utils.BroadcastActions;
import com.rallefen.hmdoctor.common.views.MyGridView;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ChooseDataTypeAdapter extends BaseAdapter {
    /**
     * Read and changed by position inside the click listeners, so it must not be swapped while
     * rows created from it can still be tapped.
     */
    private ArrayList<ChooseDataTypeBean> list;
    private Context mContext;

    public ChooseDataTypeAdapter(Context mContext) {
        this.mContext = mContext;
        this.list = new ArrayList<>();
    }

    /**
     * Only replaces the reference; it does not redraw, so the caller has to call
     * notifyDataSetChanged for the new list to appear.
     */
    public void setList(ArrayList<ChooseDataTypeBean> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        DataTypeViewHolder viewHolder;
        // A new row inflates the layout and builds a holder, which creates that row's own grid
        // adapter; the holder is then stored as the tag so a recycled row keeps its grid adapter.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_datatype_item, null);
            viewHolder = new DataTypeViewHolder(convertView);
            x.view().inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DataTypeViewHolder) convertView.getTag();
        }

        final ChooseDataTypeBean bean = list.get(position);
        viewHolder.titleView.setText(bean.getTypeName());
        viewHolder.gridAdapter.setList(bean.getDataItem());
        // Collapsed rows cap the grid count at six, expanded rows show every item: 10 items give 6
        // collapsed and 10 expanded, while 4 items give 4 either way.
        if (bean.isExpanded()) {
            viewHolder.moreIcon.setBackgroundResource(R.mipmap.icon_more_up);
            viewHolder.gridAdapter.setCount(bean.getDataItem().size());
        } else {
            viewHolder.moreIcon.setBackgroundResource(R.mipmap.icon_more_down);
            if (bean.getDataItem().size() > 6) {
                viewHolder.gridAdapter.setCount(6);
            } else {
                viewHolder.gridAdapter.setCount(bean.getDataItem().size());
            }
        }

        // With six or fewer items expanding changes nothing, so the arrow is removed with GONE
        // rather than left as dead space.
        if (bean.getDataItem().size() > 6) {
            viewHolder.moreIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.moreIcon.setVisibility(View.GONE);
        }

        // Only the selected category passes its index; every other row gets -1, so a recycled grid
        // adapter cannot keep a highlight from the category it showed before.
        if (bean.isItemSelect()) {
            viewHolder.gridAdapter.setSelectIndex(bean.getSelectIndex());
        } else {
            viewHolder.gridAdapter.setSelectIndex(-1);
        }
        viewHolder.gridAdapter.notifyDataSetChanged();
        // Listeners are set again on every bind because a recycled row would otherwise keep the
        // position it had before; the toggle reads the captured bean, which is the same object as
        // list.get(position) while the list is unchanged.
        viewHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.get(position).setExpanded(!bean.isExpanded());
                notifyDataSetChanged();
            }
        });
        viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Taps that CommonUtils reports as a fast double click are ignored, so one gesture
                // cannot send two broadcasts.
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                // Clearing every category's flag before setting this one keeps the selection
                // single across the whole list, not just within one grid.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setItemSelect(false);
                }
                list.get(position).setItemSelect(true);
                list.get(position).setSelectIndex(pos);
                notifyDataSetChanged();
                String bigTypeId = list.get(position).getTypeId();
                // pos indexes the full getDataItem list; collapsing only trims the count from the
                // end, so visible cell pos is still item pos.
                String smallTypeId = list.get(position).getDataItem().get(pos).getId();
                Intent intent = new Intent(BroadcastActions.dataTypeSelectAction);
                intent.putExtra("bigTypeId", bigTypeId);
                intent.putExtra("smallTypeId", smallTypeId);
                // Receivers registered for dataTypeSelectAction get the category id as bigTypeId
                // and the sub-item id as smallTypeId.
                mContext.sendBroadcast(intent);
            }
        });
        return convertView;
    }

    /**
     * The title, arrow and title bar are filled in by xUtils injection in getView, while the grid
     * is looked up directly in the constructor and given a fresh adapter.
     */
    class DataTypeViewHolder {
        @ViewInject(R.id.tv_title_datatype_item)
        TextView titleView;
        @ViewInject(R.id.iv_more_datatype_item)
        ImageView moreIcon;
        @ViewInject(R.id.ll_title_datatype_item)
        LinearLayout titleLayout;
        MyGridView gridView;
        ChooseDataTypeGridViewAdapter gridAdapter;

        public DataTypeViewHolder(View convertView) {
            gridView = (MyGridView) convertView.findViewById(R.id.gridview_datatype_item);
            gridAdapter = new ChooseDataTypeGridViewAdapter(mContext);
            gridView.setAdapter(gridAdapter);
            convertView.setTag(this);
        }
    }
}
