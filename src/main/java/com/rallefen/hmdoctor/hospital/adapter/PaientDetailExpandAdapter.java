/*
 * Shows a patient's hospital stays in an ExpandableListView. Each group is one stay with its
 * admission time and an arrow, and its single child holds the hospital, department, diagnosis,
 * discharge time and a nested list of the stay's materials. getGroupView stores the expanded state
 * on the stay bean, and getChildView reads it to decide whether to attach a new
 * HospitalDatasAdapter to the nested list. Tapping the diagnosis opens an edit dialog whose text
 * goes to requestUpdate, and a successful reply writes the text into the bean and redraws. The add
 * button and the material rows start other screens for result.
 */
package com.rallefen.hmdoctor.hospital.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.activity.HosImgBrowAcitivity;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.WriteMsgDialog2;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ComUtils;
import com.rallefen.hmdoctor.common.utils.Constant;
import com.rallefen.hmdoctor.common.views.FixedListView;
import com.rallefen.hmdoctor.consultation.activity.DataTypeActivity;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasItem;
import com.rallefen.hmdoctor.hospital.activity.PaientDeatilActivity;
import com.rallefen.hmdoctor.hospital.bean.RecordDetailBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @Description: TODO(住院病人详情Adapter)
 */
public class PaientDetailExpandAdapter extends BaseExpandableListAdapter {
    /**
     * Held by reference; setmList swaps the list without notifying, so the caller must refresh the
     * view.
     */
    private List<RecordDetailBean.InhosesBean> mList;
    private PaientDeatilActivity mContext;
    /**
     * Replaced by every new ChildHolder. Child rows do not use it: each bind gives its list its own
     * adapter.
     */
    private HospitalDatasAdapter adapter;

    public PaientDetailExpandAdapter(PaientDeatilActivity context) {
        this.mContext = context;
        this.mList = new ArrayList<>();
    }

    public List<RecordDetailBean.InhosesBean> getmList() {
        return mList;
    }

