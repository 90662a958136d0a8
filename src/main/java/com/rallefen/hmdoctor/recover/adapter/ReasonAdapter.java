/*
 * Shows basic-data items as single-choice rows, with a green check on the chosen row and a gray
 * one on every other row. The choice is held here as an index, not in the items, and callers
 * change it through setSelectedPosition, which redraws every row. Each inflated row sends its
 * clicks to the base adapter, which acts as the click listener.
 */
package com.rallefen.hmdoctor.recover.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.dao.beans.BasicDataItem;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ReasonAdapter extends BaseRecyclerAdapter {
    /**
     * The same list handed to the base adapter, kept here so onBindHolder can read items by
     * position.
     */
    private List<BasicDataItem> mList;
    /**
     * -1 means nothing is chosen, so every check is gray until a position is set.
     */
    private int selectedPosition = -1;

    public ReasonAdapter(RecyclerView recyclerView, ArrayList<BasicDataItem> basicDataItems) {
        super(recyclerView, basicDataItems);
        mList = basicDataItems;
    }

    /**
     * Any int is accepted, and a value outside the list leaves every row gray.
     * notifyDataSetChanged rebinds all rows, so the check on the previously chosen row clears as
     * well.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_recoverreason_item, parent, false);
        mView.setOnClickListener(this);
        return new ReasonViewHolder(mView);
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
        ReasonViewHolder reasonHolder = (ReasonViewHolder) holder;
        final BasicDataItem item = mList.get(position);
        reasonHolder.reasonText.setText(item.dic_name);
        if (selectedPosition == position) {
            reasonHolder.checkImage.setImageResource(R.mipmap.icon_check_green);
        } else {
            reasonHolder.checkImage.setImageResource(R.mipmap.icon_check_gray);
        }

        // The last row hides its divider; with 4 items, only position 3 loses it. Other rows set
        // it back to visible because a recycled holder may still carry GONE from an earlier bind.
        if (position == mList.size() - 1) {
            reasonHolder.dividerView.setVisibility(View.GONE);
        } else {
            reasonHolder.dividerView.setVisibility(View.VISIBLE);
        }

    }

    class ReasonViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_reason)
        private TextView reasonText;
        @ViewInject(R.id.ck_reason)
        private ImageView checkImage;
        @ViewInject(R.id.view_line)
        private View dividerView;

        public ReasonViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields from the inflated row view.
            x.view().inject(this, itemView);
        }
    }
}
