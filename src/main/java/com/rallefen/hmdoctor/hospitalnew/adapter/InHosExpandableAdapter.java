/*
 * Shows hospital stays as an expandable list: each group row shows one stay's date range, and its
 * single child row shows that stay's details, disease logs and material files. Binding a child
 * first refills the shared scratch fields list, dataItems and fileItems from the stay bean, with
 * the material tree flattened by buildMaterialItems. It then copies them into the ChildViewHolder,
 * whose own lists back the two nested RecyclerView adapters. The shared buffers hold whichever
 * child was bound last, so a material click copies the holder's lists back into them before
 * onItemClick builds the viewer list.
 */
package com.rallefen.hmdoctor.hospitalnew.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.consultation.activity.DataTypeActivity;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasItem;
import com.rallefen.hmdoctor.hospitalnew.activity.CurrentDiagnosisActivity;
import com.rallefen.hmdoctor.hospitalnew.bean.InHosListBean;
import com.rallefen.hmdoctor.hospitalnew.bean.MateralsBean;
import com.rallefen.hmdoctor.picturevideoviewer.activity.PicAndVideoViewerActivity;
import com.rallefen.hmdoctor.picturevideoviewer.bean.PicOrVideoBean;
import com.rallefen.hmdoctor.picturevideoviewer.bean.PicOrVideoItemBean;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *  入院患者适配器
 */
