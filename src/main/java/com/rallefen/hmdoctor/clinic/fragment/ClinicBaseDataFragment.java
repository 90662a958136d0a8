/*
 * Shows the details of one registration record inside ClinicDetailActivity and lets the doctor
 * cancel that registration or book a return visit for it. onCreateView hides the content, disables
 * the bottom button and calls requestDetail. A successful detail response fills the doctor,
 * patient, time and status views, keeps the record in rec, and sets the button text and state from
 * the visit status. bottomClick picks an action from the button's current text and confirms it in
 * a dialog. It then calls requestCancel or requestPost, and both reload through requestDetail on
 * success.
 */
package com.rallefen.hmdoctor.clinic.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.BaseFragment;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.activity.ClinicDetailActivity;
import com.rallefen.hmdoctor.clinic.bean.ClinicReferralResultBean;
import com.rallefen.hmdoctor.clinic.bean.ClinicRegDetailBean;
import com.rallefen.hmdoctor.clinic.bean.ClinicRegDetailResultBean;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintWithTitleDialog;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.Constant;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 简述：门诊详情的基本数据页面<br>
 */
public class ClinicBaseDataFragment extends BaseFragment {
    // 根控件
    private View rootView;
    /**
     * Stays GONE until a detail response arrives with status true, so no empty or stale fields
     * show.
     */
    @ViewInject(R.id.layout_root_basedata)
    private LinearLayout rootLayout;
    // 底部控件
    @ViewInject(R.id.tv_state_basedata)
    private TextView status;
    @ViewInject(R.id.tv_refresh_basedata)
    private TextView refresh;
    @ViewInject(R.id.tv_clinicdetail_basedata)
    private TextView clinicDetail;
    @ViewInject(R.id.btn_clinic_basedata)
    private Button clinic;
    // 头部控件
    @ViewInject(R.id.riv_docface_basedata)
    private RImageView faceDoc;
    /**
     * The doctor and patient avatars each get their own loader, built once in onCreateView.
     */
    private ImageLodUtil imgDoc;
    @ViewInject(R.id.tv_docname_basedata)
    private TextView nameDoc;
    @ViewInject(R.id.tv_doczc_basedata)
    private TextView jobDoc;
    @ViewInject(R.id.riv_pat_face_basedata)
    private RImageView facePat;
    private ImageLodUtil imgPat;
    @ViewInject(R.id.tv_pat_name_basedata)
    private TextView namePat;
    @ViewInject(R.id.tv_pat_sex_basedata)
    private TextView sexPat;
    @ViewInject(R.id.tv_pat_age_basedata)
    private TextView agePat;
    // 中间控件
    @ViewInject(R.id.tv_applytime_basedata)
    private TextView applyTime;
    @ViewInject(R.id.tv_departnow_basedata)
    private TextView departnow;
    @ViewInject(R.id.tv_applydoc_basedata)
    private TextView applydoc;
    // 网络异常
    @ViewInject(R.id.include_nonetwork)
    private View viewNonetwork;

    /**
     * Set directly by newInstance and also kept in the arguments, so onCreateView can restore it
     * when the fragment is recreated with an empty field.
     */
    private String regRecId;
    /**
     * Null until the first successful detail load; the return-visit dialog and requestPost both
     * read it.
     */
    private ClinicRegDetailBean rec;

    /**
     * Use this factory so the id survives in the arguments Bundle.
     */
    public static ClinicBaseDataFragment newInstance(String regRecId) {
        ClinicBaseDataFragment fragment = new ClinicBaseDataFragment();
        fragment.regRecId = regRecId;
        Bundle args = new Bundle();
        args.putString("regRecId", regRecId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only falls back to the arguments when the field is empty, which happens on the recreate
        // path.
        if (regRecId == null && getArguments() != null) {
            regRecId = getArguments().getString("regRecId");
        }
        // Inflation and view injection run once per fragment instance; later calls reuse the
        // cached rootView but still refetch the details.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_clinicdetail_basedata, null, false);
            x.view().inject(this, rootView);
            imgDoc = new ImageLodUtil(mContext, 0);
            imgPat = new ImageLodUtil(mContext, 1);
        }
        // Hidden and disabled on every view creation, so the button can't act on old data before
        // the new response arrives.
        rootLayout.setVisibility(View.GONE);
        clinic.setEnabled(false);
        requestDetail();
        return rootView;
    }

