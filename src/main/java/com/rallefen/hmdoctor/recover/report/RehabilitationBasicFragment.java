/*
 * Shows the basic details of one rehabilitation guidance record and the actions a doctor can take
 * on it. newInstance stores the record beans, the tab flag and two mode flags as fields, and
 * loadData styles the video buttons before calling initView. initView picks which sections and
 * bottom bars are visible from tabFlag, guidStatus, inhosServicetypeId and applyStatus, then fills
 * the text fields. Click handlers open chat, phone or video calls, or post a change to the server;
 * after a successful post they call loadData on the hosting RehabilitationReportDetailActivity,
 * and updateData lets that activity push new beans and rebind. The bottom button's visible text
 * decides its action, so initView must have run before that button is clicked.
 */
package com.rallefen.hmdoctor.recover.report;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.activity.ChatActivity;
import com.rallefen.hmdoctor.chat.call.VideoCallHelper;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dao.beans.BasicDataItem;
import com.rallefen.hmdoctor.common.dialog.DateSelectDialog;
import com.rallefen.hmdoctor.common.dialog.HintDialog;
import com.rallefen.hmdoctor.common.fragment.LazyLoadFragment;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.CallDialogUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.recover.activity.RehabilitationReportDetailActivity;
import com.rallefen.hmdoctor.recover.bean.QueryRecoGuidRecBean;
import com.rallefen.hmdoctor.recover.dialog.ConnectPatientDialog;
import com.rallefen.hmdoctor.recover.dialog.RefuseReasonDialog;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.jalrovik.sdk.sample.bean.VideoCallItem;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 康复通知单 基本信息页面（通用）
 */

public class RehabilitationBasicFragment extends LazyLoadFragment {
    @ViewInject(R.id.ll_bottom_basic)
    private View basicBottomBar; //底部联系按钮
    @ViewInject(R.id.btn_tl) //联系、取消按钮
    private Button bottomButton; //联系、取消按钮
    @ViewInject(R.id.ll_bottom_btn_two)
    private View bottomButtonsTwo; ////通过、拒绝按钮
    //设置视频时间、视频指导按钮
    @ViewInject(R.id.ll_btn)
    private LinearLayout buttonsLayout; //设置视频时间、视频指导按钮
    @ViewInject(R.id.btn_left)
    private Button leftButton;
    @ViewInject(R.id.btn_right)
    private Button rightButton;
    @ViewInject(R.id.rl_qx)
    private RelativeLayout rlCancelSection; //取消指导部分
    @ViewInject(R.id.ll_cancle)
    private LinearLayout cancelLayout; //取消指导部分
    @ViewInject(R.id.tv_cancle_way)
    private TextView cancelWayText; //取消方式
    @ViewInject(R.id.ll_refuse_way)
    private LinearLayout refuseWayLayout; //拒绝方式
    @ViewInject(R.id.tv_refuse_way)
    private TextView refuseWayText; //拒绝方式
    @ViewInject(R.id.ll_cancle_time)
    private LinearLayout cancelTimeLayout; //取消指导时间
    @ViewInject(R.id.tv_cancle_time)
    private TextView cancelTimeText; //取消指导时间
    @ViewInject(R.id.ll_complete_time)
    private LinearLayout completeTimeLayout; //完成指导时间
    @ViewInject(R.id.tv_complete_time)
    private TextView completeTimeText; //完成指导时间
    @ViewInject(R.id.ll_static_doc)
    private LinearLayout staticDocLayout; //分配医生栏
    @ViewInject(R.id.tv_static_doc)
    private TextView staticDocText; //分配医生栏
    @ViewInject(R.id.ll_regist)
    private LinearLayout registLayout; //报到信息布局

    @ViewInject(R.id.tv_hopetime) //推荐时间
    private TextView hopeTimeText; //推荐时间
    @ViewInject(R.id.tv_no)
    private TextView noText;
    @ViewInject(R.id.tv_want_time)
    private TextView wantTimeText; //患者期望办理时间
    @ViewInject(R.id.tv_service_type)
    private TextView serviceTypeText; //推荐服务类型
    @ViewInject(R.id.tv_video_time)
    private TextView videoTimeText; //设置视频时间
    @ViewInject(R.id.ll_kfzd)
    private LinearLayout diagnosisLayout; //康复诊断view
    @ViewInject(R.id.ll_video_time)
    private LinearLayout videoTimeLayout; //视频时间布局
    @ViewInject(R.id.tv_sq_time)
    private TextView applyTimeText; //申请办理时间

