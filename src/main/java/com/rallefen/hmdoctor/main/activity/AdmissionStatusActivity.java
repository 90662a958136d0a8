/*
 * Lets a doctor pick a reception status (any time, none, on call, or custom half-day slots) and
 * then hands it back to the caller or saves it on the server. Intent extras choose one of three
 * modes. With "isLot", the screen fills from a passed bean and returns a new DoctorRecoBean
 * without any network call. With flag 1, it loads a record by recoId and updates it. Otherwise it
 * loads the current record and submits a new one dated today. The field recoStatus holds the
 * chosen code and is shared by the click handlers, fillRecord and the submit paths.
 */
package com.rallefen.hmdoctor.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.activity.ClinicPlanActivity;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls.Endpoints;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.main.bean.DoctorRecoBean;
import com.rallefen.hmdoctor.main.bean.QueryDoctorRecoBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The injected view fields below are read right after super.onCreate returns, so layout inflation
 * and injection must already be done by then.
 */
@ContentView(R.layout.activity_admission_status)
public class AdmissionStatusActivity extends PermissionBaseActivity {


    @ViewInject(R.id.tv_titlebar_title)
    private TextView tvTitle;
    @ViewInject(R.id.btn_tl)
    private Button btnTl;
    @ViewInject(R.id.tv_recover)
    private TextView tvRecover;
    @ViewInject(R.id.tv_name_monbefore)
    private TextView tvNameMonbefore;
    @ViewInject(R.id.tv_name_monafter)
    private TextView tvNameMonafter;
    @ViewInject(R.id.tv_name_noonbefore)
    private TextView tvNameNoonbefore;
    @ViewInject(R.id.tv_name_noonafter)
    private TextView tvNameNoonafter;
    @ViewInject(R.id.iv_any_time)
    private ImageView ivAnyTime;
    @ViewInject(R.id.iv_no_time)
    private ImageView ivNoTime;
    @ViewInject(R.id.iv_call_time)
    private ImageView ivCallTime;
    @ViewInject(R.id.iv_fix_time)
    private ImageView ivFixTime;
    @ViewInject(R.id.ck_monbefore)
    private CheckBox ckMonbefore;
    @ViewInject(R.id.ck_monafter)
    private CheckBox ckMonafter;
    @ViewInject(R.id.ck_noonbefore)
    private CheckBox ckNoonbefore;
    @ViewInject(R.id.ck_noonafter)
    private CheckBox ckNoonafter;
    @ViewInject(R.id.layout_time_check)
    private LinearLayout layoutTimeCheck;
    @ViewInject(R.id.layout_tip)
    private LinearLayout layoutTip;


