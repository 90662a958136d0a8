/*
 * Drives an expandable list of hospital stay records in which each group row shows a record's
 * in-hospital time and an arrow, and its single child row shows hospital, department, diagnosis
 * text, out time and the record's material files. getGroupView stores the expanded state on the
 * record, and getChildView reads that flag to decide whether to fill the nested material list, so
 * a group must be bound before its child. The child flattens the record's three-level material
 * tree into rows for a ConsulationDatasAdapter. It also wires clicks that open AddDialogActivity,
 * DataTypeActivity or PicAndVideoViewerActivity from the owning activity.
 */
package com.rallefen.hmdoctor.hospital.adapter;

import android.content.Intent;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.FixedListView;
import com.rallefen.hmdoctor.consultation.activity.DataTypeActivity;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasItem;
import com.rallefen.hmdoctor.hospital.activity.AddDialogActivity;
import com.rallefen.hmdoctor.hospital.activity.PaientDeatilActivity;
import com.rallefen.hmdoctor.hospital.bean.RecordDetailBean;
import com.rallefen.hmdoctor.picturevideoviewer.activity.PicAndVideoViewerActivity;
import com.rallefen.hmdoctor.picturevideoviewer.bean.PicOrVideoBean;
import com.rallefen.hmdoctor.picturevideoviewer.bean.PicOrVideoItemBean;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 患者记录详情列表
 *
 */
public class PaientDetailAdapter extends BaseExpandableListAdapter {
    private List<RecordDetailBean.InhosesBean> mList;
    private PaientDeatilActivity activity;

    /**
     * Nothing here notifies the list view, so a call to notifyDataSetChanged must follow. A null
     * list would make getGroupCount throw.
     */
    public void setList(List<RecordDetailBean.InhosesBean> mList) {
        this.mList = mList;
    }

