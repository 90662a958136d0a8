/*
 * Binds ECG device records into RecyclerView rows. Each row shows issue date, usage status, device
 * name, serial number, due date and an optional description, taken from the DevicesBean at that
 * position. Rows are created with the adapter as their click listener, so taps go to the onClick
 * that BaseRecyclerAdapter supplies.
 */
package com.rallefen.hmdoctor.ecg.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.ecg.bean.EcgListBean;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class EcgListAdapter extends BaseRecyclerAdapter {

    private Context mContext;

    /**
     * data holds DevicesBean objects; onBindViewHolder casts each element to that type.
     */
    public EcgListAdapter(RecyclerView recyclerView, ArrayList data, Context context) {
        super(recyclerView, data);
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflating with attachToRoot false keeps the parent's layout params and leaves attaching
        // the view to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_ecglist_item, parent, false);
        view.setOnClickListener(this);
        return new EcgListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EcgListViewHolder viewHolder = (EcgListViewHolder) holder;
        // A failure in any field is caught, and the row is then cleared so it shows no values
        // from an earlier bind.
        try {
            EcgListBean.DevicesBean devicesBean = (EcgListBean.DevicesBean) getDataList().get(position);
            // The labels read "issue date:", "serial number:" and "due date:", and both dates go
            // through DateUtils2.shortDateTime.
            viewHolder.putDateText.setText("发放日期：" + DateUtils2.shortDateTime(devicesBean.getPutDate()));
            viewHolder.statusText.setText(devicesBean.getUseStatusName());

            // Status code 0 uses colour t10 and every other code uses t50. The colour is set on
            // each bind, so a recycled row never keeps an old one.
            if (devicesBean.getUseStatus() == 0)
                viewHolder.statusText.setTextColor(ContextCompat.getColor(mContext, R.color.t10));
            else
                viewHolder.statusText.setTextColor(ContextCompat.getColor(mContext, R.color.t50));
            viewHolder.deviceNameText.setText(devicesBean.getDevicelistName());
            viewHolder.serialNoText.setText("序列号：" + devicesBean.getSerialNo());
            viewHolder.returnDateText.setText("到期时间：" + DateUtils2.shortDateTime(devicesBean.getReturnDate()));
            // TextUtils.isEmpty is true for both null and an empty string, so either hides the
            // description and its space. VISIBLE must be set again because a recycled row may have
            // been hidden.
            if (TextUtils.isEmpty(devicesBean.getDesc())) {
                viewHolder.descText.setVisibility(View.GONE);
            } else {
                viewHolder.descText.setVisibility(View.VISIBLE);
                viewHolder.descText.setText(devicesBean.getDesc());
            }

        } catch (Exception e) {
            e.printStackTrace();
            viewHolder.putDateText.setText("");
            viewHolder.statusText.setText("");
            viewHolder.deviceNameText.setText("");
            viewHolder.serialNoText.setText("");
            viewHolder.returnDateText.setText("");
            viewHolder.descText.setVisibility(View.GONE);
        }
    }

    class EcgListViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_putdate_ecglist)
        TextView putDateText;
        @ViewInject(R.id.tv_status_ecglist)
        TextView statusText;
        @ViewInject(R.id.tv_devicename_ecglist)
        TextView deviceNameText;
        @ViewInject(R.id.tv_serialno_ecglist)
        TextView serialNoText;
        @ViewInject(R.id.tv_returndate_ecglist)
        TextView returnDateText;
        @ViewInject(R.id.tv_desc_ecglist)
        TextView descText;

        public EcgListViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
