/*
 * Shows a list of DrugDetailItem rows in a RecyclerView, one row per item, with its name, its
 * spec, and its quantity joined to its unit. The base adapter owns the data list and receives row
 * clicks; this class only inflates rows and fills three text views.
 */
package com.rallefen.hmdoctor.healthcare.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.healthcare.bean.DrugDetailItem;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DrugDetailAdapter extends BaseRecyclerAdapter {
    public DrugDetailAdapter(RecyclerView mRecyclerView, ArrayList data) {
        super(mRecyclerView, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_drugdetail_item, parent, false);
        // Registers the adapter itself as the row's click listener, so row taps are handled by the
        // base adapter.
        view.setOnClickListener(this);
        return new DrugDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DrugDetailViewHolder dvh = (DrugDetailViewHolder) holder;

        // The data list must hold only DrugDetailItem objects; anything else throws
        // ClassCastException here.
        DrugDetailItem item = (DrugDetailItem) getDataList().get(position);

        dvh.nameText.setText(item.getFeeName());
        dvh.specText.setText(item.getSpec());
        // Joined by string concatenation with no separator, so a quantity "2" and a unit "box"
        // show as "2box", and a null part shows as the text null.
        dvh.quantityText.setText(item.getQuanlity() + item.getUnit());
    }

    class DrugDetailViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_name_dditem)
        TextView nameText;

        @ViewInject(R.id.tv_gg_dditem)
        TextView specText;

        @ViewInject(R.id.tv_sl_dditem)
        TextView quantityText;

        public DrugDetailViewHolder(View itemView) {
            super(itemView);
            // Fills the @ViewInject fields by finding their ids inside itemView; the text views
            // can be used only after this call.
            x.view().inject(this, itemView);
        }
    }
}
