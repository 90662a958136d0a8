/*
 * Lists fee options as radio rows. Each row shows a FeeBean's name, real price, a struck-through
 * reference price, count and validity text. Its radio is checked when the bean's fee id equals the
 * id given to setFeeId. Rows forward taps to the adapter's inherited onClick.
 */
package com.rallefen.hmdoctor.ecg.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.ecg.bean.FeeBean;

import java.math.RoundingMode;
import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Description:费用选择adapter
 */
public class FeeSelectAdapter extends BaseRecyclerAdapter {

    /**
     * Id of the selected fee. While it is null no row matches, since String.equals returns false
     * for null.
     */
    private String feeId;

    /**
     * Does not refresh rows, so a caller changing the selection must notify the adapter
     * afterwards.
     */
    public void setFeeId(String feeId) {
        this.feeId = feeId;
    }

    public FeeSelectAdapter(RecyclerView recyclerView, ArrayList data) {
        super(recyclerView, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_rentservice_item, parent, false);
        view.setOnClickListener(this);
        return new FeeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeeViewHolder viewHolder = (FeeViewHolder) holder;
        FeeBean feeBean = (FeeBean) getDataList().get(position);
        try {
            if (feeBean.getFeeId().equals(feeId))
                viewHolder.checkBox.setChecked(true);
            else
                viewHolder.checkBox.setChecked(false);
            viewHolder.feeNameText.setText(feeBean.getFeeName());
            viewHolder.realPriceText.setText("¥" + feeBean.getRealPrice().setScale(2, RoundingMode.HALF_UP));
            viewHolder.refPriceText.setText("¥" + feeBean.getRefPrice().setScale(2, RoundingMode.HALF_UP));
            // ORing with the current flags keeps the paint's other flags and gives the same result
            // when a recycled row is bound again.
            viewHolder.refPriceText.getPaint().setFlags(viewHolder.refPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //添加删除线
            // The reference price is hidden by default and shown only as a discount. A real price
            // of 80.00 against a reference of 100.00 gives compareTo -1 and shows it, while equal
            // prices give 0 and keep it hidden.
            viewHolder.refPriceText.setVisibility(View.GONE);
            if (feeBean.getRealPrice().compareTo(feeBean.getRefPrice()) == -1) {
                viewHolder.refPriceText.setVisibility(View.VISIBLE);
            }
            viewHolder.numText.setText(feeBean.getXdNumStr());
            viewHolder.validText.setText(feeBean.getValidStr());
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            e.printStackTrace();
        }
    }

    class FeeViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_feename)
        private TextView feeNameText;
        @ViewInject(R.id.tv_num)
        private TextView numText;
        @ViewInject(R.id.tv_times)
        private TextView validText;
        @ViewInject(R.id.tv_newprice)
        private TextView realPriceText;
        @ViewInject(R.id.tv_oldprice)
        private TextView refPriceText;
        @ViewInject(R.id.checkbox)
        private RadioButton checkBox;

        public FeeViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
