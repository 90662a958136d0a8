/*
 * Fills each row of a RecyclerView list from a pressure entry: the formatted measure time, a
 * status name coloured by resultStatus with an optional arrow, the spValue/dpValue pair, the
 * hrValue and a delete icon. The nested holder creates and injects the row views, and each bind
 * reads the item at its position from the base adapter's list. The presenter given at construction
 * supplies the Context for colours and dialogs. It also receives the record id once the user
 * confirms a delete.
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
import com.rallefen.hmdoctor.healthcheck.bean.CheckBloodPressureBean;
import com.rallefen.hmdoctor.healthcheck.vitals.CheckBloodPressureList;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BloodPressureAdapter extends BaseRecyclerAdapter {

    CheckBloodPressureList presenter;

    public BloodPressureAdapter(CheckBloodPressureList presenter, RecyclerView recycler, ArrayList data) {
        super(recycler, data);
        this.presenter = presenter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_bloodpressure_listdata_item, parent, false);
        return new BloodPressureViewHolder(itemView);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int pos) {
        BloodPressureViewHolder viewHolder = (BloodPressureViewHolder) holder;
        // The list given to the constructor must hold PressuresBean items; any other element fails
        // this cast when its row is bound.
        final CheckBloodPressureBean.PressuresBean item = (CheckBloodPressureBean.PressuresBean) getList().get(pos);
        viewHolder.timeText.setText(DateUtils2.shortDateTime(item.getMeasureTime()));
        viewHolder.warnText.setText(item.getResultStatusName());
        // Colour and arrow visibility are both set on every bind because holders are recycled
        // across items with different statuses. Status 0 gets colour m10 and no arrow. Any nonzero
        // status gets t30 and a visible arrow, with 1 shown as ↓ and 2 as ↑.
        if (item.getResultStatus() == 0) {
            viewHolder.warnText.setTextColor(ContextCompat.getColor(presenter.getContext(), R.color.m10));
            viewHolder.warnArrow.setVisibility(View.GONE);
        } else {
            viewHolder.warnText.setTextColor(ContextCompat.getColor(presenter.getContext(), R.color.t30));
            viewHolder.warnArrow.setVisibility(View.VISIBLE);
            if (item.getResultStatus() == 1) {
                viewHolder.warnArrow.setText("↓");
            } else if (item.getResultStatus() == 2) {
                viewHolder.warnArrow.setText("↑");
            }
        }
        // Joins the two values with a slash, so 120 and 80 give 120/80.
        viewHolder.leftNumText.setText(item.getSpValue() + "/" + item.getDpValue());
        viewHolder.rightNumText.setText(item.getHrValue());
        // Only an isJr equal to 1 shows the icon; the else branch hides it again on recycled
        // holders.
        if (item.getIsJr() == 1) {
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteIcon.setVisibility(View.GONE);
        }

        // The listener is set on every row, but the status is checked at click time, so tapping a
        // status-0 row opens nothing.
        viewHolder.warnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getResultStatus() != 0) {
                    showExpNoticeDialog(item.getExpNotice());
                }
            }
        });

        // Deleting needs the OK of a confirmation dialog: OK dismisses the dialog first and then
        // passes the row's brId to the presenter, while Cancel only dismisses.
        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HintDialog2 dialog = new HintDialog2(presenter.getContext()) {
                    @Override
                    public void onOkClicked() {
                        dismiss();
                        presenter.deleteRecord(item.getBrId());
                    }

                    @Override
                    public void onCancelClicked() {
                        dismiss();
                    }
                };
                dialog.setMessage("是否确定删除该记录？");
                dialog.show();
            }
        });


    }

    /**
     * Shows the text left-aligned in a one-button dialog whose 知道了 button only dismisses it.
     */
    public void showExpNoticeDialog(String expNotice) {
        HintDialog dialog = new HintDialog(presenter.getContext()) {
            @Override
            public void onOkClicked() {
                dismiss();
            }
        };
        dialog.setMessage(expNotice);
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setOkText("知道了");
        dialog.show();
    }


    class BloodPressureViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_blood_pressure_time)
        TextView timeText;

        @ViewInject(R.id.tv_blood_pressure_warn)
        TextView warnText;
        @ViewInject(R.id.tv_blood_pressure_warn_jt)
        TextView warnArrow;
        @ViewInject(R.id.ll_blood_pressure_warn)
        LinearLayout warnLayout;

        @ViewInject(R.id.tv_num_left)
        TextView leftNumText;
        @ViewInject(R.id.tv_num_right)
        TextView rightNumText;

        @ViewInject(R.id.iv_delete)
        ImageView deleteIcon;

        public BloodPressureViewHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }
    }
}
