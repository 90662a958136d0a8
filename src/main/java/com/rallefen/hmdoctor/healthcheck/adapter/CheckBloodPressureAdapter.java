/*
 * Fills a ListView with blood pressure records, and each row shows the time, the status, systolic
 * over diastolic, and the heart rate. The list starts out empty and is replaced through setList.
 * getView reuses rows through a holder kept in the view's tag. Tapping the status of any abnormal
 * reading shows its explanation in a dialog. A confirmed delete passes the record's brId to
 * deleteRecord when the Context is a CheckBloodPressureActivity.
 */
package com.rallefen.hmdoctor.healthcheck.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dialog.HintDialog;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.healthcheck.activity.CheckBloodPressureActivity;
import com.rallefen.hmdoctor.healthcheck.bean.CheckBloodPressureBean.PressuresBean;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CheckBloodPressureAdapter extends BaseAdapter {
    /**
     * Starts as an empty list, so getCount returns 0 until setList supplies data.
     */
    private ArrayList<PressuresBean> list;
    private Context context;

    public CheckBloodPressureAdapter(Context context) {
        this.context = context;
        list=new ArrayList<>();
    }

    /**
     * This only swaps the reference; the caller must call notifyDataSetChanged afterwards to
     * redraw.
     */
    public void setList(ArrayList<PressuresBean> list) {
        this.list = list;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself and is not stable when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BloodPressureViewHolder viewHolder;
        // A new row is inflated and injected only when no recycled view is given; otherwise the
        // holder from the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_bloodpressure_listdata_item, null);
            viewHolder = new BloodPressureViewHolder();
            x.view().inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BloodPressureViewHolder) convertView.getTag();
        }
        final PressuresBean bean = list.get(position);
        viewHolder.timeText.setText(DateUtils2.shortDateTime(bean.getMeasureTime()));
        viewHolder.warnText.setText(bean.getResultStatusName());
        // Status 0 is normal, with colour m10 and no arrow. Other values use t30 and a visible
        // arrow, ↓ for 1 and ↑ for 2.
        if (bean.getResultStatus() == 0) {//正常
            viewHolder.warnText.setTextColor(ContextCompat.getColor(context, R.color.m10));
            viewHolder.warnArrowText.setVisibility(View.GONE);
        } else {//非正常：偏高偏低
            viewHolder.warnText.setTextColor(ContextCompat.getColor(context, R.color.t30));
            viewHolder.warnArrowText.setVisibility(View.VISIBLE);
            if (bean.getResultStatus() == 1) {//偏低（箭头指下）↓
                viewHolder.warnArrowText.setText("↓");
            } else if (bean.getResultStatus() == 2) {//偏高（箭头指上）↑
                viewHolder.warnArrowText.setText("↑");
            }
        }
        // Joins the two pressures with a slash; values 120 and 80 show as "120/80".
        viewHolder.valueLeftText.setText(bean.getSpValue()+"/"+bean.getDpValue());
        viewHolder.numRightText.setText(bean.getHrValue());


        // Only records with isJr equal to 1 can be deleted; GONE removes the icon's space on the
        // other rows.
        if (bean.getIsJr() == 1) {
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteIcon.setVisibility(View.GONE);
        }

        // Set again on every call, so a reused row refers to the current bean. Unlike the oxygen
        // list, both low and high readings show the notice here.
        viewHolder.warnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //正常不进行弹框提示
                if (bean.getResultStatus() != 0) {
                    showNotice(bean.getExpNotice());
                }
            }
        });

        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HintDialog2 dialog2 = new HintDialog2(CheckBloodPressureAdapter.this.context) {
                    @Override
                    public void onOkClicked() {
                        dismiss();
                        // The cast is guarded, so with any other Context pressing OK only closes
                        // the dialog.
                        if (CheckBloodPressureAdapter.this.context instanceof CheckBloodPressureActivity) {
                            ((CheckBloodPressureActivity) CheckBloodPressureAdapter.this.context).deleteRecord(bean.getBrId());
                        }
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

        return convertView;
    }

    /**
     * The xUtils injector fills these fields from the ids in the inflated row.
     */
    class BloodPressureViewHolder {
        @ViewInject(R.id.ll_blood_pressure_warn)
        LinearLayout warnLayout;

        @ViewInject(R.id.tv_blood_pressure_time)
        TextView timeText;

        @ViewInject(R.id.iv_delete)
        ImageView deleteIcon;

        @ViewInject(R.id.tv_num_right)
        TextView numRightText;

        @ViewInject(R.id.tv_blood_pressure_warn)
        TextView warnText;

        @ViewInject(R.id.tv_blood_pressure_warn_jt)
        TextView warnArrowText;

        @ViewInject(R.id.tv_num_left)
        TextView valueLeftText;


    }

    /**
     * Shows a left-aligned dialog with a single OK button that only closes it.
     */
    public void showNotice(String message) {
        HintDialog mDialog = new HintDialog(context) {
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
