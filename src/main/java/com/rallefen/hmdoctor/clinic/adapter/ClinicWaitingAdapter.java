/*
 * Shows the clinic waiting queue and runs each row's actions through the hosting
 * ClinicWaitingActivity. A row's visit status sets its status colour and the label, background and
 * visibility of its action and upload buttons. For statuses 1 and 2 the action button calls the
 * patient: a POST to the edit-registration endpoint sets visitStatus 2; if the reply's openWinFlag
 * is 1 a RegisterWaitDialog is shown, otherwise a second POST to the enter-clinic endpoint runs
 * and, once permission is granted, a video call starts. Status 0 hands payment to the activity,
 * status 6 asks for a visit code, and the upload button and row open media selection and the
 * detail screen. The constructor casts the context, so the adapter works only inside
 * ClinicWaitingActivity.
 */
package com.rallefen.hmdoctor.clinic.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.call.VideoCallHelper;
import com.rallefen.hmdoctor.clinic.activity.ClinicDetailActivity;
import com.rallefen.hmdoctor.clinic.activity.ClinicWaitingActivity;
import com.rallefen.hmdoctor.clinic.bean.ClinicWaitBean;
import com.rallefen.hmdoctor.clinic.dialog.RegisterWaitDialog;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.WriteMsgDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.expertvisit.bean.CallPatientBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.jalrovik.sdk.sample.bean.VideoCallItem;
import com.jalrovik.sdk.sample.bean.VideoHangUpItem;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ClinicWaitingAdapter extends BaseRecyclerAdapter {
    /**
     * The activity serves as context, permission requester, loading indicator owner and target for
     * results and row actions.
     */
    private ClinicWaitingActivity activity;

    public ClinicWaitingAdapter(Context context, RecyclerView recyclerView, ArrayList datas) {
        super(recyclerView, datas);
        activity = (ClinicWaitingActivity) context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_clinicwaiting_item, parent, false);
        view.setOnClickListener(this);
        return new WaitingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WaitingViewHolder hodler = (WaitingViewHolder) holder;
        // Rows come from the base adapter's data list and are cast to ClinicWaitBean, so that list
        // must hold only that type.
        final ClinicWaitBean bean = (ClinicWaitBean) getDataList().get(position);
        hodler.stateText.setText(bean.getVisitStatusName());

        // Statuses 0, 1, 6 and 7 share one colour, 2 has its own, and all other codes fall back to
        // a third.
        if (bean.getVisitStatus() == 1 || bean.getVisitStatus() == 7 || bean.getVisitStatus() == 6 || bean.getVisitStatus() == 0) {
            hodler.stateText.setTextColor(activity.getResources().getColor(R.color.t30));
        } else if (bean.getVisitStatus() == 2) {
            hodler.stateText.setTextColor(activity.getResources().getColor(R.color.t50));
        } else {
            hodler.stateText.setTextColor(activity.getResources().getColor(R.color.t20));
        }

        hodler.timeText.setText("申请时间：" + DateUtils2.shortDateTime(bean.getRegDate()));
        hodler.nameText.setText((bean.getMemberName()));
        hodler.ageText.setText(bean.getAgeStr());
        hodler.sexText.setText(bean.getSex());

        // The action button is reset to visible with the layout's label and the theme background
        // before the switch. A recycled holder may still carry the label and red background of
        // status 0, the label of status 6 or the GONE of status 7.
        hodler.actionButton.setVisibility(View.VISIBLE);
        hodler.actionButton.setText("进入诊室");
        hodler.actionButton.setBackgroundResource(R.drawable.bg_btntheme_selector);
        // The upload button is reset for the same recycling reason; only statuses 3 and 5 hide it
        // below.
        hodler.updateButton.setVisibility(View.VISIBLE);

        // Example: status 7 hides the action button but keeps upload visible, while status 4 hits
        // default and keeps the reset label and theme background with both buttons shown.
        switch (bean.getVisitStatus()) {
            case 0:
                hodler.actionButton.setText("付款");
                hodler.actionButton.setBackgroundResource(R.drawable.bg_btnred_selector);
                break;
            case 1:
            case 2:
                hodler.actionButton.setText("进入诊室");
                break;
            case 3:
                hodler.updateButton.setVisibility(View.GONE);
                break;
            case 5:
                hodler.updateButton.setVisibility(View.GONE);
                break;
            case 6:
                hodler.actionButton.setText("签到");
                break;
            case 7:
                hodler.actionButton.setVisibility(View.GONE);
                break;
            default:
                hodler.updateButton.setVisibility(View.VISIBLE);
                break;

        }

        // The click reads the captured bean's status; statuses other than 0, 1, 2 and 6 do nothing
        // here even if the button is visible.
        hodler.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.getVisitStatus() == 1 || bean.getVisitStatus() == 2) {
                    callPatient(bean.getRegRecId() + "", bean.getMeetingNo(), bean.getMeetingPw());
                } else if (bean.getVisitStatus() == 0) {
                    if (activity instanceof ClinicWaitingActivity)
                        activity.submitApply(String.valueOf(bean.getRegRecId()));
                } else if (bean.getVisitStatus() == 6) {//就诊码
                    // The input dialog takes numbers only; an empty code dismisses it and shows a
                    // toast, so the doctor must tap the button again to retry.
                    new WriteMsgDialog(activity, "", 25, "请输入就诊码", InputType.TYPE_CLASS_NUMBER) {
                        @Override
                        public void onSubmit(String s) {
                            dismiss();
                            if (TextUtils.isEmpty(s)) {
                                ToastUtils.toast(activity, "请输入就诊码");
                                return;
                            }
                            if (activity instanceof ClinicWaitingActivity)
                                activity.confirmRegistration(String.valueOf(bean.getRegRecId()), s);

                        }

                        @Override
                        public void onCancelClicked() {
                            dismiss();
                        }
                    }.show();
                }
            }
        });
        hodler.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's record id is stored on the activity before the selector opens, so it
                // is available there when the selection returns with request code 100.
                activity.recId = (bean.getRegRecId()) + "";
                // Media selection starts only after the permission request with code 1008 is
                // granted.
                activity.requestPermission(new PermissionBaseActivity.PermissionCallback() {
                    @Override
                    public void granted() {
                        // Allows 1 to 9 items from a three-column gallery with camera capture, no
                        // crop or image compression, a 60 second recording limit and a single
                        // selected video.
                        PictureSelector.create(activity).openGallery(PictureMimeType.ofAll())
                                .maxSelectNum(9)
                                .isShowYt(false)
                                .minSelectNum(1)
                                .imageSpanCount(3)
                                .selectionMode(2)
                                .previewImage(true)
                                .previewVideo(true)
                                .isCamera(true)
                                .isZoomAnim(true)
                                .sizeMultiplier(0.5f)
                                .setOutputCameraPath("/CustomPath")
                                .enableCrop(false)
                                .compress(false)
                                .recordVideoSecond(60)
                                .isVideoSingleSelect(true)
                                .isVideoCompress(true)
                                .minVideoLengthCompress(20)
                                .maxVideoLengthCompress(200)
                                .forResult(100);
                    }
                }, 1008);


            }
        });
        // The detail screen is started by the activity with request code 110, so its result
        // returns to ClinicWaitingActivity.
        hodler.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ClinicDetailActivity.class);
                intent.putExtra("regRecId", (bean.getRegRecId()) + "");
                activity.startActivityForResult(intent, 110);
            }
        });

        hodler.departText.setText(MyTextUtils.disposeStr(bean.getRoomName()));
        hodler.currNumText.setText(DateUtils2.disposeStr(bean.getCurrCallNo()));
        hodler.regNumText.setText(MyTextUtils.disposeStr((bean.getRegRecNo())));
        // Hidden first so a recycled holder does not keep the tag; shown only when isReturn is 1.
        hodler.returnText.setVisibility(View.GONE);
        if (bean.getIsReturn() == 1) {
            hodler.returnText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the registration in the backend with flag 1 and visitStatus 2, then either shows the
     * wait dialog or chains into startVideoCall. The loading indicator shown in onStart stays up
     * across both requests on the call path; each other outcome here dismisses it explicitly.
     */
    private void callPatient(final String regRecId, final String meetingNo, final String meetingPw) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.editRegRecUrl, new RallefenParamsBuilder(activity));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("regRecId", String.valueOf(regRecId));
        params.addStr("flag", String.valueOf(1));
        params.addStr("visitStatus", String.valueOf(2));
        RequestUtils.sendPost(activity, params, new MRequestListener<CallPatientBean>(activity) {

            @Override
            public void onStart() {
                activity.showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(CallPatientBean bean) {
                if (bean.status) {
                    // An openWinFlag of 1 stops the call flow and shows RegisterWaitDialog for
                    // this record instead of entering the clinic.
                    if (bean.getOpenWinFlag() == 1) {
                        activity.dismissLoading();
                        new RegisterWaitDialog(activity, regRecId) {
                        }.show();
                    } else {
                        startVideoCall(regRecId, meetingNo, meetingPw);
                    }
                } else {
                    activity.dismissLoading();
                    ToastUtils.toast(activity, bean.errMsg);
                }
            }

            // Left empty so the loading indicator is not dismissed while startVideoCall's request
            // is still running.
            @Override
            public void finished() {
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                activity.dismissLoading();
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                activity.dismissLoading();
            }
        });
    }

    /**
     * Second step of the call: posts to the enter-clinic endpoint and, on success and after the
     * permission request with code 1005 is granted, opens the video meeting with the row's meeting
     * number and password.
     */
    private void startVideoCall(final String regRecId, final String meetingNo, final String meetingPw) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.enterClinicUrl, new RallefenParamsBuilder(activity));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("regRecId", regRecId);
        RequestUtils.sendPost(activity, params, new MRequestListener<ReturnBase>(activity) {
            // Nothing to show here because the loading indicator from callPatient is still
            // visible.
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccessed(ReturnBase returnBase) {
                // Dismissed before the permission prompt or error toast; finished dismisses again
                // to cover outcomes that skip onSuccessed.
                activity.dismissLoading();
                if (returnBase.status) {
                    activity.requestPermission(new PermissionBaseActivity.PermissionCallback() {
                        @Override
                        public void granted() {
                            // The call item carries the record id and the same service type "6",
                            // and the hang-up item carries the reason text from resources.
                            VideoCallItem callItem = new VideoCallItem(regRecId, "6", false);
                            VideoHangUpItem hangUpItem = new VideoHangUpItem();
                            hangUpItem.setHangUp(true);
                            hangUpItem.setReason(activity.getString(R.string.xy_hangup_desc));
                            VideoCallHelper.startVideoCallWithHangUp(activity, meetingNo, meetingPw, null, 1, true, callItem, false, hangUpItem);
                        }
                    }, 1005);
                } else {
                    ToastUtils.toast(activity, returnBase.errMsg);
                }
            }

            @Override
            public void finished() {
                activity.dismissLoading();
            }
        });
    }

    class WaitingViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_state)
        private TextView stateText;

        @ViewInject(R.id.tv_time)
        private TextView timeText;

        @ViewInject(R.id.tv_numnow)
        private TextView currNumText;

        @ViewInject(R.id.tv_numme)
        private TextView regNumText;

        @ViewInject(R.id.tv_fuzhen)
        private TextView returnText;

        @ViewInject(R.id.tv_name)
        private TextView nameText;

        @ViewInject(R.id.tv_sex)
        private TextView sexText;

        @ViewInject(R.id.tv_age)
        private TextView ageText;

        @ViewInject(R.id.tv_depart)
        private TextView departText;

        @ViewInject(R.id.btn_detail_vedio)
        private TextView actionButton;

        @ViewInject(R.id.btn_updata)
        private TextView updateButton;

        @ViewInject(R.id.ll_item)
        private LinearLayout itemLayout;

        public WaitingViewHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }
    }

}
