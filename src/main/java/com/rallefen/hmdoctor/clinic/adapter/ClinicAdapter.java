/*
 * Turns a list of ClinicBean entries, one per department, into rows of the view_clinic_item
 * layout. Each row takes one of two layouts, chosen by the bean's hasDoc flag: one for no doctor
 * on duty and one for a doctor on duty. The caller supplies or edits the list through setmList or
 * getmList, and may attach a PaientBean that is forwarded only when the registration screen is
 * opened. Tapping a row, or the button in the no-doctor layout, opens ClinicSectionActivity with
 * the room's ids and name. In the on-duty layout the button opens ClinicRegActivity with a
 * RecItem. The context must be an Activity, because every click handler casts it to one for the
 * screen transition.
 */
package com.rallefen.hmdoctor.clinic.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.activity.ClinicRegActivity;
import com.rallefen.hmdoctor.clinic.activity.ClinicSectionActivity;
import com.rallefen.hmdoctor.clinic.bean.ClinicBean;
import com.rallefen.hmdoctor.clinic.bean.PaientBean;
import com.rallefen.hmdoctor.common.utils.ComUtils;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Row data lives only in mList and the optional paientBean; nothing else is cached between getView
 * calls.
 */
public class ClinicAdapter extends BaseAdapter {
    private Context mContext;
    private List<ClinicBean> mList;
    /**
     * Both loaders are built once in the constructor with different mode numbers: imageDoc fills
     * doctor faces and imgIcon fills department icons.
     */
    private ImageLodUtil imageDoc;
    private ImageLodUtil imgIcon;

    public ClinicAdapter(Context mContext) {
        super();
        this.mContext = mContext;
        // Starts empty, so getCount returns 0 until a list is supplied; passing null to setmList
        // would make getCount throw.
        this.mList = new ArrayList<ClinicBean>();
        imageDoc = new ImageLodUtil(mContext, 0);
        imgIcon = new ImageLodUtil(mContext, 2);
    }

    public PaientBean getPaientBean() {
        return paientBean;
    }

    public void setPaientBean(PaientBean paientBean) {
        this.paientBean = paientBean;
    }

    /**
     * Passed on to ClinicRegActivity under the "bean" extra; it stays null unless setPaientBean is
     * called before the button is clicked.
     */
    private PaientBean paientBean;

    /**
     * Returns the live list rather than a copy, so edits made through it change what getCount and
     * getView see; the caller still has to notify the list view.
     */
    public List<ClinicBean> getmList() {
        return mList;
    }

