/*
 * Runs the clinic waiting screen. Two radio tabs swap a waiting-list fragment and a search
 * fragment in one container, and two buttons open a call dialog and the visit history list. Public
 * methods run server flows: submitApply posts an application and opens the payment screen, and
 * confirmRegistration posts a sign-in and, only on success, chains into fetchPaymentInfo, which
 * shows the visit dialog. Media returned from the picture selector arrives in onActivityResult and
 * is uploaded with the public recId field. currentTab keeps the checked radio, the shown fragment
 * and the slide direction in step.
 */
package com.rallefen.hmdoctor.clinic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.bean.SaveApplyDocInfoBean;
import com.rallefen.hmdoctor.clinic.dialog.UpDataDialog;
import com.rallefen.hmdoctor.clinic.fragment.ClinicSearchFragment;
import com.rallefen.hmdoctor.clinic.fragment.ClinicWaitMainFragment;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.PaySuccessDialog;
import com.rallefen.hmdoctor.common.dialog.RegCallDialog;
import com.rallefen.hmdoctor.common.dialog.UpLoadingDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.main.activity.PreferentialActivity;
import com.rallefen.hmdoctor.main.bean.RegisterFktc;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_clinicwait)
public class ClinicWaitingActivity extends PermissionBaseActivity {

    @ViewInject(R.id.btn_left)
    private Button leftButton;
    @ViewInject(R.id.btn_right)
    private Button rightButton;
    @ViewInject(R.id.group_clinic)
    private RadioGroup radioGroup;
    @ViewInject(R.id.rbtn_hzdt)
    private RadioButton hzdtRadio;
    @ViewInject(R.id.rbtn_mymk)
    private RadioButton mymkRadio;
    private FragmentManager fragmentManager;
    // 当前tab
    private int currentTab = 1;
    /**
     * Each upload's onStart stores a new dialog here, so that onLoading and the later callbacks of
     * that upload can update and close it.
     */
    private UpLoadingDialog upLoadingDialog;// 上传视频对话框
    /**
     * The radio is checked before its listener is attached, so this first setChecked does not
     * reach switchTab; the direct replace below places the first fragment instead.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        // currentTab is still 1 here, so the first tab is checked. A value of 2 would check the
        // search tab, and any other value falls back to tab 1, as createFragment also does.
        switch (currentTab) {
            case 1:
                hzdtRadio.setChecked(true);
                break;
            case 2:
                mymkRadio.setChecked(true);
                break;
            default:
                hzdtRadio.setChecked(true);
                break;
        }
        fragmentManager
                .beginTransaction()
                .replace(R.id.layout_content, createFragment(currentTab))
                .commit();
        // switchTab ignores the tab already shown, so checking the current button again changes
        // nothing.
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.rbtn_hzdt:
                                switchTab(1);
                                break;
                            case R.id.rbtn_mymk:
                                switchTab(2);
                                break;
                            default:
                                break;
                        }
                    }
                });
        ButtonStyleUtils.setRedButton(this, leftButton, "拨打00000");
        ButtonStyleUtils.setThemeButton(this, rightButton, "历史就诊记录");
    }

    /**
     * A new fragment is built on every call, so returning to a tab starts it fresh. Tab 2 gives
     * the search fragment and every other value the waiting-list fragment.
     */
    private Fragment createFragment(int tab) {
        switch (tab) {
            case 1:
                return new ClinicWaitMainFragment();
            case 2:
                return new ClinicSearchFragment();
            default:
                return new ClinicWaitMainFragment();
        }
    }

    /**
     * Slide direction follows tab order: going from 1 to 2, the new fragment enters from the right
     * and the old one leaves to the left; going from 2 to 1, the reverse. currentTab changes only
     * after the commit.
     */
    private void switchTab(int tab) {
        if (currentTab == tab) {
            return;
        }
        if (tab > currentTab) {
            fragmentManager
                    .beginTransaction()
                    .setCustomAnimations(R.anim.in_form_right, R.anim.out_of_left)
                    .replace(R.id.layout_content, createFragment(tab))
                    .commit();
        } else {
            fragmentManager
                    .beginTransaction()
                    .setCustomAnimations(R.anim.in_form_left, R.anim.out_of_right)
                    .replace(R.id.layout_content, createFragment(tab))
                    .commit();
        }
        currentTab = tab;
    }

