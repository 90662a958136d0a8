/*
 * Fills a ListView with blood sugar records, and each row shows the item name, the result value,
 * the time and the status. The list starts out empty and setList replaces it with any List.
 * getView reuses rows through a holder kept in the view's tag. Tapping the status of any abnormal
 * reading shows its explanation in a dialog. A confirmed delete passes the record's bsId to
 * deleteRecord when the Context is a CheckBloodSugarActivity.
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
import com.rallefen.hmdoctor.healthcheck.activity.CheckBloodSugarActivity;
import com.rallefen.hmdoctor.healthcheck.bean.CheckBloodSugarsItemBean;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CheckBloodSugarAdapter extends BaseAdapter {
    /**
     * Declared as List rather than ArrayList, so setList takes any List implementation; it starts
     * empty.
     */
    private List<CheckBloodSugarsItemBean> list;
    private Context context;

    public CheckBloodSugarAdapter(Context context) {
        this.context = context;
        list=new ArrayList<>();
    }
    /**
     * This only swaps the reference; the caller must call notifyDataSetChanged for the change to
     * show.
     */
    public void setList(List<CheckBloodSugarsItemBean> list) {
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
        // The id is the position itself and changes whenever items shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BloodSugarViewHolder viewHolder;
        // A new row is inflated and injected only when no recycled view is passed in; otherwise
        // the holder saved in the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_checkbloodsugar_item, null);
            viewHolder = new BloodSugarViewHolder();
            x.view().inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BloodSugarViewHolder) convertView.getTag();
        }
        final CheckBloodSugarsItemBean bean = list.get(position);
        viewHolder.nameText.setText(bean.getTiName());
        viewHolder.valueText.setText(bean.getResultNum());
        viewHolder.timeText.setText(DateUtils2.shortDateTime(bean.getMeasureTime()));
        viewHolder.warnText.setText(bean.getResultStatusName());
        // Normal status 0 uses colour t10, unlike the oxygen and pressure lists. Other values use
        // t30 and a visible arrow, ↓ for 1 and ↑ for 2.
        if (bean.getResultStatus() == 0) {//正常
            viewHolder.warnText.setTextColor(ContextCompat.getColor(context, R.color.t10));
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
        // Set on every call, so a reused row refers to the bean at this position; any non-zero
        // status shows the notice.
        viewHolder.warnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //正常不进行弹框提示
                if (bean.getResultStatus() != 0) {
                    showNotice(bean.getExpNotice());
                }
            }
        });

        // Rows that cannot be deleted use INVISIBLE, which keeps the icon's space in the layout,
        // unlike GONE.
        if (bean.getIsJr() == 1) {
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteIcon.setVisibility(View.INVISIBLE);
        }

        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HintDialog2 dialog2 = new HintDialog2(CheckBloodSugarAdapter.this.context) {
                    @Override
                    public void onOkClicked() {
                        dismiss();
                        // The cast is guarded, so with any other Context pressing OK only closes
                        // the dialog and deletes nothing.
                        if (CheckBloodSugarAdapter.this.context instanceof CheckBloodSugarActivity) {
                            ((CheckBloodSugarActivity) CheckBloodSugarAdapter.this.context).deleteRecord(bean.getBsId());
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
     * The xUtils injector fills these fields from the blood sugar row's ids.
     */
    class BloodSugarViewHolder {
        @ViewInject(R.id.ll_warn_bloodsugar)
        LinearLayout warnLayout;

        @ViewInject(R.id.tv_time_bloodsugar)
        TextView timeText;

        @ViewInject(R.id.iv_delete_bloodsugar)
        ImageView deleteIcon;

        @ViewInject(R.id.tv_name_bloodsugar)
        TextView nameText;

        @ViewInject(R.id.tv_value_bloodsugar)
        TextView valueText;

        @ViewInject(R.id.tv_warn_bloodsugar)
        TextView warnText;

        @ViewInject(R.id.tv_warn_bloodsugar_jt)
        TextView warnArrowText;


    }

    /**
     * Shows a left-aligned dialog with a single OK button that only dismisses it.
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
