/*
 * Shows one registration record and drives the actions a doctor can take on it. bindRecord stores
 * the record id and record, then calls refreshDetail. refreshDetail fills in the doctor block, the
 * patient texts and a queue or outcome line, and sets the bottom buttons from the visit status.
 * Because refreshDetail uses the injected views, bindRecord has to come after onCreateView. A
 * right-button click is routed by the label refreshDetail gave it: cancel, pay, sign in, re-visit
 * registration or entering the room. Every server call posts the logged-in doctor's id with the
 * record id, and entering the room chains callPatient into startVideoCall.
 */
package com.rallefen.hmdoctor.clinic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.call.VideoCallHelper;
import com.rallefen.hmdoctor.clinic.activity.ClinicDetailActivity;
import com.rallefen.hmdoctor.clinic.activity.DocDetailActivity;
import com.rallefen.hmdoctor.clinic.bean.RegisterBInfo;
import com.rallefen.hmdoctor.clinic.bean.SaveApplyDocInfoBean;
import com.rallefen.hmdoctor.clinic.dialog.RegisterWaitDialog;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.dialog.RegCallDialog;
import com.rallefen.hmdoctor.common.dialog.WriteMsgDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.expertvisit.bean.CallPatientBean;
import com.rallefen.hmdoctor.main.activity.PreferentialActivity;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.jalrovik.sdk.sample.bean.VideoCallItem;
import com.jalrovik.sdk.sample.bean.VideoHangUpItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Both button handlers read rec and regRecId, so a click before bindRecord dereferences null.
 */
public class ClinicDetailFragment extends PermissionFragment {

    @ViewInject(R.id.layout_root_basedata)
    private LinearLayout baseDataLayout;
    @ViewInject(R.id.riv_docface_basedata)
    private ImageView docFaceImage;

    @ViewInject(R.id.tv_docname_basedata)
    private TextView docNameView;
    @ViewInject(R.id.tv_doczc_basedata)
    private TextView docTitleView;
    @ViewInject(R.id.tv_docorgname_basedata)
    private TextView docOrgView;
    @ViewInject(R.id.tv_applytime_basedata)
    private TextView applyTimeView;
    @ViewInject(R.id.tv_visittime_basedata)
    private TextView visitTimeView;
    @ViewInject(R.id.layoutExpert)
    private LinearLayout expertLayout;
    @ViewInject(R.id.ll_applydoc_basedata)
    private LinearLayout applyDocLayout;
    @ViewInject(R.id.tv_applydoc_basedata)
    private TextView applyDocView;
    @ViewInject(R.id.tv_clinicdetail_basedata)
    private TextView clinicDetailView;

    @ViewInject(R.id.tv_clinicdetail_complaint)
    private TextView complaintView;
    @ViewInject(R.id.tv_clinicdetail_current)
    private TextView currentView;
    @ViewInject(R.id.tv_clinicdetail_history)
    private TextView historyView;
    @ViewInject(R.id.tv_clinicdetail_need)
    private TextView needView;

    @ViewInject(R.id.view_bottom)
    private View bottomView;
    @ViewInject(R.id.btn_left)
    private Button leftButton;
    @ViewInject(R.id.btn_right)
    private Button rightButton;

    @ViewInject(R.id.include_nonetwork)
    private View noNetworkView;

    /**
     * Record id sent with each server call; set only by bindRecord and passed as a string.
     */
    private String regRecId;
    /**
     * Record whose fields refreshDetail renders and whose status it maps to button labels; null
     * until bindRecord.
     */
    private RegisterBInfo.RecBean rec;
    /**
     * Cached inflated layout, so a second onCreateView reuses the same views and skips injection.
     */
    private View rootView;

