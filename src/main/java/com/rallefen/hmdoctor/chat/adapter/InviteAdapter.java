/*
 * Lists doctors who can be invited, each with photo, name, job title, organisation, department and
 * a checkbox icon. The list starts empty and is replaced through setmList. The checkbox images are
 * not stored per item but read in each getView from the ListView's checked positions, so the owner
 * must call notifyDataSetChanged after either the list or the checks change.
 */
package com.rallefen.hmdoctor.chat.adapter;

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
import com.rallefen.hmdoctor.chat.beans.InviteItem;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 邀请医生列表适配器
 */

public class InviteAdapter extends BaseAdapter {
    private ImageLodUtil imageLoader;
    private ArrayList<InviteItem> mList;
    private Context mContext;
    private ListView listView;

    /**
     * The ListView reference is used only to read checked positions while binding rows.
     */
    public InviteAdapter(Context context, ListView listView) {
        mContext = context;
        this.listView = listView;
        mList = new ArrayList<>();
        imageLoader = new ImageLodUtil(mContext, 0);
    }


    /**
     * Replaces the list reference without notifying; InviteActivity calls notifyDataSetChanged
     * right after.
     */
    public void setmList(ArrayList<InviteItem> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InviteViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (InviteViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_invite_item, null);
            viewHolder = new InviteViewHolder();
            // xUtils fills the holder's @ViewInject fields from the inflated row, matching the ids
            // declared in InviteViewHolder.
            x.view().inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        }
        InviteItem inviteInfo = mList.get(position);
        imageLoader.loadImage(viewHolder.faceImage, inviteInfo.getImageId());
        // Name, organisation and department go through MyTextUtils.maxEms with limits 4, 10 and 5;
        // the job title is shown unchanged.
        viewHolder.nameView.setText(MyTextUtils.maxEms(inviteInfo.getDocName(), 4));
        viewHolder.jobTitleView.setText(inviteInfo.getJobTitle());
        viewHolder.orgNameView.setText(MyTextUtils.maxEms(inviteInfo.getOrgName(), 10));
        viewHolder.sectionNameView.setText(MyTextUtils.maxEms(inviteInfo.getSectionName(), 5));

        //布局按钮的变化
        SparseBooleanArray massArray = listView.getCheckedItemPositions();
        // SparseBooleanArray.get returns false for a position that was never checked, so such rows
        // show the normal icon.
        if (massArray.get(position)) {
            viewHolder.checkIcon.setBackgroundResource(R.mipmap.icon_checkbox_checked);
        } else {
            viewHolder.checkIcon.setBackgroundResource(R.mipmap.icon_checkbox_normal);
        }
        return convertView;
    }

    /**
     * Each field's id must exist in view_invite_item for the injection in getView to fill it.
     */
    static class InviteViewHolder {
        @ViewInject(R.id.riv_face_inviteitem)
        RImageView faceImage;
        @ViewInject(R.id.tv_name_inviteitem)
        TextView nameView;
        @ViewInject(R.id.tv_jobtitle_inviteitem)
        TextView jobTitleView;
        @ViewInject(R.id.tv_orgname_inviteitem)
        TextView orgNameView;
        @ViewInject(R.id.tv_sectionname_inviteitem)
        TextView sectionNameView;
        @ViewInject(R.id.iv_check_inviteitem)
        ImageView checkIcon;
    }
}
