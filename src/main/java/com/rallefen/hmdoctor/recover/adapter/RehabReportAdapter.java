/*
 * Renders rehabilitation guidance records as list rows and lets the doctor change a record's
 * appointment status from a row. The tabFlag given at construction picks the layout. Tab "1" shows
 * the registration time and, when finished, the next visit time. Any other tab shows the
 * appointment time, the department and action buttons that depend on applyStatus. Both row buttons
 * open a dialog whose confirm path calls updateGuidStatus. That method posts the new status, shows
 * the owning fragment's loading indicator and, on success, asks the fragment to reload the list.
 */
package com.rallefen.hmdoctor.recover.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dao.beans.BasicDataItem;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.recover.bean.QueryDocRecoRegistsBean;
import com.rallefen.hmdoctor.recover.dialog.RefuseReasonDialog;
import com.rallefen.hmdoctor.recover.report.RehabilitationListFragment;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//康复报告单管理

public class RehabReportAdapter extends BaseRecyclerAdapter {
    /**
     * Owning list screen; it supplies the context, resources, the loading indicator and the
     * refresh after a successful status change.
     */
    private RehabilitationListFragment fragment;
    /**
     * Only the exact string "1" takes the registration layout; any other value, including null,
     * takes the appointment layout.
     */
    private String tabFlag;