    /**
     * Created together with rootView in onCreateView; refreshDetail uses it to load the doctor's
     * face image.
     */
    private ImageLodUtil imageLoader;
    /**
     * Pattern that isToday uses to parse the visit time, so visit times must arrive as "yyyy-MM-dd
     * HH:mm:ss".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Creates the fragment with no arguments; data arrives only later, through bindRecord.
     */
    public static ClinicDetailFragment newInstance() {
        return new ClinicDetailFragment();
    }

    /**
     * Replaces the shown record and re-renders at once. It can be called again with a new record;
     * refreshDetail resets the visibilities and enabled states it controls each time.
     */
    public void bindRecord(String regRecId, RegisterBInfo.RecBean rec) {
        this.regRecId = regRecId;
        this.rec = rec;
        refreshDetail();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, view injection and image loader setup run only the first time, because
        // rootView is kept across view recreations.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_clinicdetail_basedata, null, false);
            x.view().inject(this, rootView);
            imageLoader = new ImageLodUtil(mContext, 12);

            LogUtil.i("onCreateView");
            ButtonStyleUtils.setThemeHollowButton(getActivity(), leftButton, "取消挂号");
            ButtonStyleUtils.setThemeButton(getActivity(), rightButton, "");
        }
        // Hidden on every view creation, so the details block stays invisible until refreshDetail
        // makes it visible again.
        baseDataLayout.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Opens the doctor's detail page with the record's doctor id. rec must already be bound.
     */
    @Event(R.id.riv_docface_basedata)
    private void toDocDetail(View v) {
        Intent intent = new Intent(mContext, DocDetailActivity.class);
        intent.putExtra("docId", rec.getRegDocId());
        CommonUtils.startActivity(mContext, intent);
        DateUtils2.playBackTransition(mActivity);
    }

    /**
     * Left-button cancel path. It asks for confirmation before cancelRegistration runs.
     */
    @Event(R.id.btn_left)
    private void btnCancelClick(View v) {
        // Drops rapid repeat taps so only one confirmation dialog opens.
        if (CommonUtils.isFastDoubleClick())
            return;

        HintDialog2 hintDialog = new HintDialog2(mContext) {
            @Override
            public void onOkClicked() {
                this.dismiss();

                // Disabled so the button can't start a second cancel while the request runs;
                // refreshDetail turns it back on when the record is re-rendered.
                leftButton.setEnabled(false);
                cancelRegistration();
            }

            @Override
            public void onCancelClicked() {
                this.dismiss();
            }
        };
        hintDialog.setMessage("确认取消挂号？");
        hintDialog.show();
    }

