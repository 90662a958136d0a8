/*
 * Feeds a two-level expandable list in which each group header shows a name, a member count and an
 * in-hospital count, and each child row shows one patient. Groups come from the list given at
 * construction, and children come from each group's patient list, both read on every call. Rows
 * are recycled through holders kept in the view's plain tag, while keyed tags record the row's
 * group and child positions. Child binding loads an avatar, colours the status and cuts the
 * admission timestamp down to a date.
 */
package com.rallefen.hmdoctor.hospitalnew.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.hmdoctor.hospitalnew.bean.QueryGroupsAndPatientsBean;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HospitalCareExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<QueryGroupsAndPatientsBean.GroupsBean> groups;
    private ImageLodUtil imageLoader;

    public HospitalCareExpandableAdapter(Context context, List<QueryGroupsAndPatientsBean.GroupsBean> groups) {
        this.context = context;
        this.groups = groups;
        imageLoader = new ImageLodUtil(context, 1);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Expects getPatients() to be non-null for every group; an empty list gives a header with
        // no children.
        return groups.get(groupPosition).getPatients().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the position itself rather than the group bean.
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getPatients().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.activity_hospitalcare_item_group, null);
            holder = new GroupHolder();
            holder.groupNameText = (TextView) convertView.findViewById(R.id.group_textview);
            holder.groupCountText = (TextView) convertView.findViewById(R.id.group_number);
            holder.inhosCountText = (TextView) convertView.findViewById(R.id.group_number_zy);
            holder.indicatorIcon = (ImageView) convertView.findViewById(R.id.iv_indicator);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // Keyed tags hold positions alongside the holder tag. A value of -1 in the child slot
        // marks this view as a group header, whereas child rows store their real child index
        // there.
        convertView.setTag(R.id.child_name, groupPosition);
        convertView.setTag(R.id.child_zyzt, -1);

        // Appending an empty string turns each count into text, so setText(CharSequence) is used
        // instead of the int overload, which would look up a string resource.
        holder.inhosCountText.setText(groups.get(groupPosition).getInhosCount() + "");
        holder.groupCountText.setText(groups.get(groupPosition).getGroupCount() + "");
        holder.groupNameText.setText(groups.get(groupPosition).getGroupName());

        // The indicator is reset on every bind, so a recycled header never keeps the previous
        // group's arrow.
        if (isExpanded) {
            holder.indicatorIcon.setImageResource(R.mipmap.icon_more_down2);
        } else {
            holder.indicatorIcon.setImageResource(R.mipmap.icon_more);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.activity_hospitalcare_item_child, null);
            holder = new ChildHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.child_name);
            holder.statusText = (TextView) convertView.findViewById(R.id.child_zyzt);
            holder.sexAgeText = (TextView) convertView.findViewById(R.id.child_xbnl);
            holder.timeText = (TextView) convertView.findViewById(R.id.child_time);
            holder.avatar = (RImageView) convertView.findViewById(R.id.child_people);
            holder.topIcon = (ImageView) convertView.findViewById(R.id.child_top);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        convertView.setTag(R.id.child_name, groupPosition);
        convertView.setTag(R.id.child_zyzt, childPosition);

        QueryGroupsAndPatientsBean.GroupsBean.PatientsBean item = groups.get(groupPosition).getPatients().get(childPosition);
        //备注：名字
        imageLoader.loadImage(holder.avatar, item.getFileId());
        // A non-empty remark follows the name in parentheses, so name n with remark r shows as
        // n(r).
        if (TextUtils.isEmpty(item.getRemarks()))
            holder.nameText.setText(item.getMemberName());
        else holder.nameText.setText(item.getMemberName() + "(" + item.getRemarks() + ")");
        holder.statusText.setText(item.getInhosStatusName());
        // Only status 1 gets colour m10; every other status value gets t20.
        if (item.getInhosStatus() == 1) {
            holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.m10));
        } else {
            holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.t20));
        }
        holder.sexAgeText.setText(item.getSex() + "      " + item.getAgeStr());

        // The timestamp must parse as a full date and time. On failure the stack trace is printed,
        // date stays null and the label ends with an empty date instead of crashing. On success
        // only the yyyy-MM-dd part is shown.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = df.parse(item.getInhosTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        holder.timeText.setText("入院时间: " + (date == null ? "" : sdf.format(date)));
        // Any non-empty sort number marks the patient as pinned and shows the top icon; INVISIBLE
        // keeps its space so the row layout does not shift.
        if (!TextUtils.isEmpty(item.getSortNo())) {//置顶
            holder.topIcon.setVisibility(View.VISIBLE);
        } else {
            holder.topIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Cached views of a group header, stored as the view's tag so a recycled header skips
     * findViewById.
     */
    class GroupHolder {
        public TextView groupNameText;
        public TextView groupCountText;
        public TextView inhosCountText;
        public ImageView indicatorIcon;

    }

    /**
     * Cached views of a patient row, reused in the same way as GroupHolder.
     */
    class ChildHolder {
        public TextView nameText;
        public TextView statusText;
        public TextView sexAgeText;
        public TextView timeText;
        public RImageView avatar;
        public ImageView topIcon;
    }
}
