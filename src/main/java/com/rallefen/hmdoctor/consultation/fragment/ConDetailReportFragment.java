/*
 * Loads the consultation report for one consultation id, shows it in an editable text field, and
 * lets the doctor save it back. onCreateView restores conRecId after recreation, inflates and
 * injects the layout only once, hides the text field, and then runs request() 200 ms later. The
 * query response decides whether the text is shown, whether it can be edited, whether the save
 * button appears, and which repId to keep. The four state helpers switch the loading, no-network
 * and no-data overlays. Saving posts the trimmed text with the current repId, then stores the
 * repId the server returns so later saves send it.
 */
package com.rallefen.hmdoctor.consultation.fragment;

import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.rallefen.hmdoctor.BaseFragment;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.Constant;
import com.rallefen.hmdoctor.consultation.bean.ConDetailReportSaveBean;
import com.rallefen.hmdoctor.consultation.bean.ConsulationReportBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 会诊 -  会诊详情报告
 */

public class ConDetailReportFragment extends BaseFragment {

    /**
     * Cached across onCreateView calls, so the layout is inflated and its fields are injected only
     * on the first call; later calls return the same view tree.
     */
    private View rootView;

    @ViewInject(R.id.text_content)
    private EditText tvContent;

    @ViewInject(R.id.include_loading) private View viewLoading;
    @ViewInject(R.id.include_nonetwork) private View viewNonetwork;
    @ViewInject(R.id.include_nodata) private View viewNodata;
    @ViewInject(R.id.btn_savereport) private Button btnSave;

    private String conRecId;//会诊ID
    /**
     * Null until a report with content loads or a save succeeds; save() sends whatever value it
     * holds at that moment.
     */
    private String repId;//报告id 保存用

