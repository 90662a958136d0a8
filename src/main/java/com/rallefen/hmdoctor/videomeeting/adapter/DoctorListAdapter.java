/*
 * Binds a list of Doctors to the rows of a ListView used to pick doctors, showing each one's
 * photo, name, organisation, department and post next to a checkbox icon. Row views are recycled
 * through a view holder whose fields xUtils injects by id. The checked state is not stored in the
 * adapter: each bind reads it back from the owning ListView, so the ListView given to the
 * constructor must be the one this adapter serves.
 */
package com.rallefen.hmdoctor.videomeeting.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.hmdoctor.videomeeting.bean.Doctors;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DoctorListAdapter extends BaseAdapter
{

    /**
     * Read on every bind for its checked positions, which are the only source of the checkbox
     * state.
     */
    private ListView listView;

    private Context mContext;
    private ArrayList<Doctors> mList;
    private ImageLodUtil imageLoader;

    /**
     * Swaps the backing list by reference without notifying observers, so call
     * notifyDataSetChanged afterwards for the rows to redraw.
     */
    public void setmList(ArrayList<Doctors> mList)
    {
        this.mList = mList;
    }

    public DoctorListAdapter(Context context, ListView listView)
    {
        this.mContext = context;
        this.listView = listView;

        // Starts empty so getCount returns 0 before any data is set.
        this.mList = new ArrayList<Doctors>();
        this.imageLoader = new ImageLodUtil(mContext, 0);
    }

    @Override
    public int getCount()
    {
        return mList.size();
    }

    @Override
    public Object getItem(int i)
    {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent)
    {
        DoctorViewHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_videomeetselect_item, null);

            holder = new DoctorViewHolder();
            x.view().inject(holder, convertView);

            convertView.setTag(holder);
        }
        else
        {
            holder = (DoctorViewHolder) convertView.getTag();
        }

        Doctors message = mList.get(position);

        imageLoader.loadImage(holder.faceImage, message.getFileId());

        holder.nameText.setText(message.getDoctorName());
        holder.orgNameText.setText(message.getOrgName());
        holder.deptNameText.setText(message.getDeptName());
        holder.positionText.setText(message.getDocpostName());

        // getCheckedItemPositions returns null unless the ListView has a choice mode set, and get
        // returns false for positions that were never checked.
        SparseBooleanArray sparseBooleanArray = listView.getCheckedItemPositions();
        // Both branches set a background so a recycled row never keeps the previous row's icon.
        if (sparseBooleanArray.get(position))
        {
            holder.checkIcon.setBackgroundResource(R.mipmap.icon_checkbox_checked);
        }
        else
        {
            holder.checkIcon.setBackgroundResource(R.mipmap.icon_checkbox_normal);
        }

        return convertView;
    }

    static class DoctorViewHolder
    {
        @ViewInject(R.id.iv_check_vmselect)
        ImageView checkIcon;

        @ViewInject(R.id.riv_face_vmselect)
        RImageView faceImage;

        @ViewInject(R.id.tv_name_vmselect)
        TextView nameText;

        @ViewInject(R.id.tv_org_name)
        TextView orgNameText;

        @ViewInject(R.id.tv_deptnname_vmselect)
        TextView deptNameText;

        @ViewInject(R.id.tv_zw_vmselect)
        private TextView positionText;
    }

}
