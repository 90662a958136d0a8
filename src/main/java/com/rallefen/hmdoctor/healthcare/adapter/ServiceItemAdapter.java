/*
 * Edits a list of ServiceItem rows in a RecyclerView: each row shows the item's fee name, spec,
 * unit and price and lets the user delete it or change its count. The handlers change the data
 * list or the ServiceItem itself. When the context is a ServiceItemActivity, they then call its
 * updateSubmitButton so the activity can react to the change.
 */
package com.rallefen.hmdoctor.healthcare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.healthcare.activity.ServiceItemActivity;
import com.rallefen.hmdoctor.healthcare.bean.ServiceItem;

import java.math.RoundingMode;
import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ServiceItemAdapter extends BaseRecyclerAdapter {
    /**
     * Used only to reach the hosting ServiceItemActivity after an edit.
     */
    private Context context;

    public ServiceItemAdapter(Context context, RecyclerView mRecyclerView, ArrayList data) {
        super(mRecyclerView, data);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_serviceitem_item, parent, false);
        view.setOnClickListener(this);
        return new ServiceItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ServiceItemViewHolder hvh = (ServiceItemViewHolder) holder;

        final ServiceItem serviceItem = (ServiceItem) getDataList().get(position);

        hvh.feeNameText.setText(serviceItem.getFeeName());
        hvh.specText.setText("规格：" + serviceItem.getSpec());
        hvh.unitText.setText("单位：" + serviceItem.getUnit());
        hvh.priceText.setText("单价：¥" + serviceItem.getRealPrice().setScale(2, RoundingMode.HALF_UP).toString());
        // Concatenating with "" turns the numeric count into text, so setText(CharSequence) runs
        // instead of setText(int), which would treat the number as a string resource id.
        hvh.numText.setText("" + serviceItem.getNum());

        hvh.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the index captured when this row was bound; notifyDataSetChanged then
                // rebinds every row, so each handler captures its row's new index.
                getDataList().remove(position);
                notifyDataSetChanged();

                if (context instanceof ServiceItemActivity) {
                    ((ServiceItemActivity) context).updateSubmitButton();
                }
            }
        });

        hvh.minusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count never drops below 1: at 2 a tap makes it 1, and at 1 a tap changes
                // nothing and the activity is not notified.
                if (serviceItem.getNum() > 1) {
                    // Updates the item in place and rewrites only this row's count text, so no
                    // notify call is made.
                    serviceItem.setNum(serviceItem.getNum() - 1);
                    hvh.numText.setText("" + serviceItem.getNum());

                    if (context instanceof ServiceItemActivity) {
                        ((ServiceItemActivity) context).updateSubmitButton();
                    }
                }
            }
        });

        hvh.plusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No upper bound: each tap adds 1.
                serviceItem.setNum(serviceItem.getNum() + 1);
                hvh.numText.setText("" + serviceItem.getNum());

                if (context instanceof ServiceItemActivity) {
                    ((ServiceItemActivity) context).updateSubmitButton();
                }
            }
        });
    }

    class ServiceItemViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.btn_delete_serviceitem)
        Button deleteButton;

        @ViewInject(R.id.tv_num_serviceitem)
        TextView numText;

        @ViewInject(R.id.tv_feename_serviceitem)
        TextView feeNameText;

        @ViewInject(R.id.tv_spec_serviceitem)
        TextView specText;

        @ViewInject(R.id.tv_unit_serviceitem)
        TextView unitText;

        @ViewInject(R.id.tv_price_serviceitem)
        TextView priceText;

        @ViewInject(R.id.tv_minus_serviceitem)
        TextView minusText;

        @ViewInject(R.id.tv_maxus_serviceitem)
        TextView plusText;

        public ServiceItemViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