    public void setmList(List<ClinicBean> mList) {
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
        // The position doubles as the id, so ids shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // View-holder reuse: a new row is inflated once and xUtils fills the holder's @ViewInject
        // fields from it, while recycled rows get their holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_clinic_item, null);
            holder = new ViewHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ClinicBean item = (ClinicBean) getItem(position);
        imgIcon.loadImage(holder.jobIcon, item.getRoomFileId());
        holder.department.setText(MyTextUtils.maxEms(item.getRoomName(), 4));// 当前科室

        holder.lines.setText(item.getWaitNum());
        LogUtil.i("=======" + item.getWaitNum());
        // 设置按钮
        holder.btnReg.setEnabled(true);
        /* 判断是否出诊 */
        if (item.getHasDoc() == 0) {// 无科室值班
            holder.tvStop.setVisibility(View.VISIBLE);
            holder.layoutMsg.setVisibility(View.GONE);
            holder.docJob.setVisibility(View.GONE);
            holder.tvGoodAt.setVisibility(View.GONE);
            holder.docName.setGravity(Gravity.CENTER);
            holder.docOrg.setVisibility(View.INVISIBLE);// 占一行位置

            // Here the button opens the same section screen that a tap on the row opens, and
            // isOpen carries hasDoc, which is 0 on this path.
            holder.btnReg.setText("查看值班");
            holder.btnReg.setVisibility(View.VISIBLE);
            holder.btnReg.setEnabled(true);
            holder.status.setVisibility(View.GONE);
            holder.noDoc.setVisibility(View.VISIBLE);
            holder.donFace.setVisibility(View.GONE);
            holder.btnReg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext,
                            ClinicSectionActivity.class);
                    mIntent.putExtra("roomId", item.getRoomId());
                    mIntent.putExtra("ondutyId", item.getOndutyId());
                    mIntent.putExtra("isOpen", item.getHasDoc());
                    mIntent.putExtra("roomName", item.getRoomName());
                    CommonUtils.startActivity(mContext, mIntent);
                    // The cast fails unless mContext is an Activity; the transition is applied
                    // after the start call.
                    ComUtils.startTransition((Activity) mContext);
                }
            });
        } else { // 有科室值班
            holder.docName.setText(item.getDoctorName());
            holder.layoutMsg.setVisibility(View.VISIBLE);
            holder.tvStop.setVisibility(View.GONE);
            holder.tvGoodAt.setVisibility(View.VISIBLE);
            /* 用于展示医生擅长 */
            holder.tvGoodAt.setText("擅长：" + ComUtils.disposeStr(item.getGoodAt()));
            holder.btnReg.setVisibility(View.VISIBLE);
            holder.docJob.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.VISIBLE);
            holder.docOrg.setVisibility(View.VISIBLE);
            // Gravity is set in both branches because recycled rows keep whatever value they had
            // last.
            holder.docName.setGravity(Gravity.RIGHT);
            holder.noDoc.setVisibility(View.GONE);
            holder.donFace.setVisibility(View.VISIBLE);
            // Registration is closed when hasOver is "1" or the duty status is "2". For example,
            // hasOver "0" with status "2" still disables the button. Putting the literal first
            // means a null field does not throw and counts as open.
            if ("1".equals(item.getHasOver()) || "2".equals(item.getOndutyStatus())) {
                holder.btnReg.setEnabled(false);
                holder.btnReg.setText("停止挂号");
            } else {
                holder.btnReg.setEnabled(true);
                holder.btnReg.setText("立即挂号");
            }
            holder.btnReg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null fee blocks registration and shows a toast instead; any non-null fee,
                    // zero included, goes on to the registration screen.
                    if (item.getFee() != null) {
                        Intent mIntent = new Intent(mContext,
                                ClinicRegActivity.class);

                        // RecItem bundles the room, doctor, title, fee and duty ids, and is sent
                        // under "extra.recitem" together with the patient bean.
                        ClinicRegActivity.RecItem recItem = new ClinicRegActivity.RecItem(item.getRoomId(), item.getRoomName(),
                                item.getDoctorId(), item.getDoctorName(), item.getTitleId(),
                                item.getTitleName(), item.getFee(), item.getFeeId(), item.getOndutyId());

                        mIntent.putExtra("extra.recitem", recItem);
                        mIntent.putExtra("bean", paientBean);
                        CommonUtils.startActivity(mContext, mIntent);
                        ComUtils.startTransition((Activity) mContext);
                    } else {
                        ToastUtils.toast(mContext,"该医生未设置服务费用，不可挂号");
                    }
                }
            });

            // The same "2" duty status gives the grey badge; any other value, null included, gives
            // the green one.
            if ("2".equals(item.getOndutyStatus())) {
                holder.status.setBackground(mContext.getResources().getDrawable(
                        R.drawable.bg_clinic_gray));
                holder.status.setTextColor(mContext.getResources().getColor(
                        R.color.common_gray));
            } else {
                holder.status.setBackground(mContext.getResources().getDrawable(
                        R.drawable.bg_clinic_green));
                holder.status.setTextColor(mContext.getResources().getColor(
                        R.color.common_text_green));
            }
            // The doctor's face is loaded only on this path; the no-doctor branch hides donFace
            // instead.
            imageDoc.loadImage(holder.donFace,item.getDocFileId());
        }

        // These three texts are set on every row, even where the views were just hidden, so hidden
        // views still hold this row's values.
        holder.status.setText(item.getOndutyStatusNa());
        holder.docJob.setText(item.getTitleName());
        holder.docOrg.setText(item.getOrgName());
        // A tap on the whole row opens the section screen whatever hasDoc is; in the on-duty
        // layout this is the only way to reach it.
        holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext,
                        ClinicSectionActivity.class);
                mIntent.putExtra("roomId", item.getRoomId());
                mIntent.putExtra("ondutyId", item.getOndutyId());
                mIntent.putExtra("isOpen", item.getHasDoc());
                mIntent.putExtra("roomName", item.getRoomName());
                CommonUtils.startActivity(mContext, mIntent);
                ComUtils.startTransition((Activity) mContext);
            }
        });
        return convertView;
    }

    /**
     * xUtils fills these fields from the annotated ids, so each id has to exist in
     * view_clinic_item for its field to be set.
     */
    class ViewHolder {
        @ViewInject(R.id.img_icon_clinic_item)
        private ImageView jobIcon;// 科室icon
        @ViewInject(R.id.tv_job_clinic_item)
        private TextView department;// 当前科室
        @ViewInject(R.id.btn_register_clinic_item)
        private Button btnReg;// 挂号按钮
        @ViewInject(R.id.tv_lines_clinic_item)
        private TextView lines;// 人数
        @ViewInject(R.id.tv_stop)
        private TextView tvStop;// 停诊
        @ViewInject(R.id.tv_goodat)
        private TextView tvGoodAt;

        @ViewInject(R.id.layout_msg)
        private LinearLayout layoutMsg;// 科室医生
        @ViewInject(R.id.tv_docjob_clinic_item)
        private TextView docJob;
        @ViewInject(R.id.tv_docname_clinic_item)
        private TextView docName;// 医生姓名
        @ViewInject(R.id.tv_docorg_clinic_item)
        private TextView docOrg;// 医生机构
        @ViewInject(R.id.tv_status_clinic_item)
        private TextView status;// 医生状态
        @ViewInject(R.id.img_nodoc)
        private ImageView noDoc;// 无医生
        @ViewInject(R.id.img_docface_clicic_item)
        private RImageView donFace;// 医生头像
        @ViewInject(R.id.layout_clicic_item)
        private LinearLayout layoutRoot;// 条目根布局

    }
}
