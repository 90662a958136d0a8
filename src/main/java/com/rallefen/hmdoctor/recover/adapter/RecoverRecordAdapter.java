/*
 * Presents guidance records in an ExpandableListView, one group per record showing its apply time.
 * Each group has exactly one child, which shows the doctor, the suggestion, an optional next-visit
 * date and clickable library titles. The child reads the same record as its group, so getChild
 * returns null and the group position is the only key. Group ids come from the record id and
 * hasStableIds returns true, so expansion state can be kept across updates; setList replaces the
 * data without notifying, so callers must call notifyDataSetChanged afterwards.
 */
package com.rallefen.hmdoctor.recover.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.recover.bean.RecoGuidRecs;
import com.rallefen.hmdoctor.recover.bean.RecoLibraries;
import com.rallefen.hmdoctor.reguidlib.activity.ReGuidLibDetailActivity;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RecoverRecordAdapter extends BaseExpandableListAdapter {
    /**
     * Replaced whole by setList; it starts empty so the group count is zero before data arrives.
     */
    private List<RecoGuidRecs> mList;
    private Context mContext;

    public RecoverRecordAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<>();
    }

    /**
     * Raw List parameter; its elements must be RecoGuidRecs, or the reads in the view methods
     * throw ClassCastException.
     */
    public void setList(List list){
        mList = list;
    }

    /**
     * Only one child layout exists, so the type is always 0 and the type count is 1.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildTypeCount() {
        return 1;
    }

    @Override
    public Object getChild(int i, int i1) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Every group reports exactly one child, whatever its record holds.
     */
    @Override
    public int getChildrenCount(int i) {
        return 1;
    }

    @Override
    public Object getGroup(int i) {
        return mList.get(i);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Hashes the decimal string of the record id; id 12 becomes "12".hashCode(), which is
        // 1569. Two records with the same id get the same group id.
        return String.valueOf(mList.get(groupPosition).getGuidRecId()).hashCode();
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        View v = null;

        if (convertView == null) {
            v = LayoutInflater.from(mContext).inflate(
                    R.layout.view_recover_group_item, null);
            holder = new GroupViewHolder();
            x.view().inject(holder, v);

            v.setTag(holder);
        } else {
            v = convertView;
            holder = (GroupViewHolder) v.getTag();
        }

        RecoGuidRecs recoGuidRecs = mList.get(groupPosition);
        holder.timeText.setText(DateUtils2.shortDateTime(recoGuidRecs.getApplyTime()));

        // The arrow is set on each bind because the view may be recycled from a group in the other
        // expansion state.
        if (isExpanded){
            holder.moreImage.setImageResource(R.mipmap.icon_more_down);
        } else {
            holder.moreImage.setImageResource(R.mipmap.icon_more);
        }

        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The type picks both the holder class and the layout, so createHolder and this switch
        // must stay in step.
        int type = getChildType(groupPosition, childPosition);
        ChildViewHolder holder = null;
        View v = null;

        if (convertView == null) {
            holder = createHolder(type);
            switch (type) {

                case 0:
                    v = LayoutInflater.from(mContext).inflate(R.layout.view_recover_child_item, null);
                    break;
            }
            x.view().inject(holder, v);

            v.setTag(holder);
        }else{
            holder = (ChildViewHolder) convertView.getTag();
            v = convertView;
        }

        // Child content comes from the group's record and ignores childPosition, which is always
        // 0.
        RecoGuidRecs recoGuidRecs = mList.get(groupPosition);
        holder.doctorNameText.setText(recoGuidRecs.getDoctorName());
        holder.contentText.setText(recoGuidRecs.getExpertSuggest());

        if (TextUtils.isEmpty(recoGuidRecs.getNextTime())){
            holder.nextTimeLayout.setVisibility(View.GONE);
        } else {
            holder.nextTimeLayout.setVisibility(View.VISIBLE);
            holder.nextTimeText.setText(DateUtils2.toDateString(recoGuidRecs.getNextTime()));
        }

        // Clears the title views added in an earlier bind of this recycled view; without this,
        // titles would pile up across records.
        holder.libraryContainer.removeAllViews();
        // A null library list would throw here, while an empty one hides the section and adds no
        // titles.
        if (recoGuidRecs.getRecoLibraries().size() > 0){
            holder.libraryLayout.setVisibility(View.VISIBLE);
        } else {
            holder.libraryLayout.setVisibility(View.GONE);
        }

        for (int i = 0; i < recoGuidRecs.getRecoLibraries().size(); i++){
            final RecoLibraries library = recoGuidRecs.getRecoLibraries().get(i);
            TextView textView = new TextView(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The same item_spacing dimension is applied on all four sides, resolved to pixels for
            // the current density.
            layoutParams.setMargins(mContext.getResources().getDimensionPixelSize(R.dimen.item_spacing),
                    mContext.getResources().getDimensionPixelSize(R.dimen.item_spacing),
                    mContext.getResources().getDimensionPixelSize(R.dimen.item_spacing),
                    mContext.getResources().getDimensionPixelSize(R.dimen.item_spacing));
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(mContext.getResources().getColor(R.color.m10));
            // The size is given in dip, so it scales with density but not with the user's
            // font-size setting.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setText(library.getRecoTitle());
            holder.libraryContainer.addView(textView, i);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ReGuidLibDetailActivity.class);
                    intent.putExtra("libraryId", String.valueOf(library.getLibraryId()));
                    // Flag 3 is passed to the detail screen as it is; the library list adapter
                    // sends 4 instead.
                    intent.putExtra("flag", 3);
                    CommonUtils.startActivity(mContext, intent);
                    DateUtils2.playBackTransition((Activity)mContext);
                }
            });
        }

        return v;
    }

    /**
     * Returns null for any type other than 0.
     */
    private ChildViewHolder createHolder(int type) {
        switch (type) {

            case 0:
                return new ChildViewHolder();
        }
        return null;
    }

    class GroupViewHolder {
        @ViewInject(R.id.tv_inhostime_group)
        private TextView timeText;
        @ViewInject(R.id.img_more)
        private ImageView moreImage;
    }

    class ChildViewHolder {
        @ViewInject(R.id.tv_doctor_name)
        private TextView doctorNameText;
        @ViewInject(R.id.tv_content)
        private TextView contentText;
        @ViewInject(R.id.ll_next_time)
        private LinearLayout nextTimeLayout;
        @ViewInject(R.id.ll_library)
        private LinearLayout libraryLayout;
        @ViewInject(R.id.tv_next_time)
        private TextView nextTimeText;
        @ViewInject(R.id.layout_library)
        private LinearLayout libraryContainer;
    }
}
