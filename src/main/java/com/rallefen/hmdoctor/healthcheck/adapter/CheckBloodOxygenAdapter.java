/*
 * Fills a ListView with blood oxygen records, and each row shows the time, the status, the oxygen
 * value and the pulse rate. The list starts out empty and is replaced through setList. getView
 * reuses rows through a holder kept in the view's tag. Tapping the status of a low reading shows
 * its explanation in a dialog. A confirmed delete reaches deleteRecord only when the Context is a
 * CheckBloodOxygenActivity.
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
import com.rallefen.hmdoctor.healthcheck.activity.CheckBloodOxygenActivity;
import com.rallefen.hmdoctor.healthcheck.bean.CheckBloodOxygenBean.OxygensBean;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CheckBloodOxygenAdapter extends BaseAdapter {
    /**
     * Starts as an empty list, so getCount returns 0 before any data arrives.
     */
    private ArrayList<OxygensBean> list;
    private Context context;

    public CheckBloodOxygenAdapter(Context context) {
        this.context = context;
        list=new ArrayList<>();
    }

    /**
     * This only swaps the reference; the caller must call notifyDataSetChanged for the ListView to
     * redraw.
     */
    public void setList(ArrayList<OxygensBean> list) {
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
        // The id is the position itself, so it changes whenever items shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BloodOxygenViewHolder viewHolder;
        // A row is inflated and injected only when no recycled view is passed in. Otherwise the
        // holder stored in its tag is reused, which skips the view lookups.
        if (convertView==null){
            // With a null parent, the layout params of the row's root in the XML are not applied.
            convertView= LayoutInflater.from(context).inflate(R.layout.view_bloodspo_listdata_item,null);
            viewHolder=new BloodOxygenViewHolder();
            x.view().inject(viewHolder,convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder= (BloodOxygenViewHolder) convertView.getTag();
        }
        OxygensBean bean=list.get(position);
        viewHolder.timeText.setText(DateUtils2.shortDateTime(bean.getMeasureTime()));
        viewHolder.warnText.setText(bean.getResultStatusName());
        // Status 0 is normal, with colour m10 and no arrow. Other values use t30 and show the
        // arrow, ↓ for 1 and ↑ for 2.
        if (bean.getResultStatus()==0){//正常
            viewHolder.warnText.setTextColor(ContextCompat.getColor(context, R.color.m10));
            viewHolder.warnArrowText.setVisibility(View.GONE);
        }else{//非正常：偏高偏低
            viewHolder.warnText.setTextColor(ContextCompat.getColor(context, R.color.t30));
            viewHolder.warnArrowText.setVisibility(View.VISIBLE);
            if (bean.getResultStatus()==1){//偏低（箭头指下）↓
                viewHolder.warnArrowText.setText("↓");
            }else if (bean.getResultStatus()==2){//偏高（箭头指上）↑
                viewHolder.warnArrowText.setText("↑");
            }
        }
        viewHolder.numLeftText.setText(bean.getBoValue());
        viewHolder.numRightText.setText(bean.getPulserateValue());

        // Only records with isJr equal to 1 show the delete icon.
        if (bean.getIsJr() == 1) {
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteIcon.setVisibility(View.GONE);
        }

        // Set on every call, so a reused row refers to the bean at this position; the notice
        // appears for status 1 only.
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
                HintDialog2 dialog2 = new HintDialog2(CheckBloodOxygenAdapter.this.context) {
                    @Override
                    public void onOkClicked() {
                        dismiss();
                        // The cast is guarded, so with any other Context pressing OK only closes
                        // the dialog and deletes nothing.
                        if(CheckBloodOxygenAdapter.this.context instanceof CheckBloodOxygenActivity) {
                            ((CheckBloodOxygenActivity) CheckBloodOxygenAdapter.this.context).deleteRecord(bean.getBoId());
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
     * The xUtils injector fills these fields from the inflated row; the holder is then stored as
     * the row's tag.
     */
    class BloodOxygenViewHolder{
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


    }
    /**
     * Shows a left-aligned dialog with one button, whose OK only dismisses it.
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
