/*
 * Binds ECG report rows for DataStatsDetailFragment. Each row shows upload, assessment and review
 * times, ECG type, urgency, collector, and a line pairing member and report text from a
 * ReportsBean. The urgency code picks the text, background and colours of the action label. Codes
 * 1 to 3 make that label call the fragment's queryKeepObserveInfo with the record id, and code 4
 * makes it inert. The visit button opens EcgReportImgActivity with the report's file id.
 */
package com.rallefen.hmdoctor.ecg.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.ecg.activity.EcgReportImgActivity;
import com.rallefen.hmdoctor.ecg.bean.DataStatsDetailBean;
import com.rallefen.hmdoctor.ecg.list.DataStatsDetailFragment;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class EcgReportAdapter extends BaseRecyclerAdapter {

    private DataStatsDetailFragment fragment;

    /**
     * The fragment supplies the resources used for colours, through its mActivity field, and the
     * context for starting the image screen.
     */
    public EcgReportAdapter(RecyclerView recyclerView, ArrayList data, DataStatsDetailFragment fragment) {
        super(recyclerView, data);
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_ecg_report_already_item, parent, false);
        view.setOnClickListener(this);
        return new ReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // data must hold ReportsBean objects. The bean is final so the click listeners below can
        // capture it.
        final DataStatsDetailBean.ReportsBean report = (DataStatsDetailBean.ReportsBean) getDataList().get(position);
        ReportViewHolder viewHolder = (ReportViewHolder) holder;

        // The labels read "upload:", "assessment:" and "review:", each followed by what
        // DateUtils2.defaultIfEmpty returns with an empty fallback.
        viewHolder.uploadDateText.setText("上传：" + DateUtils2.defaultIfEmpty(report.getUploadTime(), ""));
        viewHolder.assessDateText.setText("评估：" + DateUtils2.defaultIfEmpty(report.getAssTime(), ""));
        viewHolder.checkDateText.setText("审核：" + DateUtils2.defaultIfEmpty(report.getCheckTime(), ""));
        viewHolder.ecgTypeText.setText(report.getEcgTypeName());
        viewHolder.emergencyText.setText(report.getEmergencyName());

        // Codes 1 and 2 share one style: the text "seek medical care now>>", colour t30 on type
        // and urgency, and a tap on the label that queries follow-up info for this record.
        if (report.getEmergency() == 1
                || report.getEmergency() == 2) {
            viewHolder.goText.setText("请立即就医>>");
            viewHolder.goText.setBackgroundResource(R.drawable.bg_round_shape);
            viewHolder.ecgTypeText.setTextColor(fragment.mActivity.getResources().getColor(R.color.t30));
            viewHolder.emergencyText.setTextColor(fragment.mActivity.getResources().getColor(R.color.t30));

            viewHolder.goText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.queryKeepObserveInfo(report.getEcgRecId());
                }
            });
        } else if (report.getEmergency() == 3) {

            // Code 3 reads "suggest continued observation>>", with t20 on the type and m10 on the
            // urgency. The tap runs the same query as codes 1 and 2.
            viewHolder.goText.setText("建议继续观察>>");
            viewHolder.goText.setBackgroundResource(R.drawable.bg_round_shape);
            viewHolder.ecgTypeText.setTextColor(fragment.mActivity.getResources().getColor(R.color.t20));
            viewHolder.emergencyText.setTextColor(fragment.mActivity.getResources().getColor(R.color.m10));

            viewHolder.goText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.queryKeepObserveInfo(report.getEcgRecId());
                }
            });
        } else if (report.getEmergency() == 4) {
            // Code 4 uses the gray background and clears any click listener on goText, so a tap
            // reaches the row as on a fresh one.
            viewHolder.goText.setOnClickListener(null);
            // Setting a null listener alone leaves the view clickable, so clickable is turned off
            // as well. The text reads "suggest re-collection" and both labels use t20.
            viewHolder.goText.setClickable(false);
            viewHolder.goText.setText("建议重新采集");
            viewHolder.goText.setBackgroundResource(R.drawable.bg_round_gray_shape);
            viewHolder.ecgTypeText.setTextColor(fragment.mActivity.getResources().getColor(R.color.t20));
            viewHolder.emergencyText.setTextColor(fragment.mActivity.getResources().getColor(R.color.t20));
        }

        // The collector label reads "collector:", and the detail line wraps the member name in 【】
        // before "report:" and its content.
        viewHolder.nameText.setText("采集人：" + DateUtils2.defaultIfEmpty(report.getPerName(), ""));
        viewHolder.detailText.setText("【" + DateUtils2.defaultIfEmpty(report.getMemberName(), "") + "】 报告：" + DateUtils2.defaultIfEmpty(report.getReportContent(), ""));
        // The listener is set on every bind, so a recycled row opens the file of the report it
        // currently shows.
        viewHolder.visitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(fragment.getActivity(), EcgReportImgActivity.class);
                intent.putExtra("fileId", report.getFileId());
                CommonUtils.startActivity(fragment.getActivity(), intent);
                DateUtils2.playBackTransition(fragment.getActivity());
            }
        });
    }

    public class ReportViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_name)
        private TextView nameText;
        @ViewInject(R.id.tv_date_up)
        public TextView uploadDateText;
        @ViewInject(R.id.tv_date_pg)
        public TextView assessDateText;
        @ViewInject(R.id.tv_date_sh)
        public TextView checkDateText;
        @ViewInject(R.id.tv_detail)
        public TextView detailText;
        @ViewInject(R.id.btn_visit)
        public TextView visitText;
        @ViewInject(R.id.tv_ecg_name)
        public TextView ecgTypeText;
        @ViewInject(R.id.tv_ecg_status)
        public TextView emergencyText;
        @ViewInject(R.id.tv_ecg_go)
        public TextView goText;

        public ReportViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
