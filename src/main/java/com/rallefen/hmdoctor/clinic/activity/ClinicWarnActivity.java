/*
 * Shows a registration that is being called. It loads the record, fills the patient card, reads
 * the call aloud by speech synthesis and, when the patient count is not zero, runs a 60-second
 * countdown that ends in skipPatient. The commit button pauses the countdown and posts a status
 * change, then a clinic entry request; only after both succeed and a permission is granted does it
 * start the video call with the meeting number and password loaded earlier. The Handler, the
 * second counter and the destroyed flag drive the countdown, and CountdownResumingListener
 * restarts it when either call request fails or finds no network. Back presses are ignored.
 */
package com.rallefen.hmdoctor.clinic.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cloud.SpeechSynthesizer;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.call.VideoCallHelper;
import com.rallefen.hmdoctor.clinic.bean.RegisterDh;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.utils.TtsPlayer;
import com.rallefen.hmdoctor.expertvisit.bean.CallPatientBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.jalrovik.sdk.sample.bean.VideoCallItem;
import com.jalrovik.sdk.sample.bean.VideoHangUpItem;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_warn_clinic)
public class ClinicWarnActivity extends PermissionBaseActivity {

    @ViewInject(R.id.include_nonetwork)
    private View noNetworkView;
    @ViewInject(R.id.ll_containers_reg_detail)
    private LinearLayout containersLayout;

    @ViewInject(R.id.iv_keshi_reg_detail)
    private ImageView keshiImage;
    @ViewInject(R.id.tv_keshi_reg_detail)
    private TextView keshiText;
    @ViewInject(R.id.tv_code_reg_detail)
    private TextView codeText;
    @ViewInject(R.id.tv_fuzhen_reg_detail)
    private ImageView fuzhenImage;
    @ViewInject(R.id.tv_name_reg_detail)
    private TextView nameText;
    @ViewInject(R.id.tv_sex_reg_detail)
    private TextView sexText;
    @ViewInject(R.id.tv_age_reg_detail)
    private TextView ageText;
    @ViewInject(R.id.tv_line_num_reg_detail)
    private TextView lineNumText;
    @ViewInject(R.id.v_line)
    private View lineView;

    @ViewInject(R.id.btn_commit_reg_detail)
    private Button commitButton;
    @ViewInject(R.id.btn_cancel_reg_detail)
    private Button cancelButton;

    /**
     * Taken from the loaded record and handed to the video call helper by startVideoCall; null
     * until request succeeds.
     */
    private String meetingNo;
    private String meetingPw;


    private Handler mHandler;
    /**
     * Seconds left: reset to 60 by each successful load and lowered by one per tick.
     * resumeCountdown restarts only while it is above zero.
     */
    private int second;
    private String regRecId;
    /**
     * Sort number from the loaded record, sent back by skipPatient.
     */
    private String sortNo;
    /**
     * Kept from TtsPlayer.speak so that onDestroy and startVideoCall can stop the speech.
     */
    SpeechSynthesizer speechSynthesizer;

