/*
 * Turns OutPatRegisterBean outpatient registrations into rows of view_clinic_list_item for a list
 * shown inside a Fragment. Each row shows a photo, the application time, the visit status, the
 * applying doctor, the patient's name, age and sex, a return-visit marker and the department. The
 * list passed to the constructor is kept by reference, so the caller changes rows by editing that
 * same list. Tapping a row's evaluation area opens ClinicDetailActivity for that registration.
 */
package com.rallefen.hmdoctor.clinic.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.activity.ClinicDetailActivity;
import com.rallefen.hmdoctor.clinic.bean.OutPatRegisterBean;
import com.rallefen.hmdoctor.common.utils.ComUtils;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ClinicListAdapter extends BaseAdapter {
    private Context mContext;
    private List<OutPatRegisterBean> mList;
    private ImageLodUtil imageLodUtil;

    /**
     * The fragment must be attached when this runs, because its context is read only here and then
     * used for inflation, resources, image loading and starting activities. That context must also
     * be an Activity, since the click handler casts it to one.
     */
    public ClinicListAdapter(Fragment fragment, List<OutPatRegisterBean> mList) {
        mContext = fragment.getContext();
        // Kept by reference; a null list makes getCount throw.
        this.mList = mList;
        imageLodUtil = new ImageLodUtil(mContext,0);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids move when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_clinic_list_item, null);
            holder = new ViewHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final OutPatRegisterBean item = mList.get(position);

        imageLodUtil.loadImage(holder.mRivFaceConsultation,item.getFileId());

        holder.mTvApplytimeConsultation.setText("申请时间：" + ComUtils.timeNoSecond(item.getRegDate()));// 申请时间

        holder.mTvStateConsultation.setText(item.getVisitStatusName()); //状态

        holder.mTvContimeConsultation.setText("申请医生：" + item.getApplyDocName());// 申请医生

        // There are four colour bands: 1 red, 2 orange, 3 green, and anything else, for example 0
        // or 4, grey. The text comes from visitStatusName, so colour and text only match if the
        // two fields agree.
        if (item.getVisitStatus() == 1) {
            holder.mTvStateConsultation.setTextColor(mContext.getResources().getColor(R.color.red));
        } else if (item.getVisitStatus() == 2) {
            holder.mTvStateConsultation.setTextColor(mContext.getResources().getColor(R.color.common_text_orange));
        }else if(item.getVisitStatus() == 3){
            holder.mTvStateConsultation.setTextColor(mContext.getResources().getColor(R.color.common_green));
        } else {
            holder.mTvStateConsultation.setTextColor(mContext.getResources().getColor(R.color.common_gray));
        }

        holder.mTvNameConsultation.setText(MyTextUtils.maxEms(item.getMemberName(), 4));//姓名

        // Only sexId 1 is shown as male; every other value, 0 included, gets the female label and
        // icon.
        if (item.getSexId() == 1) {
            holder.mTvSexConsultation.setText("男");//性别
            holder.mIvSexListItem.setImageResource(R.mipmap.icon_sexman);
        } else {
            holder.mTvSexConsultation.setText("女");//性别
            holder.mIvSexListItem.setImageResource(R.mipmap.icon_sexwoman);
        }

        // Only an isReturn of exactly 1 shows the return-visit marker; every other value hides it
        // with GONE, so recycled rows are reset.
        if (item.getIsReturn() == 1) { //可复诊
            holder.mIvAlllowReg.setVisibility(View.VISIBLE);
        }else{
            holder.mIvAlllowReg.setVisibility(View.GONE);
        }
        holder.mTvCurdiacConsultation.setText("就诊科室：" + item.getRoomName()); //就诊科室

        holder.mTvAgeConsultation.setText(item.getAgeStr());// 年龄

        holder.mLayoutEvalute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext, ClinicDetailActivity.class);
                // The numeric id is sent as a String, so ClinicDetailActivity has to read
                // "regRecId" as a string extra.
                mIntent.putExtra("regRecId", Integer.toString(item.getRegRecId()));
                CommonUtils.startActivity(mContext, mIntent);
                ComUtils.startTransition((Activity) mContext);
            }
        });

        return convertView;
    }

    /**
     * These package-private fields are filled by xUtils from the annotated ids in
     * view_clinic_list_item when a row is first inflated.
     */
    class ViewHolder {
        @ViewInject(R.id.layout_doctor)
        LinearLayout mLayoutDoctor;//医生信息布局
        @ViewInject(R.id.riv_face_consultation)
        RImageView mRivFaceConsultation;//头像
        @ViewInject(R.id.tv_applytime_consultation)
        TextView mTvApplytimeConsultation;//申诊时间
        @ViewInject(R.id.tv_name_consultation)
        TextView mTvNameConsultation;//姓名
        @ViewInject(R.id.tv_age_consultation)
        TextView mTvAgeConsultation;//年龄
        @ViewInject(R.id.tv_state_consultation)
        TextView mTvStateConsultation;//状态
        @ViewInject(R.id.tv_contime_consultation)
        TextView mTvContimeConsultation;//申请医生
        @ViewInject(R.id.tv_curdiac_consultation)
        TextView mTvCurdiacConsultation;//科室
        @ViewInject(R.id.tv_sex_consultation)
        TextView mTvSexConsultation;
        @ViewInject(R.id.iv_sex_list_item)
        ImageView mIvSexListItem;//申请人性别
        @ViewInject(R.id.iv_more)
        ImageView mIvMore;//跳转详情页
        @ViewInject(R.id.layout_evalute)
        RelativeLayout mLayoutEvalute;//跳转详情
        @ViewInject(R.id.iv_alllow_reg)
        TextView mIvAlllowReg;//是否复诊
    }
}
