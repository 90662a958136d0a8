/*
 * Shows one consultation request to the signed-in doctor and lets them add experts, pay, join the
 * video room, or cancel or finish it. loadDetail posts to the detail endpoint, fills the header
 * view (held in ConDetailApplyHeader) and the expert adapter, then calls updateButtons.
 * updateButtons sets the bottom button labels and the shared actionType field, and the
 * right-button handler Vedio reads actionType to pick between joining a call, opening payment, and
 * submitting the expert list. Results from the doctor picker and the payment screen come back
 * through onActivityResult, which either merges new experts and reprices through updatePayButton
 * or reloads the detail.
 */
package com.rallefen.hmdoctor.consultation.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.call.VideoCallHelper;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.hmdoctor.consultation.activity.FindDoctorActivity;
import com.rallefen.hmdoctor.consultation.adapter.ConDetailDocAdapter;
import com.rallefen.hmdoctor.consultation.bean.ConDetailDocBean;
import com.rallefen.hmdoctor.consultation.bean.ConRecResultBean;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDetailBean;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDetailItem;
import com.rallefen.hmdoctor.consultation.bean.Experts;
import com.rallefen.hmdoctor.hospital.activity.AddDialogActivity;
import com.rallefen.hmdoctor.main.activity.PreferentialActivity;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.jalrovik.sdk.sample.bean.VideoCallItem;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 类描述:会诊申请详情
 */
public class ConDetailApplyFragment extends PermissionFragment {
    /**
     * Label, enabled state and meaning change with the loaded state; what a tap does is decided by
     * actionType inside Vedio.
     */
    @ViewInject(R.id.btn_right)
    private Button rightButton;
    /**
     * Bound to onClickCancel through its Event annotation; shown only when updateButtons allows
     * it.
     */
    @ViewInject(R.id.btn_left)
    private Button leftButton;
    /**
     * Record id sent with every request here; set by newInstance and restored from the saved
     * bundle in onCreateView.
     */
    private String conRecId;
    /**
     * Last loaded detail, null until a load succeeds; onClickCancel, updateButtons and the payment
     * branch of Vedio read it without a check, so they rely on a successful load first.
     */
    private ConsulationDetailItem conDetail;
    private ConDetailApplyHeader header;
    private ConDetailDocAdapter adapter;
    /**
     * headerView is inflated in onViewCreated and added to the ListView as its header row.
     */
    private View rootView, headerView;
    /**
     * Made visible only once a load succeeds for a doctor still in the consultation.
     */
    @ViewInject(R.id.rl_container_condetailapply)
    private RelativeLayout container;

    @ViewInject(R.id.lv_condetailapply)
    private ListView listView;



    /**
     * When 1, the next successful load with a non-empty expert list opens the payment screen once
     * and then resets this to 0; tapping the add-doctor button also clears it.
     */
    private int isNew;

