/*
 * Binds ExpertRecorItem rows, taken from the BaseRecyclerAdapter data list, into record cards.
 * Each card shows visit time, patient name, age and sex, the agency fields when hosType is 1, and
 * the expert suggestion. Three buttons start DiagnosisActivity, PresSelectActivity and
 * ExpertAdviceActivity through the host fragment's startActivityForResult with request code 300,
 * keyed by the record's regRecId. Taps on the whole row are routed to the base class, which is
 * registered as the row's click listener.
 */
package com.rallefen.hmdoctor.expertvisit.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.expertvisit.activity.DiagnosisActivity;
import com.rallefen.hmdoctor.expertvisit.activity.ExpertAdviceActivity;
import com.rallefen.hmdoctor.expertvisit.activity.PresSelectActivity;
import com.rallefen.hmdoctor.expertvisit.bean.ExpertRecordsBean;
import com.rallefen.hmdoctor.expertvisit.fragment.ExpertRecordListFragment;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 诊疗记录列表适配器
 */

public  class ExpertRecordsAdapter extends BaseRecyclerAdapter {

    /**
     * The fragment supplies mActivity for intents and transitions, and receives the activity
     * results.
     */
    private ExpertRecordListFragment host;

    public ExpertRecordsAdapter(ExpertRecordListFragment host, RecyclerView recyclerView, ArrayList list) {
        super(recyclerView, list);
        this.host = host;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflates with the parent for layout params but without attaching; the RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_expertrecords_item, parent, false);
        // Row taps go to the base adapter, which implements View.OnClickListener.
        view.setOnClickListener(this);
        return new ExpertRecordsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpertRecordsViewHolder expertRecordsViewHolder = (ExpertRecordsViewHolder) holder;
        // This cast sits outside the try, so a list entry of another type throws here rather than
        // clearing the row.
        final ExpertRecordsBean.ExpertRecorItem expertReordInfo = (ExpertRecordsBean.ExpertRecorItem) getDataList().get(position);
        // An exception anywhere stops the rest of this bind. A log line is written, and the row's
        // texts and button listeners are cleared so nothing from the recycled holder remains.
        try {
            expertRecordsViewHolder.visitTimeText.setText("看诊时间："+DateUtils2.shortDateTime(expertReordInfo.getVisitTime()));
            expertRecordsViewHolder.nameText.setText(expertReordInfo.getMemberName());
            expertRecordsViewHolder.ageText.setText(expertReordInfo.getAgeStr());
            expertRecordsViewHolder.sexText.setText(expertReordInfo.getSex());

            //代理医院 代理医生
            if(expertReordInfo.getHosType() == 1){
                expertRecordsViewHolder.applyOrgText.setVisibility(View.VISIBLE);
                expertRecordsViewHolder.applyDocText.setVisibility(View.VISIBLE);
                expertRecordsViewHolder.applyOrgText.setText("代理机构："+ DateUtils2.disposeStr(expertReordInfo.getApplyOrgName()));
                expertRecordsViewHolder.applyDocText.setText("代理医生："+DateUtils2.disposeStr(expertReordInfo.getApplyDocName()));
            }else{
                expertRecordsViewHolder.applyOrgText.setVisibility(View.GONE);
                expertRecordsViewHolder.applyDocText.setVisibility(View.GONE);
            }

            // When the suggestion is empty, defaultIfEmpty substitutes 暂无.
            expertRecordsViewHolder.suggestText.setText("专家指导："+ DateUtils2.defaultIfEmpty(expertReordInfo.getExpertSuggest(),"暂无"));
            expertRecordsViewHolder.diagnosisButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(host.mActivity,DiagnosisActivity.class);
                    // DiagnosisActivity and ExpertAdviceActivity read the id under regRecId, while
                    // PresSelectActivity uses presselect.regRecId.
                    intent.putExtra("regRecId",expertReordInfo.getRegRecId());
                    // All three buttons use request code 300, so the fragment cannot tell by the
                    // code alone which screen returned.
                    host.startActivityForResult(intent,300);
                    DateUtils2.playBackTransition(host.mActivity);
                }
            });

            expertRecordsViewHolder.presSelectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(host.mActivity,PresSelectActivity.class);
                    intent.putExtra("presselect.regRecId",expertReordInfo.getRegRecId());
                    host.startActivityForResult(intent,300);
                }
            });

            expertRecordsViewHolder.adviceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(host.mActivity,ExpertAdviceActivity.class);
                    intent.putExtra("regRecId",expertReordInfo.getRegRecId());
                    // The advice screen also receives the current suggestion text under content.
                    intent.putExtra("content",expertReordInfo.getExpertSuggest());
                    host.startActivityForResult(intent,300);
                    DateUtils2.playBackTransition(host.mActivity);
                }
            });
        } catch (Exception e) {
            LogUtil.i("Exception" + e.getMessage());
            expertRecordsViewHolder.visitTimeText.setText("");
            expertRecordsViewHolder.nameText.setText("");
            expertRecordsViewHolder.ageText.setText("");
            expertRecordsViewHolder.sexText.setText("");
            expertRecordsViewHolder.applyOrgText.setText("");
            expertRecordsViewHolder.applyDocText.setText("");
            expertRecordsViewHolder.suggestText.setText("");
            expertRecordsViewHolder.diagnosisButton.setOnClickListener(null);
            expertRecordsViewHolder.presSelectButton.setOnClickListener(null);
            expertRecordsViewHolder.adviceButton.setOnClickListener(null);
        }
    }

    public class ExpertRecordsViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_name_expertrecords)
        public TextView nameText;
        @ViewInject(R.id.tv_sex_expertrecords)
        public TextView sexText;
        @ViewInject(R.id.tv_age_expertrecords)
        public TextView ageText;
        @ViewInject(R.id.tv_visittime_expertrecords)
        public TextView visitTimeText;
        @ViewInject(R.id.tv_applyorgname_expertrecords)
        public TextView applyOrgText;
        @ViewInject(R.id.tv_applydocname_expertrecords)
        public TextView applyDocText;
        @ViewInject(R.id.tv_exportsuggest_expertrecords)
        public TextView suggestText;
        @ViewInject(R.id.tv_xzd)
        private TextView diagnosisButton;
        @ViewInject(R.id.tv_kcf)
        private TextView presSelectButton;
        @ViewInject(R.id.tv_zjzd)
        private TextView adviceButton;

        /**
         * Fills every annotated field, the private button fields included, from the inflated row.
         */
        public ExpertRecordsViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this,itemView);
        }
    }
}
