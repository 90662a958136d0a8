/*
 * Binds patient stay records to RecyclerView rows through BaseRecyclerAdapter, which holds the
 * list. onCreateViewHolder inflates a row and makes this adapter the row's click listener.
 * onBindViewHolder reads the PaientListBean.RecsBean at the given position and fills in the
 * in-hospital date, status, avatar, name, sex, age and service package state. Holder fields are
 * filled by xUtils injection when each holder is built.
 */
package com.rallefen.hmdoctor.hospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.hmdoctor.hospital.bean.PaientListBean;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 患者列表
 *
 */
public class PaientListAdapter extends BaseRecyclerAdapter {

    private Context context;
    private ImageLodUtil imageLoader;

    public PaientListAdapter(Context context, RecyclerView recyclerView,
                             ArrayList list) {
        super(recyclerView, list);
        this.context = context;
        imageLoader = new ImageLodUtil(context, 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflating with the parent but without attaching gives the row the parent's layout params
        // and leaves attaching the row to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_paientlist_item,
                parent, false);
        // The adapter itself handles row clicks, so click handling comes from BaseRecyclerAdapter.
        view.setOnClickListener(this);

        return new PaientListHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PaientListHolder paientListHolder = (PaientListHolder) holder;
        // Every list element must be a RecsBean, because the raw list entry is cast for each row.
        PaientListBean.RecsBean bean = (PaientListBean.RecsBean) getList().get(position);
        // The date is prefixed with a fixed in-hospital time label.
        paientListHolder.inHosTimeText.setText("入院时间：" + bean.getInhosDate());
        paientListHolder.stateText.setText(bean.getInhosStatusName());
        // Status 1 is shown in green and every other value in gray. Both branches set a color, so
        // a recycled row never keeps the previous row's color.
        if (bean.getInhosStatus() == 1) {
            paientListHolder.stateText.setTextColor(ContextCompat.getColor(context, R.color.common_green));
        } else {
            paientListHolder.stateText.setTextColor(ContextCompat.getColor(context, R.color.common_gray));
        }
        imageLoader.loadImage(paientListHolder.headImage, bean.getMemFileId());
        paientListHolder.nameText.setText(MyTextUtils.maxEms(bean.getMemberName(), 4));
        paientListHolder.sexText.setText(bean.getSex());
        paientListHolder.ageText.setText(bean.getAgeStr());
        paientListHolder.serviceStatusText.setText(bean.getServicepakStatusName());

        // 服务包状态 2已使用 ；1服务中；0未购买
        switch (bean.getServicepakStatus()) {
            case 0:
                paientListHolder.serviceStateIcon.setBackgroundResource(R.mipmap.icon_notbuy);
                paientListHolder.serviceStatusText.setTextColor(context.getResources().getColor(R.color.common_black));
                break;
            case 1:
                paientListHolder.serviceStateIcon.setBackgroundResource(R.mipmap.icon_using);
                paientListHolder.serviceStatusText.setTextColor(context.getResources().getColor(R.color.common_text_green_light));
                break;
            case 2:
                paientListHolder.serviceStateIcon.setBackgroundResource(R.mipmap.icon_useup);
                paientListHolder.serviceStatusText.setTextColor(context.getResources().getColor(R.color.common_red));
                break;
        }
    }

    class PaientListHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_state_patientlist)
        private TextView stateText;
        @ViewInject(R.id.tv_name)
        private TextView nameText;
        @ViewInject(R.id.tv_inhostime_patientlist)
        private TextView inHosTimeText;
        @ViewInject(R.id.tv_service_state)
        private TextView serviceStatusText;
        @ViewInject(R.id.img_service_state)
        private ImageView serviceStateIcon;
        @ViewInject(R.id.img_head)
        private RImageView headImage;
        @ViewInject(R.id.tv_sex)
        private TextView sexText;
        @ViewInject(R.id.tv_age)
        private TextView ageText;

        public PaientListHolder(View itemView) {
            super(itemView);

            // Injection runs once per holder, so each later bind only sets values on views that
            // were already found.
            x.view().inject(this, itemView);
        }
    }

}
