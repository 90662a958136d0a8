/*
 * Fills a list of payment orders, one row per HealthCareDetailItem.ZdListBean, using the
 * convertView and tag holder pattern. Each row shows the order number, a status name colored by
 * payStatusId, the rounded total, and one inflated cell per order script line. A cancel button is
 * shown only for status 1. A tap on it goes to HealthCareDetailActivity.confirmCancel with the
 * order's saleOrderId, but only when that activity is the adapter's context.
 */
package com.rallefen.hmdoctor.healthcare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.healthcare.activity.HealthCareDetailActivity;
import com.rallefen.hmdoctor.healthcare.bean.HealthCareDetailItem;

import java.math.RoundingMode;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HealthCareDetailAdapter extends ArrayAdapter {
    private int resourceId;
    /**
     * view and holder are instance fields rather than locals, but every getView call assigns both
     * before using them, so they carry nothing from one row to the next.
     */
    private View view;
    private DetailViewHolder holder;

    public HealthCareDetailAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A non-null convertView was built by this method earlier, so its tag is already a
        // DetailViewHolder and the view lookups are not repeated.
        if (convertView != null) {
            view = convertView;
            holder = (DetailViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            holder = new DetailViewHolder(view);
            view.setTag(holder);
        }

        final HealthCareDetailItem.ZdListBean detail = (HealthCareDetailItem.ZdListBean) getItem(position);

        holder.orderNoText.setText(detail.getOrderNo());
        holder.statusText.setText(detail.getPayStatusName());
        // Every path sets a color, including default, so a recycled row never keeps the previous
        // order's color: 1 is green, 4, 5 and 7 are red, and 2, 3, 6 and any other value are gray.
        switch (detail.getPayStatusId()) {
            case 1:
                holder.statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.common_green));
                break;
            case 2:
                holder.statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.common_gray));
                break;
            case 3:
                holder.statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.common_gray));
                break;
            case 4:
                holder.statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_red));
                break;
            case 5:
                holder.statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_red));
                break;
            case 6:
                holder.statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.common_gray));
                break;
            case 7:
                holder.statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_red));
                break;
            default:
                holder.statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.common_gray));
        }
        // setScale(2) rounds half up: 12.5 shows "¥12.50", and an amount that needs
        // rounding, such as 12.345, shows "¥12.35".
        holder.totalText.setText("¥" + detail.getOrderAmount().setScale(2, RoundingMode.HALF_UP).toString());
        // Needed because a recycled row still holds the previous order's cells; without clearing,
        // the cells of every order it showed would pile up.
        holder.orderContainer.removeAllViews();
        List<HealthCareDetailItem.ZdListBean.OrderScriptsBean> orderDetails = detail.getOrderScripts();
        // An empty script list leaves the container empty; the list must not be null, since size()
        // is called on it directly.
        for (int i = 0; i < orderDetails.size(); i++) {
            HealthCareDetailItem.ZdListBean.OrderScriptsBean orderDetail = orderDetails.get(i);
            // A new cell view is inflated for every line on every bind; cells are not reused.
            View cellView = LayoutInflater.from(getContext()).inflate(R.layout.view_healthcaredetaicell_item, null);
            TextView nameText = (TextView) cellView.findViewById(R.id.tv_name_hcrditem);
            TextView priceText = (TextView) cellView.findViewById(R.id.tv_dj_hcrditem);
            TextView numText = (TextView) cellView.findViewById(R.id.tv_sl_hcrditem);
            TextView totalPriceText = (TextView) cellView.findViewById(R.id.tv_fy_hcrditem);
            nameText.setText(orderDetail.getGoodName());
            // Price and amount are rounded half up to two places, like the total; the amount comes
            // from the line as given, not computed here from price and quantity.
            priceText.setText("¥" + orderDetail.getPrice().setScale(2, RoundingMode.HALF_UP).toString());
            numText.setText(orderDetail.getQuanlity());
            totalPriceText.setText("¥" + orderDetail.getAmount().setScale(2, RoundingMode.HALF_UP).toString());
            holder.orderContainer.addView(cellView);
        }
        //状态值为1时，显示取消按钮
        if (detail.getPayStatusId() == 1) {
            holder.cancelText.setVisibility(View.VISIBLE);
        } else {
            holder.cancelText.setVisibility(View.GONE);
        }
        // The handler is attached even when the button is hidden, but it can be tapped only for
        // status 1, the one case where the button is visible.
        holder.cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside HealthCareDetailActivity the tap does nothing.
                if (getContext() instanceof HealthCareDetailActivity) {
                    ((HealthCareDetailActivity) getContext()).confirmCancel(detail.getSaleOrderId());
                }
            }
        });
        return view;
    }

    /**
     * A plain object kept in the row view's tag and filled by xUtils injection in its constructor.
     */
    public class DetailViewHolder {
        @ViewInject(R.id.tv_ddbh_hcditem)
        TextView orderNoText;
        @ViewInject(R.id.tv_state_hcditem)
        TextView statusText;
        @ViewInject(R.id.tv_hj_hcditem)
        TextView totalText;
        @ViewInject(R.id.ll_cell_healthcaredetailitem)
        LinearLayout orderContainer;
        @ViewInject(R.id.tv_cancel_hcditem)
        TextView cancelText;

        public DetailViewHolder(View itemView) {
            x.view().inject(this, itemView);
        }
    }
}
