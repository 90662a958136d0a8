/*
 * Shows one ECG record's diagnosis report and offers waveform playback and the report image.
 * onCreate reads the record id, builds the image loader, styles the two bottom buttons and posts
 * the report query. The success callback stores the report in a field and fills the thumbnail and
 * text views from it. Both buttons read that field and do nothing while it is null, which is the
 * case before a response arrives and after a failed status. Playback opens only once a permission
 * request reports granted, and the report image screen receives the report's file id.
 */
package com.rallefen.hmdoctor.ecg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.symetia.ecg.axd.lib.playback.userInterface.EcgPlaybackActivity;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.hmdoctor.ecg.bean.EcgRecBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * <p>文件描述：心电详情<p>
 */
@ContentView(R.layout.activity_ecgdetail)
public class EcgDetailActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.tv_memname_ecgdetail)
    private TextView memberNameView;
    @ViewInject(R.id.tv_memsex_ecgdetail)
    private TextView sexView;
    @ViewInject(R.id.tv_memage_ecgdetail)
    private TextView ageView;
    @ViewInject(R.id.tv_ecgtype_ecgdetail)
    private TextView ecgTypeView;
    @ViewInject(R.id.tv_reportcontent_ecgdetail)
    private TextView reportContentView;
    @ViewInject(R.id.tv_emergency_ecgdetail)
    private TextView emergencyView;
    @ViewInject(R.id.tv_phycondname_ecgdetail)
    private TextView phycondView;
    @ViewInject(R.id.tv_pacemakerindname_ecgdetail)
    private TextView pacemakerIndView;
    @ViewInject(R.id.tv_uploadtime_ecgdetail)
    private TextView uploadTimeView;
    @ViewInject(R.id.tv_asstime_ecgdetail)
    private TextView assTimeView;
    @ViewInject(R.id.tv_checktime_ecgdetail)
    private TextView checkTimeView;
    @ViewInject(R.id.tv_pername_ecgdetail)
    private TextView perNameView;
    @ViewInject(R.id.tv_perrolename_ecgdetail)
    private TextView perRoleNameView;
    @ViewInject(R.id.tv_hint_ecgdetail)
    private TextView hintView;
    @ViewInject(R.id.btn_left)
    private Button leftButton;
    @ViewInject(R.id.btn_right)
    private Button rightButton;
    @ViewInject(R.id.riv_ecgdetail)
    private RImageView ecgImageView;

    /* 业务 */
    private String ecgRecId;
    /**
     * Created in onCreate before the request is sent, so the callback can load the thumbnail into
     * ecgImageView.
     */
    private ImageLodUtil imageLoader;
    /**
     * Set only by a successful response and read by both button handlers.
     */
    private EcgRecBean.ReportBean report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("心电详情");
        ecgRecId = getIntent().getStringExtra("ecgRecId");
        imageLoader = new ImageLodUtil(this, 1);
        // Only the style and label are set here; the clicks are handled by the @Event methods
        // below.
        ButtonStyleUtils.setThemeHollowButton(this, leftButton, "心电波形回放");
        ButtonStyleUtils.setThemeButton(this, rightButton, "查看心电图报告");
        loadEcgReport();
    }

    /**
     * 心电波形回放
     */
    @Event(R.id.btn_left)
    private void playBack(View view) {
        // Taps are ignored until a report has been loaded.
        if (report != null) {
            LogUtil.i(report.getEcgId());
            // The playback activity is started only inside granted(). 1010 is the request code
            // handed to the permission helper.
            requestPermission(new PermissionCallback() {
                @Override
                public void granted() {
                    Intent intent = new Intent(EcgDetailActivity.this, EcgPlaybackActivity.class);
                    // ecg_id carries the report's ECG id and source is fixed to "0". The screen is
                    // started for a result with request code 100.
                    intent.putExtra("ecg_id", report.getEcgId());
                    intent.putExtra("source", "0");
                    startActivityForResult(intent, 100);
                }
            }, 1010);
        }
    }

    /**
     * 查看报告
     */
    @Event(R.id.btn_right)
    private void viewReport(View view) {
        // Opens the report image by fileId, which is a different id from the patient file id used
        // for the thumbnail.
        if (report != null) {
            Intent intent = new Intent(this, EcgReportImgActivity.class);
            intent.putExtra("fileId", report.getFileId());
            CommonUtils.startActivity(this, intent);
            DateUtils2.playBackTransition(this);
        }
    }

    @Event(R.id.ll_titlebar_back)
    private void onClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        // Same steps as the title-bar back handler.
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * 查询心电报告
     */
    private void loadEcgReport() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryEcgRecUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("ecgRecId", ecgRecId);
        RequestUtils.sendPost(this, params, new MRequestListener<EcgRecBean>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(EcgRecBean bean) {
                if (bean.status) {
                    // The report is stored before any view is filled, so the buttons work even if
                    // filling a later view throws.
                    report = bean.getReport();
                    // 心电缩略图
                    imageLoader.loadImage(ecgImageView, report.getPatientFileId());
                    // 姓名
                    memberNameView.setText(report.getMemberName());
                    // 性别
                    sexView.setText(report.getSex());
                    // 年龄
                    ageView.setText(report.getAgeStr());
                    // 心电诊断
                    ecgTypeView.setText(report.getEcgTypeName());
                    // 诊断内容
                    reportContentView.setText(DateUtils2.disposeStr(report.getReportContent()));
                    // 是否急救
                    emergencyView.setText(report.getEmergencyName());
                    // 身体状况
                    phycondView.setText(DateUtils2.disposeStr(report.getPhycondOther()));
                    // 起搏器指征
                    pacemakerIndView.setText(report.getPacemakerIndName());
                    // 上传时间
                    uploadTimeView.setText("上传：" + DateUtils2.defaultIfEmpty(report.getUploadTime(), ""));
                    // 评估时间
                    assTimeView.setText("评估：" + DateUtils2.defaultIfEmpty(report.getAssTime(), ""));
                    // 审核时间
                    checkTimeView.setText("审核：" + DateUtils2.defaultIfEmpty(report.getCheckTime(), ""));
                    // 提示
                    hintView.setText(Html.fromHtml(bean.getHint()));
                    // 诊断医生
                    perNameView.setText(report.getPerName());
                    // 医生角色名称
                    perRoleNameView.setText(report.getPerRoleName());

                } else {
                    // On a false status the report field stays as it was, and the server's message
                    // is toasted.
                    ToastUtils.toast(EcgDetailActivity.this, bean.getErrMsg());
                }
            }

            @Override
            public void finished() {
                // Pairs with showLoadingIfHidden in onStart.
                dismissLoading();
            }
        });
    }

}
