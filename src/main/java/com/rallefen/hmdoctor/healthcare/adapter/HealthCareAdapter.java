/*
 * Shows assigned care appointments in a RecyclerView and sends the two per-row actions, upload and
 * finish, to an AppointActionListener supplied by the caller. Binding fills each row from a
 * HealthCareItem. The item's appointStatus picks the status text color and decides whether the
 * bottom action bar is shown. Click handlers pass the item's appointRecId back through the
 * listener. The adapter never changes the data itself, and the listener decides what an action
 * does.
 */
package com.rallefen.hmdoctor.healthcare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.healthcare.bean.HealthCareItem;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HealthCareAdapter extends BaseRecyclerAdapter {
    /**
     * Used only to resolve status colors during binding.
     */
    private Context context;
    /**
     * Not null-checked: the upload and finish handlers call it directly, so it must be non-null
     * for either click to work.
     */
    private AppointActionListener callback;

    public HealthCareAdapter(Context context, RecyclerView mRecyclerView, ArrayList data, AppointActionListener callback) {
        super(mRecyclerView, data);
        this.context = context;
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_healthcare_item, parent, false);
        // Row taps go to the base adapter, which is the listener; the upload and finish buttons
        // get their own handlers in onBindViewHolder.
        view.setOnClickListener(this);
        return new HealthCareViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HealthCareViewHolder hvh = (HealthCareViewHolder) holder;

        // Declared final so the click handlers below can capture it; each handler then reports the
        // appointRecId of the item bound at this moment.
        final HealthCareItem item = (HealthCareItem) getDataList().get(position);

        hvh.planTimeText.setText("指派时间：" + DateUtils2.shortDateTime(item.getPlanTime()));
        hvh.statusText.setText(item.getAppointStatusName());
        //根据状态判断
        switch (item.getAppointStatus()) {
            // Status 3 is the only case that shows the bottom action bar, so upload and finish can
            // be reached only for it. Any appointStatus other than 3, 4, 5 or 8 matches no case,
            // so the row keeps whatever text color and bar visibility its recycled view last had.
            case 3:
                hvh.statusText.setTextColor(ContextCompat.getColor(context, R.color.common_text_red));
                hvh.bottomLayout.setVisibility(View.VISIBLE);
                break;
            case 4:
                hvh.statusText.setTextColor(ContextCompat.getColor(context, R.color.common_text_red));
                hvh.bottomLayout.setVisibility(View.GONE);

                break;
            case 5:
                hvh.statusText.setTextColor(ContextCompat.getColor(context, R.color.common_gray));
                hvh.bottomLayout.setVisibility(View.GONE);

                break;
            case 8:
                hvh.statusText.setTextColor(ContextCompat.getColor(context, R.color.common_gray));
                hvh.bottomLayout.setVisibility(View.GONE);

                break;
        }
        hvh.serviceNameText.setText(item.getServiceitemName());
        hvh.hnNamesText.setText(item.getHnNames());
        hvh.appointTimeText.setText(item.getAppointTime());
        // Listeners are replaced on every bind, so a recycled row never keeps the handler of an
        // item it showed earlier.
        hvh.uploadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onUploadClick(item.getAppointRecId());
            }
        });
        hvh.finishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onFinishClick(item.getAppointRecId());
            }
        });
    }

    /**
     * Both methods receive only the appointment record id; the list and the row are not updated
     * here, so any refresh after the action is left to the implementer.
     */
    public interface AppointActionListener {
        void onUploadClick(String appointRecId);

        void onFinishClick(String appointRecId);
    }

    class HealthCareViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_state_healthcareitem)
        TextView statusText;

        @ViewInject(R.id.ll_bottombtn_healthcareitem)
        LinearLayout bottomLayout;

        @ViewInject(R.id.tv_upload_healthcareitem)
        TextView uploadText;

        @ViewInject(R.id.tv_finishservice_healthcareitem)
        TextView finishText;

        @ViewInject(R.id.tv_servicename_healthcareitem)
        TextView serviceNameText;

        @ViewInject(R.id.tv_appointtime_healthcareitem)
        TextView appointTimeText;

        @ViewInject(R.id.tv_plantime_healthcareitem)
        TextView planTimeText;

        @ViewInject(R.id.tv_hnnames_healthcareitem)
        TextView hnNamesText;

        public HealthCareViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
