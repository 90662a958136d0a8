/*
 * Shows one consultation request sheet. It loads the record for conRecId from the server and fills
 * a ListView header with patient and initiator details. The expert list goes into
 * ConDetailAdapter, and a bottom button's meaning is kept in btnState. The flow is onViewCreated,
 * then request; on success the header is filled and noChangeVideoText sets btnState from the
 * server status. Experts picked in FindDoctorActivity come back through onActivityResult, which
 * appends new ones and calls setVideoText to switch the button to save or pay. Payment, save and
 * status changes each end by calling request again, so the screen always reflects the server.
 */
package com.rallefen.hmdoctor.consultation.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.BaseFragment;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.util.VideoCallUtils;
import com.rallefen.hmdoctor.common.activity.PayCodeActivity;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.jalrovik.sdk.sample.bean.VideoCallItem;
import com.rallefen.hmdoctor.common.dialog.HintDialog;
import com.rallefen.hmdoctor.common.dialog.HintWithTitleDialog;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ComUtils;
import com.rallefen.hmdoctor.common.utils.Constant;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.hmdoctor.consultation.activity.FindDoctorActivity;
import com.rallefen.hmdoctor.consultation.adapter.ConDetailAdapter;
import com.rallefen.hmdoctor.consultation.bean.ConDetailDocBean;
import com.rallefen.hmdoctor.consultation.bean.ConRecResultBean;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDetailBean;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDetailItem;
import com.rallefen.hmdoctor.consultation.bean.Experts;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 业务功能：会诊申请单
 */
public class ConDetailApplyFragment extends BaseFragment {

    /**
     * Request code for PayCodeActivity; a RESULT_OK coming back with this code triggers a reload
     * in onActivityResult. The doctor picker uses the literal code 2020 instead.
     */
    private static final int PAY = 10010;
    @ViewInject(R.id.lv_condetailapply)
    private ListView mLv;
    @ViewInject(R.id.rl_container_condetailapply)
    private RelativeLayout mRlContainerCondetailapply;
    @ViewInject(R.id.btn_cancel_condetailapply)
    private Button btnCancel;//取消会诊按钮
    @ViewInject(R.id.tv_vedio)
    private Button toVideo;

    private View rootView;
    private View headerView;
    private LvHeaderHolder lvHeaderHolder;
    private ConDetailAdapter adapter;
    private String conRecId;
    /**
     * When 1, the first successful load that has at least one expert opens the payment screen at
     * once. It is reset to 0 after that launch and whenever the doctor picker opens, so later
     * reloads do not reopen payment.
     */
    private int isNew;
    /**
     * Detail of the last successful load, and only when the current doctor is still included. It
     * stays null until then, yet onClickCancel, Vedio and noChangeVideoText read it.
     */
    private ConsulationDetailItem bean;


