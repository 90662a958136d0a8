/*
 * Binds blood oxygen measurement records to the rows of a RecyclerView list owned by a
 * CheckBloodOxygenList host. Each row shows the measurement time, a status text with its colour
 * and an optional arrow, the oxygen value and the pulse rate. Tapping the status area of a low
 * reading opens a dialog with that record's explanation. Tapping the delete icon asks for
 * confirmation first and then passes the record id to the host's deleteRecord. The host also
 * supplies the Context used for colours and dialogs.
 */
package com.rallefen.hmdoctor.healthcheck.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.dialog.HintDialog;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.healthcheck.bean.CheckBloodOxygenBean.OxygensBean;
import com.rallefen.hmdoctor.healthcheck.vitals.CheckBloodOxygenList;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BloodOxygenRecyclerAdapter extends BaseRecyclerAdapter {

    /**
     * Host screen, used for its Context and as the target of confirmed deletions.
     */
    CheckBloodOxygenList host;
    public BloodOxygenRecyclerAdapter(CheckBloodOxygenList host, RecyclerView recyclerView, ArrayList list) {
        super(recyclerView, list);
        this.host = host;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params without adding it yet; the RecyclerView attaches it later.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_bloodspo_listdata_item, parent, false);
        return new BloodOxygenRecyclerViewHolder(itemView);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        BloodOxygenRecyclerViewHolder viewHolder = (BloodOxygenRecyclerViewHolder) holder;
        // The list is untyped, so each item is cast and must be an OxygensBean.
        final OxygensBean bean = (OxygensBean) getList().get(position);
        viewHolder.timeText.setText(DateUtils2.shortDateTime(bean.getMeasureTime()));
        viewHolder.warnText.setText(bean.getResultStatusName());
        // Status 0 is normal, uses colour m10 and hides the arrow. Any other value uses t30 and
        // shows the arrow, which gets ↓ for 1 and ↑ for 2.
        if (bean.getResultStatus()==0){//正常
            viewHolder.warnText.setTextColor(ContextCompat.getColor(host.getContext(), R.color.m10));
            viewHolder.warnArrowText.setVisibility(View.GONE);
        }else{//非正常：偏高偏低
            viewHolder.warnText.setTextColor(ContextCompat.getColor(host.getContext(), R.color.t30));
            viewHolder.warnArrowText.setVisibility(View.VISIBLE);
            if (bean.getResultStatus()==1){//偏低（箭头指下）↓
                viewHolder.warnArrowText.setText("↓");
            }else if (bean.getResultStatus()==2){//偏高（箭头指上）↑
                viewHolder.warnArrowText.setText("↑");
            }
        }
        viewHolder.numLeftText.setText(bean.getBoValue());
        viewHolder.numRightText.setText(bean.getPulserateValue());

        // Only records with isJr equal to 1 can be deleted; GONE also removes the icon's space for
        // the other rows.
        if (bean.getIsJr() == 1) {
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteIcon.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind, so a recycled row acts on the bean it shows now
        // and not on the one it held before.
        viewHolder.warnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //仅偏低时进行弹框提示
                if (bean.getResultStatus()==1){
                    showNotice(bean.getExpNotice());
                }
            }
        });

        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The record is deleted only after OK is pressed, and the dialog is dismissed
                // first in both branches.
                HintDialog2 dialog2 = new HintDialog2(host.getContext()) {
                    @Override
                    public void onOkClicked() {
                        dismiss();
                            host.deleteRecord(bean.getBoId());
                    }

                    @Override
                    public void onCancelClicked() {
                        dismiss();
                    }
                };
                dialog2.setMessage("是否确定删除该记录？");
                dialog2.show();
            }
        });
    }


    /**
     * The xUtils view injector fills these fields from the annotated ids when the holder is built.
     */
    class BloodOxygenRecyclerViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.ll_blood_spo_warn)
        LinearLayout warnLayout;

        @ViewInject(R.id.tv_blood_spo_time)
        TextView timeText;

        @ViewInject(R.id.iv_delete)
        ImageView deleteIcon;

        @ViewInject(R.id.tv_num_right)
        TextView numRightText;

        @ViewInject(R.id.tv_blood_spo_warn)
        TextView warnText;

        @ViewInject(R.id.tv_blood_spo_warn_jt)
        TextView warnArrowText;

        @ViewInject(R.id.tv_num_left)
        TextView numLeftText;

        public BloodOxygenRecyclerViewHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }
    }
    /**
     * Shows a left-aligned dialog with the given text and a single button whose only action is to
     * close it.
     */
    public void showNotice(String message) {
        HintDialog mDialog = new HintDialog(host.getContext()) {
            @Override
            public void onOkClicked() {
                dismiss();
            }
        };
        mDialog.setMessage(message);
        mDialog.setMessageGravity(Gravity.LEFT);
        mDialog.setOkText("知道了");
        mDialog.show();
    }
}