    public PaientDetailAdapter(PaientDeatilActivity activity) {
        this.activity = activity;
        mList = new ArrayList<>();
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every record has exactly one child row that carries all of its details, so childPosition
        // is always 0 in the methods below.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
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
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        DetailGroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.view_paientdetail_group_item, null);
            holder = new DetailGroupHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (DetailGroupHolder) convertView.getTag();
        }

        RecordDetailBean.InhosesBean bean = mList
                .get(groupPosition);

        // Records the expansion on the bean itself, and getChildView later checks this flag before
        // filling the material list.
        bean.setExpanded(isExpanded);

        // A null or empty time clears the text the recycled view may still show.
        if (bean.getInhosTime() == null || "".equals(bean.getInhosTime())) {
            holder.inHosTimeText.setText("");
        } else {
            holder.inHosTimeText.setText(bean.getInhosTime());
        }

        // The arrow points down while the group is open and sideways while it is closed.
        if (isExpanded) {
            holder.moreIcon.setImageResource(R.mipmap.icon_more_down);
        } else {
            holder.moreIcon.setImageResource(R.mipmap.icon_more);
        }

        return convertView;
    }

    class DetailGroupHolder {
        @ViewInject(R.id.tv_inhostime)
        private TextView inHosTimeText;
        @ViewInject(R.id.icon_more)
        private ImageView moreIcon;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        DetailChildHolder holder;
        // A new view builds its holder through the constructor, which finds the material list and
        // creates its adapter before xUtils injects the remaining fields.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.view_paientdetail_child_item, null);
            holder = new DetailChildHolder(convertView);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (DetailChildHolder) convertView.getTag();
        }

        // Final so that the click listeners below still read this record when they fire.
        final RecordDetailBean.InhosesBean bean = mList
                .get(groupPosition);

        holder.hospitalText.setText(bean.getOrgName());
        holder.departText.setText(bean.getDeptName());

        holder.diagText.setText(DateUtils2.disposeStr(bean.getDesconText()));

        if (bean.getOutTime() == null || "".equals(bean.getOutTime())) {
            holder.outHosTimeText.setText("");
        } else {
            holder.outHosTimeText.setText(bean.getOutTime());
        }

        // Status 1 always makes the diagnosis row clickable. For any other status, the row becomes
        // clickable only when the text is cut off.
        if (bean.getInhosStatusMx() == 1) {
            holder.updateImage.setVisibility(View.VISIBLE);
            holder.diagLayout.setEnabled(true);
        } else {
            // 监听TextView布局改变
            final DetailChildHolder childHolder = holder;
            // The TextView has no Layout until it has been measured, so the check waits for a
            // global layout pass. The listener removes itself on the first pass where a Layout
            // exists.
            holder.diagText.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Layout l = childHolder.diagText.getLayout();
                            if (l != null) {
                                childHolder.diagText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                // getEllipsisCount(0) counts the characters elided from the first
                                // line. Any positive value means the diagnosis is truncated, so
                                // the more icon is shown and the row is enabled.
                                int lines = l.getEllipsisCount(0);
                                if (lines > 0) {
                                    childHolder.updateImage
                                            .setVisibility(View.VISIBLE);
                                    childHolder.updateImage
                                            .setImageResource(R.mipmap.icon_more);
                                    childHolder.diagLayout.setEnabled(true);
                                } else {
                                    childHolder.updateImage
                                            .setVisibility(View.GONE);
                                    childHolder.diagLayout.setEnabled(false);
                                }
                            }
                        }
                    });
        }
        holder.diagLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the record id, the full diagnosis text and the status converted to a
                // string. Request code 121 is also used by the viewer launch below.
                Intent intent = new Intent(activity,
                        AddDialogActivity.class);
                intent.putExtra("inhosRecId", bean.getInhosRecId());
                intent.putExtra("desconText", bean.getDesconText());
                intent.putExtra("inhosStatus", bean.getInhosStatusMx() + "");
                CommonUtils.startActivityForResult(activity, intent, 121);
                DateUtils2.playBackTransition(activity);
            }
        });

        // Both lists are rebuilt on every bind. allItems mirrors the nested list's rows, including
        // the type 1 headings, while mediaItems holds only the file entries the viewer can page
        // through.
        final ArrayList<ConsulationDatasItem> allItems = new ArrayList<ConsulationDatasItem>();
        final ArrayList<ConsulationDatasItem> mediaItems = new ArrayList<ConsulationDatasItem>();
        if (bean.getMaterals() != null && !bean.getMaterals().isEmpty()) {
            List<RecordDetailBean.MateralsBean> materalsBeans = bean.getMaterals();
            // For example, material A whose subgroup X holds files f0 and f1 and whose subgroup Y
            // holds f2 yields allItems A(type 1), X/f0(type 2), X/f1(type 3), Y/f2(type 2), and
            // mediaItems f0, f1, f2. Each getXlList and getZlList result must be non-null, because
            // size() is called on it directly.
            for (int i = 0; i < materalsBeans.size(); i++) {
                ConsulationDatasItem item1 = new ConsulationDatasItem();
                item1.type = 1;
                item1.title1 = materalsBeans.get(i).getBigMaterialTypeName();
                allItems.add(item1);
                List<RecordDetailBean.MateralsBean.XlListBean> xlListBeans = materalsBeans.get(i).getXlList();
                for (int j = 0; j < xlListBeans.size(); j++) {
                    List<RecordDetailBean.MateralsBean.XlListBean.ZlListBean> zlListBeans = xlListBeans.get(j).getZlList();
                    for (int k = 0; k < zlListBeans.size(); k++) {
                        ConsulationDatasItem item = new ConsulationDatasItem();
                        // Only the first file of each subgroup is type 2, so the subgroup name
                        // appears once, above its files.
                        if (k == 0) {
                            item.type = 2;
                        } else {
                            item.type = 3;
                        }
                        item.title1 = materalsBeans.get(i).getBigMaterialTypeName();
                        item.title2 = xlListBeans.get(j).getMaterialTypeName();
                        item.time = zlListBeans.get(k).getMaterialDate();

                        item.fileId = zlListBeans.get(k).getFileId();
                        item.isBr = zlListBeans.get(k).getIsBr();
                        item.fileType = zlListBeans.get(k).getFileType();
                        item.fileLength = zlListBeans.get(k).getFileLength();
                        item.materialId = zlListBeans.get(k).getMaterialId();
                        allItems.add(item);
                        mediaItems.add(item);
                    }
                }
            }
        }

        // Only an expanded group's child gets its items pushed into its own adapter and
        // attached to its list.
        if (bean.isExpanded()) {
            holder.materialAdapter.setItems(allItems);
            // A collapsed group's child skips this step, so its nested adapter keeps whatever
            // items it last held.
            holder.materialList.setAdapter(holder.materialAdapter);
            holder.materialAdapter.notifyDataSetChanged();
        }
        holder.addPicButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,
                        DataTypeActivity.class);
                intent.putExtra("inHosRecId", bean.getInhosRecId());
                // Request code 200 separates this launch from the two launches that use 121.
                CommonUtils.startActivityForResult(activity, intent, 200);
                DateUtils2.playBackTransition(activity);
            }
        });

        holder.materialList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Tapping a heading row (type 1) does nothing.
                if (allItems.get(position).type != 1) {
                    PicOrVideoBean picOrVideoBean = new PicOrVideoBean();
                    List<PicOrVideoItemBean> picOrVideoItemBeans = new ArrayList<>();
                    // The viewer receives every file of the record in allItems order, without
                    // headings, rather than only the tapped subgroup.
                    for (int i = 0; i < mediaItems.size(); i++) {
                        ConsulationDatasItem item = mediaItems.get(i);
                        PicOrVideoItemBean itemBean = new PicOrVideoItemBean();
                        itemBean.title1 = item.title1;
                        itemBean.title2 = item.title2;
                        itemBean.time = item.time;
                        itemBean.fileId = item.fileId;
                        itemBean.isBr = item.isBr;
                        itemBean.fileType = item.fileType;
                        itemBean.fileLength = item.fileLength;
                        itemBean.materialId = item.materialId;
                        picOrVideoItemBeans.add(itemBean);
                    }
                    picOrVideoBean.setNetWork(false);
                    picOrVideoBean.setPicOrVideoList(picOrVideoItemBeans);
                    // Positions in allItems count the headings, so they differ from indexes in
                    // mediaItems, and the tapped file is therefore passed to the viewer by its
                    // fileId. In the example above, tapping position 2 selects f1, which is index
                    // 1 in the viewer's list.
                    picOrVideoBean.setCurrentFileId(allItems.get(position).fileId);

                    Intent intent = new Intent(activity, PicAndVideoViewerActivity.class);
                    intent.putExtra("pic.video.bean", picOrVideoBean);
                    activity.startActivityForResult(intent, 121);
                    DateUtils2.playBackTransition(activity);
                }
            }
        });

        return convertView;
    }

    class DetailChildHolder {
        @ViewInject(R.id.tv_hos)
        private TextView hospitalText;
        @ViewInject(R.id.tv_depart)
        private TextView departText;
        @ViewInject(R.id.tv_diag)
        private TextView diagText;
        /**
         * This field is not injected. The constructor finds it directly and pairs it with a new
         * nested adapter before injection runs.
         */
        private FixedListView materialList;
        @ViewInject(R.id.btn_addpic)
        private TextView addPicButton;

        @ViewInject(R.id.layout_diag)
        private LinearLayout diagLayout;

        @ViewInject(R.id.tv_outhostime)
        private TextView outHosTimeText;
        @ViewInject(R.id.img_update)
        private ImageView updateImage;
        /**
         * Belongs to this holder, so a recycled child view reuses the same nested adapter and only
         * receives new items.
         */
        private ConsulationDatasAdapter materialAdapter;

        /**
         * Also sets itself as the view's tag, a step that getChildView repeats after injection.
         */
        public DetailChildHolder(View view) {
            materialList = (FixedListView) view.findViewById(R.id.lv_medata);
            // Each new child view gets its own adapter.
            materialAdapter = new ConsulationDatasAdapter(activity);
            view.setTag(this);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
