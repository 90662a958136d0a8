/*
 * Lists material categories with nested sub-item grids for MedicalRecordsActivity, keeping
 * expanded and selected state on each DataTypeBean. It binds rows the same way as the
 * broadcast-based type list: a collapsed category shows up to 6 sub-items, and an arrow appears
 * when there are more. Tapping a grid cell toggles it. Tapping the selected cell clears every
 * selection, and tapping any other cell makes it the only selection. Either way the host activity
 * is called directly with the sub-item's id and name. clearSelectedItem lets the host clear a
 * category's selection by sub-item id.
 */
package com.rallefen.hmdoctor.consultation.adapter;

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
import com.rallefen.hmdoctor.common.views.MyGridView;
import com.rallefen.hmdoctor.consultation.bean.DataTypeBean;
import com.rallefen.hmdoctor.hospitalnew.activity.MedicalRecordsActivity;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DataTypeMedicalAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Replaced by setList without copying or notifying, so callers must redraw afterwards.
     */
    private ArrayList<DataTypeBean> list;

    public DataTypeMedicalAdapter(Context context) {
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
        DataTypeMedicalViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_datatype_item, null);
            holder = new DataTypeMedicalViewHolder(view);
            x.view().inject(holder, view);
            view.setTag(holder);
        }else {
            holder = (DataTypeMedicalViewHolder) view.getTag();
        }
        final DataTypeBean bean = list.get(position);
        holder.titleText.setText(bean.getTypeName());
        holder.gridAdapter.setList(bean.getDataItem());
        // Expanded shows every sub-item, and collapsed shows min(size, 6): 10 sub-items show 6
        // when collapsed.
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
        if (bean.getDataItem().size() > 6) {
            holder.moreIcon.setVisibility(View.VISIBLE);
        }else {
            holder.moreIcon.setVisibility(View.GONE);
        }
        // -1 tells the nested grid to highlight nothing in this category.
        if (bean.isItemSelect()) {
            holder.gridAdapter.setSelectIndex(bean.getSelectIndex());
        }else {
            holder.gridAdapter.setSelectIndex(-1);
        }
        // The nested grid is refreshed on each bind because its data and count were just
        // reassigned.
        holder.gridAdapter.notifyDataSetChanged();
        holder.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the bean at the captured position and redraws all rows so the grid count
                // and arrow update.
                list.get(position).setExpanded(!bean.isExpanded());
                notifyDataSetChanged();
            }
        });
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (!CommonUtils.isFastDoubleClick()) {
                    // A second tap on the cell that is already selected turns selection off in
                    // every category. Any other tap clears all categories and then selects this
                    // cell.
                    if (list.get(position).isItemSelect() && list.get(position).getSelectIndex() == i) {
                        for (int m = 0; m < list.size(); m++) {
                            list.get(m).setItemSelect(false);
                        }
                    }else {
                        for (int m = 0; m < list.size(); m++) {
                            list.get(m).setItemSelect(false);
                        }
                        list.get(position).setItemSelect(true);
                        list.get(position).setSelectIndex(i);
                    }
                    // After the redraw, the host is called with the tapped sub-item's id and name
                    // even when the tap only cleared the selection. mContext must be a
                    // MedicalRecordsActivity, or the cast throws ClassCastException.
                    notifyDataSetChanged();
                    String bigTypeId = list.get(position).getTypeId();
                    String smallTypeId = list.get(position).getDataItem().get(i).getId();
                    ((MedicalRecordsActivity) mContext).onMaterialTypeSelected(list.get(position).getDataItem().get(i).getId(), list.get(position).getDataItem().get(i).getName());
                }
            }
        });
        return view;
    }

    class DataTypeMedicalViewHolder {
        @ViewInject(R.id.ll_title_datatype_item)
        LinearLayout titleLayout;
        @ViewInject(R.id.tv_title_datatype_item)
        TextView titleText;
        @ViewInject(R.id.iv_more_datatype_item)
        ImageView moreIcon;
        DataTypeGridViewAdapter gridAdapter;
        MyGridView gridView;

        /**
         * The grid and its adapter are created once per inflated row and reused when the row is
         * recycled.
         */
        public DataTypeMedicalViewHolder(View view) {
            gridView = view.findViewById(R.id.gridview_datatype_item);
            gridAdapter = new DataTypeGridViewAdapter(mContext);
            gridView.setAdapter(gridAdapter);
            view.setTag(this);
        }
    }

    /**
     * Scans the categories in order and stops at the first one that contains a sub-item with this
     * id. It clears that whole category's selection flag, whichever index was selected, then
     * redraws. For categories A[x, y] and B[z], passing "z" clears B only.
     */
    public void clearSelectedItem(String imageTypeId) {
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.get(i).getDataItem().size(); j++) {
                if (list.get(i).getDataItem().get(j).getId().equals(imageTypeId)) {
                    list.get(i).setItemSelect(false);
                    notifyDataSetChanged();
                    return;
                }
            }
        }
        // Reached only when no sub-item matches; the list is redrawn anyway and no selection
        // changes.
        notifyDataSetChanged();
    }
}
