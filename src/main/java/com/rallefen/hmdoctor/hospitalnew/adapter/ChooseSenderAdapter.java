/*
 * Backs a two-level expandable list where each group row shows a group name and each child row
 * shows one patient of that group, with at most one patient checked. The group list is replaced
 * wholesale through setmList, and the checked patient is held as a pair of group and child indices
 * that the caller sets. None of these setters refreshes the list, so the caller has to trigger a
 * redraw afterward. Group and child rows reuse their inflated views through holders that are
 * stored as view tags and filled by xUtils injection.
 */
package com.rallefen.hmdoctor.hospitalnew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.hmdoctor.hospitalnew.bean.MyPatientsBean;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 按分组展示患者，单选
 */

public class ChooseSenderAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private ArrayList<MyPatientsBean.GroupsBean> mList;
    private ImageLodUtil imageLoader;
    /**
     * Selection is a (group, child) pair; -1 in both means nothing is checked, because no child
     * index equals -1.
     */
    private int selectedChild = -1;
    private int selectedGroup = -1;

    public ChooseSenderAdapter(Context context) {
        this.mContext = context;
        mList = new ArrayList<>();
        imageLoader = new ImageLodUtil(context, 1);
    }

    /**
     * Takes the caller's list by reference, so later changes the caller makes to it show up on the
     * next redraw.
     */
    public void setmList(ArrayList list) {
        this.mList = list;
    }

    public void setSelectedChild(int selectedChild) {
        this.selectedChild = selectedChild;
    }

    public void setSelectedGroup(int selectedGroup) {
        this.selectedGroup = selectedGroup;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int i) {
        return mList.get(i).getPatients().size();
    }

    @Override
    public Object getGroup(int i) {
        return mList.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return mList.get(i).getPatients().get(i1);
    }

    /**
     * Group and child ids are simply their positions within the current list.
     */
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
        return true;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        GroupHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_choosesender_group_item, null);
            holder = new GroupHolder();
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (GroupHolder) view.getTag();
        }
        // b is the expanded flag passed in by the list, so the arrow points down for an open
        // group.
        if (b) {
            holder.moreImage.setImageResource(R.mipmap.icon_more_down2);
        } else {
            holder.moreImage.setImageResource(R.mipmap.icon_more);
        }
        MyPatientsBean.GroupsBean group = mList.get(i);
        holder.groupNameText.setText(group.getGroupName());
        return view;
    }

    class GroupHolder {
        @ViewInject(R.id.img_more)
        private ImageView moreImage;
        @ViewInject(R.id.tv_group_item)
        private TextView groupNameText;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        PatientChildHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_choosesender_child_item, null);
            holder = new PatientChildHolder(view);
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (PatientChildHolder) view.getTag();
        }
        // A row is checked only when both its group and child index match the stored pair, so
        // child 0 of another group stays unchecked.
        if (selectedChild == i1 && selectedGroup == i) {
            holder.checkImage.setImageResource(R.mipmap.btn_checkbox_checked);
        } else {
            holder.checkImage.setImageResource(R.mipmap.btn_checkbox_normal);
        }
        MyPatientsBean.GroupsBean.PatientsBean patient = mList.get(i).getPatients().get(i1);
        imageLoader.loadImage(holder.faceImage, patient.getFileId());
        // Shows the name after MyTextUtils.maxEms with 4, and appends the remark in full-width
        // brackets only when it is non-null; an empty remark still adds the empty brackets.
        holder.nameText.setText(MyTextUtils.maxEms(patient.getMemberName(), 4)
                + (patient.getRemark() == null ? "" : "（" + patient.getRemark() + "）"));
        holder.statusText.setText(patient.getInhosStatusName());
        // Status code 1 gets color m10; every other code gets t20.
        if (patient.getInhosStatus() == 1) {
            holder.statusText.setTextColor(mContext.getResources().getColor(R.color.m10));
        } else {
            holder.statusText.setTextColor(mContext.getResources().getColor(R.color.t20));
        }
        holder.sexText.setText(patient.getSex());
        holder.ageText.setText(patient.getAgeStr());
        // Keeps only the text before the first space of the admission time, so a value with a date
        // part and a time part shows just the date part.
        holder.timeText.setText("入院时间：" + patient.getInhosTime().split(" ")[0]);
        return view;
    }

    class PatientChildHolder {
        @ViewInject(R.id.img_check)
        private ImageView checkImage;
        @ViewInject(R.id.img_face_doc)
        private RImageView faceImage;
        @ViewInject(R.id.tv_name)
        private TextView nameText;
        @ViewInject(R.id.tv_status)
        private TextView statusText;
        @ViewInject(R.id.tv_sex)
        private TextView sexText;
        @ViewInject(R.id.tv_age)
        private TextView ageText;
        @ViewInject(R.id.tv_time)
        private TextView timeText;

        /**
         * The tag set here is set again to the same holder by getChildView.
         */
        public PatientChildHolder(View view) {
            view.setTag(this);
        }
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }
}
