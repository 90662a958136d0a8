/*
 * Lists the doctors of a video meeting; each row shows name, post, department and organization,
 * plus a check icon and a delete icon. When displayMode is 2 the list is read-only: the delete
 * icon is hidden, and if showMainMark is set the check icon marks doctors whose isMain flag is
 * "1". In any other mode every row can be deleted, and the check icon is filled only for the
 * selected, checked doctor. The caller sets mode, mark flag and selected position. A delete edits
 * the shared list and refreshes the adapter on its own.
 */
package com.rallefen.hmdoctor.videomeeting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.videomeeting.bean.Doctors;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VideoMeetDetailAdapter extends BaseAdapter {
    private Context mContext;
    private List<Doctors> mList;
    /**
     * -1 means no row is selected. getView compares this value with each row's position, and the
     * delete handler shifts it down when an earlier row is removed.
     */
    private int selectedPosition = -1;
    private boolean showMainMark;//是否显示主图标

    public VideoMeetDetailAdapter(Context ctx) {
        this.mContext = ctx;
        mList = new ArrayList<>();
    }

    public boolean isShowMainMark() {
        return showMainMark;
    }

    public void setShowMainMark(boolean showMainMark) {
        this.showMainMark = showMainMark;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Only the value 2 is tested in getView. Any other value, including the default 0, gives the
     * editable layout.
     */
    private int displayMode;//展示模式



    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public List<Doctors> getList() {
        return mList;
    }

    public void setList(List<Doctors> list) {
        this.mList = list;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DoctorViewHolder cid;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_video_detail_item, null);
            cid = new DoctorViewHolder(convertView);
            x.view().inject(cid, convertView);
            convertView.setTag(cid);
        } else {
            cid = (DoctorViewHolder) convertView.getTag();
        }
        final Doctors doctors = mList.get(position);
        cid.doctorNameView.setText(doctors.getDoctorName());
        cid.jobView.setText(doctors.getDocpostName());
        cid.deptView.setText(doctors.getDeptName());
        cid.orgNameView.setText(doctors.getOrgName());
        if (displayMode == 2) {
            cid.deleteView.setVisibility(View.GONE);
            if (showMainMark) {
                String mainFlg = doctors.getIsMain();
                //判断是否是主会诊医生
                if ("1".equals(mainFlg)) {
                    cid.checkView.setVisibility(View.VISIBLE);
                    cid.checkView.setBackgroundResource(R.mipmap.icon_compear_check);
                } else {
                    // INVISIBLE keeps the icon's space in the row, unlike the GONE used when
                    // showMainMark is off.
                    cid.checkView.setVisibility(View.INVISIBLE);
                }
            } else {
                cid.checkView.setVisibility(View.GONE);
            }

        } else {
            cid.deleteView.setVisibility(View.VISIBLE);
            cid.checkView.setVisibility(View.VISIBLE);
            // Both tests must hold: a doctor flagged as checked but sitting at another position
            // still gets the empty icon.
            if (selectedPosition == position && doctors.isCheck()) {
                cid.checkView.setBackgroundResource(R.mipmap.icon_compear_check);
            } else {
                cid.checkView.setBackgroundResource(R.mipmap.icon_compear);
            }

        }
        // The listener is attached in both modes, and it uses the position captured when this row
        // was bound.
        cid.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mList.remove(position);
                // Example: with selectedPosition 3, deleting row 1 moves the selected doctor to
                // index 2, so selectedPosition becomes 2. Deleting row 3 or any later row leaves
                // it at 3.
                if (position < selectedPosition) {
                    selectedPosition--;
                }
                VideoMeetDetailAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }

    static class DoctorViewHolder {
        @ViewInject(R.id.tv_docname_video_left_item)
        TextView doctorNameView;

        @ViewInject(R.id.iv_delete_video_left_item)
        ImageView deleteView;

        @ViewInject(R.id.icon_compear)
        ImageView checkView;

        @ViewInject(R.id.tv_docjob_video_left_item)
        TextView jobView;

        @ViewInject(R.id.tv_dockeshi_video_left_item)
        TextView deptView;

        @ViewInject(R.id.tv_orgname)
        private TextView orgNameView;


        DoctorViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