    @ViewInject(R.id.tv_hos_state)
    private TextView hosStateText; //住院状态
    @ViewInject(R.id.tv_inhos_time)
    private TextView inhosTimeText; //入院时间
    @ViewInject(R.id.tv_outhos_time)
    private TextView outhosTimeText; //出院时间
    @ViewInject(R.id.tv_hos_name)
    private TextView hosNameText; //医院
    @ViewInject(R.id.tv_hos_ks)
    private TextView hosDeptText; //科室
    @ViewInject(R.id.tv_hos_zd)
    private TextView hosDiagnosisText; //诊断
    @ViewInject(R.id.tv_hos_bah)
    private TextView hosRecordNoText; //病案号
    @ViewInject(R.id.ll_hos_bz)
    private LinearLayout hosRemarkLayout; //备注
    @ViewInject(R.id.tv_hos_bz)
    private TextView hosRemarkText; //备注
    @ViewInject(R.id.view_statics_doc_line)
    private View staticDocLine; //医生布局下面的分割线
    @ViewInject(R.id.view_statics_doc)
    private View staticDocView; //医生布局下面的分割线

    /**
     * Registration data, which can be null in tabs "2" and "3" (registLayout is then hidden);
     * every read of it in initView sits behind a null check.
     */
    private QueryRecoGuidRecBean.RecoRegistBean registBean;
    /**
     * Guidance record that drives almost every branch; it is read without a null check, so
     * initView relies on its catch block if it is missing.
     */
    private QueryRecoGuidRecBean.RecoGuidBean guidBean;
    /**
     * Compared only against "1", "2" and "3" in initView; any other value skips both tab branches
     * and binds just the record number, remarks, registration and doctor rows.
     */
    private String tabFlag;
    /**
     * When true, choosing chat closes the host activity with its exit animation instead of
     * starting ChatActivity.
     */
    private boolean finishOnAction;
    /**
     * Read-only mode: hides the action bars and the cancel section and shows the assigned doctor
     * row.
     */
    private boolean doctorView;

    //创建
    public static RehabilitationBasicFragment newInstance(String tabFlag, boolean doctorView, boolean finishOnAction, QueryRecoGuidRecBean.RecoRegistBean registBean,
                                                          QueryRecoGuidRecBean.RecoGuidBean guidBean) {
        // Arguments are stored straight on the instance fields rather than in a Bundle, so they
        // exist only on the object returned here.
        RehabilitationBasicFragment fragment = new RehabilitationBasicFragment();
        fragment.registBean = registBean;
        fragment.guidBean = guidBean;
        fragment.tabFlag = tabFlag;
        fragment.doctorView = doctorView;
        fragment.finishOnAction = finishOnAction;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rehabilitation_report_basic;
    }

    @Override
    protected void loadData() {
        // The two video buttons are styled on every load, before initView decides whether their
        // container is shown at all.
        ButtonStyleUtils.setThemeHollowButton(getActivity(), leftButton, "设置视频时间");
        ButtonStyleUtils.setThemeButton(getActivity(), rightButton, "视频指导");
        initView();
    }

