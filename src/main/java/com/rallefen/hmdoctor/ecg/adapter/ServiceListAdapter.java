/*
 * Binds service records into rows showing the effective time, a coloured status, a title built
 * from fee name, count and validity text, a struck-through reference price beside the real price,
 * remaining uses and expiry date. The bottom area is shown only for status -1. The cancel and pay
 * buttons hand the row's record to the host fragment. The same fragment also supplies the activity
 * used to read colours.
 */
package com.rallefen.hmdoctor.ecg.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.ecg.bean.QueryECGsBean;
import com.rallefen.hmdoctor.ecg.list.EcgServiceListFragment;

import java.math.RoundingMode;
import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ServiceListAdapter extends BaseRecyclerAdapter {
    private EcgServiceListFragment host;

    public ServiceListAdapter(RecyclerView recycler, ArrayList list, EcgServiceListFragment host) {
        super(recycler, list);
        this.host = host;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_service_list_item, parent, false);
        v.setOnClickListener(this);
        return new ServiceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast and data lookup sit outside the try, so a holder of another type or a bad
        // position is not caught here.
        final ServiceViewHolder vholder = (ServiceViewHolder) holder;
        final QueryECGsBean.ServiceListBean d = (QueryECGsBean.ServiceListBean) getDataList().get(position);

        try {
            vholder.dateView.setText("生效时间：" + DateUtils2.shortDateTime(d.getSendTime()));
            vholder.statusView.setText(d.getStatusName());
            // Shown only for -1 and hidden for every other status, so a recycled holder never
            // keeps the area from an earlier row.
            if (d.getStatusX() == -1) {
                vholder.bottomLayout.setVisibility(View.VISIBLE);
            } else {
                vholder.bottomLayout.setVisibility(View.GONE);
            }

            // -1 and 0 are red, 1 is orange, and 2 to 5 are grey. Any other status keeps the
            // colour from the holder's previous bind.
            if (d.getStatusX() == -1 || d.getStatusX() == 0) {
                vholder.statusView.setTextColor(host.getActivity().getResources().getColor(R.color.status_red));
            } else if (d.getStatusX() == 1) {
                vholder.statusView.setTextColor(host.getActivity().getResources().getColor(R.color.status_orange));
            } else if (d.getStatusX() == 2 || d.getStatusX() == 3 || d.getStatusX() == 4 || d.getStatusX() == 5) {
                vholder.statusView.setTextColor(host.getActivity().getResources().getColor(R.color.status_gray));
            }

            // Example: fee name X, count 10 and validity text V give X（10次 V）.
            vholder.tv_title.setText(d.getFeeName()+"（"+d.getXdNum()+"次 "+d.getValidStr()+"）");
            // setScale(2) pads, so 12.5 becomes "12.50". A price with more than two decimals, such
            // as 12.345, is rounded half up to two decimals.
            vholder.oldPriceView.setText("¥" + d.getRefPrice().setScale(2, RoundingMode.HALF_UP).toString());
            // setFlags replaces all paint flags with strike-through plus anti-aliasing, so any
            // other flag the paint had is dropped.
            vholder.oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // Uses the same scale and rounding as the reference price. A null price throws here,
            // and the catch then skips the rest of the row.
            vholder.newPriceView.setText("¥" + d.getRealPrice().setScale(2, RoundingMode.HALF_UP).toString());

            // -1 is shown as unlimited. Any other value, including 0, is printed as a count; for
            // example, 3 gives 剩余次数：3次.
            if (d.getSurplusNum() == -1) {
                vholder.countView.setText("剩余次数：无限次");
            } else {
                vholder.countView.setText("剩余次数：" + d.getSurplusNum() + "次");
            }
            vholder.acceptDateView.setText("有效期至：" + DateUtils2.toDateString(d.getExpireDate()));

            // Listeners are reset on each bind and capture final d, so a recycled holder acts on
            // the record it currently shows.
            vholder.cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.confirmCancel(d);
                }
            });
            vholder.payView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.openPreferential(d);
                }
            });
        } catch (Exception e) {
            LogUtil.i("Exception" + e.getMessage());
        }
    }

    public class ServiceViewHolder extends RecyclerView.ViewHolder {
        // 底部
        @ViewInject(R.id.ll_bettom)
        private LinearLayout bottomLayout;

        // 状态
        @ViewInject(R.id.tv_status)
        public TextView statusView;
        // 日期
        @ViewInject(R.id.tv_date)
        public TextView dateView;

        // 旧金额
        @ViewInject(R.id.tv_old_price)
        public TextView oldPriceView;
        // 新金额
        @ViewInject(R.id.tv_new_price)
        public TextView newPriceView;
        // 剩余次数
        @ViewInject(R.id.tv_count)
        public TextView countView;
        // 接受截止时间
        @ViewInject(R.id.tv_accept_date)
        public TextView acceptDateView;

        // 取消按钮
        @ViewInject(R.id.btn_cancle)
        private TextView cancelView;
        // 付款按钮
        @ViewInject(R.id.btn_pay)
        private TextView payView;

        @ViewInject(R.id.tv_title)
        public TextView tv_title;
        public ServiceViewHolder(View v) {
            super(v);
            // xUtils fills the @ViewInject fields, private ones included, from the views inside v.
            x.view().inject(this, v);
        }
    }

}