    public void setmList(List<RecordDetailBean.InhosesBean> inhosesBeen) {
        this.mList = inhosesBeen;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each stay has exactly one child row carrying all its details, so getChildView looks the
        // stay up by group position and never uses getChild.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_paientdetail_group_item, null);
            groupHolder = new GroupHolder();
            x.view().inject(groupHolder, convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        final RecordDetailBean.InhosesBean item = mList.get(groupPosition);
        // getChildView reads this flag, so it reflects the state from the last time this group was
        // bound.
        item.setExpanded(isExpanded);
        // A null or empty time clears the text, so a recycled view never shows another stay's
        // time.
        if (item.getInhosTime() != null && !"".equals(item.getInhosTime())) {
            groupHolder.inHosTime.setText(item.getInhosTime());
        } else {
            groupHolder.inHosTime.setText("");
        }
        if (isExpanded)// 判断是否展开
        {
            groupHolder.iconMore.setImageResource(R.mipmap.icon_more_down);
        } else {
            groupHolder.iconMore.setImageResource(R.mipmap.icon_more);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildHolder childHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_paientdetail_child_item, null);
            childHolder = new ChildHolder(convertView);
            x.view().inject(childHolder, convertView);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        final RecordDetailBean.InhosesBean item = mList.get(groupPosition);
        childHolder.hos.setText(item.getOrgName());
        childHolder.depart.setText(item.getDeptName());
        childHolder.diag.setText(item.getDesconText());
        if (item.getOutTime() != null && !"".equals(item.getOutTime())) {
            childHolder.outHosTime.setText(item.getOutTime());
        } else {
            childHolder.outHosTime.setText("");
        }
        // Only stays with detail status 1 can have their diagnosis edited: the edit icon shows and
        // the row accepts clicks.
        if (item.getInhosStatusMx() == 1) {
            childHolder.imgUpdate.setVisibility(View.VISIBLE);
            childHolder.layout.setEnabled(true);
        } else {
            childHolder.imgUpdate.setVisibility(View.GONE);
            childHolder.layout.setEnabled(false);
        }
        final ChildHolder finalChildHolder1 = childHolder;
        childHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens with the diagnosis now on screen. On OK the text is sent with
                // the stay's status and record id, and the screen changes only after the server
                // replies.
                WriteMsgDialog2 dialog2 = new WriteMsgDialog2(mContext, finalChildHolder1.diag.getText().toString(), 1000, "请输入当前诊断") {
                    @Override
                    public void btnOkClick(String text) {
                        dismiss();
                        requestUpdate(item.getInhosStatusMx(), item.getInhosRecId(), text, item);
                    }

                    @Override
                    public void btnCancelClick() {
                        dismiss();
                    }
                };
                dialog2.show();
            }
        });

        // datas feeds the nested list and includes heading rows; datasItems holds only the file
        // rows, which are passed to the picture browser.
        final ArrayList<ConsulationDatasItem> datas = new ArrayList<>();
        final ArrayList<ConsulationDatasItem> datasItems = new ArrayList<>();
        if (item.getMaterals() != null && !item.getMaterals().isEmpty()) {
            List<RecordDetailBean.MateralsBean> materalsBean = item.getMaterals();
            // Flattens three levels. Each big type adds one type-1 heading, then for each sub-type
            // its files are added, the first as type 2 and the rest as type 3. For example, one
            // big type whose sub-types hold 2 and 1 files gives datas = [heading, 2, 3, 2] (4
            // rows) and datasItems the 3 file rows.
            for (int i = 0; i < materalsBean.size(); i++) {
                ConsulationDatasItem item1 = new ConsulationDatasItem();
                item1.type = 1;
                item1.title1 = materalsBean.get(i).getBigMaterialTypeName();
                datas.add(item1);

                List<RecordDetailBean.MateralsBean.XlListBean> xlListBean = materalsBean.get(i).getXlList();
                // Sub-type and file lists are read without null checks, so the bean must supply
                // them, even if empty.
                for (int j = 0; j < xlListBean.size(); j++) {
                    List<RecordDetailBean.MateralsBean.XlListBean.ZlListBean> zlListBeans = xlListBean.get(j).getZlList();
                    for (int k = 0; k < zlListBeans.size(); k++) {
                        ConsulationDatasItem item2 = new ConsulationDatasItem();
                        if (k == 0)
                            item2.type = 2;
                        else
                            item2.type = 3;
                        item2.title1 = materalsBean.get(i).getBigMaterialTypeName();
                        item2.title2 = xlListBean.get(j).getMaterialTypeName();
                        item2.time = zlListBeans.get(k).getMaterialDate();
                        item2.fileId = zlListBeans.get(k).getFileId();
                        item2.isBr = zlListBeans.get(k).getIsBr();
                        item2.materialId=zlListBeans.get(k).getMaterialId();
                        datas.add(item2);
                        datasItems.add(item2);
                    }
                }
            }
        }

        // A new row adapter holding the freshly built datas is attached only when the stay is
        // marked expanded.
        if (item.isExpanded()) {
            HospitalDatasAdapter rowAdapter = new HospitalDatasAdapter(mContext);
            rowAdapter.setMlist(datas);
            childHolder.listView.setAdapter(rowAdapter);
            rowAdapter.notifyDataSetChanged();
        }

        childHolder.btnAddPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DataTypeActivity.class);
                // The stay's record id goes with the intent, and the start uses REQUEST_DATATYPE
                // as its request code.
                intent.putExtra("inHosRecId", item.getInhosRecId());
                CommonUtils.startActivityForResult(mContext, intent, REQUEST_DATATYPE);
                ComUtils.startTransition(mContext);
            }
        });

        childHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes datas, the same list the row adapter shows. Heading rows
                // (type 1) do nothing, and file rows open the browser with all file rows and the
                // tapped one, under request code 121.
                if (datas.get(position).type != 1) {
                    LogUtil.i("=======================================");
                    Intent intent = new Intent(mContext, HosImgBrowAcitivity.class);
                    intent.putExtra("picBeanList", datasItems);
                    intent.putExtra("picBean", (Serializable) datas.get(position));
                    mContext.startActivityForResult(intent, 121);
                    ComUtils.startTransition(mContext);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupHolder {
        @ViewInject(R.id.tv_inhostime)
        private TextView inHosTime;
        @ViewInject(R.id.icon_more)
        private ImageView iconMore;
    }

    class ChildHolder {
        @ViewInject(R.id.tv_hos)
        private TextView hos;// 医院名称
        @ViewInject(R.id.tv_depart)
        private TextView depart;// 科室名称
        @ViewInject(R.id.tv_diag)
        private TextView diag;// 诊断
        @ViewInject(R.id.tv_outhostime)
        private TextView outHosTime;// 出院日期
        @ViewInject(R.id.btn_addpic)
        private TextView btnAddPic;
        @ViewInject(R.id.img_update)
        private ImageView imgUpdate;
        @ViewInject(R.id.layout_diag)
        private LinearLayout layout;
        private FixedListView listView;

        public ChildHolder(View view) {
            // The nested list has no @ViewInject, so it is looked up here directly; getChildView's
            // injection then fills the other fields.
            listView = (FixedListView) view.findViewById(R.id.lv_medata);
            adapter = new HospitalDatasAdapter(mContext);
            view.setTag(this);
        }
    }

    /**
     * Request code used when the add button starts the material-type screen.
     */
    public static final int REQUEST_DATATYPE = 200;

    // 请求更新数据
    private void requestUpdate(final int inhosStatus, final String inhosRecId, final String desconText, final RecordDetailBean.InhosesBean item) {
        // Posts the new diagnosis for one stay: typeId is fixed at 4, the doctor id comes from the
        // logged-in user, and the status is sent as text.
        RallefenParams params = new RallefenParams(Constant.UrlAction.SAVE_INHOSDIAG, new RallefenParamsBuilder(mContext));
        params.addStr("typeId", "4");
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("inhosRecId", inhosRecId);
        params.addStr("desconText", desconText);
        params.addStr("inhosStatus", inhosStatus + "");
        LogUtil.i("===inhosRecId=" + inhosRecId + "===desconText=" + desconText + "===inhosStatus=" + inhosStatus);
        RequestUtils.sendPost(mContext, params, new RequestUtils.RequestListener<ReturnBase>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNoNetwork() {
                // Both error callbacks only show a toast, and nothing is retried.
                ToastUtils.toast(mContext, R.string.common_onnonetwork);
            }

            @Override
            public void onFailure(String error) {
                ToastUtils.toast(mContext, R.string.common_onfailure);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ReturnBase t) {
                if (t.status) {
                    // The stay's diagnosis changes, and the rows are bound again from it, only when
                    // the server reports success; on failure or a network error, the old one stays.
                    item.setDesconText(desconText);
                    notifyDataSetChanged();
                } else {
                    // A reply with status false shows the server's own message.
                    ToastUtils.toast(mContext, t.errMsg);
                }
            }
        });

    }
}