    public RehabReportAdapter(RehabilitationListFragment fragment, RecyclerView recyclerView, ArrayList mDatas,String tabFlag) {
        super(recyclerView, mDatas);
        this.fragment = fragment;
        this.tabFlag = tabFlag;
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // Inflated against the parent with attachToRoot false, so the RecyclerView does the
        // attaching itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_rehabilitation_report__fragment_item, viewGroup, false);
        // The adapter itself is the row click listener.
        view.setOnClickListener(this);
        return new ReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder1, int i) {
        ReportViewHolder viewHolder = (ReportViewHolder) viewHolder1;
        // Every item in the data list must be a RecoGuidsBean, or this cast throws.
        final QueryDocRecoRegistsBean.RecoGuidsBean bean = (QueryDocRecoRegistsBean.RecoGuidsBean) getDataList().get(i);
        if ("1".equals(tabFlag)) {
            viewHolder.roomNameLayout.setVisibility(View.GONE);
            viewHolder.buttonLayout.setVisibility(View.GONE);
            viewHolder.timeView.setText("报到时间：" + DateUtils2.shortDateTime(bean.getRegistDate()));
            // Visibility is set on every path because holders are recycled and would otherwise
            // keep the previous row's state; the next time shows only for guidStatus 3 with a
            // non-empty nextTime.
            if (bean.getGuidStatus() == 3) {
                if (TextUtils.isEmpty(bean.getNextTime())) {
                    viewHolder.nextTimeLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.nextTimeLayout.setVisibility(View.VISIBLE);
                    viewHolder.nextTimeView.setText(DateUtils2.toDateString(bean.getNextTime()));
                }
            } else {
                viewHolder.nextTimeLayout.setVisibility(View.GONE);
            }
        } else {
            viewHolder.roomNameLayout.setVisibility(View.VISIBLE);
            viewHolder.nextTimeLayout.setVisibility(View.GONE);
            // applyStatus 0 or 2 hides the whole button area. For 1, the two action buttons show.
            // For 3, the buttons hide and the explanatory note shows instead.
            if (bean.getApplyStatus() == 0 || bean.getApplyStatus() == 2) {
                viewHolder.buttonLayout.setVisibility(View.GONE);
            } else {
                viewHolder.buttonLayout.setVisibility(View.VISIBLE);
                if (bean.getApplyStatus() == 1) {
                    viewHolder.buttonsLayout.setVisibility(View.VISIBLE);
                    viewHolder.noView.setVisibility(View.GONE);
                } else if (bean.getApplyStatus() == 3) {
                    viewHolder.buttonsLayout.setVisibility(View.GONE);
                    viewHolder.noView.setVisibility(View.VISIBLE);
                }


            }
            // Appointment rows use the date-only format, while registration rows above use
            // shortDateTime.
            viewHolder.timeView.setText("预约时间：" + DateUtils2.toDateString(bean.getAppuserTime()));
            viewHolder.roomNameView.setText(bean.getInhosServicetypeName());
        }

        viewHolder.nameView.setText(bean.getMemberName());
        viewHolder.sexView.setText(bean.getSex());
        viewHolder.ageView.setText(bean.getAgeStr());
        viewHolder.docZdView.setText(bean.getCurDiag());

        viewHolder.inhosNameView.setText(bean.getInhosStatusName());
        viewHolder.stateView.setText(bean.getGuidStatusName());
        // guidStatus 1, 2 and 3 use colour t30; every other value uses t20.
        if (bean.getGuidStatus() == 1 || bean.getGuidStatus() == 2 || bean.getGuidStatus() == 3)
            viewHolder.stateView.setTextColor(fragment.getResources().getColor(R.color.t30));
        else
            viewHolder.stateView.setTextColor(fragment.getResources().getColor(R.color.t20));

        // Listeners are replaced on each bind, so a recycled row's buttons act on the bean
        // captured here, not on the row's earlier item.
        viewHolder.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RefuseReasonDialog dialog = new RefuseReasonDialog(fragment.getContext(), -1) {
                    @Override
                    public void onSubmit(List<BasicDataItem> options, String text, int check) {
                        // Option "99" needs a typed reason; the early return keeps the dialog open
                        // so the doctor can fill it in.
                        if ("99".equals(options.get(check).dic_id) && MyTextUtils.isEmpty(text)) {
                            ToastUtils.toast(fragment.getContext(), "请输入取消原因");
                            return;
                        }
                        // Sends applyStatus "3" with the typed text and the chosen option's
                        // dic_id; the dialog closes only after the request is started.
                        updateGuidStatus("3", bean.getGuidRecId() + "", text, options.get(check).dic_id);
                        dismiss();
                    }
                };
                dialog.show();
            }
        });
        viewHolder.waitVisitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HintDialog2 dialog = new HintDialog2(fragment.getContext()) {
                    @Override
                    public void onOkClicked() {
                        // The confirmation closes first, then applyStatus "2" is posted with both
                        // reason fields empty.
                        dismiss();
                        updateGuidStatus("2", bean.getGuidRecId() + "", "", "");
                    }

                    @Override
                    public void onCancelClicked() {
                        dismiss();
                    }
                };
                dialog.setMessage("是否确定取消服务");
                dialog.show();
            }
        });
    }

    /**
     * 修改预约状态
     *
     * @param applyStatus    申请状态
     * @param guidRecId      申请单id
     * @param refuseReason   拒绝原因
     * @param refuseReasonId 原因id
     */
    private void updateGuidStatus(String applyStatus, String guidRecId, String refuseReason, String refuseReasonId) {
        // Every call sends the logged-in doctor's id plus four recoGuid.* fields; callers pass
        // empty strings when no reason applies.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveAnswerInfoUrl, new RallefenParamsBuilder(fragment.getContext()));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("recoGuid.applyStatus", applyStatus);
        params.addStr("recoGuid.guidRecId", guidRecId);
        params.addStr("recoGuid.refuseReason", refuseReason);
        params.addStr("recoGuid.refusereasonId", refuseReasonId);
        RequestUtils.sendPost(fragment.getContext(), params, new MRequestListener<ReturnBase>(fragment.getContext()) {
            @Override
            public void onStart() {
                // The loading indicator is shown only if it is not already visible.
                fragment.showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase bean) {
                fragment.dismissLoading();
                // A false status leaves the list untouched and shows the server's errMsg; only a
                // true status triggers a reload.
                if (bean.status) {
                    fragment.refresh();
                    ToastUtils.toast(fragment.getContext(), "操作成功");
                } else {
                    ToastUtils.toast(fragment.getContext(), bean.errMsg);
                }
            }

            @Override
            public void finished() {
                // finished also closes the loading indicator, so it is closed even when
                // onSuccessed is not reached.
                fragment.dismissLoading();
            }
        });
    }


    class ReportViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_name)
        public TextView nameView;//姓名
        @ViewInject(R.id.tv_time)
        public TextView timeView;//时间
        @ViewInject(R.id.tv_sex)
        public TextView sexView;//性别
        @ViewInject(R.id.tv_btn_waitvisit)
        public TextView waitVisitButton;// 等待到诊按钮
        @ViewInject(R.id.btn_updata)
        public TextView updateButton;//不到诊按钮
        @ViewInject(R.id.tv_age)
        public TextView ageView;//年龄
        @ViewInject(R.id.tv_roomname)
        public TextView roomNameView;//科室名称
        @ViewInject(R.id.tv_state)
        private TextView stateView;//状态
        @ViewInject(R.id.tv_inhosname)
        private TextView inhosNameView;//住院状态
        @ViewInject(R.id.ll_roomname)
        private LinearLayout roomNameLayout;//科室名称
        @ViewInject(R.id.ll_btn)
        private LinearLayout buttonsLayout;// 按钮
        @ViewInject(R.id.ll_next_time)
        private LinearLayout nextTimeLayout;// 下次复诊时间
        @ViewInject(R.id.tv_next_time)
        private TextView nextTimeView;// 下次复诊时间
        @ViewInject(R.id.tv_no)
        private TextView noView;// 不接收说明
        @ViewInject(R.id.rl_button)
        private RelativeLayout buttonLayout;
        @ViewInject(R.id.tv_docZd)
        public TextView docZdView;//诊断

        public ReportViewHolder(View itemView) {
            super(itemView);
            // Injection must run before onBindViewHolder reads any field; until then every view
            // field is null.
            x.view().inject(this, itemView);

        }
    }
}
