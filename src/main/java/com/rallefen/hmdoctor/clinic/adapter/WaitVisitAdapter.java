/*
 * Lists pending clinic visit registrations and lets the user act on each one through
 * ClinicWaitingActivity. A bind fills in the patient and appointment text and colours the status
 * by its code. It then picks one action: status 0 offers payment through activity.submitApply, and
 * status 6 offers check-in by asking for a visit code and passing it to
 * activity.confirmRegistration. Every other status hides the action button. The upload button
 * stores the record id on the activity, asks it for a permission and opens a PictureSelector
 * gallery, whose result goes back to the activity with request code 100.
 */
package com.rallefen.hmdoctor.clinic.adapter;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.activity.ClinicWaitingActivity;
import com.rallefen.hmdoctor.clinic.bean.WaitVisitBean;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.dialog.WriteMsgDialog;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WaitVisitAdapter extends BaseRecyclerAdapter {

    private ClinicWaitingActivity activity;

    public WaitVisitAdapter(Context context, RecyclerView recyclerView, ArrayList list) {
        super(recyclerView, list);
        // The context must be a ClinicWaitingActivity, or this cast throws. The click handlers
        // below rely on its recId, requestPermission, submitApply and confirmRegistration.
        this.activity = (ClinicWaitingActivity) context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_waitvisit_item, parent, false);
        view.setOnClickListener(this);
        return new WaitVisitHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        WaitVisitHolder vh = (WaitVisitHolder) holder;
        final WaitVisitBean.WaitVisitItem item = (WaitVisitBean.WaitVisitItem) getList().get(position);

        // Both times go through DateUtils2.shortDateTime; the registration time gets a 申请时间 prefix
        // and the visit time is shown bare.
        vh.timeText.setText("申请时间：" + DateUtils2.shortDateTime(item.getRegDate()));
        vh.nameText.setText(item.getMemberName());
        vh.sexText.setText(item.getSex());
        vh.ageText.setText(item.getAgeStr());
        vh.roomNameText.setText(item.getRoomName());
        vh.docNameText.setText(item.getRegDocName());
        vh.regDateText.setText(DateUtils2.shortDateTime(item.getVisitTime()));

        vh.stateText.setText(item.getVisitStatusName());
        // Statuses 0, 1, 6 and 7 share colour t30, status 2 uses t50 and every other code uses
        // t20.
        if (item.getVisitStatus() == 1 || item.getVisitStatus() == 7 || item.getVisitStatus() == 6 || item.getVisitStatus() == 0) {
            vh.stateText.setTextColor(activity.getResources().getColor(R.color.t30));
        } else if (item.getVisitStatus() == 2) {
            vh.stateText.setTextColor(activity.getResources().getColor(R.color.t50));
        } else {
            vh.stateText.setTextColor(activity.getResources().getColor(R.color.t20));
        }

        // Visibility and background are reset on every bind because holders are recycled. Without
        // this, a row bound after a status-0 row could keep the red background, or a row bound
        // after a hidden one could stay hidden.
        vh.actionButton.setVisibility(View.VISIBLE);
        vh.actionButton.setBackgroundResource(R.drawable.bg_btntheme_selector);
        if (item.getVisitStatus() == 0) {
            vh.actionButton.setText("付款");
            vh.actionButton.setBackgroundResource(R.drawable.bg_btnred_selector);
        } else if (item.getVisitStatus() == 6) {
            // Status 6 keeps the theme background set above; only status 0 switches to red.
            vh.actionButton.setText("签到");
        } else {
            vh.actionButton.setVisibility(View.GONE);
        }

        vh.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record id is stored on the activity as a string before the picker opens,
                // because PictureSelector delivers the picked files to the activity and not to
                // this adapter.
                activity.recId = "" + item.getRegRecId();
                // The picker opens only from the granted callback; 1008 is the request code handed
                // to requestPermission.
                activity.requestPermission(new PermissionBaseActivity.PermissionCallback() {
                    @Override public void granted() {
                        // Allows 1 to 9 picks of images or videos, offers the camera, and skips
                        // cropping and image compression. Videos are single select, recording
                        // stops at 60 seconds, and video compression is bounded by the 20 and 200
                        // second limits set here.
                        PictureSelector.create(activity)
                                .openGallery(PictureMimeType.ofAll())
                                .maxSelectNum(9)
                                .isShowYt(false)
                                .minSelectNum(1)
                                .imageSpanCount(3)
                                .selectionMode(2)
                                .previewImage(true) // 是否可预览图片
                                .previewVideo(true) // 是否可预览视频
                                .isCamera(true) // 是否显示拍照按钮
                                .isZoomAnim(true) // 图片列表点击 缩放效果
                                .sizeMultiplier(0.5f) // glide 加载图片大小 0~1之间
                                .setOutputCameraPath("/CustomPath") // 自定义拍照保存路径
                                .enableCrop(false)
                                .compress(false) // 是否压缩
                                .recordVideoSecond(60) // 录视频最大时长
                                .isVideoSingleSelect(true)
                                .isVideoCompress(true)
                                .minVideoLengthCompress(20) //视频时长超过多少s才压缩
                                .maxVideoLengthCompress(200)
                                .forResult(100);
                    }
                }, 1008);
            }
        });

        vh.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is checked again at click time on the item captured at bind, so each
                // branch matches the label the button showed.
                if (item.getVisitStatus() == 0) { // 待付款
                    if (activity instanceof ClinicWaitingActivity) {
                        activity.submitApply(item.getRegRecId());
                    }
                } else if (item.getVisitStatus() == 6) {
                    new WriteMsgDialog(activity, "", 25, "请输入就诊码", InputType.TYPE_CLASS_NUMBER) {
                        @Override public void onSubmit(String content) {
                            // The dialog closes before the input is checked, so an empty code only
                            // shows a toast and the user has to tap the button again.
                            dismiss();
                            if (TextUtils.isEmpty(content)) {
                                ToastUtils.toast(activity, "请输入就诊码");
                            } else {
                                if (activity instanceof ClinicWaitingActivity) {
                                    activity.confirmRegistration(item.getRegRecId(), content);
                                }
                            }
                        }
                        @Override public void onCancelClicked() {
                            dismiss();
                        }
                    }.show();
                }
            }
        });
    }

    class WaitVisitHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_time_waitvisit) public TextView timeText;
        @ViewInject(R.id.tv_btn_waitvisit)  public TextView actionButton;
        @ViewInject(R.id.btn_updata)        public TextView updateButton;
        @ViewInject(R.id.tv_name_waitvisit)     public TextView nameText;
        @ViewInject(R.id.tv_sex_waitvisit)      public TextView sexText;
        @ViewInject(R.id.tv_age_waitvisit)      public TextView ageText;
        @ViewInject(R.id.tv_roomname_waitvisit) public TextView roomNameText;
        @ViewInject(R.id.tv_docname_waitvisit)  public TextView docNameText;
        @ViewInject(R.id.tv_regdate_waitvisit)  public TextView regDateText;
        @ViewInject(R.id.tv_state) private TextView stateText;
        /**
         * xUtils injection in the constructor fills all ten views; stateText is private but still
         * readable by the enclosing adapter because this is an inner class.
         */
        public WaitVisitHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

}