    /**
     * 刷新
     */
    @Event(R.id.tv_refresh_basedata)
    private void refresh(View v) {
        requestDetail();
    }

    /**
     * 触发底部按钮
     */
    @Event(R.id.btn_clinic_basedata)
    private void bottomClick(View v) {
        // Drops taps that come too quickly after the previous one, so a second dialog does not
        // open.
        if (CommonUtils.isFastDoubleClick()) return;
        // The action follows the displayed text. Only the default case of the status switch sets
        // "取消挂号"; any other enabled text leads to the return-visit branch.
        if (clinic.getText().toString().equals("取消挂号")) {
            HintWithTitleDialog dialog = new HintWithTitleDialog(mContext) {
                @Override
                public void btnOkClick() {
                    dismiss();
                    // Disabled while the cancel request runs; on success the requestDetail that
                    // follows sets it from the new status.
                    clinic.setEnabled(false);
                    requestCancel();
                }

                @Override
                public void btnCancelClick() {
                    dismiss();
                }
            };
            dialog.setMessage("确认取消挂号？");
            dialog.show();
        } else {
            HintWithTitleDialog dialog = new HintWithTitleDialog(mContext) {
                @Override
                public void btnOkClick() {
                    dismiss();
                    // Disabled before sending so the return visit is not submitted twice. It is
                    // enabled again when the request fails or requestDetail next succeeds.
                    clinic.setEnabled(false);
                    requestPost();
                }

                @Override
                public void btnCancelClick() {
                    dismiss();
                }
            };
            // Reads rec, so this branch relies on an earlier successful detail load.
            dialog.setMessage("确认为" + rec.getMemberName() + "复诊排号？");
            dialog.show();
        }
    }

