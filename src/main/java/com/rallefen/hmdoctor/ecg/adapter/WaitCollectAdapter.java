/*
 * Binds records awaiting ECG collection into rows with collection time, member name, sex, age,
 * phone, fee name, due and paid amounts, payment time and payment type. Each row's refund button
 * passes its record to the host fragment's confirmRefund, and its collect button passes it to
 * startCollection. Amounts go through formatAmount, the only helper. It returns empty text for
 * null and otherwise a yuan sign with two decimals.
 */
package com.rallefen.hmdoctor.ecg.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.ecg.bean.QueryWaitCollectEcgRecsBean;
import com.rallefen.hmdoctor.ecg.list.EcgWaitCollectListFragment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WaitCollectAdapter extends BaseRecyclerAdapter {

    /**
     * Receives refund and collection requests from the row buttons. It is not used for resources.
     */
    private EcgWaitCollectListFragment host;

    public WaitCollectAdapter(RecyclerView recycler, ArrayList list, EcgWaitCollectListFragment host) {
        super(recycler, list);
        this.host = host;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_tobe_collected_item, parent, false);
        v.setOnClickListener(this);
        return new CollectViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast and data lookup sit outside the try, so the catch below does not swallow their
        // failures.
        final CollectViewHolder vholder = (CollectViewHolder) holder;
        final QueryWaitCollectEcgRecsBean.ReportsBean p = (QueryWaitCollectEcgRecsBean.ReportsBean) getDataList().get(position);
        // Any failure while binding is only logged. The fields after it
        // keep their old text.
        try {
            vholder.dateView.setText("采集时间：" + DateUtils2.shortDateTime(p.getCreateDate()));
            vholder.nameView.setText(p.getMemberName());
            vholder.sexView.setText(p.getSex());
            vholder.ageView.setText(p.getAgeStr());
            vholder.phoneView.setText("电话：" + p.getTelNo());
            vholder.tv_title.setText("项目名称："+p.getFeeName());
            // Scale 2 pads amounts, so 30 becomes "30.00". An amount with more than two decimals
            // is rounded half up, and a missing amount is shown as empty text.
            vholder.oldPriceView.setText(formatAmount(p.getDueAmount()));
            vholder.newPriceView.setText(formatAmount(p.getActAmount()));
            vholder.timeView.setText("支付时间：" + DateUtils2.shortDateTime(p.getPayTime()));
            vholder.payWayView.setText("付款方式：" + DateUtils2.defaultIfEmpty(p.getPayTypeName(), ""));

            // Listeners are set on every bind and capture final p, so a recycled holder sends the
            // record it now shows.
            vholder.refundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.confirmRefund(p);
                }
            });
            vholder.collectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    host.startCollection(p);
                }
            });
        } catch (Exception e) {
            LogUtil.i("Exception" + e.getMessage());
        }
    }

    /**
     * The null check comes first because setScale on null would throw. Example: 12.345 rounds half
     * up to "¥12.35", and 0 gives "¥0.00".
     */
    private static String formatAmount(BigDecimal amount) {
        return amount == null ? "" : "¥" + amount.setScale(2, RoundingMode.HALF_UP).toString();
    }

    public class CollectViewHolder extends RecyclerView.ViewHolder {
        // 时间
        @ViewInject(R.id.tv_time)
        public TextView timeView;
        // 姓名
        @ViewInject(R.id.tv_name)
        private TextView nameView;
        // 性别
        @ViewInject(R.id.tv_sex)
        private TextView sexView;
        // 年龄
        @ViewInject(R.id.tv_age)
        private TextView ageView;
        // 电话
        @ViewInject(R.id.tv_phone)
        private TextView phoneView;
        // 日期
        @ViewInject(R.id.tv_date)
        public TextView dateView;
        // 旧金额
        @ViewInject(R.id.tv_old_price)
        public TextView oldPriceView;
        // 新金额
        @ViewInject(R.id.tv_new_price)
        public TextView newPriceView;
        // 付款方式
        @ViewInject(R.id.tv_payway)
        public TextView payWayView;
        // 退款
        @ViewInject(R.id.btn_tuikuan)
        public TextView refundView;


        /**
         * Collect button. Its listener is set in onBindViewHolder and calls the host's
         * startCollection.
         */
        @ViewInject(R.id.btn_collect)
        public TextView collectView;

        /**
         * Row title, filled with the fee name after the prefix 项目名称：.
         */
        @ViewInject(R.id.tv_title)
        public TextView tv_title;
        public CollectViewHolder(View v) {
            super(v);
            x.view().inject(this, v);
        }
    }

}