    /**
     * Acts as the countdown stop flag. onDestroy, a successful skip and a successful clinic entry
     * set it, a successful load clears it, and each queued tick returns early while it is set.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate on the main thread, so ticks run on the UI thread and may update the
        // skip button's text.
        mHandler = new Handler();

        regRecId = getIntent().getStringExtra("extra.reg.id");

        request();
    }

    /**
     * Setting the flag makes any tick still queued return without counting or skipping once the
     * screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (speechSynthesizer != null) {
            speechSynthesizer.stopSpeaking();
        }
    }

    /**
     * 请求挂号详情
     */
    private void request() {
        // The no-network view is shown on no network or failure and hidden on any success
        // response; its retry button hides it and calls this again.
        RallefenParams sp = new RallefenParams(ApiUrls.Endpoints.queryRegisterDhUrl, new RallefenParamsBuilder(this));
        sp.addStr("docId", HmApplication.getUserInfo().getDocId());
        sp.addStr("regRecId", String.valueOf(regRecId));
        RequestUtils.sendPost(ClinicWarnActivity.this, sp, new MRequestListener<RegisterDh>(ClinicWarnActivity.this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                noNetworkView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                noNetworkView.setVisibility(View.VISIBLE);
                dismissLoading();
            }

            @Override
            public void onSuccessed(RegisterDh result) {
                dismissLoading();
                noNetworkView.setVisibility(View.GONE);
                // Only a true status fills the card and enables the commit button; a false one
                // shows errMsg and leaves the layout unchanged.
                if (result.status) {
                    containersLayout.setVisibility(View.VISIBLE);
                    commitButton.setEnabled(true);
                    RegisterDh.RecBean recBean = result.getRec();
                    meetingNo = recBean.getMeetingNo();
                    meetingPw = recBean.getMeetingPw();
                    sortNo = recBean.getSortNo();
                    keshiText.setText(recBean.getRoomName());
                    new ImageLodUtil(ClinicWarnActivity.this, 2).loadThumb(keshiImage, recBean.getFileId());
                    codeText.setText(recBean.getRegRecNo());
                    if (recBean.getIsReturn() == 1) {
                        fuzhenImage.setVisibility(View.VISIBLE);
                    } else {
                        fuzhenImage.setVisibility(View.GONE);
                    }
                    nameText.setText(MyTextUtils.maxEms(recBean.getMemberName(), 3));
                    sexText.setText(recBean.getSex());
                    ageText.setText(recBean.getAgeStr());
                    lineNumText.setText(recBean.getApplyOrgName());
                    // TTS
                    String speaking = "";
                    // For record number 12 the text is "12号，" followed by the member name, ",请到",
                    // the room name and "就诊"; a null or empty number drops the first part.
                    if (recBean.getRegRecNo() != null && !"".equals(recBean.getRegRecNo())) {
                        speaking += recBean.getRegRecNo() + "号，";
                    }
                    speaking += recBean.getMemberName() + ",请到" + recBean.getRoomName() + "就诊";
                    speechSynthesizer = TtsPlayer.speak(ClinicWarnActivity.this, speaking);

                    second = 60;  // 倒计时
                    destroyed = false;
                    // With a patient count of 0, the skip button and its divider are hidden and no
                    // countdown starts; otherwise the first tick is queued one second later.
                    if (result.getRec().getPatientCount() == 0) {
                        lineView.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                    } else {
                        scheduleCountdown();
                    }
                } else {
                    ToastUtils.toast(ClinicWarnActivity.this, result.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * 倒计时跳号
     */
    private void scheduleCountdown() {
        // Each tick queues the next. Starting from 60, the label reads 59 after one second, and
        // the tick that brings the count to 0 calls skipPatient instead, about 60 seconds in.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                second--;
                cancelButton.setText("过号顺延（" + second + "秒...）");
                if (second != 0) {
                    scheduleCountdown();
                } else {
                    skipPatient();
                }
            }
        }, 1000);
    }

    /**
     * All pending callbacks are removed first so an old chain cannot run beside the new one. The
     * countdown then restarts only if it is not stopped, time is left and the skip button is
     * visible.
     */
    private void resumeCountdown() {
        mHandler.removeCallbacksAndMessages(null);
        if (!destroyed && second > 0 && cancelButton.getVisibility() == View.VISIBLE) {
            scheduleCountdown();
        }
    }

    /**
     * A call request's listener: the countdown, paused for the call, runs on when the request fails
     * or can't go out.
     */
    private abstract class CountdownResumingListener<T> extends MRequestListener<T> {
        CountdownResumingListener() {
            super(ClinicWarnActivity.this);
        }

        /**
         * Base handling runs first, then the countdown cleared by callPatient continues from the
         * seconds that were left.
         */
        @Override
        public void onNoNetwork() {
            super.onNoNetwork();
            resumeCountdown();
        }

        @Override
        public void onFailure(Throwable ex) {
            super.onFailure(ex);
            resumeCountdown();
        }
    }

    /**
     * 给病人跳号
     */
    private void skipPatient() {
        // Runs from the skip button or from the countdown at zero. The screen finishes on any
        // response status, after a toast when the status is false; a true status also sets
        // destroyed.
        RallefenParams sp = new RallefenParams(ApiUrls.Endpoints.passVisitUrl, new RallefenParamsBuilder(this));
        sp.addStr("docId", HmApplication.getUserInfo().getDocId());
        sp.addStr("regRecId", String.valueOf(regRecId));
        sp.addStr("sortNo", sortNo);
        RequestUtils.sendPost(ClinicWarnActivity.this, sp, new MRequestListener<ReturnBase>(ClinicWarnActivity.this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase returnBase) {
                dismissLoading();
                if (returnBase.status) {
                    destroyed = true;
                    finish();
                } else {
                    ToastUtils.toast(ClinicWarnActivity.this, returnBase.errMsg);
                    finish();
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    @Event(R.id.btn_commit_reg_detail)
    private void btnCommitRegDetailClick(View v) {
        callPatient();
    }

    /**
     * All pending ticks are removed before visitStatus "2" is posted, so the countdown cannot skip
     * the patient while the call is set up. A true status leads to startVideoCall; a false one
     * closes the screen.
     */
    private void callPatient() {
        mHandler.removeCallbacksAndMessages(null);
        RallefenParams sparams = new RallefenParams(ApiUrls.Endpoints.editRegRecUrl, new RallefenParamsBuilder(this));
        sparams.addStr("docId", HmApplication.getUserInfo().getDocId());
        sparams.addStr("regRecId", String.valueOf(regRecId));
        sparams.addStr("visitStatus", "2");
        RequestUtils.sendPost(ClinicWarnActivity.this, sparams, new CountdownResumingListener<CallPatientBean>() {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(CallPatientBean result) {
                if (result.status) {
                    startVideoCall();
                } else {
                    ToastUtils.toast(ClinicWarnActivity.this, result.errMsg);
                    finish();
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * On a true status, the stop flag is set and speech is stopped before the permission request
     * with code 1005. The call starts and the screen finishes only inside granted, so a refused
     * permission leaves the screen open with no countdown running.
     */
    private void startVideoCall() {
        RallefenParams sparams = new RallefenParams(ApiUrls.Endpoints.enterClinicUrl, new RallefenParamsBuilder(this));
        sparams.addStr("docId", HmApplication.getUserInfo().getDocId());
        sparams.addStr("regRecId", regRecId);
        RequestUtils.sendPost(ClinicWarnActivity.this, sparams, new CountdownResumingListener<ReturnBase>() {
            @Override
            public void onSuccessed(ReturnBase returnBase) {
                dismissLoading();
                if (returnBase.status) {
                    destroyed = true;
                    speechSynthesizer.stopSpeaking();
                    requestPermission(new PermissionCallback() {
                        @Override
                        public void granted() {
                            VideoCallItem item = new VideoCallItem(regRecId, "6", false);
                            VideoHangUpItem hangUpItem = new VideoHangUpItem();
                            hangUpItem.setHangUp(true);
                            hangUpItem.setReason(getString(R.string.xy_hangup_desc));
                            // Passes the stored meeting number and password, a call item built
                            // from regRecId and "6", and a hang-up item set to true with the
                            // xy_hangup_desc text.
                            VideoCallHelper.startVideoCallWithHangUp(ClinicWarnActivity.this, meetingNo, meetingPw, null, 1, true, item, false, hangUpItem);
                            finish();
                        }
                    }, 1005);
                } else {
                    ToastUtils.toast(ClinicWarnActivity.this, returnBase.errMsg);
                    finish();
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }

            // 不显示加载框
            @Override
            public void onStart() {
            }
        });
    }

    @Event(R.id.btn_cancel_reg_detail)
    private void btnCancelRegDetailClick(View v) {
        skipPatient();
    }

    @Event(R.id.btn_request_nonetwork)
    private void btnRequestNonetworkClick(View v) {
        noNetworkView.setVisibility(View.GONE);
        request();
    }

    /**
     * finish alone does not stop the countdown; the flag set in onDestroy is what makes queued
     * ticks return.
     */
    @Event(R.id.iv_close)
    private void close(View v) {
        finish();
    }

    // 屏蔽返回键
    @Override
    public void onBackPressed() {
    }

}