    /**
     * Values 1 and 2 are set by noChangeVideoText after a load, and 3 and 4 by setVideoText after
     * experts are added. Branches of noChangeVideoText that disable the button leave the previous
     * value in place, and the initial value is 0.
     */
    private int btnState;//1为进入会诊室，2为立即付款，3为保存后付款，4为保存


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_condetailapply, container, false);
        x.view().inject(this, rootView);

        // newInstance writes conRecId and isNew straight into fields, not into arguments, so after
        // recreation they come back only from the bundle written in onSaveInstanceState.
        if (null != savedInstanceState) {
            LogUtil.i("onRestoreInstanceState:");
            conRecId = savedInstanceState.getString("conRecId");
            isNew = savedInstanceState.getInt("isNew");
        }
        return rootView;
    }

    /**
     * The fields set here survive process or configuration recreation only through
     * onSaveInstanceState and the restore in onCreateView.
     */
    public static ConDetailApplyFragment newInstance(String conRecId, int isNew) {
        ConDetailApplyFragment newFragment = new ConDetailApplyFragment();
        newFragment.conRecId = conRecId;
        newFragment.isNew = isNew;
        return newFragment;
    }

    public void onSaveInstanceState(Bundle outState) {
        LogUtil.i("onSaveInstanceState");
        outState.putString("conRecId", conRecId);
        outState.putInt("isNew", isNew);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The header is inflated without a parent and injected into its own holder, because
        // x.view().inject on the fragment only binds views inside rootView. It is added before
        // setAdapter, which older ListView versions require for header views.
        headerView = mActivity.getLayoutInflater().inflate(R.layout.view_condetailapply_header, null);
        lvHeaderHolder = new LvHeaderHolder();
        x.view().inject(lvHeaderHolder, headerView);
        lvHeaderHolder.imguMem = new ImageLodUtil(mContext, 1);
        lvHeaderHolder.imguDoc = new ImageLodUtil(mContext, 0);
        adapter = new ConDetailAdapter(this);
        mLv.addHeaderView(headerView);
        mLv.setAdapter(adapter);

        lvHeaderHolder.imgBtnAddDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing isNew here stops the reload after a later save or payment from opening
                // the payment screen on its own. The current list is passed as a Serializable
                // extra so the picker receives the existing selection; this cast needs the
                // adapter's list to be serializable.
                isNew = 0;
                Intent intent = new Intent(mContext, FindDoctorActivity.class);
                if (adapter != null) {
                    intent.putExtra("extra.selectlist", (Serializable) adapter.getMlist());
                }
                startActivityForResult(intent, 2020);
                ComUtils.startTransition(mActivity);
            }
        });
        // First load of the record; the same method is called again after payment, saving and
        // status changes.
        request(conRecId, false);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Posts SELECT_CONINFO for the logged-in doctor with fixed typeId 4 and serviceTypeId 2. A
     * failed status shows the server errMsg in a dismiss-only dialog. No network or a request
     * failure only toasts, and every terminal callback closes the loading dialog opened in
     * onStart.
     */
    private void request(String reconid, final boolean isRefresh) {
        RallefenParams params = new RallefenParams(Constant.UrlAction.SELECT_CONINFO, new RallefenParamsBuilder(mContext));
        params.addStr("typeId", "4");
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("conRecId", reconid);
        params.addStr("serviceTypeId", "2");
        RequestUtils.sendPost(mContext, params, new RequestUtils.RequestListener<ConsulationDetailBean>() {
            @Override
            public void onSuccess(ConsulationDetailBean result) {
                dismDialog();
                if (result.status) {
                    // docIncluded 0 means the current doctor is no longer part of this
                    // consultation. The dialog cannot be closed by touching outside it, and OK
                    // finishes the host activity.
                    if (result.getDocIncluded() == 0) {
                        HintDialog dialog = new HintDialog(mContext) {
                            @Override
                            public void onOkClicked() {
                                getActivity().finish();
                            }
                        };
                        dialog.setMessage("您已退出此次会诊。");
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    } else {
                        // The old expert list is cleared before the new one is installed, so the
                        // rows never mix two loads.
                        adapter.getMlist().clear();
                        bean = result.getConBeanxqinfo();
                        mRlContainerCondetailapply.setVisibility(View.VISIBLE);
                        //会议号
                        lvHeaderHolder.meetingNo = bean.getMeetingNo();
                        lvHeaderHolder.meetingPw = bean.getMeetingPw();
                        //患者信息
                        lvHeaderHolder.imguMem.loadFaceImg(lvHeaderHolder.rivPatFace, bean.getHzfileId());
                        lvHeaderHolder.tvPatName.setText(MyTextUtils.maxEms(bean.getMemberName(), 4));
                        lvHeaderHolder.tvPatSex.setText(bean.getSexName());
                        lvHeaderHolder.tvPatAge.setText(bean.getAgeStr());
                        lvHeaderHolder.tvState.setText(bean.getConStatusName());
                        // Status colours: 1 is orange, 2 is red, 3 is green, and anything else is
                        // gray. isAdded guards each lookup because the network callback can arrive
                        // after the fragment is detached.
                        if (bean.getConStatusId() == 1) {
                            if (isAdded()) {
                                lvHeaderHolder.tvState.setTextColor(mActivity.getResources().getColor(R.color.common_text_orange));
                            }
                        } else if (bean.getConStatusId() == 2) {
                            if (isAdded()) {
                                lvHeaderHolder.tvState.setTextColor(mActivity.getResources().getColor(R.color.common_red));
                            }
                        } else if (bean.getConStatusId() == 3) {
                            if (isAdded()) {
                                lvHeaderHolder.tvState.setTextColor(mActivity.getResources().getColor(R.color.common_green));
                            }
                        } else {
                            if (isAdded()) {
                                lvHeaderHolder.tvState.setTextColor(mActivity.getResources().getColor(R.color.common_gray));
                            }
                        }
                        //发起人信息
                        lvHeaderHolder.imguDoc.loadFaceImg(lvHeaderHolder.rivDocface, bean.getAppFileId());
                        lvHeaderHolder.tvDocname.setText(MyTextUtils.maxEms(bean.getAppPeoName(), 4));
                        lvHeaderHolder.tvDoczc.setText(bean.getAppJob());
                        lvHeaderHolder.tvCurdiac.setText(ComUtils.disposeStr(bean.getCurDiag()));
                        // A null hope time shows "无" (none), and an empty consultation time shows
                        // "待安排" (to be arranged). Other values are formatted by ComUtils.
                        if (bean.getHopeTime() == null) {
                            lvHeaderHolder.tvHopetime.setText("无");
                        } else {
                            lvHeaderHolder.tvHopetime.setText(ComUtils.disposeStr(ComUtils.timeNoSecond(bean.getHopeTime())));
                        }

                        if (MyTextUtils.isEmpty(bean.getContime())) {
                            lvHeaderHolder.tvContime.setText("待安排");
                        } else {
                            lvHeaderHolder.tvContime.setText(bean.getContime());
                        }
                        //添加专家按钮
                        if (bean.getConLevelId().equals("1")) {
                            if (bean.getConStatusId() == 3) {
                                lvHeaderHolder.imgBtnAddDoc.setVisibility(View.VISIBLE);
                            } else {
                                lvHeaderHolder.imgBtnAddDoc.setVisibility(View.GONE);
                            }
                        } else if (bean.getConLevelId().equals("2")) {
                            if (bean.getConStatusId() < 5 && bean.getConStatusId() > 1) {
                                lvHeaderHolder.imgBtnAddDoc.setVisibility(View.VISIBLE);
                            } else {
                                lvHeaderHolder.imgBtnAddDoc.setVisibility(View.GONE);
                            }
                        }
                        // Level and status are handed to the adapter before the list, so rows
                        // drawn by notifyDataSetChanged use the current values.
                        adapter.setConLevelId(bean.getConLevelId());
                        adapter.setConStatusId(bean.getConStatusId());
                        adapter.setMlist(bean.getExperts());
                        adapter.notifyDataSetChanged();

                        // Runs after the list is set, so btnState reflects the fresh server state.
                        // It also replaces any save or pay mode left by setVideoText before the
                        // reload.
                        noChangeVideoText();
                        //进页面立即付款
                        if (isNew == 1 && !adapter.getMlist().isEmpty()) {
                            Intent intent = new Intent(mActivity, PayCodeActivity.class);
                            intent.putExtra("extra.orderid", bean.getSaleOrderId());
                            intent.putExtra("extra.billtype", bean.getBillType());
                            intent.putExtra("extra.money", String.valueOf(bean.getAmount()));
                            intent.putExtra("extra.saoyisao", "扫一扫，向平台支付会诊费");
                            startActivityForResult(intent, PAY);
                            ComUtils.startTransition(mActivity);

                            isNew = 0;
                        }
                    }
                } else {
                    HintDialog dialog = new HintDialog(mContext) {
                        @Override
                        public void onOkClicked() {
                            dismiss();
                        }
                    };
                    dialog.setMessage(result.errMsg);
                    dialog.show();
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onStart() {
                loadDialog();
            }

            @Override
            public void onNoNetwork() {
                dismDialog();
                ToastUtils.toast(getActivity(), R.string.common_onnonetwork);
            }

            @Override
            public void onFailure(String msg) {
                dismDialog();
                ToastUtils.toast(mContext, R.string.common_onfailure);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from payment reloads the record. RESULT_OK from the picker (2020) reads the
        // "selectDoc" list, so that path expects data to be present.
        if (resultCode == Activity.RESULT_OK && requestCode == PAY) {
            request(conRecId, true);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 2020) {
            ArrayList<Experts> expertsArrayList = (ArrayList<Experts>) data.getSerializableExtra("selectDoc");
            //判断是否专家存在
            ArrayList<ConDetailDocBean> addList = new ArrayList<>();
            // Skips experts already in the list by comparing doctor IDs as strings. For example,
            // if the list holds doctor 12 and the picker returns "12" and "15", only 15 is added.
            for (Experts experts : expertsArrayList) {
                boolean exist = false;
                for (ConDetailDocBean conDetailDocBean : adapter.getMlist()) {
                    if (experts.getDoctorId().equals(String.valueOf(conDetailDocBean.getDoctorId()))) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    // New rows are flagged as added, and payStatusId 1 makes setVideoText count
                    // their price as still to be paid.
                    ConDetailDocBean conDetailDocBean = new ConDetailDocBean();
                    conDetailDocBean.setDoctorId(experts.getDoctorId());
                    conDetailDocBean.setDoctorName(experts.getDoctorName());
                    conDetailDocBean.setFeeId(experts.getFeeId());
                    conDetailDocBean.setFeeName(experts.getFeeName());
                    conDetailDocBean.setDeptName(experts.getBusdeptName());
                    conDetailDocBean.setRealPrice(experts.getPrice());
                    conDetailDocBean.setJobName(experts.getTitleName());
                    conDetailDocBean.setPayStatusId(1);
                    conDetailDocBean.setTitleId(experts.getTitleId());
                    conDetailDocBean.setAdd(true);
                    addList.add(conDetailDocBean);
                }
            }
            // Only a real change updates the list and switches the bottom button into save or pay
            // mode; an all-duplicate result changes nothing.
            if (!addList.isEmpty()) {
                adapter.addMlist(addList);
                adapter.notifyDataSetChanged();
                setVideoText();
            }
        }
    }

    //取消会诊按钮监听
    @Event(R.id.btn_cancel_condetailapply)
    private void onClickCancel(View v) {
        // Statuses 1 and 2 map to consta 6 (cancel) and status 3 maps to 5 (complete).
        // noChangeVideoText shows the button only in those statuses, and any other status would
        // leave 0. finalState is a separate final copy because the anonymous dialog class cannot
        // capture the reassigned local.
        int state = 0;
        final int finalState;
        if (bean.getConStatusId() == 1 || bean.getConStatusId() == 2) {
            state = 6;
        } else if (bean.getConStatusId() == 3) {
            state = 5;
        }
        finalState = state;

        final HintWithTitleDialog hintDialog = new HintWithTitleDialog(mContext) {
            @Override
            public void btnOkClick() {
                // Sends the status change first, then closes the dialog; the reload on success
                // refreshes buttons and header.
                requestCancel(String.valueOf(finalState));
                dismiss();
            }

            @Override
            public void btnCancelClick() {
                dismiss();
            }
        };
        if (state == 6) {
            hintDialog.setMessage("确认取消此会诊？");
        } else if (state == 5) {
            hintDialog.setMessage("确认完成此会诊？");
        }
        hintDialog.show();
    }

    //视频监听
    @Event(R.id.tv_vedio)
    private void Vedio(View v) {
        // The empty-list check comes before btnState, so no mode can act without experts. State 1
        // asks for permissions (request 1005) and starts the call with the meeting number and
        // password stored in the header holder. State 2 pays the loaded order, and every other
        // value saves.
        if (adapter.getMlist().size() == 0) {
            ToastUtils.toast(mContext, "请选择会诊专家");
        } else if (btnState == 1) {
            final VideoCallItem callItem = new VideoCallItem(conRecId, "2", true);
            checkPermission(new PermGranted() {
                @Override
                public void granted() {
                    VideoCallUtils.startCallActivity(mActivity, lvHeaderHolder.meetingNo, lvHeaderHolder.meetingPw, null, 1, false, false, true, HmApplication.getUserInfo().getMeetingType(), callItem);
                }
            }, 1005);

        } else if (btnState == 2) {
            Intent intent = new Intent(mActivity, PayCodeActivity.class);
            intent.putExtra("extra.orderid", bean.getSaleOrderId());
            intent.putExtra("extra.billtype", bean.getBillType());
            intent.putExtra("extra.money", String.valueOf(bean.getAmount()));
            intent.putExtra("extra.saoyisao", "扫一扫，向平台支付会诊费");
            startActivityForResult(intent, PAY);
            ComUtils.startTransition(mActivity);
        } else {
            requestSave();
        }
    }

    //保存
    private void requestSave() {
        // Sends every current expert as indexed form fields; two experts give
        // conRecBean.docMids[0].* and conRecBean.docMids[1].*. On success, state 3 opens payment
        // with the order returned by this save, passing its amount as-is, and state 4 reloads.
        // Other states do nothing further.
        RallefenParams params = new RallefenParams(Constant.UrlAction.UPDATE_CON_HZ_INFO, new RallefenParamsBuilder(mContext));
        params.addStr("typeId", "4");
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("conRecBean.conRecId", conRecId);
        for (int i = 0; i < adapter.getMlist().size(); i++) {
            ConDetailDocBean conDetailDocBean = adapter.getMlist().get(i);
            params.addStr("conRecBean.docMids[" + i + "].doctorId", conDetailDocBean.getDoctorId());
            params.addStr("conRecBean.docMids[" + i + "].doctorName", conDetailDocBean.getDoctorName());
            params.addStr("conRecBean.docMids[" + i + "].feeId", conDetailDocBean.getFeeId());
            params.addStr("conRecBean.docMids[" + i + "].realPrice", conDetailDocBean.getRealPrice());
            params.addStr("conRecBean.docMids[" + i + "].feeName", conDetailDocBean.getFeeName());
        }
        RequestUtils.sendPost(mContext, params, new RequestUtils.RequestListener<ConRecResultBean>() {
            @Override
            public void onSuccess(ConRecResultBean result) {
                dismDialog();
                if (result.status) {
                    if (btnState == 3) {
                        Intent intent = new Intent(mActivity, PayCodeActivity.class);
                        intent.putExtra("extra.orderid", result.getConRecBean().getSaleOrderId());
                        intent.putExtra("extra.billtype", result.getConRecBean().getBillType());
                        intent.putExtra("extra.money", result.getConRecBean().getAmount());
                        intent.putExtra("extra.saoyisao", "扫一扫，向平台支付会诊费");
                        startActivityForResult(intent, PAY);
                        ComUtils.startTransition(mActivity);
                    } else if (btnState == 4) {
                        request(conRecId, true);
                    }
                } else {
                    HintDialog dialog = new HintDialog(mContext) {
                        @Override
                        public void onOkClicked() {
                            dismiss();
                        }
                    };
                    dialog.setMessage(result.errMsg);
                    dialog.show();
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onStart() {
                loadDialog();
            }

            @Override
            public void onNoNetwork() {
                dismDialog();
                ToastUtils.toast(mContext, R.string.common_onnonetwork);
            }

            @Override
            public void onFailure(String msg) {
                dismDialog();
                ToastUtils.toast(mContext, R.string.common_onfailure);
            }
        });
    }

    /**
     * 改变视频按钮文字
     */
    public void setVideoText() {
        // Adds realPrice for rows with payStatusId 1. For example, two unpaid rows of 150 and 80.5
        // sum to 230.5, which sets pay mode (3); if nothing is unpaid the sum is 0 and the button
        // becomes save (4). compareTo is used instead of equals so a zero with any scale, such as
        // 0.00, counts as zero.
        BigDecimal sum = new BigDecimal(0);
        for (ConDetailDocBean conDetailDocBean : adapter.getMlist()) {
            if (conDetailDocBean.getPayStatusId() == 1) {
                sum = sum.add(new BigDecimal(conDetailDocBean.getRealPrice()));
            }
        }
        if (sum.compareTo(BigDecimal.ZERO) == 0) {
            toVideo.setText("保存");
            btnState = 4;
        } else {
            toVideo.setText("立即付款（¥" + ComUtils.formatFloat(sum.doubleValue()) + "）");
            btnState = 3;
        }
    }
    //视频按钮文字
    private void noChangeVideoText() {
        // The cancel button reads "取消会诊" (cancel) in statuses 1 and 2, and "完成会诊" (complete) only
        // in status 3 with flag 1. It is hidden otherwise.
        if (bean.getConStatusId() == 1 || bean.getConStatusId() == 2) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText("取消会诊");
        } else if (bean.getFlag() == 1 && bean.getConStatusId() == 3) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText("完成会诊");
        } else {
            btnCancel.setVisibility(View.GONE);
        }
        // Status 2 means pay using the loaded order amount (state 2). In status 3, flag 1 or
        // payStatusId 2 enables entering the room (state 1), and flag 0 with payStatusId 0 or 1
        // disables it. Other status 3 combinations leave the button unchanged, and any other
        // status disables it and shows the status name.
        if (bean.getConStatusId() == 2) {
            btnState = 2;
            toVideo.setEnabled(true);
            toVideo.setText("立即付款（¥" + ComUtils.formatFloat(bean.getAmount()) + "）");
            if (isAdded()) {
                toVideo.setBackgroundColor(getResources().getColor(R.color.common_red));
            }
        } else if (bean.getConStatusId() == 3) {
            if (bean.getFlag() == 1) {
                btnState = 1;
                toVideo.setEnabled(true);
                toVideo.setText("进入会诊室");
                if (isAdded()) {
                    toVideo.setBackgroundColor(getResources().getColor(R.color.common_red));
                }
            } else if (bean.getFlag() == 0 && (bean.getPayStatusId() == 1 || bean.getPayStatusId() == 0)) {
                toVideo.setEnabled(false);
                toVideo.setText("进入会诊室");
                if (isAdded()) {
                    toVideo.setBackgroundColor(getResources().getColor(R.color.common_bg_gray));
                }
            } else if (bean.getFlag() == 0 && bean.getPayStatusId() == 2) {
                btnState = 1;
                toVideo.setEnabled(true);
                toVideo.setText("进入会诊室");
                if (isAdded()) {
                    toVideo.setBackgroundColor(getResources().getColor(R.color.common_red));
                }
            }
        } else {
            toVideo.setEnabled(false);
            toVideo.setText(bean.getConStatusName());
            if (isAdded()) {
                toVideo.setBackgroundColor(getResources().getColor(R.color.common_line_gray));
            }
        }
    }

    /**
     * Posts UP_CONSTATUS with the chosen consta for this record. On success it reloads so the
     * header and buttons show the new status; a failure toasts the server message.
     */
    private void requestCancel(final String consta) {
        RallefenParams params = new RallefenParams(Constant.UrlAction.UP_CONSTATUS, new RallefenParamsBuilder(mContext));
        params.addStr("typeId", "4");
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("conRecId", conRecId);
        params.addStr("consta", consta);
        RequestUtils.sendPost(mContext, params, new RequestUtils.RequestListener<ReturnBase>() {
            @Override
            public void onSuccess(ReturnBase result) {
                dismDialog();
                if (result.status) {
                    request(conRecId, true);
                } else {
                    ToastUtils.toast(mContext, result.errMsg);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onStart() {
                loadDialog();
            }

            @Override
            public void onNoNetwork() {
                dismDialog();
                ToastUtils.toast(mContext, R.string.common_onnonetwork);
            }

            @Override
            public void onFailure(String msg) {
                dismDialog();
                ToastUtils.toast(mContext, R.string.common_onfailure);
            }
        });
    }

    /**
     * Holds the views injected from the list header, the two face-image loaders, and the meeting
     * number and password from the last load, which Vedio passes to the video call.
     */
    public class LvHeaderHolder {
        @ViewInject(R.id.riv_pat_face_conde)
        private RImageView rivPatFace;
        @ViewInject(R.id.riv_docface_conde)
        private RImageView rivDocface;
        @ViewInject(R.id.tv_pat_name_conde)
        private TextView tvPatName;
        @ViewInject(R.id.tv_pat_sex_conde)
        private TextView tvPatSex;
        @ViewInject(R.id.tv_pat_age_conde)
        private TextView tvPatAge;
        @ViewInject(R.id.tv_state_conde)
        private TextView tvState;
        @ViewInject(R.id.tv_docname_conde)
        private TextView tvDocname;
        @ViewInject(R.id.tv_doczc_conde)
        private TextView tvDoczc;
        @ViewInject(R.id.tv_contime_conde)
        private TextView tvContime;
        @ViewInject(R.id.tv_curdiac_conde)
        private TextView tvCurdiac;
        @ViewInject(R.id.tv_hopetime_conde)
        private TextView tvHopetime;
        @ViewInject(R.id.btn_adddoc_condetailapplyheader)
        private ImageButton imgBtnAddDoc;

        private ImageLodUtil imguMem;
        private ImageLodUtil imguDoc;
        private String meetingNo;
        private String meetingPw;
    }
}
