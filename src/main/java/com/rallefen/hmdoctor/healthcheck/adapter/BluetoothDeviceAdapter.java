/*
 * Lists Bluetooth devices in a RecyclerView, where each item is either an Android BluetoothDevice
 * or a BloodDevice, and shows its name and address. In edit mode every row shows a check icon. The
 * row at the selected position gets a green icon and all others a gray one. Both setters rebind
 * every row so the change shows at once, and row taps go to the base adapter's click handling.
 */
package com.rallefen.hmdoctor.healthcheck.adapter;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.healthcheck.bean.BloodDevice;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BluetoothDeviceAdapter extends BaseRecyclerAdapter {

    private boolean editMode;
    /**
     * -1 means that no row is selected, because positions start at 0.
     */
    private int selectedPosition=  -1;;
    public BluetoothDeviceAdapter(RecyclerView recyclerView, ArrayList list) {
        super(recyclerView, list);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Rebinds all rows, so the old row loses its green icon and the new one gains it.
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_devicelist_item, parent, false);
        // The adapter itself is registered as the click listener for each whole row.
        itemView.setOnClickListener(this);
        return new DeviceViewHolder(itemView);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeviceViewHolder viewHolder = (DeviceViewHolder) holder;
        // Only the last row hides its divider; with three items, position 2 has none.
        if (position == getList().size() - 1) {
            viewHolder.dividerView.setVisibility(View.GONE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }
        if(editMode) {
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
        }else{
            viewHolder.checkIcon.setVisibility(View.GONE);
        }
        // The icon image follows the selection even while edit mode hides it, so it is already
        // correct when edit mode turns on.
        if(selectedPosition == position){
            viewHolder.checkIcon.setImageResource(R.mipmap.icon_check_green);
        }else{
            viewHolder.checkIcon.setImageResource(R.mipmap.icon_check_gray);
        }
        // Name and address come from different getters depending on the item type; the "" + turns
        // the address into a String.
        if(getList().get(position) instanceof BluetoothDevice){
            BluetoothDevice device = (BluetoothDevice)getList().get(position);
            viewHolder.nameText.setText(device.getName());
            viewHolder.typeText.setText("" + device.getAddress());
        }else if(getList().get(position) instanceof BloodDevice){
            BloodDevice device = (BloodDevice)getList().get(position);
            viewHolder.nameText.setText(device.getDeviceName());
            viewHolder.typeText.setText(device.getMac());
        }

    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        // 标准蓝牙设备放置的是BlueToothDevice对象
        @ViewInject(R.id.tv_name)
        TextView nameText;

        @ViewInject(R.id.tv_type)
        TextView typeText;

        @ViewInject(R.id.iv_check)
        ImageView checkIcon;
        @ViewInject(R.id.view_line)
        View dividerView;

        public DeviceViewHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }
    }

}