    private void initView() {
        try {
            // Tab "1" always labels the bottom button "联系患者", which btnBottomClick maps to the
            // contact-method dialog.
            if ("1".equals(tabFlag)) {//转诊
                ButtonStyleUtils.setThemeButton(getActivity(), bottomButton, "联系患者");
                if (guidBean.getGuidStatus() == 2) { //待患者确认
                    completeTimeLayout.setVisibility(View.GONE);
                    if (doctorView) {
                        basicBottomBar.setVisibility(View.GONE);
                    } else {
                        basicBottomBar.setVisibility(View.VISIBLE);
                    }
                } else if (guidBean.getGuidStatus() == 3) { //已完成
                    completeTimeLayout.setVisibility(View.VISIBLE);
                    completeTimeText.setText(DateUtils2.formatDateTime(guidBean.getEndTime()));
                    basicBottomBar.setVisibility(View.GONE);
                } else if (guidBean.getGuidStatus() == 4) { //已取消
                    completeTimeLayout.setVisibility(View.GONE);
                    basicBottomBar.setVisibility(View.GONE);
                    cancelLayout.setVisibility(View.VISIBLE);
                    bottomButtonsTwo.setVisibility(View.GONE);
                    rlCancelSection.setVisibility(View.GONE);
                    cancelTimeLayout.setVisibility(View.VISIBLE);
                    // In tab "1" a cancelled record takes its cancel time and reason from
                    // registBean, whereas tabs "2" and "3" take them from guidBean; with no
                    // registBean these two fields keep their old text.
                    if (registBean != null) {
                        cancelTimeText.setText(DateUtils2.formatDateTime(registBean.getCancleRegTime()));
                        cancelWayText.setText(registBean.getCanclereasonName());
                    }
                }
            } else if ("2".equals(tabFlag) || "3".equals(tabFlag)) {//出院 or 门诊
                // The registration block follows registBean: hidden when it is null, shown
                // otherwise.
                if (registBean == null) {//未报到的时候
                    registLayout.setVisibility(View.GONE);
                } else {
                    registLayout.setVisibility(View.VISIBLE);
                }
                if (guidBean.getGuidStatus() == 2) { //待患者确认
                    // The hint appears only for service type 2 with no video time yet, outside the
                    // doctor view; because updateData reruns initView, it appears again on every
                    // rebind while these conditions still hold.
                    if (guidBean.getInhosServicetypeId() == 2 && TextUtils.isEmpty(guidBean.getVideoTime()) && !doctorView) {
                        //此种情况下弹窗提示：视频服务需要与患者沟通后设置具体的视频时间
                        HintDialog dialog = new HintDialog(mContext) {
                            @Override
                            public void onOkClicked() {
                                dismiss();
                            }
                        };
                        dialog.setMessage("视频服务需要与患者沟通后设置具体的视频时间");
                        dialog.show();
                    }
                    //此种情况根据InhosServicetypeId
                    if (doctorView) {
                        //医生查看时隐藏底部按钮
                        bottomButtonsTwo.setVisibility(View.GONE);
                        basicBottomBar.setVisibility(View.GONE);
                    } else {
                        // The service type picks the bottom controls: 2 shows the agree and refuse
                        // pair, while 1 and 3 show the single button and relabel it, and
                        // btnBottomClick matches on that label; any other type id leaves both bars
                        // as they were.
                        if (guidBean.getInhosServicetypeId() == 2) { //视频服务，底部通过/拒接按钮
                            bottomButtonsTwo.setVisibility(View.VISIBLE);
                            basicBottomBar.setVisibility(View.GONE);
                        } else if (guidBean.getInhosServicetypeId() == 1) { //图文服务，底部图标对话服务
                            bottomButtonsTwo.setVisibility(View.GONE);
                            basicBottomBar.setVisibility(View.VISIBLE);
                            ButtonStyleUtils.setThemeButton(getActivity(), bottomButton, "图文指导");
                        } else if (guidBean.getInhosServicetypeId() == 3) { //电话服务，底部呼叫服务
                            bottomButtonsTwo.setVisibility(View.GONE);
                            basicBottomBar.setVisibility(View.VISIBLE);
                            ButtonStyleUtils.setThemeButton(getActivity(), bottomButton, "电话指导");
                        }
                    }
                    completeTimeLayout.setVisibility(View.GONE);
                    if (doctorView) {
                        cancelLayout.setVisibility(View.GONE);
                    } else {
                        // A pending cancel application (applyStatus 1) shows its reason with the
                        // agree and refuse buttons. A refused one (3) shows the refusal reason
                        // instead. Any other applyStatus hides the whole section.
                        if (guidBean.getApplyStatus() == 1) {//申请取消
                            cancelLayout.setVisibility(View.VISIBLE);
                            rlCancelSection.setVisibility(View.VISIBLE);
                            cancelTimeLayout.setVisibility(View.GONE);
                            buttonsLayout.setVisibility(View.VISIBLE);
                            noText.setVisibility(View.GONE);
                            refuseWayLayout.setVisibility(View.GONE);
                            cancelWayText.setText(guidBean.getCanclereasonName());
                        } else if (guidBean.getApplyStatus() == 3) {//拒绝
                            cancelLayout.setVisibility(View.VISIBLE);
                            rlCancelSection.setVisibility(View.VISIBLE);
                            cancelTimeLayout.setVisibility(View.GONE);
                            buttonsLayout.setVisibility(View.GONE);
                            noText.setVisibility(View.VISIBLE);
                            refuseWayLayout.setVisibility(View.VISIBLE);
                            cancelWayText.setText(guidBean.getCanclereasonName());
                            refuseWayText.setText(guidBean.getRefusereasonName());
                        } else {//待操作
                            cancelLayout.setVisibility(View.GONE);
                        }
                    }
                } else if (guidBean.getGuidStatus() == 3) { //已完成
                    completeTimeLayout.setVisibility(View.VISIBLE);
                    completeTimeText.setText(DateUtils2.formatDateTime(guidBean.getEndTime()));
                    basicBottomBar.setVisibility(View.GONE);
                    bottomButtonsTwo.setVisibility(View.GONE);
                    cancelLayout.setVisibility(View.GONE);
                } else if (guidBean.getGuidStatus() == 4) { //已取消
                    completeTimeLayout.setVisibility(View.GONE);
                    basicBottomBar.setVisibility(View.GONE);
                    cancelLayout.setVisibility(View.VISIBLE);
                    bottomButtonsTwo.setVisibility(View.GONE);
                    rlCancelSection.setVisibility(View.GONE);
                    cancelTimeLayout.setVisibility(View.VISIBLE);
                    cancelTimeText.setText(DateUtils2.formatDateTime(guidBean.getCancleRegTime()));
                    cancelWayText.setText(guidBean.getCanclereasonName());
                }
                // These rows are filled for tabs "2" and "3" whatever the status; the video time
                // row shows only for service type 2, so types 1 and 3 never show a video time.
                diagnosisLayout.setVisibility(View.VISIBLE);
                wantTimeText.setText(DateUtils2.formatDate(guidBean.getAppuserTime()));
                serviceTypeText.setText(guidBean.getInhosServicetypeName());
                if (guidBean.getInhosServicetypeId() == 2) { //视频服务
                    videoTimeLayout.setVisibility(View.VISIBLE);
                    videoTimeText.setText(DateUtils2.formatDateTime(guidBean.getVideoTime()));
                } else {
                    videoTimeLayout.setVisibility(View.GONE);
                }
                applyTimeText.setText(DateUtils2.formatDateTime(guidBean.getApplyTime()));
            }
            // From here on the binding is shared by all tabs: record number, the remarks row
            // (shown only when remarks are non-empty) and the registration fields.
            hosRecordNoText.setText(guidBean.getMrNo());
            if (TextUtils.isEmpty(guidBean.getRemarks())) {
                hosRemarkLayout.setVisibility(View.GONE);
            } else {
                hosRemarkLayout.setVisibility(View.VISIBLE);
                hosRemarkText.setText(guidBean.getRemarks());
            }

            if (registBean != null) {
                hopeTimeText.setText(DateUtils2.formatDateTime(registBean.getRegistDate()));
                hosStateText.setText(registBean.getInhosStatusName());
                inhosTimeText.setText(DateUtils2.formatDate(registBean.getInhosTime()));
                outhosTimeText.setText(DateUtils2.formatDate(registBean.getOutTime()));
                hosNameText.setText(registBean.getOrgName());
                hosDeptText.setText(registBean.getDeptName());
                hosDiagnosisText.setText(registBean.getCurDiag());
            }

            // In the doctor view, status 2 or 4 shows the divider line and status 3 shows the
            // separator view; any other status leaves both as they were.
            if (doctorView) {
                staticDocLayout.setVisibility(View.VISIBLE);
                staticDocText.setText(guidBean.getDoctorName());
                if (guidBean.getGuidStatus() == 2 || guidBean.getGuidStatus() == 4) {
                    staticDocView.setVisibility(View.GONE);
                    staticDocLine.setVisibility(View.VISIBLE);
                } else if (guidBean.getGuidStatus() == 3) {
                    staticDocView.setVisibility(View.VISIBLE);
                    staticDocLine.setVisibility(View.GONE);
                }
            } else {
                staticDocLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Event(R.id.btn_tl)
    private void btnBottomClick(View view) {
        // The action is chosen by the trimmed button text that initView set: "联系患者" (tab "1"),
        // "图文指导" (type 1) or "电话指导" (type 3); renaming a label there means changing the matching
        // string here too.
        if ("联系患者".equals(bottomButton.getText().toString().trim())) {
            //选择联系方式
            new ConnectPatientDialog(mActivity, new ConnectPatientDialog.ConnectPatientListener() {
                @Override
                public void onPicChosen() {
                    if (finishOnAction) {
                        getActivity().finish();
                        DateUtils2.exitAnimation(mActivity);
                    } else {
                        ChatActivity.startChat(mContext, "" + guidBean.getMemImUserId(), "" + guidBean.getPatientFileId(), guidBean.getMemberName(), "20");
                    }
                }

                @Override
                public void onPhoneChosen() {
                    // The call dialog opens only from the granted callback, after the permission
                    // request with code 1009 succeeds.
                    requestPermission(new PermissionFragment.PermissionCallback() {
                        @Override
                        public void granted() {
                            CallDialogUtils.showCallDialog(getActivity(), guidBean.getMemImUserId(), guidBean.getTelNo(),
                                    guidBean.getGuidRecId() + "", "20");
                        }
                    }, 1009);
                }

                @Override
                public void onVideoChosen() {
                    // The call item is built before the permission request so that the granted
                    // callback can capture it as a final local.
                    final VideoCallItem videoCallItem = new VideoCallItem(guidBean.getGuidRecId() + "", "20", true);
                    requestPermission(new PermissionFragment.PermissionCallback() {
                        @Override
                        public void granted() {
                            //视频电话，需要区分患者和亲友呼叫的类型
                            if (guidBean.getAppuserType() == 0) { //患者呼叫
                                VideoCallHelper.startVideoCall(mActivity, guidBean.getMeetingNo(),
                                        guidBean.getMeetingPw(), guidBean.getMemImUserId(), 0, false, false, true, HmApplication.getUserInfo().getMeetingType(),
                                        videoCallItem);
                            } else { //亲友呼叫
                                VideoCallHelper.startVideoCall(mActivity, guidBean.getMeetingNo(),
                                        guidBean.getMeetingPw(), null, 1, false, false, true, HmApplication.getUserInfo().getMeetingType(),
                                        videoCallItem);
                            }
                        }
                    }, 1005);//请求权限后会自动发起视频呼叫
                }
            }).show();
        } else if ("图文指导".equals(bottomButton.getText().toString().trim())) {
            if (finishOnAction) {
                getActivity().finish();
                DateUtils2.exitAnimation(mActivity);
            } else {
                ChatActivity.startChat(mContext, "" + guidBean.getMemImUserId(), "" + guidBean.getPatientFileId(), guidBean.getMemberName(), "20");
            }
        } else if ("电话指导".equals(bottomButton.getText().toString().trim())) {
            requestPermission(new PermissionFragment.PermissionCallback() {
                @Override
                public void granted() {
                    CallDialogUtils.showCallDialog(getActivity(), guidBean.getMemImUserId(), guidBean.getTelNo(),
                            guidBean.getGuidRecId() + "", "20");
                }
            }, 1009);
        }
    }

    /**
     * 拒绝按钮
     */
    @Event(R.id.btn_up)
    private void btnUp(View v) {
        // The dialog's onSubmit receives the reason list, the typed text and the selected
        // position; reasonId is used as an index into that list.
        new RefuseReasonDialog(mContext, -1) {
            @Override
            public void onSubmit(List<BasicDataItem> list, String reason, int reasonId) {
                // When the selected item's dic_id is "99" and nothing was typed, the method
                // returns before dismiss, so the dialog stays open for input.
                if ("99".equals(list.get(reasonId).dic_id) && MyTextUtils.isEmpty(reason)) {
                    ToastUtils.toast(RehabilitationBasicFragment.this.mContext, "请输入取消原因");
                    return;
                }
                // Posts applyStatus "3" with the typed text and the item's dic_id, then closes the
                // dialog at once without waiting for the server reply.
                sendApplyStatus("3", guidBean.getGuidRecId() + "", reason, list.get(reasonId).dic_id);
                dismiss();
            }
        }.show();
    }

    /**
     * 通过按钮
     */
    @Event(R.id.btn_agree_rehabilitation)
    private void btnVisit(View v) {
        // Agreeing posts applyStatus "2" with empty refusal fields and opens no dialog.
        sendApplyStatus("2", guidBean.getGuidRecId() + "", "", "");
    }

    /**
     * Posts the doctor's answer to a cancel application for one guidance record, with the doctor
     * id taken from the logged-in user info.
     */
    private void sendApplyStatus(String applyStatus, String guidRecId, String refuseReason, String refusereasonId) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveAnswerInfoUrl, new RallefenParamsBuilder(mContext));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("recoGuid.applyStatus", applyStatus);
        params.addStr("recoGuid.guidRecId", guidRecId);
        params.addStr("recoGuid.refuseReason", refuseReason);
        params.addStr("recoGuid.refusereasonId", refusereasonId);
        RequestUtils.sendPost(mContext, params, new MRequestListener<ReturnBase>(mContext) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase base) {
                // The loading indicator is dismissed both here and in finished, so the success
                // path dismisses it twice.
                dismissLoading();
                if (base.status) {
                    ToastUtils.toast(mContext, "操作成功");
                    // 刷新详情页面数据
                    ((RehabilitationReportDetailActivity) getActivity()).loadData();
                } else {
                    ToastUtils.toast(mContext, base.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    @Event(R.id.btn_left)
    private void btnLeft(View v) {
        // Repeated taps reported by isFastDoubleClick return early, so only one date dialog opens.
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        new DateSelectDialog(getActivity(), new DateSelectDialog.DateSetListener() {
            @Override
            public void onDateSet(String date, int dateType) {
                // The dialog reports dateType -1 for a time that the toast says is before now, and
                // nothing is sent; any other type posts the chosen date string unchanged.
                if (dateType == -1) {
                    ToastUtils.toast(getActivity(), "视频时间不可以小于当前时间");
                } else {
                    requestSetVideoTime(guidBean.getGuidRecId() + "", date);
                }
            }
        }, "").show();
    }

    @Event(R.id.btn_right)
    private void btnRight(View v) {
        // Same video-call flow as onVideoChosen in btnBottomClick: permission code 1005, then
        // appuserType picks the callee arguments.
        final VideoCallItem videoCallItem = new VideoCallItem(guidBean.getGuidRecId() + "", "20", true);
        requestPermission(new PermissionFragment.PermissionCallback() {
            @Override
            public void granted() {
                if (guidBean.getAppuserType() == 0) { //患者呼叫
                    VideoCallHelper.startVideoCall(mActivity, guidBean.getMeetingNo(),
                            guidBean.getMeetingPw(), guidBean.getMemImUserId(), 0, false, false, true, HmApplication.getUserInfo().getMeetingType(),
                            videoCallItem);
                } else { //亲友呼叫
                    VideoCallHelper.startVideoCall(mActivity, guidBean.getMeetingNo(),
                            guidBean.getMeetingPw(), null, 1, false, false, true, HmApplication.getUserInfo().getMeetingType(),
                            videoCallItem);
                }
            }
        }, 1005);//请求权限后会自动发起视频呼叫

    }

    /**
     * 设置视频时间
     */
    private void requestSetVideoTime(String guidRecId, String videoTime) {
        // Same request pattern as sendApplyStatus, posting the record id and the chosen video time
        // to the save-video-time endpoint.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveVideoTimeUrl, new RallefenParamsBuilder(mContext));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("recoGuid.guidRecId", guidRecId);
        params.addStr("recoGuid.videoTime", videoTime);
        RequestUtils.sendPost(mContext, params, new MRequestListener<ReturnBase>(mContext) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase base) {
                dismissLoading();
                if (base.status) {
                    ToastUtils.toast(mContext, "设置成功");
                    // 刷新详情页面数据
                    ((RehabilitationReportDetailActivity) getActivity()).loadData();
                } else {
                    ToastUtils.toast(mContext, base.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }

        });
    }

    /**
     * Replaces both beans but keeps tabFlag, doctorView and finishOnAction, then rebinds; views
     * that the new state's branches do not touch keep their previous visibility and text.
     */
    public void updateData(QueryRecoGuidRecBean.RecoRegistBean registBean, QueryRecoGuidRecBean.RecoGuidBean guidBean) {
        this.registBean = registBean;
        this.guidBean = guidBean;
        initView();
    }

}