    /**
     * 拨打电话
     */
    @Event(R.id.btn_left)
    private void toRegist(View v) {
        // The dialog opens only inside granted, so if request code 1009 is refused nothing
        // appears; once open, it cannot be dismissed by back or outside taps.
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                RegCallDialog regCallDialog = new RegCallDialog(ClinicWaitingActivity.this);
                regCallDialog.setCancelable(false);
                regCallDialog.show();
            }
        }, 1009);
    }

    /**
     * 就诊历史
     */
    @Event(R.id.btn_right)
    private void toHis(View v) {
        Intent intent = new Intent(ClinicWaitingActivity.this, ClinicListActivity.class);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    /**
     * super is not called; the activity finishes and plays the same transition as the close icon.
     */
    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.iv_subtitle_close)
    private void onClickClose(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * 提交申请
     */
    public void submitApply(final String regRecId) {
        // Sends the doctor id from the application's user info together with the record id, as the
        // other requests here do.
        final RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveApplyDocInfoUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("regRecId", regRecId);
        // dismissLoading runs in both onSuccessed and finished, so the spinner from onStart closes
        // as soon as a response is handled.
        RequestUtils.sendPost(this, params, new MRequestListener<SaveApplyDocInfoBean>(this) {
            @Override
            public void onSuccessed(SaveApplyDocInfoBean bean) {
                dismissLoading();
                // A true status opens the payment screen with the order id, bill id and due amount
                // from the response, the fixed service type "6" and the caller's regRecId; a false
                // status only shows errMsg.
                if (bean.status) {
                    Intent disIntent = new Intent(ClinicWaitingActivity.this, PreferentialActivity.class);
                    disIntent.putExtra("extra_orderId", bean.getOrderId());
                    disIntent.putExtra("extra_serviceTypeId", "6");
                    disIntent.putExtra("extra_money", bean.getDueAmount().toString());
                    disIntent.putExtra("extra_regrecId", regRecId);
                    disIntent.putExtra("extra_billId", bean.getBillId());
                    CommonUtils.startActivity(ClinicWaitingActivity.this, disIntent);
                    DateUtils2.playBackTransition(ClinicWaitingActivity.this);
                } else {
                    ToastUtils.toast(ClinicWaitingActivity.this, bean.errMsg);
                }
            }

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * 确认登记
     */
    public void confirmRegistration(final String regRecId, String regNo) {
        // First of two steps: only a true sign-in status calls fetchPaymentInfo with the same
        // regRecId, and a false one ends the flow with a toast.
        RallefenParams sp = new RallefenParams(ApiUrls.Endpoints.saveSignInInfoUrl, new RallefenParamsBuilder(this));
        sp.addStr("docId", HmApplication.getUserInfo().getDocId());
        sp.addStr("regRecId", regRecId);
        sp.addStr("regNo", regNo);

        RequestUtils.sendPost(this, sp, new MRequestListener<ReturnBase>(ClinicWaitingActivity.this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase bean) {
                dismissLoading();
                if (bean.status) {
                    fetchPaymentInfo(regRecId);
                } else {
                    ToastUtils.toast(ClinicWaitingActivity.this, bean.errMsg);
                }
            }

            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * 获取支付详情
     */
    private void fetchPaymentInfo(final String regRecId) {
        // On a true status, shows a dialog that cannot be cancelled, filled with the record
        // number, the room name and the patient count converted to text.
        RallefenParams sp = new RallefenParams(ApiUrls.Endpoints.queryRegisterFkTCUrl, new RallefenParamsBuilder(this));
        sp.addStr("docId", HmApplication.getUserInfo().getDocId());
        sp.addStr("regRecId", regRecId);
        RequestUtils.sendPost(ClinicWaitingActivity.this, sp, new MRequestListener<RegisterFktc>(ClinicWaitingActivity.this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(RegisterFktc registerFktc) {
                dismissLoading();
                if (registerFktc.status) {
                    // Its right button starts this activity again with FLAG_ACTIVITY_CLEAR_TOP and
                    // then finishes the current instance, so a new waiting screen takes its place.
                    PaySuccessDialog dialog = new PaySuccessDialog(ClinicWaitingActivity.this) {
                        @Override
                        public void onRightClicked() {
                            dismiss();
                            Intent intent = new Intent(ClinicWaitingActivity.this, ClinicWaitingActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            CommonUtils.startActivity(ClinicWaitingActivity.this, intent);
                            DateUtils2.playBackTransition(ClinicWaitingActivity.this);
                            ClinicWaitingActivity.this.finish();
                        }
                    };
                    dialog.setCancelable(false);
                    dialog.setVisitInfo(registerFktc.getRec().getRegRecNo(), registerFktc.getRec().getRoomName(), String.valueOf(registerFktc.getRec().getPatientCount()));
                    dialog.show();
                } else {
                    ToastUtils.toast(ClinicWaitingActivity.this, registerFktc.errMsg);
                }
            }

            public void finished() {
                dismissLoading();
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Coming back to the screen reloads only when the first fragment in the manager is the
        // waiting-list one; with the search tab shown, nothing is refreshed.
        Fragment fragment = fragmentManager.getFragments().get(0);
        if (fragment instanceof ClinicWaitMainFragment) {
            ((ClinicWaitMainFragment) fragment).refresh();
        }
    }

    /**
     * Only an OK result for request code 100 is handled. The first item's type decides the file
     * type for the whole selection: "video/mp4" splits into "video" and "mp4" and uploads with
     * "4", "image/jpeg" uploads with "1", and a type that does not split into exactly two parts,
     * or has another first part, uploads nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 100) {
            // 图片、视频、音频选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && selectList.size() > 0) {
                LocalMedia localMedia = selectList.get(0);

                LogUtil.i("压缩::" + localMedia.getCompressPath());
                LogUtil.i("原图::" + localMedia.getPath());
                LogUtil.i("裁剪::" + localMedia.getCutPath());
                LogUtil.i("类型::" + localMedia.getPictureType());
                LogUtil.i("类型::" + localMedia.getDuration());

                String[] split = localMedia.getPictureType().split("/");
                if (split.length == 2) {
                    if (split[0].equals("video")) {
                        uploadMaterials(selectList, "4");
                    } else if (split[0].equals("image")) {
                        uploadMaterials(selectList, "1");
                    }
                }
            }
        }
    }

    /**
     * Sent as conRecId with uploads and as regRecId to the detail screen afterwards. This class
     * never assigns it, so it holds whatever a caller set last.
     */
    public String recId;

    /**
     * 上传图片视频
     */
    private void uploadMaterials(List<LocalMedia> selectList, String fileType) {
        // Indexed fileTypes entries line up with repeated files parts in the same order, so two
        // picked images give fileTypes[0] and fileTypes[1], both "1", plus two files. The material
        // fields are sent empty and the service type as the fixed "6".
        RallefenParamsBuilder spb = new RallefenParamsBuilder(ClinicWaitingActivity.this);
        RallefenParams sp = new RallefenParams(ApiUrls.Endpoints.uploadBzInfoUrl, spb);
        sp.addStr("mid", HmApplication.getUserInfo().getDocId());
        sp.addStr("conRecId", recId);
        sp.addStr("loginRoleId", "2");
        // 文件类型
        for (int i = 0; i < selectList.size(); i++) {
            sp.addStr("fileTypes[" + i + "]", fileType);
            sp.addFile("files", selectList.get(i).getPath().toString());
        }
        sp.addStr("bigMaterialTypeId", "");
        sp.addStr("materialTypeId", "");
        sp.addStr("materialDate", "");
        sp.addStr("serviceTypeId", "6");

        RequestUtils.sendPost(ClinicWaitingActivity.this, sp, new MRequestListener<ReturnBase>(ClinicWaitingActivity.this) {
            @Override
            public void onStart() {
                upLoadingDialog = new UpLoadingDialog(ClinicWaitingActivity.this) {
                };
                upLoadingDialog.setMessage("正在提交");
                upLoadingDialog.setCancelable(false);
                upLoadingDialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Percent is current over total times 100, truncated by the cast: 512 of 2048
                // bytes gives 25, shown as "25%", and 2047 of 2048 shows 99 rather than 100.
                int progress = (int) ((current * 1.0 / total) * 100);
                upLoadingDialog.setProgress(progress + "%");
            }

            @Override
            public void onSuccessed(ReturnBase returnBase) {
                // Closing the progress dialog here, not only in finished, clears it before the
                // result dialog opens.
                if (upLoadingDialog != null) {
                    upLoadingDialog.dismiss();
                }
                if (returnBase.status) {
                    // Confirming opens the detail screen for recId on tab.index 1; cancelling only
                    // closes the dialog.
                    UpDataDialog upDataDialog = new UpDataDialog(ClinicWaitingActivity.this) {
                        @Override
                        public void onConfirm() {
                            Intent infoDetailsIntent = new Intent(ClinicWaitingActivity.this, ClinicDetailActivity.class);
                            infoDetailsIntent.putExtra("regRecId", recId);
                            infoDetailsIntent.putExtra("tab.index", 1);
                            CommonUtils.startActivity(ClinicWaitingActivity.this, infoDetailsIntent);
                            DateUtils2.playBackTransition(ClinicWaitingActivity.this);
                            dismiss();
                        }

                        @Override
                        public void onCancel() {
                            dismiss();
                        }
                    };
                    upDataDialog.show();
                } else {
                    ToastUtils.toast(ClinicWaitingActivity.this, returnBase.errMsg);
                }
            }

            @Override
            public void finished() {
                if (upLoadingDialog != null) {
                    upLoadingDialog.dismiss();
                }
            }
        });
    }

}
