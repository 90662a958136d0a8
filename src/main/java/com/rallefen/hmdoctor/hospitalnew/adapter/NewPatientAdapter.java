/*
 * Lists newly admitted patients, each row showing admission time, photo, name, sex and age. Rows
 * with applyStatus 0 show approve and reject buttons, and each button opens a HintDialog2.
 * Confirming calls sendAudit with type "1" or "2", which posts the doctor id and record id and
 * asks the host fragment to reload through refresh2 when the server reports success. Rows with any
 * other status hide the buttons and show the status name from the server. One lazily created
 * LoadingDialog is shown while a request runs.
 */
package com.rallefen.hmdoctor.hospitalnew.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.dialog.LoadingDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.hmdoctor.hospitalnew.bean.QueryNewPatientsBean;
import com.rallefen.hmdoctor.hospitalnew.fragment.NewPatientFragment;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *  新入院患者列表适配器
 */

public class NewPatientAdapter extends BaseRecyclerAdapter {

    /**
     * Hosting fragment: it supplies the context for the image loader, the dialogs and the request,
     * and receives refresh2 after a successful audit.
     */
    private NewPatientFragment host;
    private ImageLodUtil imageLoader;
    /**
     * Created on the first showLoading and reused for later requests.
     */
    private LoadingDialog dialog;

    public NewPatientAdapter(NewPatientFragment host, RecyclerView view, ArrayList list) {
        super(view, list);
        this.host = host;
        imageLoader = new ImageLodUtil(host.getContext(), 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_newpatient_item, viewGroup, false);
        // The row view hands clicks and long clicks to this adapter, which receives them through
        // its base class.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new PatientViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        PatientViewHolder holder = (PatientViewHolder) viewHolder;
        final QueryNewPatientsBean.PatientsBean bean = (QueryNewPatientsBean.PatientsBean) getDataList().get(i);
        holder.timeText.setText("入院时间："+bean.getInhosTime());
        // Only status 0 gets the action buttons; INVISIBLE rather than GONE keeps the button area
        // and the status text in the layout, so each row keeps its space.
        if (bean.getApplyStatus() == 0) {
            holder.buttonLayout.setVisibility(View.VISIBLE);
            holder.statusText.setVisibility(View.INVISIBLE);
            // The listeners capture this row's bean and are set again on each bind, so a recycled
            // holder acts on the patient it currently shows.
            holder.approveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HintDialog2 dialog = new HintDialog2(NewPatientAdapter.this.host.getContext()) {
                        @Override
                        public void onOkClicked() {
                            // "1" is sent as the type for approval; the reject dialog below sends
                            // "2".
                            NewPatientAdapter.this.sendAudit(bean.getInhosRecId() + "", "1");
                            dismiss();
                        }

                        @Override
                        public void onCancelClicked() {
                            dismiss();
                        }
                    };
                    dialog.setMessage("确认同意此患者申请？");
                    dialog.setCancelText("取消");
                    dialog.setOkText("确定");
                    dialog.setMessageGravity(Gravity.CENTER);
                    dialog.show();
                }
            });

            holder.rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HintDialog2 dialog = new HintDialog2(NewPatientAdapter.this.host.getContext()) {
                        @Override
                        public void onOkClicked() {
                            NewPatientAdapter.this.sendAudit(bean.getInhosRecId() + "", "2");
                            dismiss();
                        }

                        @Override
                        public void onCancelClicked() {
                            dismiss();
                        }
                    };
                    dialog.setMessage("确认拒绝此患者申请？");
                    dialog.setCancelText("取消");
                    dialog.setOkText("确定");
                    dialog.setMessageGravity(Gravity.CENTER);
                    dialog.show();
                }
            });
        } else {
            holder.buttonLayout.setVisibility(View.INVISIBLE);
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(bean.getApplyStatusName());
        }

        imageLoader.loadImage(holder.photoView, bean.getFileId());
        holder.nameText.setText(bean.getMemberName());
        // Sex and age share one text view, joined by four spaces.
        holder.sexAgeText.setText(bean.getSex() + "    " + bean.getAgeStr());
    }

    /**
     * Posts the decision to changePatientStatusUrl with the signed-in doctor's id; the list is not
     * changed locally and is reloaded by the host fragment only when the server reports success.
     */
    private void sendAudit(String inhosRecId, String status) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.changePatientStatusUrl,
                new RallefenParamsBuilder(host.getContext()));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("inhosRecId", inhosRecId);
        params.addStr("type", status);
        RequestUtils.sendPost(host.getContext(), params, new MRequestListener<ReturnBase>(host.getContext()) {
            @Override
            public void onStart() {
                NewPatientAdapter.this.showLoading();
            }

            @Override
            public void onSuccessed(ReturnBase returnBase) {
                // On a false status the server's errMsg is shown as a toast and the list stays as
                // it was.
                if (returnBase.status) {
                    NewPatientAdapter.this.host.refresh2();
                } else {
                    ToastUtils.toast(NewPatientAdapter.this.host.getContext(), returnBase.errMsg);
                }
                // hideLoading runs here and again in finished; its isShowing check makes the
                // second call do nothing.
                NewPatientAdapter.this.hideLoading();
            }

            @Override
            public void finished() {
                NewPatientAdapter.this.hideLoading();
            }
        });
    }

    /**
     * Reuses one dialog for every request; a touch outside it does not close it while a request is
     * running.
     */
    public void showLoading() {
        if (dialog == null) {
            dialog = new LoadingDialog(host.getContext(), R.style.loadingDialog) {
            };
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.show();
    }

    /**
     * Does nothing when the dialog was never created or is already closed.
     */
    public void hideLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    class PatientViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.patient_time)
        private TextView timeText;

        @ViewInject(R.id.patient_name)
        private TextView nameText;

        @ViewInject(R.id.patient_xbnl)
        private TextView sexAgeText;

        @ViewInject(R.id.patient_zt)
        private TextView statusText;

        @ViewInject(R.id.patient_photo)
        private RImageView photoView;

        @ViewInject(R.id.patient_ll_button)
        private LinearLayout buttonLayout;

        @ViewInject(R.id.patient_ok)
        private Button approveButton;

        @ViewInject(R.id.patient_jj)
        private Button rejectButton;

        public PatientViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