    /**
     * 门诊详情请求
     */
    private void requestDetail() {
        // All three requests send the same typeId, docId and regRecId; the doctor id comes from
        // the logged-in user info.
        RallefenParams params = new RallefenParams(Constant.UrlAction.QUERY_REGISTER, new RallefenParamsBuilder(mContext));
        params.addStr("typeId", "4");
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        // String.valueOf turns a null id into the text "null", while the other two requests pass
        // the field as it is.
        params.addStr("regRecId", String.valueOf(regRecId));

        RequestUtils.sendPost(mContext, params, new RequestUtils.RequestListener<ClinicRegDetailResultBean>() {
            @Override
            public void onStart() {
                // Each outcome callback below calls dismDialog to close this dialog.
                loadDialog();
            }

            @Override
            public void onNoNetwork() {
                dismDialog();
                // The no-network view stays until the next success hides it.
                viewNonetwork.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ClinicRegDetailResultBean result) {
                viewNonetwork.setVisibility(View.GONE);
                // Enabled before the switch below sets the final state for each status. It is also
                // reached when result.status is false.
                clinic.setEnabled(true);
                dismDialog();
                if (result.status) {
                    rootLayout.setVisibility(View.VISIBLE);
                    // 获取数据实体类
                    rec = result.getRec();
                    // 图片、文字数据显示
                    imgDoc.loadImage(faceDoc, rec.getDocFileId());
                    imgPat.loadImage(facePat, rec.getMemFileId());
                    namePat.setText(MyTextUtils.maxEms(rec.getMemberName(), 4));
                    sexPat.setText(rec.getSex());
                    agePat.setText(rec.getAgeStr());
                    nameDoc.setText(MyTextUtils.maxEms(rec.getRegDocName(), 4));
                    jobDoc.setText(rec.getTitleName());
                    // Drops the last three characters of the value. For example, a value ending
                    // "08:30:15" shows as "08:30"; a value shorter than three characters makes
                    // substring throw.
                    applyTime.setText(rec.getRegDate().substring(0, rec.getRegDate().length() - 3));
                    departnow.setText(rec.getRoomName());
                    applydoc.setText(rec.getApplyDocName());
                    status.setText(rec.getVisitStatusName());

                    // 传值给activity
                    ClinicDetailActivity detailActivity = (ClinicDetailActivity) getActivity();
                    // The cast requires the host activity to be ClinicDetailActivity; the visit
                    // status is written into its state field.
                    detailActivity.state = rec.getVisitStatus();

                    // 详情的特殊文字处理
                    StringBuilder builder = new StringBuilder();
                    // Statuses 1 and 2 show queue numbers; every other status shows a finish or
                    // cancel time.
                    if (rec.getVisitStatus() == 1 || rec.getVisitStatus() == 2) {
                        SpannableStringBuilder style;
                        if (rec.getCurrentRegRecNo() == null || "".equals(rec.getCurrentRegRecNo())) {
                            builder.append("患者诊号" + rec.getRegRecNo() + "号");
                            style = new SpannableStringBuilder(builder);
                            // The offset 4 skips the four-character prefix "患者诊号". For regRecNo
                            // "12" the red span covers characters 4 to 6.
                            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_text_red)), 4, 4 + rec.getRegRecNo().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            builder.append("当前就诊" + rec.getCurrentRegRecNo() + "号，患者诊号" + rec.getRegRecNo() + "号");
                            style = new SpannableStringBuilder(builder);
                            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_text_red)), 4, 4 + rec.getCurrentRegRecNo().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The second span starts after the prefix (4), the current number, and
                            // the six characters "号，患者诊号". With current "3" and own "12", the text
                            // is "当前就诊3号，患者诊号12号". The spans are then 4–5 and 11–13.
                            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_text_red)), 4 + rec.getCurrentRegRecNo().length() + 6, 4 + rec.getCurrentRegRecNo().length() + 6 + rec.getRegRecNo().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        if (rec.getVisitStatus() == 1) {
                            status.setTextColor(getResources().getColor(R.color.common_text_red));
                        } else {
                            status.setTextColor(getResources().getColor(R.color.common_text_orange));
                        }
                        if (rec.getIsReturn() == 1) {
                            // Appended after the spans are set, so the suffix keeps the default
                            // color.
                            style.append("(复诊)");
                        }

                        clinicDetail.setText(style);
                    } else {
                        if (rec.getVisitStatus() == 3) {
                            status.setTextColor(getResources().getColor(R.color.common_text_green));
                        } else {
                            status.setTextColor(getResources().getColor(R.color.common_gray));
                        }
                        // Status 3 shows the end time with "完成"; any other status here shows the
                        // cancel time with "取消". Both times lose their last three characters.
                        builder.append("患者已于" + (rec.getVisitStatus() == 3 ? rec.getEndTime().substring(0, rec.getEndTime().length() - 3) + "完成" : rec.getCancleRegTime().substring(0, rec.getCancleRegTime().length() - 3) + "取消") + "就诊");
                        SpannableStringBuilder style = new SpannableStringBuilder(builder);
                        // The fixed range colors the 16 characters after the four-character
                        // prefix. setSpan throws if the built text is shorter than 20 characters.
                        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_text_red)), 4, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        clinicDetail.setText(style);
                    }
                    // Default comes first but still only matches statuses other than 2, 3 and 5,
                    // so status 1 and any unknown value offer cancellation.
                    switch (rec.getVisitStatus()) {
                        default:
                            refresh.setVisibility(View.VISIBLE);
                            clinic.setText("取消挂号");
                            clinic.setEnabled(true);
                            break;
                        case 2:
                            refresh.setVisibility(View.VISIBLE);
                            clinic.setText("就诊中");
                            clinic.setEnabled(false);
                            break;
                        case 3:
                            refresh.setVisibility(View.GONE);
                            // Only isAllowReg equal to 1 offers a return-visit booking; any other
                            // value shows the booked state with the button disabled.
                            if (rec.getIsAllowReg() != 1) {
                                clinic.setText("已复诊");
                                clinic.setEnabled(false);
                            } else {
                                clinic.setText("复诊挂号");
                                clinic.setEnabled(true);
                            }
                            break;
                        case 5:
                            refresh.setVisibility(View.GONE);
                            clinic.setText("已取消");
                            clinic.setEnabled(false);
                            break;
                    }
                } else {
                    // On a false status the content keeps its earlier visibility and only the
                    // server message is shown.
                    ToastUtils.toast(mContext, result.errMsg);
                }
            }

            @Override
            public void onFailure(String errInfo) {
                // Unlike onNoNetwork, this leaves the no-network view and the content visibility
                // unchanged.
                dismDialog();
                ToastUtils.toast(mContext, errInfo);
            }
        });
    }

    /**
     * 取消挂号
     */
    private void requestCancel() {
        // Sends the same three keys as the detail request, to the cancel action.
        RallefenParams params = new RallefenParams(Constant.UrlAction.CANCEL_REGISTER, new RallefenParamsBuilder(mContext));
        params.addStr("typeId", "4");
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("regRecId", regRecId);
        RequestUtils.sendPost(mContext, params, new RequestUtils.RequestListener<ReturnBase>() {

            @Override
            public void onStart() {
                loadDialog();
            }

            @Override
            public void onNoNetwork() {
                dismDialog();
                ToastUtils.toast(mContext, getString(R.string.common_onnonetwork));
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ReturnBase result) {
                dismDialog();
                if (result.status) {
                    ToastUtils.toast(mContext, "取消挂号成功！");
                    // Reloads so the status text, colors and button show the cancelled state from
                    // the server.
                    requestDetail();
                } else {
                    ToastUtils.toast(mContext, result.errMsg);
                }
            }

            @Override
            public void onFailure(String errInfo) {
                dismDialog();
                // Shows the generic failure string rather than errInfo, unlike requestDetail.
                ToastUtils.toast(mContext, getString(R.string.common_onfailure));
            }
        });
    }

    /**
     * 复诊挂号
     */
    private void requestPost() {
        // Besides the shared keys, this request sends the applying doctor's name from rec.
        RallefenParams params = new RallefenParams(Constant.UrlAction.SAVE_RETURN_VISIT, new RallefenParamsBuilder(mContext));
        params.addStr("typeId", "4");
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("regRecId", regRecId);
        params.addStr("docName", rec.getApplyDocName());
        RequestUtils.sendPost(mContext, params, new RequestUtils.RequestListener<ClinicReferralResultBean>() {

            @Override
            public void onStart() {
                loadDialog();
            }

            @Override
            public void onNoNetwork() {
                dismDialog();
                // Enabled again so the doctor can retry once the network is back.
                clinic.setEnabled(true);
                ToastUtils.toast(mContext, getString(R.string.common_onnonetwork));
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ClinicReferralResultBean result) {
                dismDialog();
                if (result.status) {
                    ToastUtils.toast(mContext, "复诊挂号成功");
                    // The button stays disabled until this reload sets it from the new status.
                    requestDetail();
                } else {
                    // A rejected booking can be tried again, so the button comes back at once.
                    clinic.setEnabled(true);
                    ToastUtils.toast(mContext, result.errMsg);
                }
            }

            @Override
            public void onFailure(String errInfo) {
                dismDialog();
                // Same re-enable as the other failure paths, so a failed send never leaves the
                // button dead.
                clinic.setEnabled(true);
                ToastUtils.toast(mContext, getString(R.string.common_onfailure));
            }
        });
    }
}
