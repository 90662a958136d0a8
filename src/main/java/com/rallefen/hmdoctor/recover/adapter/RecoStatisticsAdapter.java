/*
 * Binds guidance records into RecyclerView rows whose layout depends on pageType. With "1", a row
 * shows the check-in time and, for status 3, a next-visit date; with any other value, it shows the
 * appointment time and the room. The numeric guidance status also picks the state text color, and
 * status 5 shows an evaluate button that opens the evaluation screen. Items come from the base
 * adapter's data list, which must hold QueryDeptRecoGuidsBean.RecoGuidsBean objects for the cast
 * in onBindHolder to succeed.
 */
package com.rallefen.hmdoctor.recover.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.activity.EvaluateActivity;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.recover.bean.QueryDeptRecoGuidsBean;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RecoStatisticsAdapter extends BaseRecyclerAdapter {

    /**
     * Must be an Activity at runtime, because the evaluate click casts it to play the transition.
     */
    private Context mContext;
    /**
     * Set once in the constructor and compared only against "1".
     */
    private String pageType;

    public RecoStatisticsAdapter(Context context, RecyclerView recyclerView, ArrayList<QueryDeptRecoGuidsBean.RecoGuidsBean> dataSet, String pageType) {
        super(recyclerView, dataSet);

        mContext = context;
        this.pageType = pageType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_recover_statistics_item, parent, false);
        // Row clicks go to the base adapter's listener, while the evaluate button inside the row
        // gets its own listener during bind.
        v.setOnClickListener(this);

        return new StatisticsViewHolder(v);
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
        StatisticsViewHolder viewHolder = (StatisticsViewHolder) holder;
        final QueryDeptRecoGuidsBean.RecoGuidsBean bean = (QueryDeptRecoGuidsBean.RecoGuidsBean) getDataList().get(position);

        // Each branch sets visibility both on and off, because a holder is recycled across rows
        // with different page data and statuses.
        if ("1".equals(pageType)) {
            viewHolder.roomLayout.setVisibility(View.GONE);
            viewHolder.timeText.setText("报到时间：" + DateUtils2.shortDateTime(bean.getRegistDate()));

            // The next time shows only when the status is 3 and the string is non-empty. Status 3
            // with a null next time hides the row, since TextUtils.isEmpty treats null as empty.
            if (bean.getGuidStatus() == 3) {
                if (TextUtils.isEmpty(bean.getNextTime())) {
                    viewHolder.nextTimeLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.nextTimeLayout.setVisibility(View.VISIBLE);
                    viewHolder.nextTimeText.setText(DateUtils2.toDateString(bean.getNextTime()));
                }
            } else {
                viewHolder.nextTimeLayout.setVisibility(View.GONE);
            }
        } else {
            viewHolder.roomLayout.setVisibility(View.VISIBLE);
            viewHolder.timeText.setText("预约时间：" + DateUtils2.toDateString(bean.getAppuserTime()));
            viewHolder.roomNameText.setText(bean.getInhosServicetypeName());
        }

        viewHolder.nameText.setText(bean.getMemberName());
        viewHolder.sexText.setText(bean.getSex());
        viewHolder.ageText.setText(bean.getAgeStr());
        viewHolder.docNameText.setText(bean.getDoctorName());
        viewHolder.diagText.setText(bean.getCurDiag());
        viewHolder.inhosStatusText.setText(bean.getInhosStatusName());
        viewHolder.stateText.setText(bean.getGuidStatusName());
        // Hidden by default and shown again only for status 5, so a recycled row that showed the
        // button for an earlier status-5 item does not keep it.
        viewHolder.buttonLayout.setVisibility(View.GONE);
        // Statuses 1 to 3 use t30, and statuses 4 and 5 use t20; any other status keeps whatever
        // color the recycled view last had.
        if (bean.getGuidStatus() == 1 || bean.getGuidStatus() == 2 || bean.getGuidStatus() == 3) {
            viewHolder.stateText.setTextColor(mContext.getResources().getColor(R.color.t30));
        } else if (bean.getGuidStatus() == 4) {
            viewHolder.stateText.setTextColor(mContext.getResources().getColor(R.color.t20));
        } else if (bean.getGuidStatus() == 5) {
            viewHolder.stateText.setTextColor(mContext.getResources().getColor(R.color.t20));
            viewHolder.buttonLayout.setVisibility(View.VISIBLE);
        }

        viewHolder.evaluateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EvaluateActivity.class);
                // Passes the raw status, the record id as a string and the fixed service type
                // "20".
                intent.putExtra("evaStatus", bean.getGuidStatus());
                intent.putExtra("regRecId", "" + bean.getGuidRecId());
                intent.putExtra("serviceTypeId", "20");
                CommonUtils.startActivity(mContext, intent);
                // Throws ClassCastException if the adapter was built with a context that is not an
                // Activity.
                DateUtils2.playBackTransition((Activity) mContext);
            }
        });
    }

    class StatisticsViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_time)
        public TextView timeText;
        @ViewInject(R.id.tv_name)
        public TextView nameText;
        @ViewInject(R.id.tv_age)
        public TextView ageText;
        @ViewInject(R.id.tv_sex)
        public TextView sexText;
        @ViewInject(R.id.tv_roomname)
        public TextView roomNameText;
        @ViewInject(R.id.tv_docZd)
        public TextView diagText;
        @ViewInject(R.id.tv_state)
        private TextView stateText;
        @ViewInject(R.id.ll_roomname)
        private LinearLayout roomLayout;
        @ViewInject(R.id.ll_next_time)
        private LinearLayout nextTimeLayout;
        @ViewInject(R.id.layout_btn)
        private LinearLayout buttonLayout;
        @ViewInject(R.id.btn_evaluate)
        private TextView evaluateButton;
        @ViewInject(R.id.tv_docname)
        private TextView docNameText;
        @ViewInject(R.id.tv_inhosName)
        private TextView inhosStatusText;
        @ViewInject(R.id.tv_next_time)
        private TextView nextTimeText;

        public StatisticsViewHolder(View itemView) {
            super(itemView);

            x.view().inject(this, itemView);
        }
    }
}
