/*
 * Shows a grid of doctors, each cell with a face image, name, hospital and department, plus one
 * trailing add cell unless the mode value is 2. The backing list is replaced by setList and read
 * back by getList. Each doctor's delete icon removes that entry from the same list and redraws the
 * grid. In mode 2 the grid is read-only, with no add cell and no delete icons, and the add slot is
 * hidden once 30 or more doctors are listed.
 */
package com.rallefen.hmdoctor.videomeeting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.hmdoctor.videomeeting.bean.Doctors;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 医生网格适配器
 */
public class GridViewAdapter extends BaseAdapter {
    private List<Doctors> list;
    private Context mContext;
    /**
     * Mode from the constructor; only the value 2 is tested, and it turns off both the trailing
     * add cell and every delete icon.
     */
    private int isfirst;
    private ImageLodUtil imageLodUtil;

    public GridViewAdapter(Context activity, int isFirst) {
        mContext = activity;
        isfirst=isFirst;
        list = new ArrayList<Doctors>();
        imageLodUtil = new ImageLodUtil(mContext, 0);
    }

    /**
     * Returns the live backing list, so changes made through it appear on the next redraw.
     */
    public List getList() {
        return list;
    }

    /**
     * Replaces the backing list by reference; the grid shows the new list only after
     * notifyDataSetChanged.
     */
    public void setList(List list) {
        this.list = list;
    }
    @Override
    public int getCount() {
        // Example: 3 doctors in normal mode give 4 cells, with positions 0 to 2 as doctors and
        // position 3 as the add cell; in mode 2 the count stays 3.
        return   isfirst==2?list.size():list.size() + 1;//多出一项为增加按钮
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_choose_doc_item, null);
            holder = new ViewHolder();
            // xUtils binds the @ViewInject fields of the holder to views in the inflated layout,
            // and the tag keeps the holder so recycled cells skip inflation and lookup.
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //判断是否有增加按钮
        if ( isfirst==2||position != list.size()) {
            final Doctors item = list.get(position);
            // Both layouts are set every time because a recycled cell may last have been the add
            // cell.
            holder.layoutAdd.setVisibility(View.GONE);
            holder.layoutDoc.setVisibility(View.VISIBLE);
            //设置视图图值
            holder.docName.setText(MyTextUtils.maxEms(item.getDoctorName(), 4));
            holder.docHos.setText(item.getOrgName());
            holder.docDepart.setText(item.getDeptName());
            imageLodUtil.loadFaceImg(holder.docFace, item.getFileId());
            //判断是否显示删除按钮
            if (isfirst==2||item.getDoctorId().equals(HmApplication.getUserInfo().getDocId())) {
                holder.delete.setVisibility(View.GONE);
            } else {
                holder.delete.setVisibility(View.VISIBLE);
                // The listener is set again on every bind so a recycled cell removes the entry at
                // its current position; after removal, notifyDataSetChanged lowers getCount by one
                // and redraws.
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        list.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }
        } else {
            //设置成增加按钮模式
            if (list.size() >= 30) {
                holder.layoutAdd.setVisibility(View.GONE);
            } else {
                holder.layoutAdd.setVisibility(View.VISIBLE);
            }
            // The doctor layout and delete icon are hidden because a recycled view may have shown
            // a doctor.
            holder.layoutDoc.setVisibility(View.GONE);
            holder.delete.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class ViewHolder {
        @ViewInject(R.id.riv_pat_face_detail_item)
        private RImageView docFace;
        @ViewInject(R.id.tv_name_detail_item)
        private TextView docName;
        @ViewInject(R.id.tv_hospital_detail_item)
        private TextView docHos;
        @ViewInject(R.id.tv_department_detail_item)
        private TextView docDepart;
        @ViewInject(R.id.img_delete_detail_item)
        private ImageView delete;
        @ViewInject(R.id.layout_doctor_detail_item)
        private LinearLayout layoutDoc;
        @ViewInject(R.id.layout_add_detail_item)
        private LinearLayout layoutAdd;
    }

}
