/*
 * Shows one row per device with its serial number and a radio button. Only the row whose device id
 * matches the id given to setDeviceId is checked. Each row view is given the adapter itself as
 * click listener, so row taps go to the base adapter.
 */
package com.rallefen.hmdoctor.ecg.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.ecg.bean.DeviceListBean;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DeviceChooseAdapter extends BaseRecyclerAdapter {

    /**
     * Id of the selected device. Until setDeviceId is called it is null, and the equals test in
     * onBindViewHolder then matches no row.
     */
    private String deviceId;

    /**
     * Only stores the id. Rows already on screen keep their check state until they are bound
     * again, for example after the list is notified of a change.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public DeviceChooseAdapter(RecyclerView recycler, ArrayList list) {
        super(recycler, list);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_rentchoose_item, parent, false);
        v.setOnClickListener(this);
        return new DeviceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DeviceViewHolder vholder = (DeviceViewHolder) holder;
        final DeviceListBean.DevicesBean d = (DeviceListBean.DevicesBean) getDataList().get(position);
        vholder.serialView.setText(d.getSerialNo());

        // Both branches set the state because a recycled holder keeps the check from the row it
        // showed before.
        if (d.getDeviceId().equals(deviceId)) {
            vholder.checkBox.setChecked(true);
        } else {
            vholder.checkBox.setChecked(false);
        }
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_no)
        private TextView serialView;

        @ViewInject(R.id.checkbox)
        private RadioButton checkBox;

        public DeviceViewHolder(View v) {
            super(v);
            x.view().inject(this, v);
        }
    }

}
