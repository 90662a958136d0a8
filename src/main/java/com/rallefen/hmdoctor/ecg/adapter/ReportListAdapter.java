/*
 * Binds ECG report records into one of two row layouts, picked for the whole adapter by the status
 * string given at construction. "2" gives the full report row, and any other value gives a patient
 * row with picture, name, sex, age and upload time. On the full row the emergency level sets the
 * action text, colours, background and tap behaviour. The visit and explain buttons open the
 * report image screen or a web page for the report's explanation URL. The host fragment supplies
 * the activity for resources and navigation, and it runs the follow-up query for levels 1 to 3.
 */
package com.rallefen.hmdoctor.ecg.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.activity.WebBrowserHttpActivity;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.hmdoctor.ecg.activity.EcgReportImgActivity;
import com.rallefen.hmdoctor.ecg.bean.QueryEcgRecsBean;
import com.rallefen.hmdoctor.ecg.list.EcgRecordListFragment;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ReportListAdapter extends BaseRecyclerAdapter {
    /**
     * Fixed at construction. Both onCreateViewHolder and onBindViewHolder test it, so every holder
     * one adapter creates and binds has the same type.
     */
    private String status;
    private EcgRecordListFragment host;
    private ImageLodUtil imageLoader;

    public ReportListAdapter(RecyclerView recycler, ArrayList list, String status, EcgRecordListFragment host) {
        super(recycler, list);
        this.status = status;
        this.host = host;
        // host.getContext() is read here, so construct the adapter while the fragment is attached.
        imageLoader = new ImageLodUtil(host.getContext(), 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Row taps on either layout go to the adapter itself as click listener. The inner buttons
        // of the full row get their own listeners in onBindViewHolder.
        if ("2".equals(status)) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_ecg_report_already_item, parent, false);
            v.setOnClickListener(this);
            return new ReportAlreadyViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_ecg_report_on_item, parent, false);
            v.setOnClickListener(this);
            return new ReportOnViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The same record type backs both layouts. The holder cast below matches the branch taken
        // in onCreateViewHolder because both test the same status.
        final QueryEcgRecsBean.ReportsBean p = (QueryEcgRecsBean.ReportsBean) getDataList().get(position);
        if ("2".equals(status)) {
            final ReportAlreadyViewHolder pholder = (ReportAlreadyViewHolder) holder;
            pholder.uploadDateView.setText("上传：" + DateUtils2.defaultIfEmpty(p.getUploadTime(), ""));
            pholder.assessDateView.setText("评估：" + DateUtils2.defaultIfEmpty(p.getAssTime(), ""));
            pholder.checkDateView.setText("审核：" + DateUtils2.defaultIfEmpty(p.getCheckTime(), ""));
            pholder.ecgTypeView.setText(p.getEcgTypeName());
            pholder.statusView.setText(p.getEmergencyName());

            // Levels 1 and 2 get identical text, colours and listener. Level 3 differs in its text
            // and in the colours of the type and status views. For any of these three levels,
            // tapping the action view asks the host to query follow-up information for this
            // record's ECG id.
            if (p.getEmergency() == 1) {
                pholder.actionView.setText("请立即就医>>");
                pholder.actionView.setTextColor(host.mActivity.getResources().getColor(R.color.t40));
                pholder.actionView.setBackgroundResource(R.drawable.bg_round_shape);

                pholder.ecgTypeView.setTextColor(host.mActivity.getResources().getColor(R.color.t30));
                pholder.statusView.setTextColor(host.mActivity.getResources().getColor(R.color.t30));
                // setOnClickListener also makes the view clickable again, which undoes
                // setClickable(false) from a level 4 bind on the same recycled holder.
                pholder.actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 一级
                        host.queryKeepObserveInfo(p.getEcgRecId());
                    }
                });
            } else if (p.getEmergency() == 2) {
                pholder.actionView.setText("请立即就医>>");
                pholder.actionView.setTextColor(host.mActivity.getResources().getColor(R.color.t40));
                pholder.actionView.setBackgroundResource(R.drawable.bg_round_shape);

                pholder.ecgTypeView.setTextColor(host.mActivity.getResources().getColor(R.color.t30));
                pholder.statusView.setTextColor(host.mActivity.getResources().getColor(R.color.t30));
                pholder.actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 二级
                        host.queryKeepObserveInfo(p.getEcgRecId());
                    }
                });
            } else if (p.getEmergency() == 3) {
                pholder.actionView.setText("建议继续观察>>");
                pholder.actionView.setTextColor(host.mActivity.getResources().getColor(R.color.t40));
                pholder.actionView.setBackgroundResource(R.drawable.bg_round_shape);

                pholder.ecgTypeView.setTextColor(host.mActivity.getResources().getColor(R.color.t20));
                pholder.statusView.setTextColor(host.mActivity.getResources().getColor(R.color.m10));
                pholder.actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 三级
                        host.queryKeepObserveInfo(p.getEcgRecId());
                    }
                });
            } else if (p.getEmergency() == 4) {
                // Level 4 clears any click listener left on the action view, so a tap reaches the
                // row as on a fresh one.
                pholder.actionView.setOnClickListener(null);
                // Turned off after the listener is cleared, since setOnClickListener(null) still
                // leaves the view clickable.
                pholder.actionView.setClickable(false);
                pholder.actionView.setText("建议重新采集");
                pholder.actionView.setTextColor(host.mActivity.getResources().getColor(R.color.t41));
                pholder.actionView.setBackgroundResource(R.drawable.bg_round_gray_shape);

                pholder.ecgTypeView.setTextColor(host.mActivity.getResources().getColor(R.color.t20));
                pholder.statusView.setTextColor(host.mActivity.getResources().getColor(R.color.t20));
                // 四级
            }


            // Reached for every level, including values outside 1 to 4. For those values the
            // action, type and status views keep whatever the holder's previous bind gave them.
            pholder.nameView.setText("采集人：" + DateUtils2.defaultIfEmpty(p.getPerName(), ""));
            // Puts the member name in 【】 brackets, followed by the report content. Each part is
            // first passed through defaultIfEmpty with an empty fallback.
            pholder.detailView.setText("【" + DateUtils2.defaultIfEmpty(p.getMemberName(), "") + "】 报告：" + DateUtils2.defaultIfEmpty(p.getReportContent(), "") + "");

            // Listeners are set on every bind, so a recycled holder always opens the record it
            // currently shows. p is captured final for the callback.
            pholder.visitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes only the record's file id. The screen is started through CommonUtils,
                    // and DateUtils2 then plays the transition on the same activity.
                    Intent it = new Intent(host.getActivity(), EcgReportImgActivity.class);
                    it.putExtra("fileId", p.getFileId());
                    CommonUtils.startActivity(host.getActivity(), it);
                    DateUtils2.playBackTransition(host.getActivity());
                }
            });


            pholder.explainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the web screen with a fixed title and this record's explanation URL,
                    // then plays the same transition as the visit button.
                    Intent it = new Intent(host.mActivity, WebBrowserHttpActivity.class);
                    it.putExtra("extra.title", "报告解释");
                    it.putExtra("extra.url", p.getExplainUrl());

                    CommonUtils.startActivity(host.mActivity, it);
                    DateUtils2.playBackTransition(host.mActivity);
                }
            });

        } else {
            final ReportOnViewHolder pholder = (ReportOnViewHolder) holder;

            // The patient picture comes from getPatientFileId, not from getFileId, which the full
            // row passes to the report image screen.
            imageLoader.loadImage(pholder.picView, p.getPatientFileId());

            pholder.nameView.setText(p.getMemberName());
            pholder.sexView.setText(p.getSex());
            pholder.ageView.setText(p.getAgeStr());
            pholder.dateView.setText("上传时间：" + DateUtils2.defaultIfEmpty(p.getUploadTime(), ""));
        }
    }

    /**
     * Holder for the full report row, used when status is "2". xUtils fills its fields from v in
     * the constructor.
     */
    public class ReportAlreadyViewHolder extends RecyclerView.ViewHolder {
        // 采集人
        @ViewInject(R.id.tv_name)
        private TextView nameView;
        // 上传
        @ViewInject(R.id.tv_date_up)
        public TextView uploadDateView;
        // 评估
        @ViewInject(R.id.tv_date_pg)
        public TextView assessDateView;
        // 审核
        @ViewInject(R.id.tv_date_sh)
        public TextView checkDateView;
        // 类型
        @ViewInject(R.id.tv_ecg_name)
        public TextView ecgTypeView;
        // 状态
        @ViewInject(R.id.tv_ecg_status)
        public TextView statusView;
        // 操作
        @ViewInject(R.id.tv_ecg_go)
        public TextView actionView;

        // 报告
        @ViewInject(R.id.tv_detail)
        public TextView detailView;
        // 查看
        @ViewInject(R.id.btn_visit)
        public TextView visitView;
        // 解释
        @ViewInject(R.id.btn_explain)
        public TextView explainView;

        public ReportAlreadyViewHolder(View v) {
            super(v);
            x.view().inject(this, v);
        }
    }


    /**
     * Holder for the patient row, used for any status other than "2".
     */
    public class ReportOnViewHolder extends RecyclerView.ViewHolder {
        // 图片
        @ViewInject(R.id.iv_pic)
        public RImageView picView;
        // 姓名
        @ViewInject(R.id.tv_name)
        public TextView nameView;
        // 性别
        @ViewInject(R.id.tv_sex)
        public TextView sexView;
        // 年龄
        @ViewInject(R.id.tv_age)
        public TextView ageView;
        // 上传时间
        @ViewInject(R.id.tv_date)
        public TextView dateView;

        public ReportOnViewHolder(View v) {
            super(v);
            x.view().inject(this, v);
        }
    }
}
