/*
 * Binds measurement history rows and deletes records on the server. Each bind fills the title, the
 * value with a mmol/L suffix, the status text and the time of day, and styles the status by
 * resultStatus. The delete icon is shown only for entries whose calendar-day label is the today
 * label. getDateLabel turns a row's measure time into a today label, a yesterday label or a
 * yyyy-MM-dd string, and isFirstOfDay compares neighbouring labels to find where a new day starts.
 * A confirmed delete posts to the delete endpoint and then drives the loading view and refresh of
 * the hosting HistoryBloodSugarActivity, so the Context passed in must be that activity.
 */
package com.rallefen.hmdoctor.healthcheck.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.healthcheck.activity.HistoryBloodSugarActivity;
import com.rallefen.hmdoctor.healthcheck.bean.CheckBloodSugarsItemBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BloodSugarHistoryAdapter extends BaseRecyclerAdapter {

    /**
     * Used for resources, dialogs and requests, and cast to HistoryBloodSugarActivity in the
     * request callbacks; any other Context makes those casts throw ClassCastException.
     */
    private Context mContext;

    public BloodSugarHistoryAdapter(Context mContext, RecyclerView recyclerView, ArrayList data) {
        super(recyclerView, data);
        this.mContext = mContext;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_historybloodsugar_item, parent, false);
        // 将创建的View注册点击事件
        itemView.setOnClickListener(this);
        return new BloodSugarViewHolder(itemView);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder getHolder, int position) {
        final BloodSugarViewHolder holder = (BloodSugarViewHolder) getHolder;
        final CheckBloodSugarsItemBean item = (CheckBloodSugarsItemBean) getList().get(position);

        holder.titleText.setText(item.getTiName());
        // The unit is appended as text, so a result of 5.6 shows as 5.6mmol/L with no space.
        holder.numText.setText(item.getResultNum() + "mmol/L");
        holder.warnText.setText(item.getResultStatusName());
        holder.dateText.setText(DateUtils2.timeOfDay(item.getMeasureTime()));

        // Status 0 hides the arrow. Every other status shows it: 1 as a down arrow, and any other
        // nonzero value, not just 2, as an up arrow.
        if (item.getResultStatus() == 0) {
            holder.warnArrow.setVisibility(View.GONE);
            holder.warnText.setTextColor(mContext.getResources().getColor(R.color.t10));
            // a recycled holder may still carry the listener of an abnormal item
            holder.warnLayout.setOnClickListener(null);
        } else {
            holder.warnArrow.setVisibility(View.VISIBLE);
            if (item.getResultStatus() == 1) {
                holder.warnArrow.setText("↓");
            } else {
                holder.warnArrow.setText("↑");
            }
            holder.warnText.setTextColor(mContext.getResources().getColor(R.color.t30));
            // A new listener on each bind captures this row's item. The dialog therefore shows the
            // expNotice of the item currently bound, left-aligned, with a 知道了 button that only
            // dismisses it.
            holder.warnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HintDialog dialog = new HintDialog(mContext) {
                        @Override
                        public void onOkClicked() {
                            dismiss();
                        }
                    };
                    dialog.setMessage(item.getExpNotice());
                    dialog.setMessageGravity(Gravity.LEFT);
                    dialog.setOkText("知道了");
                    dialog.show();
                }
            });
        }

        // The label is recomputed on every bind, so the icon follows the current day. INVISIBLE
        // rather than GONE keeps the icon's layout space.
        if ("今日".equals(getDateLabel(position))) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.deleteIcon.setVisibility(View.INVISIBLE);
        }
        // The confirm dialog's OK dismisses it and then calls deleteRecord with the row's bsId;
        // Cancel only dismisses.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HintDialog2 dialog = new HintDialog2(mContext) {
                    @Override
                    public void onOkClicked() {
                        dismiss();
                        BloodSugarHistoryAdapter.this.deleteRecord(item.getBsId());
                    }

                    @Override
                    public void onCancelClicked() {
                        dismiss();
                    }
                };
                dialog.setMessage("是否确定删除该记录?");
                dialog.show();
            }
        });
    }



    /**
     * Tells whether a row begins a new day group. Position 0 counts whenever the list is
     * non-empty, and positions at or past the end never count. Any other row counts when its label
     * differs from the previous row's. Example: labels today, today, yesterday give false at 1 and
     * true at 2.
     */
    public boolean isFirstOfDay(int position) {
        if (position == 0) {
            return getList().size() != 0;
        } else if (position >= getList().size()) {
            return false;
        } else {
            String label1 = getDateLabel(position - 1);
            String label2 = getDateLabel(position);
            return !label1.equals(label2);
        }
    }

    /**
     * Returns an empty string for an empty list or an out-of-range position, so callers can
     * compare labels without their own bounds checks.
     */
    public String getDateLabel(int position) {
        if (position == 0 && getList().size() == 0) {
            return "";
        }
        if (position >= getList().size()) {
            return "";
        }
        // A new formatter on each call uses the default locale and time zone, so both dates below
        // are midnight values in that zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        ParsePosition pos = new ParsePosition(0);

        String currentDateStr = DateUtils2.toDateString(((CheckBloodSugarsItemBean) getList().get(position)).getMeasureTime());
        Date currentDate = formatter.parse(currentDateStr, pos);

        Date currentDate2 = null;
        try {
            // Formatting and parsing again yields that day's midnight, and the same round trip on
            // the current time gives today's midnight, so the subtraction counts calendar days
            // rather than hours.
            currentDate2 = formatter.parse(formatter.format(currentDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date currentDate3 = null;
        try {
            currentDate3 = formatter.parse(formatter.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Whole days between today and the measure day. A record two days back gives 172800000 /
        // 86400000 = 2, so the date string is returned. A difference of 1 gives the yesterday
        // label, and 0 or a negative value from a future date gives the today label.
        long diff = (currentDate3.getTime() - currentDate2.getTime()) / (86400000);
        if (diff < 1) {
            return "今日";
        } else if (diff == 1) {
            return "昨日";
        } else {
            return currentDateStr;
        }
    }


    class BloodSugarViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_hisBloodsugar_title)
        TextView titleText;
        @ViewInject(R.id.tv_hisBloodsugar_num)
        TextView numText;
        @ViewInject(R.id.tv_hisBloodsugar_warn)
        TextView warnText;
        @ViewInject(R.id.tv_hisBloodsugar_warn_jt)
        TextView warnArrow;
        @ViewInject(R.id.tv_hisBloodsugar_date)
        TextView dateText;
        @ViewInject(R.id.ll_hisBloodsugar_warn)
        LinearLayout warnLayout;
        @ViewInject(R.id.iv_hisBloodsugar_delete)
        ImageView deleteIcon;

        public BloodSugarViewHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }
    }

    /**
     * Posts docId from the logged-in user, htType 1 and recId to the delete endpoint. onStart
     * shows the activity's loading view and the finished callback hides it. On status true a
     * success toast is followed by the activity's refresh; otherwise the server's errMsg is
     * toasted.
     */
    private void deleteRecord(String bsId) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.deleteHealthRecUrl, new RallefenParamsBuilder(mContext));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("htType", "1");
        params.addStr("recId", bsId);
        RequestUtils.sendPost(mContext, params, new MRequestListener<ReturnBase>(mContext) {
            @Override
            public void onStart() {
                ((HistoryBloodSugarActivity) BloodSugarHistoryAdapter.this.mContext).showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase data) {
                if (data.status) {
                    ToastUtils.toast(BloodSugarHistoryAdapter.this.mContext, "删除成功");
                    ((HistoryBloodSugarActivity) BloodSugarHistoryAdapter.this.mContext).refresh();
                } else {
                    ToastUtils.toast(BloodSugarHistoryAdapter.this.mContext, data.errMsg);
                }
            }

            @Override
            public void finished() {
                ((HistoryBloodSugarActivity) BloodSugarHistoryAdapter.this.mContext).dismissLoading();
            }
        });
    }


}