    /**
     * Picks the action by comparing the right button's current label with the labels that
     * refreshDetail's status switch assigns. Renaming a label in one place without the other
     * breaks the routing.
     */
    @Event(R.id.btn_right)
    private void bottomClick(View v) {
        // Only the default status branch in refreshDetail gives this label, and that branch also
        // hides the button.
        if(rightButton.getText().toString().equals("取消挂号")){
            HintDialog2 hintDialog = new HintDialog2(mContext) {
                @Override
                public void onOkClicked() {
                    this.dismiss();

                    leftButton.setEnabled(false);
                    cancelRegistration();
                }

                @Override
                public void onCancelClicked() {
                    this.dismiss();
                }
            };
            hintDialog.setMessage("确认取消挂号？");
            hintDialog.show();
        }else if(rightButton.getText().toString().equals("付款")){
            pay(regRecId);
        }else if(rightButton.getText().toString().equals("签到")){
            WriteMsgDialog dialog = new WriteMsgDialog(getActivity(), "", 25, "请输入就诊码", InputType.TYPE_CLASS_NUMBER) {

                @Override
                public void onSubmit(String msg) {
                    dismiss();
                    // The dialog is dismissed before this check, so empty input closes it and
                    // shows a toast; the user has to tap again.
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils.toast(getActivity(), "请输入就诊码");
                    } else {
                        // Sign-in is delegated to the host activity and only happens when the host
                        // is a ClinicDetailActivity; otherwise the entered code is dropped.
                        if (getActivity() instanceof ClinicDetailActivity) {
                            ClinicDetailActivity activity = (ClinicDetailActivity) getActivity();
                            activity.register(String.valueOf(rec.getRegRecId()),msg);
                        }
                    }
                }

                @Override
                public void onCancelClicked() {
                    dismiss();
                }
            };
            dialog.show();
        }else if(rightButton.getText().toString().equals("复诊挂号")){/**复诊挂号**/
            requestPermission(new PermissionCallback() {
                @Override
                public void granted() {
                    RegCallDialog callDialog = new RegCallDialog(getActivity());
                    callDialog.setCancelable(false);
                    callDialog.show();
                }
            },1009);
        }else{
            // Any other label, in practice "进入诊室" from statuses 1 and 2, starts the room-entry
            // flow with the record's meeting number and password.
            callPatient(regRecId,rec.getMeetingNo(),rec.getMeetingPw());
        }
    }

    /**
     * Renders rec into the views in a fixed order: header fields, the patient texts, the bottom
     * bar, the status line, then the buttons. An exception at any step is caught by the outer
     * catch, which only logs it, so the steps after it are skipped and those views keep their
     * previous state.
     */
    private void refreshDetail() {
        LogUtil.i("requestDetail");
        // If rec or the injected views are null, this block throws on its first dereference and
        // only the log records it.
        try {
            noNetworkView.setVisibility(View.GONE);
            leftButton.setEnabled(true);
            baseDataLayout.setVisibility(View.VISIBLE);
            imageLoader.loadImage(docFaceImage, rec.getDocFileId());
            docNameView.setText(rec.getRegDocName());
            docTitleView.setText(rec.getTitleName());
            docOrgView.setText(rec.getRegOrgName());
            applyTimeView.setText("申请时间：" + DateUtils2.shortDateTime(rec.getRegDate()));
            expertLayout.setVisibility(View.VISIBLE);
            // Status 7 hides the expert section. Every other status shows it, because it was made
            // visible just before.
            if (rec.getVisitStatus() == 7) {
                expertLayout.setVisibility(View.GONE);
            }

            complaintView.setText(DateUtils2.defaultIfEmpty(rec.getDescText(), "暂无"));
            currentView.setText(DateUtils2.defaultIfEmpty(rec.getHistoryPre(), "暂无"));
            historyView.setText(DateUtils2.defaultIfEmpty(rec.getHistoryPast(), "暂无"));
            needView.setText(DateUtils2.defaultIfEmpty(rec.getDemand(), "暂无"));
            // The applying doctor's row appears only when hosType is 1.
            if (rec.getHosType() == 1) {
                applyDocLayout.setVisibility(View.VISIBLE);
                applyDocView.setText(rec.getApplyDocName());
            } else {
                applyDocLayout.setVisibility(View.GONE);
            }

            visitTimeView.setText("就诊时间：" + DateUtils2.shortDateTime(rec.getVisitTime()));

            // The bottom bar is hidden only when status is 3 and the record's applying doctor is
            // the logged-in doctor. In every other case it is shown.
            if (rec.getVisitStatus() == 3 && !TextUtils.isEmpty(rec.getApplyDocId()) && rec.getApplyDocId().equals(HmApplication.getUserInfo().getDocId())) {
                bottomView.setVisibility(View.GONE);
            }
            else
                bottomView.setVisibility(View.VISIBLE);

            // Builds the status line in one of three ways: queue numbers for statuses 1 and 2,
            // "暂无" for 0, 6 and 7, and a finish or cancel time for the rest.
            StringBuilder status = new StringBuilder();
            if (rec.getVisitStatus() == 1 || rec.getVisitStatus() == 2) {
                // With no current queue number, only the patient's number is shown.
                if (rec.getCurrentRegRecNo() == null || "".equals(rec.getCurrentRegRecNo())) {
                    status.append("患者诊号" + rec.getRegRecNo() + "号");
                    SpannableStringBuilder spannable = new SpannableStringBuilder(status);
                    // The prefix "患者诊号" is 4 characters, so the colour span starts at 4. For
                    // example, regRecNo "12" colours indices 4 to 6. "(复诊)" is appended after the
                    // span is set, so it stays uncoloured.
                    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.t30)),4, 4+rec.getRegRecNo().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (rec.getIsReturn() == 1) {
                        spannable.append("(复诊)");
                    }
                    clinicDetailView.setText(spannable);
                } else {
                    // Both numbers are shown. Example: current "3" and patient "12" give
                    // "当前就诊3号，患者诊号12号".
                    status.append("当前就诊" + rec.getCurrentRegRecNo() + "号，患者诊号" + rec.getRegRecNo() + "号");
                    SpannableStringBuilder spannable = new SpannableStringBuilder(status);
                    // First span covers the current number right after the 4-character prefix;
                    // with "3" that is indices 4 to 5.
                    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.t30)),4, 4+rec.getCurrentRegRecNo().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The text between the numbers, "号，患者诊号", is 6 characters, so the second span
                    // starts at 4 + 6 + current length. With "3" and "12" that is indices 11 to
                    // 13, which cover "12".
                    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.t30)),10+rec.getCurrentRegRecNo().length(), 10+rec.getCurrentRegRecNo().length()+rec.getRegRecNo().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (rec.getIsReturn() == 1) {
                        spannable.append("(复诊)");
                    }
                    clinicDetailView.setText(spannable);
                }

            } else {

                // These statuses have no time to report, so the line is just "暂无".
                if (rec.getVisitStatus() == 0 || rec.getVisitStatus() == 6 || rec.getVisitStatus() == 7) {

                    clinicDetailView.setText("暂无");

                } else {

                    // The inner catch keeps a missing time from aborting the button setup below.
                    // On failure clinicDetailView keeps whatever text it had before.
                    try {
                        status.append("患者已于");
                        // Status 3 uses endTime; every other status reaching here uses
                        // cancleRegTime. The last 3 characters are dropped, so a 19-character
                        // "yyyy-MM-dd HH:mm:ss" value becomes 16 characters with the seconds
                        // removed.
                        status.append(rec.getVisitStatus() == 3 ? rec.getEndTime().substring(0, rec.getEndTime().length() -
                                3) + "完成" : rec.getCancleRegTime().substring(0, rec.getCancleRegTime().length() - 3)
                                + "取消");
                        status.append("就诊");
                        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(status);
                        // The fixed range 4 to 20 assumes the 16-character trimmed time from above
                        // after the 4-character "患者已于". A time of another length would colour the
                        // wrong text, or throw into the inner catch if the text is shorter than
                        // 20.
                        spannableBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.t30)), 4, 20,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        clinicDetailView.setText(spannableBuilder);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Sets the button labels that bottomClick later matches on. The left button is hidden
            // in every case, so in practice actions go through the right button.
            switch (rec.getVisitStatus()) {
                case 0:
                    leftButton.setText("取消挂号");
                    rightButton.setText("付款");
                    rightButton.setEnabled(true);
                    rightButton.setVisibility(View.VISIBLE);
                    leftButton.setVisibility(View.GONE);
                    break;
                case 1:
                    leftButton.setText("取消挂号");
                    // The room button for status 1 appears only when the visit time falls on
                    // today's date. If the time can't be parsed, isToday throws and the outer
                    // catch leaves the buttons as they were.
                    if(!isToday(rec.getVisitTime())){
                        rightButton.setVisibility(View.GONE);
                    }else {
                        rightButton.setText("进入诊室");
                        rightButton.setEnabled(true);
                        rightButton.setVisibility(View.VISIBLE);
                    }
                    leftButton.setVisibility(View.GONE);
                    break;
                case 2:
                    rightButton.setText("进入诊室");
                    rightButton.setEnabled(true);
                    rightButton.setVisibility(View.VISIBLE);
                    leftButton.setVisibility(View.GONE);
                    break;
                case 3:
                    if (rec.getIsAllowReg() == 1) {//是否能复诊(0:不复诊，1：能复诊)
                        rightButton.setText("复诊挂号");
                        rightButton.setEnabled(true);
                        rightButton.setVisibility(View.VISIBLE);
                    } else {
                        rightButton.setText("已复诊");
                        rightButton.setEnabled(false);
                        rightButton.setVisibility(View.GONE);
                    }
                    leftButton.setVisibility(View.GONE);
                    break;
                // Both buttons are hidden for status 5, so its label is never clicked.
                case 5:
                    rightButton.setText("ddddddd");
                    leftButton.setVisibility(View.GONE);
                    rightButton.setVisibility(View.GONE);
                    break;
                case 6:
                    leftButton.setText("取消挂号");
                    rightButton.setText("签到");
                    rightButton.setEnabled(true);
                    rightButton.setVisibility(View.VISIBLE);
                    leftButton.setVisibility(View.GONE);
                    break;
                case 7:
                    rightButton.setVisibility(View.GONE);
                    leftButton.setVisibility(View.GONE);
                    break;
                // Statuses not listed here get the cancel label, but the right button is hidden,
                // so the cancel branch in bottomClick is not reached from this state.
                default:
                    rightButton.setText("取消挂号");
                    rightButton.setEnabled(true);
                    rightButton.setVisibility(View.GONE);
                    leftButton.setVisibility(View.GONE);
                    break;
            }

        } catch (Exception e) {
            // Failures are only printed and logged; the user sees a partly updated screen, not an
            // error.
            e.printStackTrace();
            LogUtil.i("Exception:" + e.getMessage());
        }

    }

    /**
     * Posts the doctor and record ids to the cancel endpoint. On success it shows a toast and asks
     * a ClinicDetailActivity host to reload, which re-enables the left button through a new bind.
     * On a false status it shows the server's message and the left button stays disabled.
     */
    private void cancelRegistration() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.cancelRegisterUrl, new RallefenParamsBuilder(mContext));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("regRecId", regRecId);
        RequestUtils.sendPost(mContext, params, new MRequestListener<ReturnBase>(mContext) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase result) {
                dismissLoading();
                if (result.status) {
                    ToastUtils.toast(mContext, "取消挂号成功！");
                    // Reloading depends on the host type; any other host gets the toast but no
                    // refresh.
                    if (getActivity() instanceof ClinicDetailActivity) {
                        ((ClinicDetailActivity) getActivity()).loadDetail();
                    }
                } else
                    ToastUtils.toast(mContext, result.errMsg);
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }



    /**
     * Creates the payment order on the server and, on success, opens PreferentialActivity with
     * that order. The regRecId parameter shadows the field, so any id can be paid for, not only
     * the bound one.
     */
    public void pay(final String regRecId) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveApplyDocInfoUrl, new RallefenParamsBuilder(getActivity()));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("regRecId", regRecId);

        // onStart shows the loading indicator, and both onSuccessed and finished dismiss it.
        RequestUtils.sendPost(getActivity(), params, new MRequestListener<SaveApplyDocInfoBean>(getActivity()) {
            @Override
            public void onSuccessed(SaveApplyDocInfoBean result) {
                dismissLoading();
                if (result.status) {
                    Intent intent = new Intent(mContext, PreferentialActivity.class);
                    intent.putExtra("extra_orderId", result.getOrderId());
                    intent.putExtra("extra_serviceTypeId", "6");
                    // The due amount is passed as a string made by calling toString on the
                    // server's value.
                    intent.putExtra("extra_money", result.getDueAmount().toString());
                    intent.putExtra("extra_regrecId", regRecId);
                    intent.putExtra("extra_billId", result.getBillId());
                    CommonUtils.startActivity(mContext, intent);
                    DateUtils2.playBackTransition(mActivity);
                } else {
                    ToastUtils.toast(getActivity(), result.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

        });

    }

    /*去视频*/
    private void callPatient(final String regRecId, final String roomNo, final String no) {

        // Posts visitStatus "2" with flag 1 for the record. finished is left empty, so the loading
        // indicator stays up into startVideoCall, and each exit path here has to dismiss it
        // itself.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.editRegRecUrl, new RallefenParamsBuilder(mContext));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("regRecId", String.valueOf(regRecId));
        params.addStr("flag", String.valueOf(1));
        params.addStr("visitStatus", "2");
        RequestUtils.sendPost(mContext, params, new MRequestListener<CallPatientBean>(mContext) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(CallPatientBean result) {
                if (result.status) {

                    // An openWinFlag of 1 shows the waiting dialog for the record instead of
                    // starting the call.
                    if (result.getOpenWinFlag() == 1) {
                        dismissLoading();
                        new RegisterWaitDialog(mContext, regRecId) {
                        }.show();

                    } else {
                        // Loading stays visible here; startVideoCall's finished dismisses it.
                        startVideoCall(regRecId, roomNo, no);
                    }

                } else {
                    dismissLoading();

                    ToastUtils.toast(mContext, result.errMsg);
                }

            }

            // These two overrides dismiss loading because the empty finished does not.
            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                dismissLoading();
            }

            // Left empty on purpose so the indicator carries over to the chained request.
            @Override
            public void finished() {
            }

            // A failed request dismisses loading here because finished does not.
            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                dismissLoading();
            }
        });
    }

    /**
     * Second step of room entry, reached only from callPatient. It keeps the loading that
     * callPatient already showed, which is why onStart is empty.
     */
    private void startVideoCall(final String regRecId,final String roomNo,final String no) {

        //进入诊室
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.enterClinicUrl, new RallefenParamsBuilder(mContext));
        // On success it requests permission with code 1005, then starts the video call with the
        // room number and password passed down from callPatient and a preset hang-up reason.
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("regRecId", regRecId);
        RequestUtils.sendPost(mContext, params, new MRequestListener<ReturnBase>(mContext) {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccessed(ReturnBase result) {
                dismissLoading();
                if (result.status) {
                    // The call starts only in the grant callback, so a denied permission ends the
                    // flow with no message shown here.
                    requestPermission(new PermissionCallback() {
                        @Override
                        public void granted() {
                            VideoCallItem videoCallItem = new VideoCallItem(regRecId, "6", false);
                            VideoHangUpItem videoHangUpItem = new VideoHangUpItem();
                            videoHangUpItem.setHangUp(true);
                            videoHangUpItem.setReason(mContext.getString(R.string.xy_hangup_desc));
                            VideoCallHelper.startVideoCallWithHangUp(mContext,roomNo,no,null,1,true,videoCallItem,false,videoHangUpItem);
                        }
                    },1005);
                } else
                    ToastUtils.toast(mContext, result.errMsg);
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });

    }

    /**
     * 判断是不是今天
     */

    public boolean isToday(String time) throws ParseException {

        // Returns true only when the parsed time has the same calendar year and day-of-year as now
        // in the default time zone. A malformed string throws ParseException to the caller.
        Calendar pre = Calendar.getInstance();
        Date predate = new Date(System.currentTimeMillis());
        pre.setTime(predate);

        Calendar cal = Calendar.getInstance();
        // Shares the dateFormat field, so time must match "yyyy-MM-dd HH:mm:ss".
        Date date = dateFormat.parse(time);
        cal.setTime(date);
        // Checking the year first keeps the same day-of-year in another year from counting as
        // today.
        if (cal.get(Calendar.YEAR) == pre.get(Calendar.YEAR)) {
            int diffDay = cal.get(Calendar.DAY_OF_YEAR)
                    - pre.get(Calendar.DAY_OF_YEAR);

            if (diffDay == 0) {
                return true;
            }
        }
        return false;

    }
}