public class InHosExpandableAdapter extends BaseExpandableListAdapter implements BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Host activity, used as the inflation context and as the caller of each activity start made
     * from the child rows.
     */
    private Activity activity;
    /**
     * One bean per group; group i and its single child both read index i.
     */
    private ArrayList<InHosListBean.InhosesBean> mList;
    /**
     * Disease log rows of the child being bound. It is cleared and refilled on every child bind,
     * and copied into the bound ChildViewHolder's own list.
     */
    private ArrayList list = new ArrayList();
    private DiseaseLogsAdapter logAdapter;
    private ConsultationDatasAdapter dataAdapter;
    /**
     * Scratch list of flattened material rows, headers and files, for the child bound or clicked
     * most recently; onItemClick indexes it by the nested adapter's position.
     */
    private ArrayList<ConsulationDatasItem> dataItems = new ArrayList<>();
    /**
     * Holds the same rows as dataItems minus the type 1 headers; this is the list handed to the
     * picture and video viewer.
     */
    private ArrayList fileItems = new ArrayList();

    public InHosExpandableAdapter(Activity activity) {
        this.activity = activity;
        mList = new ArrayList<>();
    }

    /**
     * Replaces the list reference without refreshing anything; the caller has to notify the
     * adapter before the new groups appear.
     */
    public void setmList(ArrayList mList) {
        this.mList = mList;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Every group has exactly one child, which renders the whole stay, so the child position
        // is always 0.
        return 1;
    }

    @Override
    public Object getGroup(int i) {
        return mList.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        // No child object is exposed; getChildView reads the stay straight from mList by group
        // position.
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
        return true;
    }

    @Override
    public View getGroupView(int i, boolean b, View convertView, ViewGroup viewGroup) {
        GroupViewHolder groupHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.view_hospitallist_group_item, null);
            groupHolder = new GroupViewHolder();
            x.view().inject(groupHolder, convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupViewHolder) convertView.getTag();
        }

        // The divider line is hidden above the first group only.
        if (i == 0) {
            groupHolder.lineView.setVisibility(View.GONE);
        } else {
            groupHolder.lineView.setVisibility(View.VISIBLE);
        }

        // b is the expanded flag; an open group gets the down arrow.
        if (b) {
            groupHolder.moreImage.setImageResource(R.mipmap.icon_more_down2);
        } else {
            groupHolder.moreImage.setImageResource(R.mipmap.icon_more2);
        }

        // The range reads admission time, then " 至", then "今" when the out time is null, or a
        // space plus the out time otherwise, so a stay still in progress ends in "至今".
        groupHolder.inHosTimeText.setText(mList.get(i).getInhosTime()+" 至"+(mList.get(i).getOutTime() == null? "今":" "+mList.get(i).getOutTime()));

        return convertView;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View convertView, ViewGroup viewGroup) {
        ChildViewHolder childHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.view_hospitallist_child_item, null);
            // The holder constructor builds the two nested adapters once per inflated view;
            // recycled views reuse them, and only their lists are refilled below.
            childHolder = new ChildViewHolder(convertView);
            x.view().inject(childHolder, convertView);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildViewHolder) convertView.getTag();
        }

        // The owner check compares the signed-in doctor's id with doctorId turned into a string,
        // so only the managing doctor sees the add-material button and the mine layout.
        final InHosListBean.InhosesBean inhosBean = mList.get(i);

        //是否自己所管理的患者添加隐藏图片标签
        if (HmApplication.getUserInfo().getDocId().equals(inhosBean.getDoctorId()+"")) {
            childHolder.addPicText.setVisibility(View.VISIBLE);
            childHolder.mineLayout.setVisibility(View.VISIBLE);
        } else {
            childHolder.addPicText.setVisibility(View.GONE);
            childHolder.mineLayout.setVisibility(View.GONE);
        }

        childHolder.orgText.setText(inhosBean.getOrgName());
        childHolder.departText.setText(inhosBean.getDeptName());
        childHolder.diagText.setText(DateUtils2.disposeStr(inhosBean.getDesconText()));
        childHolder.msgText.setText(DateUtils2.disposeStr(inhosBean.getDisAbs()));
        childHolder.docText.setText(inhosBean.getDoctorName());

        //病情跟踪添加数据
        list.clear();
        // A null log list leaves the log view empty instead of failing.
        if (inhosBean.getLogs() != null) {
            list.addAll(inhosBean.getLogs());
        }
        // The nested log adapter displays the holder's list, not the shared one, which the next
        // bind of any child clears again.
        childHolder.list.clear();
        childHolder.list.addAll(list);
        // logAdapter and dataAdapter are the ones made by this child view's ChildViewHolder.
        // The same status value 2 is also passed to CurrentDiagnosisActivity
        // below.
        childHolder.logAdapter.setInhosStatus(2);
        childHolder.logAdapter.notifyDataSetChanged();

        //添加资料数据
        dataItems.clear();
        // Both buffers are cleared before rebuilding so rows from the previously bound stay never
        // carry over; a null or empty material list leaves both empty.
        fileItems.clear();
        if (inhosBean.getMaterals() != null && !inhosBean.getMaterals().isEmpty()) {
            buildMaterialItems(inhosBean.getMaterals());
        }
        // The holder gets its own copies because the shared buffers are overwritten when another
        // child is bound.
        childHolder.dataItems.clear();
        childHolder.dataItems.addAll(dataItems);
        childHolder.fileItems.clear();
        childHolder.fileItems.addAll(fileItems);
        childHolder.dataAdapter.notifyDataSetChanged();

        //添加资料点击事件
        childHolder.addPicText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 100; the record id goes as a string under the key "inHosRecId".
                Intent intent = new Intent(activity, DataTypeActivity.class);
                intent.putExtra("inHosRecId", inhosBean.getInhosRecId() + "");
                CommonUtils.startActivityForResult(activity, intent, 100);
                DateUtils2.playBackTransition(activity);
            }
        });

        //点击大图进入查看器
        final ChildViewHolder holder = childHolder;
        // Another child may have been bound since this one, leaving the shared buffers with a
        // different stay's rows, so the holder's lists are copied back before onItemClick reads
        // them.
        childHolder.dataAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                dataItems.clear();
                dataItems.addAll(holder.dataItems);
                fileItems.clear();
                fileItems.addAll(holder.fileItems);
                InHosExpandableAdapter.this.onItemClick(view, position);
            }
        });

        //进入当前诊断界面
        if (!MyTextUtils.isEmpty(inhosBean.getDesconText())) {
            // The listener is set only when a diagnosis text exists and is cleared otherwise, so a
            // recycled view cannot keep the click of an earlier stay.
            childHolder.diagItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, CurrentDiagnosisActivity.class);
                    // Here the record id is passed as is under "inhosRecId", together with status
                    // 2 and the diagnosis text, with request code 121.
                    intent.putExtra("inhosRecId", inhosBean.getInhosRecId());
                    intent.putExtra("inhosStatus", 2);
                    intent.putExtra("desconText",inhosBean.getDesconText());
                    CommonUtils.startActivityForResult(activity, intent, 121);
                    DateUtils2.playBackTransition(activity);
                }
            });
        } else {
            childHolder.diagItemLayout.setOnClickListener(null);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Child rows take no list selection; every interaction comes from the listeners set on
        // their inner views.
        return false;
    }

    //组装会诊资料数据
    private void buildMaterialItems(List<MateralsBean> bean) {
        // Flattens each MateralsBean into one type 1 header row followed by rows from all of its
        // XlListBeans, and only type 2 and 3 rows also go into fileItems. For example, one bean
        // with two XlListBeans holding 2 and 1 entries gives dataItems types [1, 2, 3, 2] and
        // three fileItems. Rows are appended, so the caller clears both lists first.
        for (int i = 0; i < bean.size(); i++) {
            //大类型加入
            ConsulationDatasItem item = new ConsulationDatasItem();
            item.type = 1;
            item.title1 = bean.get(i).getBigMaterialTypeName();
            dataItems.add(item);
            List<MateralsBean.XlListBean> xlList = bean.get(i).getXlList();
            for (int j = 0; j < xlList.size(); j++) {
                List<MateralsBean.XlListBean.ZlListBean> zlList = xlList.get(j).getZlList();
                //小类资料加入，第一条为类型2，其余为类型3
                for (int k = 0; k < zlList.size(); k++) {
                    ConsulationDatasItem item1 = new ConsulationDatasItem();
                    if (k == 0) {
                        item1.type = 2;
                    } else {
                        item1.type = 3;
                    }
                    item1.title1 = bean.get(i).getBigMaterialTypeName();
                    item1.title2 = xlList.get(j).getMaterialTypeName();
                    item1.time = zlList.get(k).getMaterialDate();
                    item1.fileId = zlList.get(k).getFileId();
                    item1.isBr = zlList.get(k).getIsBr();
                    item1.fileLength = zlList.get(k).getFileLength();
                    item1.fileType = zlList.get(k).getFileType();
                    item1.materialId = zlList.get(k).getMaterialId() + "";
                    dataItems.add(item1);
                    //处理fileItems
                    fileItems.add(item1);
                }
            }
        }
    }

    //点击大图进入查看界面
    @Override
    public void onItemClick(View view, int position) {
        // position indexes dataItems, which includes headers; tapping a header does nothing.
        if(dataItems.get(position).type!=1){
            PicOrVideoBean picBean = new PicOrVideoBean();
            List<PicOrVideoItemBean> itemList = new ArrayList<>();
            // The viewer receives every file row of the stay, not only the tapped one, and with no
            // headers, so indices here differ from dataItems.
            for (int i = 0; i < fileItems.size(); i++) {
                ConsulationDatasItem dataItem = (ConsulationDatasItem) fileItems.get(i);
                PicOrVideoItemBean item = new PicOrVideoItemBean();
                item.title1 = dataItem.title1;
                item.title2 = dataItem.title2;
                item.time = dataItem.time;
                item.fileId = dataItem.fileId;
                item.isBr = dataItem.isBr;
                item.fileType = dataItem.fileType;
                item.fileLength = dataItem.fileLength;
                item.materialId = dataItem.materialId;
                itemList.add(item);
            }
            picBean.setNetWork(false);
            picBean.setPicOrVideoList(itemList);
            // The starting file is picked by fileId rather than by index because headers shift
            // positions: in types [1, 2, 3, 2], position 3 is fileItems index 2.
            picBean.setCurrentFileId(dataItems.get(position).fileId);

            Intent it = new Intent(activity, PicAndVideoViewerActivity.class);
            it.putExtra("pic.video.bean", picBean);
            // Started directly on the activity with request code 121, the same code the diagnosis
            // screen start uses.
            activity.startActivityForResult(it,121);
            DateUtils2.playBackTransition(activity);
        }
    }

    class GroupViewHolder {
        @ViewInject(R.id.tv_inhostime_group)
        private TextView inHosTimeText;
        @ViewInject(R.id.img_more)
        private ImageView moreImage;
        @ViewInject(R.id.line)
        private View lineView;
    }

    /**
     * Holds the child row views and, unlike the group holder, its own data lists and the two
     * nested adapters built on them.
     */
    class ChildViewHolder {
        @ViewInject(R.id.layout_mine)
        private LinearLayout mineLayout;
        @ViewInject(R.id.layout_diag_item)
        private LinearLayout diagItemLayout;
        @ViewInject(R.id.tv_depart_child)
        private TextView departText;
        @ViewInject(R.id.tv_msg_child)
        private TextView msgText;
        @ViewInject(R.id.tv_org_child)
        private TextView orgText;
        @ViewInject(R.id.tv_diag_child)
        private TextView diagText;
        @ViewInject(R.id.tv_doc_child)
        private TextView docText;
        @ViewInject(R.id.tv_addpic)
        private TextView addPicText;

        private MRecyclerView logRecycler;
        private MRecyclerView dataRecycler;

        /**
         * These back logAdapter and dataAdapter; getChildView refills them on each bind, and the
         * material click handler copies them back into the outer buffers.
         */
        private ArrayList list = new ArrayList();
        private ArrayList<ConsulationDatasItem> dataItems = new ArrayList<>();
        private ArrayList fileItems = new ArrayList();
        private DiseaseLogsAdapter logAdapter;
        private ConsultationDatasAdapter dataAdapter;

        /**
         * Builds the log and material adapters once per inflated child view and stores them in
         * this holder's own fields.
         */
        public ChildViewHolder(View view) {
            logRecycler = (MRecyclerView) view.findViewById(R.id.list_log_item);
            dataRecycler = (MRecyclerView) view.findViewById(R.id.list_data_child);
            //病情跟踪
            logAdapter = new DiseaseLogsAdapter(logRecycler, list, activity);
            logRecycler.setAdapter(logAdapter);
            //会诊资料
            dataAdapter = new ConsultationDatasAdapter(dataRecycler, dataItems, activity);
            dataRecycler.setAdapter(dataAdapter);

            view.setTag(this);
        }
    }
}
