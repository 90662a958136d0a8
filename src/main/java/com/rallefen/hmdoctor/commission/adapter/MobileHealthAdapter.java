/*
 * Lists mobile health service orders in a RecyclerView, one card per order. Each card shows the
 * order's creation time, status, customer details and paid amount, plus a nested list of service
 * items. Rows are built and bound through BaseRecyclerAdapter, which supplies getDataList and is
 * registered as each row's click listener. The call button first asks for confirmation in a
 * dialog, then requests a runtime permission through MobileHealthActivity. Only after that does it
 * dial the customer's number.
 */
package com.rallefen.hmdoctor.commission.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.commission.activity.MobileHealthActivity;
import com.rallefen.hmdoctor.commission.bean.AppointInfoBean;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.PhoneCallUtil;

import java.math.RoundingMode;
import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MobileHealthAdapter extends BaseRecyclerAdapter {
    private Context context;

    /**
     * data is passed untyped and read back as MmServiceListBean in onBindViewHolder, so every
     * element must be of that type or binding throws ClassCastException.
     */
    public MobileHealthAdapter(RecyclerView rv, Context context, ArrayList data) {
        super(rv, data);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflating with the parent and attachToRoot false gives the row the parent's layout
        // params without adding it to the parent; the adapter itself becomes the row's click
        // listener.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_mobilehealth_item, parent, false);
        view.setOnClickListener(this);
        return new MobileHealthViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MobileHealthViewHolder viewHolder = (MobileHealthViewHolder) holder;
        final AppointInfoBean.AppointRecInfoBean.MmServiceListBean item = (AppointInfoBean.AppointRecInfoBean.MmServiceListBean) getDataList().get(position);
        viewHolder.tvCreateTime.setText("创建时间：" + DateUtils2.shortDateTime(item.getCreateTime()));
        viewHolder.tvStatus.setText(item.getServiceStatusStr());
        // serviceStatus 0 is shown in red; every other status is gray.
        if (item.getServiceStatus() == 0) {
            viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.status_red));
        } else {
            viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.status_gray));
        }
        // Each part goes through DateUtils2.defaultIfEmpty, with "" as the fallback for name and
        // sex and two spaces for age and phone. The parts are then joined with two spaces.
        viewHolder.tvTitleDesc.setText(DateUtils2.defaultIfEmpty(item.getMemberName(), "") + "  " +
                DateUtils2.defaultIfEmpty(item.getSex(), "") + "  " +
                DateUtils2.defaultIfEmpty(item.getAgeStr(), "  ") + "  " +
                DateUtils2.defaultIfEmpty(item.getTelNo(), "  "));
        // The paid amount rounds half up to two decimals: 12.345 shows as "¥12.35", and 30
        // shows as "¥30.00".
        viewHolder.tvActAmount.setText("实付金额：¥" + item.getActAmount().setScale(2, RoundingMode.HALF_UP).toString());
        // The dialog appears only when the context is a MobileHealthActivity and the phone number
        // is non-empty; otherwise the tap does nothing.
        viewHolder.callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof MobileHealthActivity) {
                    if (!TextUtils.isEmpty(item.getTelNo())) {
                        HintDialog2 dialog = new HintDialog2(context) {
                            @Override
                            public void onOkClicked() {
                                // OK closes the dialog before asking for the call permission with
                                // request code 1009. Dialing happens only in granted(), so a
                                // refused permission places no call.
                                dismiss();
                                ((MobileHealthActivity) context).requestPermission(new PermissionBaseActivity.PermissionCallback() {
                                    @Override
                                    public void granted() {
                                        PhoneCallUtil.dialPhone(context, item.getTelNo(), null);
                                    }
                                }, 1009);

                            }

                            @Override
                            public void onCancelClicked() {
                                dismiss();
                            }
                        };
                        dialog.setMessage(item.getTelNo());
                        dialog.setOkText("呼叫");
                        dialog.show();
                    }
                }
            }
        });
        // The holder is reused across orders, so the old service-item cells are cleared before the
        // current order's items are added; without this, cells from earlier bindings would pile
        // up.
        viewHolder.itemContainer.removeAllViews();
        for (int subIndex = 0; subIndex < item.getMmServiceItemList().size(); subIndex++) {
            AppointInfoBean.AppointRecInfoBean.MmServiceListBean.MmServiceItemListBean subItem = item.getMmServiceItemList().get(subIndex);
            // Each cell is inflated fresh with a null parent and added to the container. The
            // quantity shows as "x2", and the fee rounds half up to two decimals, so 9.995 shows
            // as "¥10.00".
            View view = LayoutInflater.from(context).inflate(R.layout.view_mobilehealth_cell_item, null);
            TextView tvTestName = (TextView) view.findViewById(R.id.tv_name_mhitem);
            TextView tvNum = (TextView) view.findViewById(R.id.tv_num_mhitem);
            TextView tvFee = (TextView) view.findViewById(R.id.tv_fee_mhitem);
            tvTestName.setText(subItem.getServiceitemName());
            tvNum.setText("x" + subItem.getQuantity());
            tvFee.setText("¥" + subItem.getRealPrice().setScale(2, RoundingMode.HALF_UP).toString());
            viewHolder.itemContainer.addView(view);
        }
    }

    /**
     * Fields are filled by xUtils injection in the constructor, so they are ready as soon as
     * onCreateViewHolder returns the holder.
     */
    class MobileHealthViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_createtime_mhitem)
        TextView tvCreateTime;

        @ViewInject(R.id.tv_status_mhitem)
        TextView tvStatus;

        @ViewInject(R.id.tv_titledesc_mhitem)
        TextView tvTitleDesc;

        @ViewInject(R.id.tv_actamount_mhitem)
        TextView tvActAmount;

        @ViewInject(R.id.ll_makecall_mhitem)
        LinearLayout callLayout;

        @ViewInject(R.id.ll_container_mhitem)
        LinearLayout itemContainer;

        public MobileHealthViewHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }
    }

}
