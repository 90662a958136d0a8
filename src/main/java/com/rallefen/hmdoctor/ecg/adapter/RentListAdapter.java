/*
 * Binds lease records into rows showing the member's name, sex, age, lease and return dates, a
 * status label and an optional status detail. The status label's colour is picked from the numeric
 * lease status. The detail line appears only when the record has a description. The context passed
 * to the constructor is kept only to read colour resources while binding.
 */
package com.rallefen.hmdoctor.ecg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.ecg.bean.RentRecsBean;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RentListAdapter extends BaseRecyclerAdapter {

    private Context mContext;

    public RentListAdapter(RecyclerView recycler, ArrayList list, Context context) {
        super(recycler, list);
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_rentlist_item, parent, false);
        v.setOnClickListener(this);
        return new RentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RentViewHolder vholder = (RentViewHolder) holder;
        // Any exception is logged with its stack trace. Views later in the bind then keep what a
        // previous row set on this holder.
        try {
            final RentRecsBean p = (RentRecsBean) getDataList().get(position);

            vholder.returnDateView.setText("归还日期：" + DateUtils2.shortDateTime(p.getBackTime()));
            vholder.nameView.setText(p.getMemberName());
            vholder.sexView.setText(p.getSex());
            vholder.ageView.setText(p.getAgeStr());
            vholder.dateView.setText("租赁日期：" + DateUtils2.shortDateTime(p.getLeaseDate()));
            vholder.stateView.setText(p.getLeaseStatusName());

            // Hidden first so a recycled holder never keeps a detail line from an earlier row. It
            // is shown again only for a non-empty description.
            vholder.stateDetailView.setVisibility(View.GONE);
            if (!MyTextUtils.isEmpty(p.getLeaseDesc())) {
                vholder.stateDetailView.setVisibility(View.VISIBLE);
                vholder.stateDetailView.setText(p.getLeaseDesc());
            }

            // Status 1 uses colour t30, 2 uses t50, and 3 and 4 share t20. Any other status leaves
            // the colour from the holder's last bind.
            switch (p.getLeaseStatus()) {
                case 1:
                    vholder.stateView.setTextColor(mContext.getResources().getColor(R.color.t30));
                    break;
                case 2:
                    vholder.stateView.setTextColor(mContext.getResources().getColor(R.color.t50));
                    break;
                case 3:
                case 4:
                    vholder.stateView.setTextColor(mContext.getResources().getColor(R.color.t20));
                    break;
            }


        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Holds the seven text views of one lease row. The fields are private, but the outer adapter
     * can still reach them because this is an inner class.
     */
    class RentViewHolder extends RecyclerView.ViewHolder {
        // 姓名
        @ViewInject(R.id.tv_name)
        private TextView nameView;
        // 性别
        @ViewInject(R.id.tv_sex)
        private TextView sexView;
        // 年龄
        @ViewInject(R.id.tv_age)
        private TextView ageView;
        // 状态
        @ViewInject(R.id.tv_state)
        private TextView stateView;
        // 日期
        @ViewInject(R.id.tv_date)
        private TextView dateView;
        // 归还时间
        @ViewInject(R.id.tv_returndate)
        private TextView returnDateView;
        // 状态详情
        @ViewInject(R.id.tv_statedetail)
        private TextView stateDetailView;

        public RentViewHolder(View v) {
            super(v);
            // xUtils fills each @ViewInject field from the views found in v, so the fields are set
            // before any bind.
            x.view().inject(this, v);
        }
    }

}
