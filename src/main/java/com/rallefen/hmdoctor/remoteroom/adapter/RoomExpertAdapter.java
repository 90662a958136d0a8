/*
 * Expandable list adapter for expert guidance entries, one group per WrExpertBean. Each group row
 * shows which check it was and its date, with an arrow that follows the expanded state. Each group
 * has one child showing that bean's guidance text. The list starts empty and is replaced through
 * setmList; the host fragment supplies the context used for inflating.
 */
package com.rallefen.hmdoctor.remoteroom.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.remoteroom.bean.WrExpertBean;
import com.rallefen.hmdoctor.remoteroom.fragment.RoomGuideFragment;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 专家指导ListView - Adapter
 */

public class RoomExpertAdapter extends BaseExpandableListAdapter {
    /**
     * Starts as an empty list. setmList must not pass null, or getGroupCount throws.
     */
    private ArrayList<WrExpertBean> mList;
    private RoomGuideFragment host;

    public RoomExpertAdapter(RoomGuideFragment host) {
        this.host = host;
        mList = new ArrayList<>();
    }

    /**
     * Stores the caller's reference without copying or notifying; the caller must call
     * notifyDataSetChanged for the list view to redraw.
     */
    public void setmList(ArrayList<WrExpertBean> mList) {
        this.mList = mList;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Exactly one child per group: the guidance text of that same group's bean.
        return 1;
    }

    @Override
    public Object getGroup(int i) {
        return mList.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        // No child object is returned; getChildView reads the group's bean from mList instead.
        return null;
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so an id stays with a position rather than with a particular bean if
        // the list is replaced.
        return true;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        GroupViewHolder holder = null;
        if (view == null) {
            // Inflating with a null root means the root layout params from the XML are not applied
            // against the list view.
            view = LayoutInflater.from(host.mContext).inflate(R.layout.view_room_group_item, null);
            holder = new GroupViewHolder();
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }
        if (!mList.isEmpty()) {//如果数据不为空则设置值
            WrExpertBean item = mList.get(i);
            //设置是否为展开状态
            item.setExpanded(b);
            // A check number of 1 gives "首次查房时间", and 3 gives "3次查房时间".
            holder.roomNameView.setText(item.getCheckNum() == 1 ? "首次查房时间" : item.getCheckNum() + "次查房时间");
            holder.timeView.setText(DateUtils2.shortDateTime(item.getCreateDate()));
            //根据展开状态设置箭头方向
            if (b) {
                holder.arrowView.setImageResource(R.mipmap.icon_more_down2);
            } else {
                holder.arrowView.setImageResource(R.mipmap.icon_more);
            }
        }
        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        ChildViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(host.mContext).inflate(R.layout.view_room_child_item, null);
            holder = new ChildViewHolder();
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (ChildViewHolder) view.getTag();
        }
        // There is no empty check here; children are only requested for groups that exist, and
        // getGroupCount comes from this same list.
        WrExpertBean item = mList.get(i);
        holder.contentView.setText(DateUtils2.disposeStr(item.getGuidContent()));
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    class GroupViewHolder {
        @ViewInject(R.id.tv_roomname)
        private TextView roomNameView;

        @ViewInject(R.id.tv_roomtime)
        private TextView timeView;

        @ViewInject(R.id.icon_more)
        private ImageView arrowView;
    }

    class ChildViewHolder {
        @ViewInject(R.id.tv_content_report)
        private TextView contentView;
    }
}