    /**
     * A value of 1 selects edit-existing-record mode, but only when lotMode is false; any other
     * value falls through to the today's-record path.
     */
    private int flag;
    /**
     * Hour text for the morning slot labels, taken from the "amparm" extra; used only in lot mode
     * and flag 1 mode.
     */
    private String amParam;
    private String pmParam;
    /**
     * Id of the record being edited; loadRecordById replaces it with the id the server returns.
     */
    private String recoId;
    /**
     * 创建日期
     */
    private String createDate;
    /**
     * 1任意接诊，3无接诊时间，4呼叫接诊 5 自定义时间接诊
     */
    private int recoStatus;
    /**
     * True when the caller passes "isLot"; the choice is then returned through setResult and
     * nothing is sent to the server.
     */
    private boolean lotMode;
    /**
     * Copied into the returned bean in lot mode only; it is 0 when the extra is absent.
     */
    private int weekNum;
    /**
     * Initial record for lot mode; it may be null, and then nothing is preselected.
     */
    private DoctorRecoBean recoBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("今日接诊状态");
        ButtonStyleUtils.setThemeButton(this, btnTl, "确定");
        // Extra keys must match the caller exactly, including "creatDate", "amparm" and "pmparm".
        weekNum = getIntent().getIntExtra("weekNum", 0);
        flag = getIntent().getIntExtra("flag", 0);
        recoId = getIntent().getStringExtra("recoId");
        recoBean = (DoctorRecoBean) getIntent().getSerializableExtra("recoBean");
        createDate = getIntent().getStringExtra("creatDate");
        lotMode = getIntent().getBooleanExtra("isLot", false);
        amParam = getIntent().getStringExtra("amparm");
        pmParam = getIntent().getStringExtra("pmparm");
        if (lotMode) {
            tvTitle.setText("接诊状态");
            layoutTip.setVisibility(View.GONE);
            tvRecover.setVisibility(View.GONE);
            // fillRecord runs before the label lines below, so in lot mode the labels built from
            // the amparm/pmparm extras override the bean's own amparm/pmparm values.
            if (recoBean != null) {
                fillRecord(recoBean);
            }
            tvNameMonbefore.setText("上午" + amParam + "点之前");
            tvNameMonafter.setText("上午" + amParam + "点之后");

            tvNameNoonbefore.setText("下午" + pmParam + "点之前");
            tvNameNoonafter.setText("下午" + pmParam + "点之后");
        } else if (flag == 1) {
            tvTitle.setText("接诊状态");
            layoutTip.setVisibility(View.GONE);
            tvRecover.setVisibility(View.GONE);
            // Without a recoId no request is made, so recoStatus stays 0 and no status is
            // preselected.
            if (!MyTextUtils.isEmpty(recoId)) {
                loadRecordById();
            }
            // loadRecordById is asynchronous, so these labels show first; on success, fillRecord
            // later replaces them with the server's hours.
            tvNameMonbefore.setText("上午" + amParam + "点之前");
            tvNameMonafter.setText("上午" + amParam + "点之后");

            tvNameNoonbefore.setText("下午" + pmParam + "点之前");
            tvNameNoonafter.setText("下午" + pmParam + "点之后");
        } else {
            // In this mode the labels come only from the server via fillRecord, and the tip layout
            // and recover link stay visible.
            loadCurrentRecord();
        }
    }

    /***
     * 任意时间接诊
     */
    @Event({R.id.iv_any_time})
    private void anyTime(View view) {
        resetOperateTime();
        ivAnyTime.setImageResource(R.mipmap.btn_checkbox_checked);
        recoStatus = 1;

    }

    /**
     * 无接诊时间
     */
    @Event({R.id.iv_no_time})
    private void noTime(View view) {
        resetOperateTime();
        ivNoTime.setImageResource(R.mipmap.btn_checkbox_checked);
        recoStatus = 3;
    }

    /**
     * 呼叫接诊
     */
    @Event({R.id.iv_call_time})
    private void callTime(View view) {
        resetOperateTime();
        ivCallTime.setImageResource(R.mipmap.btn_checkbox_checked);
        recoStatus = 4;

    }

    /**
     * 自定义时间接诊
     */
    @Event({R.id.iv_fix_time})
    private void fixTime(View view) {
        resetOperateTime();
        ivFixTime.setImageResource(R.mipmap.btn_checkbox_checked);
        // The slot checkboxes are shown only for custom time; the other selectors hide them again
        // through resetOperateTime.
        layoutTimeCheck.setVisibility(View.VISIBLE);
        recoStatus = 5;

    }

    /**
     * Each status selector calls this before marking its own image, which makes the four images
     * act as a single-choice group. It hides the slot layout but does not uncheck the boxes, so
     * earlier ticks survive and are still sent by every submit path.
     */
    private void resetOperateTime() {
        ivAnyTime.setImageResource(R.mipmap.btn_checkbox_normal);
        ivNoTime.setImageResource(R.mipmap.btn_checkbox_normal);
        ivCallTime.setImageResource(R.mipmap.btn_checkbox_normal);
        ivFixTime.setImageResource(R.mipmap.btn_checkbox_normal);
        layoutTimeCheck.setVisibility(View.GONE);
    }

    /**
     * Unchecks all four slots; called only from fillRecord, for status 5 and for unknown codes.
     */
    private void restCheckBox() {
        ckMonbefore.setChecked(false);
        ckMonafter.setChecked(false);
        ckNoonbefore.setChecked(false);
        ckNoonafter.setChecked(false);
    }

    /**
     * 跳转到一键恢复
     */
    @Event(R.id.tv_recover)
    private void tvrecover(View view) {
        // Ignores rapid repeat taps so the plan screen is not opened twice.
        if (!DateUtils2.isFastDoubleClick(this)) {
            Intent intent = new Intent(AdmissionStatusActivity.this, ClinicPlanActivity.class);
            // Request code 100 is matched in onActivityResult, which reloads the current record
            // when the plan screen returns RESULT_OK.
            CommonUtils.startActivityForResult(AdmissionStatusActivity.this, intent, 100);
            DateUtils2.playBackTransition(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a back press on the plan screen, leaves the displayed state
        // unchanged.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            loadCurrentRecord();
        }
    }

    @Event({R.id.layout_back})
    private void onClickClose(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        // Closes without setting a result, so the caller receives RESULT_CANCELED, the same as
        // with the title-bar back button.
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * 提交接诊状态
     */
    @Event({R.id.btn_tl})
    private void btnOk(View view) {
        // 0 means no status was chosen, because the selectors only ever assign 1, 3, 4 or 5. For
        // example, with status 5 and all four boxes unticked, the second branch shows a toast and
        // nothing is sent.
        if (recoStatus == 0) {
            ToastUtils.toast(this, "请选择接诊状态");
        } else if (recoStatus == 5 && !ckMonbefore.isChecked() && !ckMonafter.isChecked() && !ckNoonbefore.isChecked() && !ckNoonafter.isChecked()) {
            ToastUtils.toast(this, "请选择接诊时间");
        } else {
            if (lotMode) {
                // This local variable shadows the field. The returned bean carries only the
                // status, weekNum and the four slot flags, not the hour parameters.
                DoctorRecoBean recoBean = new DoctorRecoBean();
                recoBean.setRecoStatus(recoStatus);
                recoBean.setWeekNum(weekNum);
                recoBean.setMonBefore(ckMonbefore.isChecked() ? 1 : 0);
                recoBean.setMonAfter(ckMonafter.isChecked() ? 1 : 0);
                recoBean.setAfBefore(ckNoonbefore.isChecked() ? 1 : 0);
                recoBean.setAfAfter(ckNoonafter.isChecked() ? 1 : 0);
                Intent intent = new Intent();
                intent.putExtra("recoBean", recoBean);
                setResult(RESULT_OK, intent);
                finish();
                DateUtils2.playForwardTransition(this);
            } else if (flag == 1) {
                // Only this path and submitNewRecord close the screen after a successful server
                // reply; on failure the screen stays open showing the server's message.
                updateRecord();//更新记录
            } else {
                submitNewRecord();//填写新纪录
            }
        }
    }

    /**
     * 按id获取接诊记录
     */
    private void loadRecordById() {
        // Sends the logged-in doctor's id with recoId. On success it stores the server's
        // createDate and recoId, which updateRecord later sends back, then mirrors the record onto
        // the screen.
        RallefenParams params = new RallefenParams(Endpoints.queryMSOndutyInfoDocUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("recoId", recoId);
        RequestUtils.sendPost(this, params, new MRequestListener<QueryDoctorRecoBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(QueryDoctorRecoBean returnBase) {
                if (returnBase.status) {
                    // Any exception while reading or filling the record is only printed, so the
                    // screen keeps its current selection and shows no message.
                    try {
                        DoctorRecoBean bean = returnBase.getDoctorReco();
                        createDate = bean.getCreateDate();
                        recoId = bean.getRecoId();
                        recoStatus = bean.getRecoStatus();
                        fillRecord(bean);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else {
                    ToastUtils.toast(AdmissionStatusActivity.this, returnBase.getErrMsg());
                }
            }

            @Override
            public void finished() {
                // Pairs with showLoadingIfHidden in onStart to hide the loading indicator.
                dismissLoading();
            }
        });
    }

    /**
     * Sets recoStatus and the four slot labels from the bean, then marks the matching status
     * image. Only case 5 touches the checkboxes: with monBefore 1 and afAfter 1, restCheckBox
     * clears all four and then the first and last are ticked again. Cases 1, 3 and 4 leave the
     * checkboxes as they were.
     */
    private void fillRecord(DoctorRecoBean recoBean) {
        recoStatus = recoBean.getRecoStatus();
        tvNameMonbefore.setText("上午" + recoBean.getAmparm() + "点之前");
        tvNameMonafter.setText("上午" + recoBean.getAmparm() + "点之后");
        tvNameNoonbefore.setText("下午" + recoBean.getPmparm() + "点之前");
        tvNameNoonafter.setText("下午" + recoBean.getPmparm() + "点之后");

        switch (recoBean.getRecoStatus()) {
            case 1:
                resetOperateTime();
                ivAnyTime.setImageResource(R.mipmap.btn_checkbox_checked);
                break;
            case 3:
                resetOperateTime();
                ivNoTime.setImageResource(R.mipmap.btn_checkbox_checked);
                break;
            case 4:
                resetOperateTime();
                ivCallTime.setImageResource(R.mipmap.btn_checkbox_checked);
                break;
            case 5:
                resetOperateTime();
                ivFixTime.setImageResource(R.mipmap.btn_checkbox_checked);
                layoutTimeCheck.setVisibility(View.VISIBLE);
                restCheckBox();
                if (recoBean.getMonBefore() == 1) {
                    ckMonbefore.setChecked(true);
                }
                if (recoBean.getMonAfter() == 1) {
                    ckMonafter.setChecked(true);
                }
                if (recoBean.getAfBefore() == 1) {
                    ckNoonbefore.setChecked(true);
                }

                if (recoBean.getAfAfter() == 1) {
                    ckNoonafter.setChecked(true);
                }
                break;
            // An unknown code, 0 included, clears every image and checkbox. recoStatus still keeps
            // that code, so btnOk accepts it unless it is 0.
            default:
                resetOperateTime();
                restCheckBox();
                break;
        }
    }

    /**
     * 更新记录
     */
    private void updateRecord() {
        // Posts the whole record: the createDate and recoId from the loaded record, the chosen
        // status, and all four slot flags as "1"/"0", whatever the status.
        RallefenParams params = new RallefenParams(Endpoints.updateMsSetDocUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("doctorReco.createDate", createDate);
        params.addStr("doctorReco.doctorId", HmApplication.getUserInfo().getDocId());
        params.addStr("doctorReco.recoStatus", recoStatus + "");
        params.addStr("doctorReco.afAfter", ckNoonafter.isChecked() ? "1" : "0");
        params.addStr("doctorReco.afBefore", ckNoonbefore.isChecked() ? "1" : "0");
        params.addStr("doctorReco.monAfter", ckMonafter.isChecked() ? "1" : "0");
        params.addStr("doctorReco.monBefore", ckMonbefore.isChecked() ? "1" : "0");
        params.addStr("doctorReco.recoId", recoId);
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase returnBase) {
                if (returnBase.status) {
                    ToastUtils.toast(AdmissionStatusActivity.this, "设置成功");
                    setResult(RESULT_OK);
                    finish();
                    DateUtils2.playForwardTransition(AdmissionStatusActivity.this);
                } else {
                    ToastUtils.toast(AdmissionStatusActivity.this, returnBase.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });

    }

    /***
     * 获取接诊状态
     */
    private void loadCurrentRecord() {
        // Sends the doctor's id with a fixed mzRole value. createDate and recoId are not stored
        // here, because this path always submits a new record.
        RallefenParams params = new RallefenParams(Endpoints.queryDoctorRecoUrl, new RallefenParamsBuilder(AdmissionStatusActivity.this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("mzRole", "5");
        // The listener mirrors loadRecordById, except that a successful reply only refreshes the
        // displayed status and labels.
        RequestUtils.sendPost(AdmissionStatusActivity.this, params, new MRequestListener<QueryDoctorRecoBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(QueryDoctorRecoBean returnBase) {
                if (returnBase.status) {
                    try {
                        fillRecord(returnBase.getDoctorReco());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.toast(AdmissionStatusActivity.this, returnBase.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /***
     * 提交接诊状态记录
     */
    private void submitNewRecord() {
        // Unlike updateRecord, no recoId is sent. The date is today's in the device's default time
        // zone, formatted as zero-padded year-month-day.
        RallefenParams params = new RallefenParams(Endpoints.saveDoctorRecoUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String d = format.format(new Date());
        params.addStr("doctorReco.createDate", d);
        // The four slot flags are sent for every status, not only 5, carrying whatever the hidden
        // checkboxes still hold.
        params.addStr("doctorReco.recoStatus", recoStatus + "");
        params.addStr("doctorReco.afAfter", ckNoonafter.isChecked() ? "1" : "0");
        params.addStr("doctorReco.afBefore", ckNoonbefore.isChecked() ? "1" : "0");
        params.addStr("doctorReco.monAfter", ckMonafter.isChecked() ? "1" : "0");
        params.addStr("doctorReco.monBefore", ckMonbefore.isChecked() ? "1" : "0");
        RequestUtils.sendPost(AdmissionStatusActivity.this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase returnBase) {
                // On success the caller gets RESULT_OK with no data; on failure the toast shows
                // the server message and the selection stays for another try.
                if (returnBase.status) {
                    ToastUtils.toast(AdmissionStatusActivity.this, "设置成功");
                    setResult(RESULT_OK);
                    finish();
                    DateUtils2.playForwardTransition(AdmissionStatusActivity.this);
                } else {
                    ToastUtils.toast(AdmissionStatusActivity.this, returnBase.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }
}
