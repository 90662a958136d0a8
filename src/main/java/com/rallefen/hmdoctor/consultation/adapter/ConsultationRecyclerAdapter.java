/*
 * Shows consultation records in a RecyclerView. Each row gets a status text whose colour, and
 * whether a pay section appears, depend on the status id. It also shows formatted apply and
 * consultation times, the face image, name, sex, age and current diagnosis. Two click targets per
 * row open ConDetailActivity for the record, launched through the host fragment with request code
 * 100; the button also passes a tab extra. Items are read back from the base class's list and cast
 * to ConsultationItem, so every element passed to the constructor must be one.
 */
package com.rallefen.hmdoctor.consultation.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.hmdoctor.consultation.activity.ConDetailActivity;
import com.rallefen.hmdoctor.consultation.bean.ConsultationItem;
import com.rallefen.hmdoctor.consultation.detail.ConsultationListFragment;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ConsultationRecyclerAdapter extends BaseRecyclerAdapter {

    /**
     * This must be an Activity, because the click handlers cast it to play the transition.
     */
    private Context mContext;
    private ImageLodUtil imageLoader;
    /**
     * Launches go through this fragment, so the result for request code 100 is delivered to the
     * fragment.
     */
    ConsultationListFragment host;

    public ConsultationRecyclerAdapter(ConsultationListFragment host, Context mContext, RecyclerView recyclerView, ArrayList datas) {

        super(recyclerView, datas);
        this.mContext = mContext;
        this.host = host;
        // A single loader serves the face images of every row.
        imageLoader = new ImageLodUtil(mContext, 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_consultaion_item, parent, false);
        return new ConsultationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ConsultationViewHolder viewHolder = (ConsultationViewHolder) holder;
        // The raw list is cast per element, so a wrong element type fails here with
        // ClassCastException.
        final ConsultationItem item = (ConsultationItem) getDatas().get(position);

        viewHolder.stateText.setText(item.conStatusName);
        // Statuses 1 to 3 use colour t30 and every other id uses t20. Only status 2 can show the
        // pay layout, and only when the current user info says money is shown. The more icon is
        // visible in every branch.
        if (item.conStatusId == 1) {
            viewHolder.moreIcon.setVisibility(View.VISIBLE);
            viewHolder.payLayout.setVisibility(View.GONE);
            viewHolder.stateText.setTextColor(ContextCompat.getColor(mContext, R.color.t30));
        } else if (item.conStatusId == 2) {
            viewHolder.moreIcon.setVisibility(View.VISIBLE);
            // The user info is read on every bind, so a change to it shows on the next refresh.
            if (HmApplication.getUserInfo().isShowMoney()) {
                viewHolder.payLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.payLayout.setVisibility(View.GONE);
            }
            viewHolder.stateText.setTextColor(ContextCompat.getColor(mContext, R.color.t30));

        } else if (item.conStatusId == 3) {
            viewHolder.moreIcon.setVisibility(View.VISIBLE);
            viewHolder.payLayout.setVisibility(View.GONE);
            viewHolder.stateText.setTextColor(mContext.getResources().getColor(
                    R.color.t30));
        } else {
            viewHolder.moreIcon.setVisibility(View.VISIBLE);
            viewHolder.payLayout.setVisibility(View.GONE);
            viewHolder.stateText.setTextColor(mContext.getResources().getColor(
                    R.color.t20));
        }
        // A fixed label is prefixed to the short date-time form of applyTime.
        viewHolder.applyTimeText.setText("申请时间：" + DateUtils2.shortDateTime(item.applyTime));

        imageLoader.loadImage(viewHolder.faceImage, item.fileId);

        viewHolder.nameText.setText(item.memberName);
        viewHolder.sexText.setText(item.sex);
        viewHolder.ageText.setText(item.ageStr);
        viewHolder.curDiagText.setText("当前诊断：" + DateUtils2.disposeStr(item.curDiag));
        // An empty contime leaves only the label and skips date formatting. Otherwise the
        // formatted time passes through MyTextUtils.disposeStr first.
        if (MyTextUtils.isEmpty(item.contime)) {
            viewHolder.conTimeText.setText("会诊时间：");
        } else {
            viewHolder.conTimeText.setText("会诊时间：" + MyTextUtils.disposeStr(DateUtils2.shortDateTime(item.contime)));
        }
        // New listeners are set on every bind, replacing those of the row's previous item. Each
        // click therefore uses the final item captured for this position.
        viewHolder.evaluateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ConDetailActivity.class);
                // The record id is sent as a String extra, not a number, so the receiving screen
                // must read it as a String.
                intent.putExtra("extra.conrecid", String.valueOf(item.conRecId));
                host.startActivityForResult(intent, 100);
                // The transition call casts mContext to Activity, and runs after the launch
                // request.
                DateUtils2.playBackTransition((Activity) mContext);


            }
        });
        viewHolder.diagnosisButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ConDetailActivity.class);
                intent.putExtra("extra.conrecid", String.valueOf(item.conRecId));
                // This is the same launch as the evaluate layout, plus an int extra "extra.tabcut"
                // set to 2.
                intent.putExtra("extra.tabcut", 2);
                host.startActivityForResult(intent, 100);
                DateUtils2.playBackTransition((Activity) mContext);
            }
        });

    }

    /**
     * The holder is an inner class, so the outer adapter can reach its private evaluateLayout
     * field. Views are injected in its constructor.
     */
    class ConsultationViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_state_consultation)
        public TextView stateText;
        @ViewInject(R.id.tv_applytime_consultation)
        public TextView applyTimeText;
        @ViewInject(R.id.riv_face_consultation)
        public RImageView faceImage;
        @ViewInject(R.id.tv_name_consultation)
        public TextView nameText;
        @ViewInject(R.id.tv_sex_consultation)
        public TextView sexText;
        @ViewInject(R.id.tv_age_consultation)
        public TextView ageText;
        @ViewInject(R.id.tv_curdiac_consultation)
        public TextView curDiagText;
        @ViewInject(R.id.tv_contime_consultation)
        public TextView conTimeText;
        @ViewInject(R.id.iv_more)
        public ImageView moreIcon;
        @ViewInject(R.id.layout_evalute)
        private RelativeLayout evaluateLayout;
        @ViewInject(R.id.rl_pay_consultaion)
        public RelativeLayout payLayout;
        @ViewInject(R.id.btn_jiezhen)
        public Button diagnosisButton;


        public ConsultationViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

}