    /**
     * Fields are assigned directly, not through an arguments Bundle, so only onSaveInstanceState
     * keeps them when the fragment is recreated.
     */
    public static ConDetailApplyFragment newInstance(String conRecId, int isNew) {
        ConDetailApplyFragment fragment = new ConDetailApplyFragment();
        fragment.conRecId = conRecId;
        fragment.isNew = isNew;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_condetailapply, container, false);
        // Binds the ViewInject fields and the Event handlers for btn_left and btn_right to
        // rootView; listView, container and the buttons are null until this runs.
        x.view().inject(this, rootView);
        // A restored bundle overrides the values newInstance set, which are lost when the system
        // recreates the fragment.
        if (savedInstanceState != null) {
            LogUtil.i("onRestoreInstanceState:");
            conRecId = savedInstanceState.getString("conRecId");
            isNew = savedInstanceState.getInt("isNew");
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.i("onSaveInstanceState");
        outState.putString("conRecId", conRecId);
        outState.putInt("isNew", isNew);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Inflated with no parent because the ListView takes it as a header view, not as a child
        // of the fragment layout.
        headerView = mActivity.getLayoutInflater().inflate(R.layout.view_condetailapply_header, null);
        header = new ConDetailApplyHeader();
        // The header views live in their own layout, so they are injected from headerView into the
        // header holder rather than from rootView.
        x.view().inject(header, headerView);
        header.patFaceLoader = new ImageLodUtil(mContext, 1);
        header.docFaceLoader = new ImageLodUtil(mContext, 0);
        adapter = new ConDetailDocAdapter(this);
        // Header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        header.addDocButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so a later reload does not open the payment screen by itself.
                isNew = 0;
                Intent intent = new Intent(mContext, FindDoctorActivity.class);
                if (adapter != null) {
                    // Passes the current expert list so the picker knows who is already selected.
                    intent.putExtra("extra.selectlist", (Serializable) adapter.getDocList());
                }
                // Request code 2020 is matched in onActivityResult to merge the chosen experts.
                startActivityForResult(intent, 2020);
                DateUtils2.playBackTransition(mActivity);
            }
        });
        loadDetail(conRecId, false);
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Builds the whole screen from the server record; it runs again after payment, submission,
     * cancelling and finishing, so each step sets views both ways (visible and gone, enabled and
     * disabled) instead of assuming a fresh screen.
     */
    private void loadDetail(String conRecId, boolean isShowDialog) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.selectConInfoUrl, new RallefenParamsBuilder(mContext));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("conRecId", conRecId);
        params.addStr("serviceTypeId", "2");
        RequestUtils.sendPost(mContext, params, new MRequestListener<ConsulationDetailBean>(mContext) {

            @Override
            public void onStart() {
                // Shows the loading indicator only if it is not already on screen, so chained
                // reloads don't stack it.
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ConsulationDetailBean bean) {

                dismissLoading();
                if (bean.status) {
                    // A value of 0 means the doctor is no longer in this consultation: the dialog
                    // says so and its OK button closes the hosting activity.
                    if (bean.getDocIncluded() == 0) {
                        HintDialog dialogs = new HintDialog(mContext) {
                            @Override
                            public void onOkClicked() {
                                getActivity().finish();
                            }
                        };
                        dialogs.setMessage("您已退出此次会诊。");
                        // Touching outside can't dismiss it, so OK is the only way out.
                        dialogs.setCanceledOnTouchOutside(false);
                        dialogs.show();

                    } else {
                        // Empties the adapter's current list, including experts added locally but
                        // never submitted, before the server list is set below.
                        adapter.getDocList().clear();
                        conDetail = bean.getConBeanxqinfo();
                        container.setVisibility(View.VISIBLE);
                        // Meeting number and password are kept on the header for Vedio to start
                        // the video call.
                        header.meetingNo = conDetail.getMeetingNo();
                        header.meetingPw = conDetail.getMeetingPw();
                        //页面控件展示
                        //患者信息
                        header.patFaceLoader.loadImage(header.patFaceView, conDetail.getHzfileId());
                        header.patNameText.setText(conDetail.getMemberName());
                        header.patSexText.setText(conDetail.getSexName());
                        header.patAgeText.setText(conDetail.getAgeStr());
                        header.stateText.setText(conDetail.getConStatusName());
                        // Statuses 1, 2 and 3 colour the state red and every other status gray;
                        // isAdded stops the colouring when the fragment was detached while the
                        // request was in flight.
                        if (conDetail.getConStatusId() == 1) {
                            if(isAdded()) {
                                header.stateText.setTextColor(mActivity.getResources().getColor(R.color.red));
                            }
                        } else if (conDetail.getConStatusId() == 2) {
                            if(isAdded()) {
                                header.stateText.setTextColor(mActivity.getResources().getColor(R.color.red));
                            }
                        } else if (conDetail.getConStatusId() == 3) {
                            if(isAdded()) {
                                header.stateText.setTextColor(mActivity.getResources().getColor(R.color.red));
                            }
                        } else {
                            if(isAdded()) {
                                header.stateText.setTextColor(mActivity.getResources().getColor(R.color.common_gray));
                            }
                        }

                        //申请医生信息
                        header.docFaceLoader.loadImage(header.docFaceView, conDetail.getAppFileId());
                        header.docNameText.setText(conDetail.getAppPeoName());
                        header.docZcText.setText(MyTextUtils.maxEms(conDetail.getAppJob(), 5));

                        //详细信息
                        header.curDiagText.setText(DateUtils2.disposeStr(conDetail.getCurDiag()));
                        header.descText.setText(conDetail.getDescText());
                        header.historyPreText.setText(conDetail.getHistoryPre());
                        header.historyPastText.setText(conDetail.getHistoryPast());
                        header.demandText.setText(conDetail.getDemand());

                        // getLayout returns null until the text is laid out, so this waits for a
                        // layout pass, removes itself once a layout exists, and enables the
                        // diagnosis row only when the first line was ellipsized.
                        header.curDiagText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                Layout l = header.curDiagText.getLayout();
                                if (l != null) {
                                    header.curDiagText.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                                    int lines = l.getEllipsisCount(0);
                                    if (lines > 0) {
                                        header.dialogLayout.setEnabled(true);
                                    } else {
                                        header.dialogLayout.setEnabled(false);
                                    }
                                }
                            }
                        });


                        // Opens the full diagnosis text; conDetail is read at tap time, so the
                        // text comes from the latest load.
                        header.dialogLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, AddDialogActivity.class);
                                intent.putExtra("desconText", conDetail.getCurDiag());
                                CommonUtils.startActivity(mContext, intent);
                                DateUtils2.playBackTransition(mActivity);
                            }
                        });
                        //期望时间
                        if (conDetail.getHopeTime() == null) {
                            header.hopeTimeText.setText("无");
                        } else {
                            header.hopeTimeText.setText(DateUtils2.disposeStr(DateUtils2.shortDateTime(conDetail.getHopeTime())));
                        }

                        //完成时间 只有完成时间能显示
                        if (conDetail.getConStatusId() == 5) {
                            header.finishTimeLayout.setVisibility(View.VISIBLE);
                            header.finishTimeText.setText(DateUtils2.shortDateTime(conDetail.getFinshTime()));
                        } else {
                            header.finishTimeLayout.setVisibility(View.GONE);
                        }

                        // 添加专家按钮: level "1" shows it at status 3, level "2" at statuses 2 to 4.
                        if (("1".equals(conDetail.getConLevelId()) && conDetail.getConStatusId() == 3)
                                || ("2".equals(conDetail.getConLevelId()) && conDetail.getConStatusId() > 1 && conDetail.getConStatusId() < 5)) {
                            header.addDocButton.setVisibility(View.VISIBLE);
                        } else {
                            header.addDocButton.setVisibility(View.GONE);
                        }
                        // The adapter gets level and status along with the list before
                        // notifyDataSetChanged redraws the rows.
                        adapter.setConLevelId(conDetail.getConLevelId());
                        adapter.setConStatusId(conDetail.getConStatusId());
                        adapter.setDocList(conDetail.getExperts());
                        adapter.notifyDataSetChanged();

                        // Runs after the adapter is filled, and sets actionType for the right
                        // button.
                        updateButtons();

                        // Auto-opens payment for a new request that already has experts; request
                        // code 10010 brings a successful payment back to a reload, and isNew is
                        // reset so this happens once.
                        if (isNew == 1) {
                            if (!adapter.getDocList().isEmpty()) {

                                Intent intent = new Intent(mActivity, PreferentialActivity.class);
                                intent.putExtra("extra_orderId", conDetail.getSaleOrderId());
                                intent.putExtra("extra_serviceTypeId", "2");
                                intent.putExtra("extra_money", String.valueOf(conDetail.getAmount()));
                                intent.putExtra("extra_billId", conDetail.getBillId());
                                startActivityForResult(intent, 10010);
                                DateUtils2.playBackTransition(mActivity);
                                isNew = 0;
                            }
                        }
                    }
                } else {
                    ToastUtils.toast(mContext, bean.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * Right-button mode: 1 enters the video room, 2 pays the loaded order, 3 submits the experts
     * then pays, 4 submits then reloads. updateButtons sets 1 and 2, updatePayButton sets 3 and 4,
     * and at the default 0 Vedio submits with no follow-up step.
     */
    private int actionType;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10010 comes back from the payment screen and triggers a reload; 2020 comes back from the
        // doctor picker.
        if (resultCode == Activity.RESULT_OK && requestCode == 10010) {
            loadDetail(conRecId, true);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 2020) {
            //选中医生返回的结果
            ArrayList<Experts> list = (ArrayList<Experts>) data.getSerializableExtra("selectDoc");
            ArrayList<ConDetailDocBean> appendlist = new ArrayList<>();
            // Adds only experts whose doctorId isn't already a row, comparing as strings; picking
            // A and B while A is listed appends only B.
            for (Experts expert : list) {
                boolean isExist = false;
                for (ConDetailDocBean docBean : adapter.getDocList()) {
                    if (expert.getDoctorId().equals(String.valueOf(docBean.getDoctorId()))) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    ConDetailDocBean bean = new ConDetailDocBean();
                    bean.setDoctorId(expert.getDoctorId());
                    bean.setDoctorName(expert.getDoctorName());
                    bean.setFeeId(expert.getFeeId());
                    bean.setFeeName(expert.getFeeName());
                    bean.setDeptName(expert.getBusdeptName());
                    bean.setRealPrice(expert.getPrice());
                    bean.setJobName(expert.getTitleName());
                    // New rows get pay status 1, which updatePayButton includes in the amount due;
                    // setAdd(true) flags the row as added on this screen.
                    bean.setPayStatusId(1);
                    bean.setTitleId(expert.getTitleId());
                    bean.setAdd(true);
                    appendlist.add(bean);

                }
            }

            if (!appendlist.isEmpty()) {
                // New rows are only local until the right button leads to submitDoctors; the
                // button is repriced to match.
                adapter.prependDocs(appendlist);
                adapter.notifyDataSetChanged();
                updatePayButton();
            }
        }
    }

    /**
     * Statuses 1 and 2 send 6 with a cancel prompt, status 3 sends 5 with a finish prompt; for any
     * other status the value stays 0 and no message is set.
     */
    @Event(R.id.btn_left)
    private void onClickCancel(View view) {
        int status = 0;
        if (conDetail.getConStatusId() == 1 || conDetail.getConStatusId() == 2) {
            status = 6;
        } else if (conDetail.getConStatusId() == 3) {
            status = 5;
        }
        // Copied into a final local so the anonymous dialog class can capture it.
        final int finalAction = status;
        HintDialog2 dialog = new HintDialog2(mContext) {
            @Override
            public void onOkClicked() {
                cancelConsultation(String.valueOf(finalAction));
                dismiss();
            }

            @Override
            public void onCancelClicked() {
                dismiss();
            }
        };
        if (status == 6) {//取消会诊
            dialog.setMessage("确认取消此会诊？");
        } else if (status == 5) {//完成会诊
            dialog.setMessage("确认完成此会诊？");
        }
        // The dismiss button reads "关闭" (close).
        dialog.setCancelText("关闭");
        dialog.show();

    }

    /**
     * With no experts it shows "请选择会诊专家" (please choose experts) and stops; otherwise actionType
     * picks the branch.
     */
    @Event(R.id.btn_right)
    private void Vedio(View view) {
        if (adapter.getDocList().size() == 0) {
            ToastUtils.toast(mContext, "请选择会诊专家");
            return;
        } else {
            if(actionType == 1){
                // The call starts only inside granted(), after requestPermission (code 1005)
                // succeeds, using the meeting number and password saved by loadDetail.
                VideoCallItem uidInfo = new VideoCallItem(conRecId, "2", true);
                requestPermission(new PermissionCallback() {
                    @Override
                    public void granted() {
                        VideoCallHelper.startVideoCall(mActivity, header.meetingNo, header.meetingPw, null, 1, false, false,
                                true, HmApplication.getUserInfo().getMeetingType(), uidInfo);
                    }

                }, 1005);

            }else if(actionType == 2){
                // Pays the order from the loaded detail, the same way loadDetail auto-opens
                // payment for a new request.
                Intent intent = new Intent(mActivity, PreferentialActivity.class);
                intent.putExtra("extra_orderId", conDetail.getSaleOrderId());
                intent.putExtra("extra_serviceTypeId", "2");
                intent.putExtra("extra_money", String.valueOf(conDetail.getAmount()));
                intent.putExtra("extra_billId",conDetail.getBillId());
                startActivityForResult(intent,10010);
                DateUtils2.playBackTransition(mActivity);
            }else{
                submitDoctors();
            }

        }
    }

    /**
     * 提交参加医师
     */
    private void submitDoctors() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.updateConHzInfoUrl, new RallefenParamsBuilder(mContext));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("conRecBean.conRecId", conRecId);
        for (int i = 0; i < adapter.getDocList().size(); i++) {
            ConDetailDocBean docbean = adapter.getDocList().get(i);
            params.addStr("conRecBean.docMids[" + i + "].doctorId", docbean.getDoctorId());
            params.addStr("conRecBean.docMids[" + i + "].doctorName", docbean.getDoctorName());
            params.addStr("conRecBean.docMids[" + i + "].feeId", docbean.getFeeId());
            params.addStr("conRecBean.docMids[" + i + "].realPrice", docbean.getRealPrice());
            params.addStr("conRecBean.docMids[" + i + "].feeName", docbean.getFeeName());
        }

        RequestUtils.sendPost(mContext, params, new MRequestListener<ConRecResultBean>(mContext) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ConRecResultBean bean) {
                dismissLoading();
                if (bean.status) {
                    // Mode 3 pays the order returned in this response rather than the one in
                    // conDetail; mode 4 just reloads, and any other mode does nothing further.
                    if(actionType == 3){
                        Intent intent = new Intent(mActivity, PreferentialActivity.class);
                        intent.putExtra("extra_orderId", bean.getConRecBean().getSaleOrderId());
                        intent.putExtra("extra_serviceTypeId", "2");
                        intent.putExtra("extra_money", String.valueOf(bean.getConRecBean().getAmount()));
                        intent.putExtra("extra_billId",bean.getConRecBean().getBillId());
                        startActivityForResult(intent,10010);
                        DateUtils2.playBackTransition(mActivity);
                    }else if(actionType==4){
                        loadDetail(conRecId,true);
                    }

                } else {
                    ToastUtils.toast(mContext, bean.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * 编辑删除后刷新右下角费用
     */
    public void updatePayButton() {
        BigDecimal total = new BigDecimal(0);
        for (ConDetailDocBean docBean : adapter.getDocList()) {
            if (docBean.getPayStatusId() == 1) {
                total = total.add(new BigDecimal(docBean.getRealPrice()));
            }
        }
        if (total.compareTo(BigDecimal.ZERO) == 0) {
            actionType = 4;

            ButtonStyleUtils.setThemeButton(getActivity(), rightButton, "保存");
        } else {
            ButtonStyleUtils.setThemeButton(getActivity(), rightButton, "立即付款（¥" + DateUtils2.formatMoney(total.doubleValue()) + "）");
            actionType = 3;
        }

    }

    /**
     * 底部按钮根据会诊状态修改
     */
    private void updateButtons() {

        if (conDetail.getConStatusId() == 1 || conDetail.getConStatusId() == 2) {
            leftButton.setVisibility(View.GONE);
            ButtonStyleUtils.setThemeHollowButton(getActivity(), leftButton, "取消会诊");
        } else {
        	if(conDetail.getFlag() == 1 && conDetail.getConStatusId() == 3){
                leftButton.setVisibility(View.VISIBLE);
                ButtonStyleUtils.setThemeHollowButton(getActivity(), leftButton, "完成会诊");
            }else{    
                leftButton.setVisibility(View.GONE);
            }
        }
        // Only this status-2 branch changes the right button's visibility, tied to the user's
        // isShowMoney setting; it pays the loaded amount with actionType 2.
        if (conDetail.getConStatusId() == 2) {
            if(HmApplication.getUserInfo().isShowMoney()){
                rightButton.setVisibility(View.VISIBLE);
            }else{
                rightButton.setVisibility(View.GONE);
            }
            actionType = 2;
            ButtonStyleUtils.setRedButton(getActivity(),rightButton,"立即付款（¥"+ DateUtils2.formatMoney(conDetail.getAmount())+"）");
            rightButton.setEnabled(true);
        } else if (conDetail.getConStatusId() == 3) {
        	// At status 3 the room button is enabled when flag is 1, or when flag is 0 and pay
        	// status is 2; then actionType is 1.
        	if(conDetail.getFlag() == 1){
	            actionType = 1;
	            ButtonStyleUtils.setThemeButton(getActivity(),rightButton,"进入会诊室");
	            rightButton.setEnabled(true);
        	}else{
        		// Flag 0 with pay status 0 or 1 disables the button and leaves actionType as it
        		// was.
        		if(conDetail.getFlag() == 0 && (conDetail.getPayStatusId() == 1 || conDetail.getPayStatusId() == 0)){
        			ButtonStyleUtils.setThemeButton(getActivity(),rightButton,"进入会诊室");
        			rightButton.setEnabled(false);
        		}else if(conDetail.getFlag() == 0 && conDetail.getPayStatusId() == 2){
        			actionType = 1;
        			ButtonStyleUtils.setThemeButton(getActivity(),rightButton,"进入会诊室");
        			rightButton.setEnabled(true);
        		}
        	}
        } else {
            // Any other status shows its status name on a disabled button.
            ButtonStyleUtils.setThemeButton(getActivity(), rightButton, conDetail.getConStatusName());
            rightButton.setEnabled(false);
        }
    }

    /**
     * 完成或取消会诊
     */
    private void cancelConsultation(String status) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.upConStatusUrl, new RallefenParamsBuilder(mContext));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("conRecId", conRecId);
        params.addStr("consta", status);
        RequestUtils.sendPost(mContext, params, new MRequestListener<ReturnBase>(mContext) {
            @Override
            public void onSuccessed(ReturnBase bean) {
                dismissLoading();
                if (bean.status) {
                    loadDetail(conRecId, true);
                } else {
                    ToastUtils.toast(mContext, bean.errMsg);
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
    /**
     * Holds the header row's views, injected from headerView, plus the meeting credentials and
     * image loaders; the fragment reads its private fields directly, which an inner class allows.
     */
    public class ConDetailApplyHeader{

        @ViewInject(R.id.tv_state_conde)
        private TextView stateText;

        //会诊信息
        private String meetingNo; // 会议号
        private String meetingPw; // 会议密码
        @ViewInject(R.id.btn_adddoc_condetailapplyheader)
        private ImageButton addDocButton;

        @ViewInject(R.id.riv_pat_face_conde)
        private RImageView patFaceView;
        @ViewInject(R.id.riv_docface_conde)
        private RImageView docFaceView;
        @ViewInject(R.id.tv_curdiac_conde)
        private TextView curDiagText;
        /**
         * Not injected; both loaders are created in onViewCreated before the first load uses them.
         */
        private ImageLodUtil patFaceLoader;
        private ImageLodUtil docFaceLoader;

        @ViewInject(R.id.tv_pat_name_conde)
        private TextView patNameText;
        @ViewInject(R.id.tv_pat_sex_conde)
        private TextView patSexText;
        @ViewInject(R.id.tv_pat_age_conde)
        private TextView patAgeText;


        @ViewInject(R.id.tv_docname_conde)
        private TextView docNameText;
        @ViewInject(R.id.tv_doczc_conde)
        private TextView docZcText;
        @ViewInject(R.id.tv_hopetime_conde)
        private TextView hopeTimeText;
        @ViewInject(R.id.tv_finishtime_conde)
        private TextView finishTimeText;
        @ViewInject(R.id.tv_desctext_conde)
        private TextView descText;
        @ViewInject(R.id.tv_historypre_conde)
        private TextView historyPreText;
        @ViewInject(R.id.tv_historypast_conde)
        private TextView historyPastText;
        @ViewInject(R.id.tv_demand_conde )
        private TextView demandText;

        /**
         * Enabled only when the diagnosis text was ellipsized; tapping opens the full text.
         */
        @ViewInject(R.id.layout_dialog_conde)
        private LinearLayout dialogLayout;

        /**
         * Shown only at status 5, which is also the only status that sets the finish time text.
         */
        @ViewInject(R.id.ll_finishtime_conde)
        private LinearLayout finishTimeLayout;

    }
}
