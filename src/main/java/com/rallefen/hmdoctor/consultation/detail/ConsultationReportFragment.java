/*
 * Shows, and when the status allows it edits, the consultation report of one consultation record.
 * LazyLoadFragment calls loadData(), which hides the editor and fetches the report. The reply
 * decides whether the saved text, an empty state or a blank editor appears, and whether saving is
 * allowed. Saving posts the trimmed text together with repId, and repId is then replaced by the id
 * returned so that later saves send it.
 */
package com.rallefen.hmdoctor.consultation.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.fragment.LazyLoadFragment;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.consultation.bean.ConDetailReportSaveBean;
import com.rallefen.hmdoctor.consultation.bean.ConsulationReportBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class ConsultationReportFragment extends LazyLoadFragment {

    //会诊记录id
    private String conRecId;

    /**
     * Starts hidden in loadData() and becomes visible only when the reply has content or allows
     * writing.
     */
    @ViewInject(R.id.text_content)
    private EditText contentEditText;
    @ViewInject(R.id.btn_tl)
    private Button saveButton;
    @ViewInject(R.id.ll_savereport)
    private View saveLayout;
    @ViewInject(R.id.include_nodata)
    private View noDataView;

    /**
     * Null until a loaded report or a successful save supplies it; it is sent with every save.
     */
    private String repId;

    public static ConsultationReportFragment newInstance(String conRecId) {
        ConsultationReportFragment consultationReportFragment = new ConsultationReportFragment();
        consultationReportFragment.conRecId = conRecId;
        return consultationReportFragment;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_consulation_report;
    }

    @Override
    protected void loadData() {
        // The editor is hidden before each fetch so it appears only when the reply calls for it.
        contentEditText.setVisibility(View.GONE);
        request();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the conRecId from onSaveInstanceState when the system recreates the fragment
        // without going through newInstance.
        if (savedInstanceState != null) conRecId = savedInstanceState.getString("conRecId");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.i("onSaveInstanceState");
        outState.putString("conRecId", conRecId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Fetches the report for this doctor and conRecId. The loading indicator is shown at start and
     * dismissed in finished().
     */
    private void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.selectRepInfoUrl, new RallefenParamsBuilder(mContext));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("conRecId", conRecId);
        RequestUtils.sendPost(this.mContext, params, new MRequestListener<ConsulationReportBean>(mContext) {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccessed(ConsulationReportBean bean) {
                if (bean.isStatus()) {
                    // There are three cases. Existing content is shown with the cursor at its end
                    // and its repId kept. No content with a status other than 3 or 5 shows the
                    // empty state. No content with status 3 or 5 shows a blank editor for writing.
                    if (!TextUtils.isEmpty(bean.getConBeanBaoGao().getRepContent())){
                        contentEditText.setVisibility(View.VISIBLE);
                        contentEditText.setText(bean.getConBeanBaoGao().getRepContent());
                        if (!MyTextUtils.isEmpty(bean.getConBeanBaoGao().getRepContent())) contentEditText.setSelection(bean.getConBeanBaoGao().getRepContent().length());//移动光标至文本末尾
                        repId = bean.getConBeanBaoGao().getRepId();
                    }else if (!"3".equals(bean.getConBeanBaoGao().getConStatusId()) && !"5".equals(bean.getConBeanBaoGao().getConStatusId())){
                        showEmptyState();
                    }else {
                        contentEditText.setVisibility(View.VISIBLE);
                    }
                    ButtonStyleUtils.setThemeButton(getActivity(), saveButton, "保存");
                    // Status ids 3 and 5 are the only ones that show the save bar and enable
                    // editing. Under any other status, text that is shown stays read-only.
                    if ("3".equals(bean.getConBeanBaoGao().getConStatusId()) || "5".equals(bean.getConBeanBaoGao().getConStatusId())) {
                        saveLayout.setVisibility(View.VISIBLE);
                        contentEditText.setEnabled(true);
                    } else {
                        saveLayout.setVisibility(View.GONE);
                        contentEditText.setEnabled(false);
                    }
                } else {
                    // When status is false the view is left as it was and only the error message
                    // is shown.
                    ToastUtils.toast(mContext, bean.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }
        });
    }

    /**
     * Hides the no-data view so that an earlier empty state does not stay under the loading
     * indicator.
     */
    public void showLoading() {
        showLoadingIfHidden();

        noDataView.setVisibility(View.GONE);
    }

    public void hideLoading() {
        dismissLoading();
        noDataView.setVisibility(View.GONE);
    }

    /**
     * Swaps the loading indicator for the no-data view; it is used only when the report is empty
     * and editing is not allowed.
     */
    private void showEmptyState() {
        dismissLoading();
        noDataView.setVisibility(View.VISIBLE);
    }

    @Event(value = R.id.btn_tl)
    private void btnSave(View v) {
        // Quick repeated taps are ignored through isFastDoubleClick before any input is read.
        if(!CommonUtils.isFastDoubleClick()) {
            String content = contentEditText.getText().toString().trim();
            // Input made only of whitespace trims to empty and is refused with a toast instead of
            // being saved.
            if (content != null && !TextUtils.isEmpty(content)) {
                saveReport(content);
            } else {
                ToastUtils.toast(mContext, "请输入会诊建议");
            }
        }
    }

    /**
     * On the first save of a new report repId can still be null. The repId returned on success is
     * kept so that the next save sends it.
     */
    private void saveReport(String content) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.savaConBgistUrl, new RallefenParamsBuilder(mContext));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("conRecId", conRecId);
        params.addStr("repContent", content);
        params.addStr("repId", repId);
        RequestUtils.sendPost(this.mContext, params, new MRequestListener<ConDetailReportSaveBean>(mContext) {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                hideLoading();
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                hideLoading();
            }

            @Override
            public void onSuccessed(ConDetailReportSaveBean bean) {
                // The loading indicator is hidden before the status is checked, so it closes
                // whether or not the save was accepted.
                hideLoading();
                if (bean.status) {
                    ToastUtils.toast(mContext, "保存成功");
                    repId = bean.getRepId();
                } else {
                    ToastUtils.toast(mContext, bean.errMsg);
                }
            }

            @Override
            public void finished() {
            }
        });
    }

}
