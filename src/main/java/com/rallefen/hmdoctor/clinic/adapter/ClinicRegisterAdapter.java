/*
 * Binds outpatient registration records to list rows showing apply time, status, agent doctor,
 * patient name, sex, age, department and a return-visit tag. The visit status code picks the
 * status colour. Status 3 rows can also show an evaluate button, whose label and status text
 * depend on whether an evaluation exists. Tapping the evaluate layout opens the clinic detail
 * screen, and tapping the button opens the evaluation screen for a result with request code 200.
 * The fragment's context is cast to Activity for launching and transitions, so the fragment must
 * be attached to an Activity when rows are bound or clicked.
 */
package com.rallefen.hmdoctor.clinic.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.activity.ClinicDetailActivity;
import com.rallefen.hmdoctor.clinic.activity.EvaluateActivity;
import com.rallefen.hmdoctor.clinic.bean.OutPatRegisterBean;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ClinicRegisterAdapter extends BaseRecyclerAdapter {
    private Context mContext;
    /**
     * Holds the list handed to the constructor; onBindViewHolder reads records from it by adapter
     * position.
     */
    private List<OutPatRegisterBean> mList;
    private ImageLodUtil imageLoader;

    public ClinicRegisterAdapter(final RecyclerView recyclerView, Fragment fragment, ArrayList datas) {
        super(recyclerView, datas);
        mContext = fragment.getContext();
        this.mList = datas;
        imageLoader = new ImageLodUtil(mContext, 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_clinic_list_item, parent, false);
        // Whole-row clicks go to the adapter itself, which the base class makes a
        // View.OnClickListener.
        view.setOnClickListener(this);
        return new RegisterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RegisterViewHolder hodler = (RegisterViewHolder) holder;
        final OutPatRegisterBean bean = mList.get(position);
        imageLoader.loadThumb(hodler.faceImage, bean.getFileId());

        hodler.applyTimeText.setText("申请时间：" + DateUtils2.shortDateTime(bean.getRegDate()));
        hodler.stateText.setText(bean.getVisitStatusName());
        hodler.doctorText.setText("代理医生：" + DateUtils2.defaultIfEmpty(bean.getApplyDocName(), "暂无"));
        // Reset to GONE on every bind because holders are recycled; only a status 3 record applied
        // for by the logged-in doctor turns it visible again.
        hodler.btnLayout.setVisibility(View.GONE);
        // Statuses 0, 1, 6 and 7 share one colour, 2 has its own, and 3 and every other code use a
        // third, so an unknown status still gets a defined colour.
        if (bean.getVisitStatus() == 0 || bean.getVisitStatus() == 1 || bean.getVisitStatus() == 6 || bean.getVisitStatus() == 7) {
            hodler.stateText.setTextColor(mContext.getResources().getColor(R.color.t30));
        } else if (bean.getVisitStatus() == 2) {
            hodler.stateText.setTextColor(mContext.getResources().getColor(R.color.t50));
        } else if (bean.getVisitStatus() == 3) {
            hodler.stateText.setTextColor(mContext.getResources().getColor(R.color.t20));
            // Compares the record's applying doctor id with the logged-in doctor's id by equals,
            // so the evaluate button appears only on this doctor's own records.
            if (bean.getApplyDocId().equals(HmApplication.getUserInfo().getDocId())) {
                hodler.btnLayout.setVisibility(View.VISIBLE);
            }
            // The already-evaluated label and status text are set first and replaced only when
            // evaStatus is 0, so any non-zero evaStatus counts as evaluated.
            hodler.evaluateButton.setText("查看评价");
            hodler.stateText.setText("已评价");
            if (bean.getEvaStatus() == 0) {
                hodler.stateText.setTextColor(mContext.getResources().getColor(R.color.t30));
                hodler.evaluateButton.setText("立即评价");
                hodler.stateText.setText("待评价");
            }
        } else {
            hodler.stateText.setTextColor(mContext.getResources().getColor(R.color.t20));
        }
        hodler.nameText.setText(bean.getMemberName());
        // Any sex id other than 1, including 0 or unknown values, is shown as 女.
        if (bean.getSexId() == 1) {
            hodler.sexText.setText("男");
        } else {
            hodler.sexText.setText("女");
        }
        if (bean.getIsReturn() == 1) {
            hodler.returnText.setVisibility(View.VISIBLE);
        } else {
            hodler.returnText.setVisibility(View.GONE);
        }
        hodler.departText.setText("就诊科室：" + MyTextUtils.disposeStr(bean.getRoomName()));
        hodler.ageText.setText((bean.getAgeStr()));
        // Listeners are set again on each bind and capture this row's final bean, so a recycled
        // holder opens the record it currently shows.
        hodler.evaluateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ClinicDetailActivity.class);
                intent.putExtra("regRecId", Integer.toString(bean.getRegRecId()));
                CommonUtils.startActivity(mContext, intent);
                DateUtils2.playBackTransition((Activity) mContext);
            }
        });
        hodler.evaluateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EvaluateActivity.class);
                // The evaluation screen receives evaStatus as a number, regRecId as a string, the
                // fixed service type "6" and the evaluation id.
                intent.putExtra("evaStatus", bean.getEvaStatus());
                intent.putExtra("regRecId", (bean.getRegRecId()) + "");
                intent.putExtra("serviceTypeId", "6");
                intent.putExtra("evaluateId", bean.getEvaluateId());
                CommonUtils.startActivityForResult((Activity) mContext, intent, 200);
                DateUtils2.playBackTransition((Activity) mContext);
            }
        });

    }

    class RegisterViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_applytime_consultation)
        TextView applyTimeText;//申请时间
        @ViewInject(R.id.tv_state_consultation)
        TextView stateText;//状态
        @ViewInject(R.id.tv_name_consultation)
        TextView nameText;//姓名
        @ViewInject(R.id.tv_sex_consultation)
        TextView sexText;//性别
        @ViewInject(R.id.tv_age_consultation)
        TextView ageText;//年龄
        @ViewInject(R.id.tv_curdiac_consultation)
        TextView departText;//科室
        @ViewInject(R.id.tv_contime_consultation)
        TextView doctorText;//医生
        @ViewInject(R.id.iv_alllow_reg)
        TextView returnText;
        @ViewInject(R.id.btn_evaluate)
        private TextView evaluateButton;
        @ViewInject(R.id.riv_face_consultation)
        RImageView faceImage;//头像
        @ViewInject(R.id.layout_evalute)
        RelativeLayout evaluateLayout;
        @ViewInject(R.id.layout_btn)
        private LinearLayout btnLayout;


        public RegisterViewHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }

    }
}
