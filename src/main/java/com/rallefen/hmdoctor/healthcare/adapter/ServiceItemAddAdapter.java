/*
 * Lists ServiceItem choices in a RecyclerView, one read-only row each, showing fee name, spec,
 * unit and price. Unlike ServiceItemAdapter it has no count, delete or edit controls; the only
 * interaction is a tap on the whole row, which the base adapter receives.
 */
package com.rallefen.hmdoctor.healthcare.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.healthcare.bean.ServiceItem;

import java.math.RoundingMode;
import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ServiceItemAddAdapter extends BaseRecyclerAdapter {
    public ServiceItemAddAdapter(RecyclerView mRecyclerView, ArrayList data) {
        super(mRecyclerView, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_serviceitemadd_item, parent, false);
        view.setOnClickListener(this);
        return new ServiceItemAddViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ServiceItemAddViewHolder hvh = (ServiceItemAddViewHolder) holder;

        // The data list must hold only ServiceItem objects, or this cast throws
        // ClassCastException.
        ServiceItem item = (ServiceItem) getDataList().get(position);

        hvh.nameText.setText(item.getFeeName());
        // Spec and unit are shown as bare values, with no label text around them.
        hvh.specText.setText(item.getSpec());
        hvh.unitText.setText(item.getUnit());
        // setScale(2) rounds half up: 8.5 shows "¥8.50", and a price that needs rounding,
        // such as 8.125, shows "¥8.13".
        hvh.priceText.setText("¥" + item.getRealPrice().setScale(2, RoundingMode.HALF_UP).toString());
    }

    class ServiceItemAddViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_name_serviceitem)
        TextView nameText;

        @ViewInject(R.id.tv_dw_serviceitem)
        TextView unitText;

        @ViewInject(R.id.tv_dj_serviceitem)
        TextView priceText;

        @ViewInject(R.id.tv_gg_serviceitem)
        TextView specText;

        public ServiceItemAddViewHolder(View itemView) {
            super(itemView);
            // Binds the four @ViewInject fields from itemView; the holder can be used only after
            // this call.
            x.view().inject(this, itemView);
        }
    }
}