    /**
     * conRecId is set on the field, not in an arguments Bundle, so after recreation it is kept
     * only through onSaveInstanceState below.
     */
    public static ConDetailReportFragment newInstance(String conRecId) {
        ConDetailReportFragment newFragment = new ConDetailReportFragment();
        newFragment.conRecId = conRecId;
        return newFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A saved state replaces the field value, because a recreated instance does not pass
        // through newInstance.
        if (savedInstanceState != null) {
            LogUtil.i("onRestoreInstanceState:");
            conRecId = savedInstanceState.getString("conRecId");
        }

        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_consulation_report, null);
            x.view().inject(this, rootView);
        }
        // Hidden on every call; the response handler decides whether it becomes visible.
        tvContent.setVisibility(View.GONE);

        // The request runs 200 ms later on the looper of the thread that calls onCreateView, and
        // it runs again each time onCreateView runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                request();
            }
        }, 200);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.i("onSaveInstanceState");
        // Without this, a fragment recreated by the system would request with a null conRecId.
        outState.putString("conRecId", conRecId);
        super.onSaveInstanceState(outState);
    }

    private void request() {
        RallefenParams params = new RallefenParams(Constant.UrlAction.SELECT_REP_INFO, new RallefenParamsBuilder(mContext));
        params.addStr("typeId", "4");
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("conRecId", conRecId);

        RequestUtils.sendPost(mContext, params, new RequestUtils.RequestListener<ConsulationReportBean>() {
            @Override
            public void onStart() {
                loading();
            }

            @Override
            public void onNoNetwork() {
                noNetwork();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onSuccess(ConsulationReportBean result) {
                success();
                // When status is false, only a toast appears; success() has already cleared the
                // overlays, and the text field stays hidden from onCreateView.
                if (result.isStatus()) {
                    // Saved text is shown and its repId kept. With no text, an empty field appears
                    // only for status ids "3" and "5", so a report can be written; any other
                    // status shows the no-data overlay.
                    if (!TextUtils.isEmpty(result.getConBeanBaoGao().getRepContent())) {
                        tvContent.setVisibility(View.VISIBLE);
                        tvContent.setText(result.getConBeanBaoGao().getRepContent());
                        repId = result.getConBeanBaoGao().getRepId();
                    } else {
                        if ("3".equals(result.getConBeanBaoGao().getConStatusId()) || "5".equals(result.getConBeanBaoGao().getConStatusId())) {
                            tvContent.setVisibility(View.VISIBLE);
                        } else {
                            nodata();
                        }
                    }

                    // 状态为3或5时报告可编辑
                    if ("3".equals(result.getConBeanBaoGao().getConStatusId()) || "5".equals(result.getConBeanBaoGao().getConStatusId())) {
                        btnSave.setVisibility(View.VISIBLE);
                        tvContent.setEnabled(true);
                    } else {
                        // For any other status the field stays read-only even when it shows
                        // content, and the save button is hidden.
                        btnSave.setVisibility(View.GONE);
                        tvContent.setEnabled(false);
                    }
                } else {
                    ToastUtils.toast(mContext, result.errMsg);
                }

            }

            @Override
            public void onFailure(String msg) {
                // A request failure shows the same overlay as having no network.
                noNetwork();
            }
        });
    }

    /**
     * Each helper makes at most one of the three overlays visible: loading() shows the loading
     * view, and success() hides all three.
     */
    private void loading() {
        viewLoading.setVisibility(View.VISIBLE);
        viewNonetwork.setVisibility(View.GONE);
        viewNodata.setVisibility(View.GONE);
    }

    private void noNetwork() {
        viewLoading.setVisibility(View.GONE);
        viewNonetwork.setVisibility(View.VISIBLE);
        viewNodata.setVisibility(View.GONE);
    }

    private void success() {
        viewLoading.setVisibility(View.GONE);
        viewNonetwork.setVisibility(View.GONE);
        viewNodata.setVisibility(View.GONE);
    }

    private void nodata() {
        viewLoading.setVisibility(View.GONE);
        viewNonetwork.setVisibility(View.GONE);
        viewNodata.setVisibility(View.VISIBLE);
    }

    @Event(value = R.id.btn_savereport)
    private void btnSave(View v) {
        // When CommonUtils.isFastDoubleClick() returns true, the tap is ignored, so repeated taps
        // do not send duplicate saves.
        if (!CommonUtils.isFastDoubleClick()) {
            // The text is trimmed first, so a field holding only whitespace counts as empty and is
            // never sent.
            String str = tvContent.getText().toString().trim();
            if (TextUtils.isEmpty(str)) {
                ToastUtils.toast(mContext, "请输入会诊建议");
            } else {
                save(str);
            }
        }
    }

    //保存
    private void save(String repContent) {
        RallefenParams params = new RallefenParams(Constant.UrlAction.SAVE_CONBGIST, new RallefenParamsBuilder(mContext));
        params.addStr("typeId", "4");
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("conRecId", conRecId);
        params.addStr("repContent", repContent);
        // On a first save repId can still be null, for example when the loaded report had no
        // content.
        params.addStr("repId", repId);

        RequestUtils.sendPost(mContext, params, new RequestUtils.RequestListener<ConDetailReportSaveBean>() {
            @Override
            public void onStart() {
                loading();
            }

            @Override
            public void onNoNetwork() {
                // Unlike request(), a failed save only clears the loading overlay and shows a
                // toast, so the editor and the typed text stay on screen.
                success();
                ToastUtils.toast(mContext, R.string.common_onnonetwork);
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onSuccess(ConDetailReportSaveBean result) {
                success();
                if (result.status) {
                    ToastUtils.toast(mContext, "保存成功");
                    // Later saves send the repId the server returned for this report.
                    repId = result.getRepId();
                } else {
                    ToastUtils.toast(mContext, result.errMsg);
                }
            }

            @Override
            public void onFailure(String msg) {
                success();
                ToastUtils.toast(mContext, R.string.common_onfailure);
            }
        });
    }

}
