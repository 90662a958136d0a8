/*
 * Shows one registration record, chosen by the "regRecId" extra, as a header of patient and visit
 * details, three tab pages in a ViewPager, and a bottom bar of actions. loadDetail fetches the
 * record and, on success, fills the header, styles the status, hands the record to the basic-info
 * fragment and decides which bottom buttons show. It runs on create, on a new intent, on the
 * refresh click and after every activity result. recBean holds the last loaded record, and the
 * evaluation and first/return-visit click handlers read it, so they need one successful load
 * first. register submits a sign-in and then either jumps to the third tab or, through
 * showPaySuccess, shows a summary dialog that leads to the waiting screen.
 */
package com.rallefen.hmdoctor.clinic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.bean.ClinicRegDetailResultBean;
import com.rallefen.hmdoctor.clinic.bean.RegisterBInfo;
import com.rallefen.hmdoctor.clinic.fragment.ClinicDataMainFragment;
import com.rallefen.hmdoctor.clinic.fragment.ClinicDetailFragment;
import com.rallefen.hmdoctor.clinic.fragment.ClinicGuideFragment;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.dialog.PaySuccessDialog;
import com.rallefen.hmdoctor.common.dialog.RegCallDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.utils.StatusBarUtils;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.Arrays;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_clinic_detail)
public class ClinicDetailActivity extends PermissionBaseActivity {
    /**
     * Record from the last successful loadDetail. It is null until then, and toEva and toFirst
     * dereference it.
     */
    private RegisterBInfo.RecBean recBean;
    /**
     * Pages in tab order. The adapter takes its count from tabTitles, so this list and tabTitles
     * must line up index by index.
     */
    private List<? extends PermissionFragment> fragments;
    private ClinicDetailFragment basicInfoFragment;
    private ClinicDataMainFragment medicalRecordFragment;
    private ClinicGuideFragment expertGuideFragment;
    /**
     * The three tab titles. Their count sets both the page count and the offscreen page limit.
     */
    private List<String> tabTitles = Arrays.asList("基本信息", "病历资料", "专家指导");
    /**
     * Visit status of the last record bound in loadDetail. It is public so other code can read it,
     * and it stays 0 before any load finishes.
     */
    public int state;
    /**
     * Page to select. It comes from the "tab.index" extra (default 0), and register's upload
     * choice sets it to 2.
     */
    private int tabIndex;
    /**
     * Read once in onCreate. onNewIntent does not replace it, so later reloads keep querying this
     * same record.
     */
    private String regRecId;
    @ViewInject(R.id.tv_firstor)
    private TextView firstOrReturnView;
    @ViewInject(R.id.btn_titlebar_right)
    private TextView rightTitleView;
    private ImageLodUtil imageLoader;
    @ViewInject(R.id.riv_pat_face_basedata)
    private RImageView faceView;
    @ViewInject(R.id.tv_name_basedata)
    private TextView nameView;
    @ViewInject(R.id.tv_sex_basedata)
    private TextView sexView;
    @ViewInject(R.id.tv_age_basedata)
    private TextView ageView;
    @ViewInject(R.id.iv_alllow_basedata)
    private TextView returnFlagView;
    @ViewInject(R.id.tv_roomname_basedata)
    private TextView roomNameView;
    @ViewInject(R.id.ll_currentregrecno_basedata)
    private LinearLayout currentRegRecLayout;
    @ViewInject(R.id.tv_currentregrecno_basedata)
    private TextView currentRegRecNoView;
    @ViewInject(R.id.tv_recno_clinicdetail)
    private TextView recNoView;
    @ViewInject(R.id.ll_patientcount_basedata)
    private LinearLayout patientCountLayout;
    @ViewInject(R.id.tv_patientcount_basedata)
    private TextView patientCountView;
    @ViewInject(R.id.tv_state_basedata)
    private TextView visitStatusView;
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.tablayout)
    private TabLayout tabLayout;
    @ViewInject(R.id.btn_left)
    private Button leftButton;
    @ViewInject(R.id.btn_right)
    private Button rightButton;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.view_bottom)
    private View bottomBar;
    /**
     * 1 when this screen was opened from toFirst. In that case loadDetail keeps the
     * first/return-visit link hidden.
     */
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.initStatusBar(this);
        StatusBarUtils.initStatusBarMode(this);
        titleView.setText("就诊详情");
        rightTitleView.setText("刷新");

        // The fragments are built before setupTabs because setupTabs copies these three references
        // into the fragments list.
        regRecId = getIntent().getStringExtra("regRecId");
        basicInfoFragment = ClinicDetailFragment.newInstance();
        medicalRecordFragment = ClinicDataMainFragment.newInstance(regRecId);
        expertGuideFragment = ClinicGuideFragment.newInstance(regRecId);

        setupTabs();
        // The page is selected only after setupTabs has set the adapter, so the ViewPager already
        // has pages to move to.
        tabIndex = getIntent().getIntExtra("tab.index", 0);
        tabLayout.setScrollPosition(tabIndex, 0, true);
        viewPager.setCurrentItem(tabIndex);

        imageLoader = new ImageLodUtil(ClinicDetailActivity.this, 1);
        // flag is read here, while the loadDetail callback reads it later when it decides whether
        // the visit link may appear.
        flag = getIntent().getIntExtra("flag", 0);

        // Only the text and style are set here. loadDetail decides on each load whether the button
        // is visible.
        ButtonStyleUtils.setThemeButton(this, leftButton, "复诊挂号");

        loadDetail();
    }

    private void setupTabs() {
        // The order here fixes which fragment sits at each index: 0 basic info, 1 medical records,
        // 2 expert guide.
        fragments = Arrays.asList(basicInfoFragment, medicalRecordFragment, expertGuideFragment);
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabTitles.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps all three pages alive instead of destroying the
        // ones out of view.
        viewPager.setOffscreenPageLimit(tabTitles.size());
        // Passing true makes the tabs rebuild their titles from getPageTitle whenever the
        // adapter's data changes.
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance takes only the tab index from the new intent, then reloads the record
        // it already has.
        tabIndex = intent.getIntExtra("tab.index", 0);
        tabLayout.setScrollPosition(tabIndex, 0, true);
        viewPager.setCurrentItem(tabIndex);
        loadDetail();
    }

    @Override
    public void onBackPressed() {
        // Back and the title-bar back button both finish and then play the same transition.
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.btn_titlebar_goback)
    private void back(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.btn_titlebar_right)
    private void refresh(View view) {
        loadDetail();
    }

    public void loadDetail() {
        // Posts the logged-in doctor's id and regRecId. String.valueOf turns a missing extra into
        // the text "null".
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryRegisterBInfoUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("regRecId", String.valueOf(regRecId));
        RequestUtils.sendPost(this, params, new MRequestListener<RegisterBInfo>(this) {
            @Override
            public void onStart() {
                // The loading indicator is dismissed on no network, on success and in finished, so
                // it never stays up.
                showLoadingIfHidden();
            }

            @Override
            public void onNoNetwork() {
                dismissLoading();
            }

            @Override
            public void onSuccessed(RegisterBInfo bean) {
                dismissLoading();
                // When status is false, the error message is toasted and every view keeps what it
                // showed before.
                if (bean.status) {
                    recBean = bean.getRec();
                    // Both optional rows start hidden, and the visit-status branches below show
                    // them again.
                    currentRegRecLayout.setVisibility(View.GONE);
                    patientCountLayout.setVisibility(View.GONE);
                    // Any exception while binding is logged and stops the binding at that point.
                    // Views after it keep their old state, and state and bottomBar are not
                    // updated.
                    try {
                        imageLoader.loadImage(faceView, recBean.getMemFileId());
                        nameView.setText(recBean.getMemberName());
                        sexView.setText(recBean.getSex());
                        ageView.setText(recBean.getAgeStr());
                        // Only isReturn == 1 shows the return-visit mark; any other value hides
                        // it.
                        if (recBean.getIsReturn() == 1) {
                            returnFlagView.setVisibility(View.VISIBLE);
                        } else {
                            returnFlagView.setVisibility(View.GONE);
                        }
                        roomNameView.setText("就诊科室：" + MyTextUtils.disposeStr(recBean.getRoomName()));
                        // The refresh action appears only while the visit status is 1.
                        if (recBean.getVisitStatus() == 1) {
                            rightTitleView.setVisibility(View.VISIBLE);
                        } else {
                            rightTitleView.setVisibility(View.GONE);
                        }
                        // The link starts hidden. With flag not 1, the first-visit check runs
                        // first and the return-visit check second, so when both ids are present
                        // the text and tag point to the return visit (tag 1). toFirst reads the
                        // tag: 1 means return visit, 2 means first visit.
                        firstOrReturnView.setVisibility(View.GONE);
                        if (flag != 1) {
                            if (recBean.getFirRegRecId() != null) {
                                firstOrReturnView.setVisibility(View.VISIBLE);
                                firstOrReturnView.setText("查看初诊");
                                firstOrReturnView.setTag(2);
                            }
                            if (recBean.getReturnRegRecId() != null) {
                                firstOrReturnView.setVisibility(View.VISIBLE);
                                firstOrReturnView.setText("查看复诊");
                                firstOrReturnView.setTag(1);
                            }
                        }
                        // Status 1 shows the current number row and the patient count, status 2
                        // only the number row, and any other status hides both. In either shown
                        // case recNoView hides when the current number is empty.
                        if (recBean.getVisitStatus() == 1) {
                            currentRegRecLayout.setVisibility(View.VISIBLE);
                            currentRegRecNoView.setText(recBean.getCurrentRegRecNo());
                            if (TextUtils.isEmpty(recBean.getCurrentRegRecNo())) {
                                recNoView.setVisibility(View.GONE);
                            } else {
                                recNoView.setVisibility(View.VISIBLE);
                            }
                            patientCountLayout.setVisibility(View.VISIBLE);
                            patientCountView.setText(String.valueOf(recBean.getPatientCount()));
                        } else if (recBean.getVisitStatus() == 2) {
                            currentRegRecLayout.setVisibility(View.VISIBLE);
                            currentRegRecNoView.setText(recBean.getCurrentRegRecNo());
                            if (TextUtils.isEmpty(recBean.getCurrentRegRecNo())) {
                                recNoView.setVisibility(View.GONE);
                            } else {
                                recNoView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            currentRegRecLayout.setVisibility(View.GONE);
                            patientCountLayout.setVisibility(View.GONE);
                        }
                        visitStatusView.setText(recBean.getVisitStatusName());
                        // The text colour t40 is the default. Statuses 0, 1, 6 and 7 get the red
                        // background, 2 the other background, and the rest gray with t41. Status 3
                        // with evaStatus 0 turns back to red and t40, and any status 3 shows the
                        // evaluation status name instead.
                        visitStatusView.setTextColor(ContextCompat.getColor(ClinicDetailActivity.this, R.color.t40));
                        if (recBean.getVisitStatus() == 0 || recBean.getVisitStatus() == 1 || recBean.getVisitStatus() == 6 || recBean.getVisitStatus() == 7) {
                            visitStatusView.setBackgroundResource(R.drawable.bg_redwhite_shape);
                        } else if (recBean.getVisitStatus() == 2) {
                            visitStatusView.setBackgroundResource(R.drawable.bg_otherwhite_shape);
                        } else {
                            visitStatusView.setBackgroundResource(R.drawable.bg_graywhite_shape);
                            visitStatusView.setTextColor(ContextCompat.getColor(ClinicDetailActivity.this, R.color.t41));
                            if (recBean.getVisitStatus() == 3) {
                                //未评价
                                if (recBean.getEvaStatus() == 0) {
                                    visitStatusView.setBackgroundResource(R.drawable.bg_redwhite_shape);
                                    visitStatusView.setTextColor(ContextCompat.getColor(ClinicDetailActivity.this, R.color.t40));
                                }
                                visitStatusView.setText(recBean.getEvaStatusName());
                            }
                        }
                        // The basic-info fragment gets the record only after the header binds
                        // cleanly; an exception above skips this call.
                        basicInfoFragment.bindRecord(String.valueOf(regRecId), recBean);
                        state = recBean.getVisitStatus();
                        // The bar shows only for status 3 when the record's applying doctor is the
                        // logged-in doctor. Example: status 3, isReturn 0, evaStatus 1 shows both
                        // buttons, and the right one reads as "view evaluation".
                        if (recBean.getVisitStatus() == 3 && recBean.getApplyDocId().equals(HmApplication.getUserInfo().getDocId())) {
                            ClinicDetailActivity.this.bottomBar.setVisibility(View.VISIBLE);
                            if (recBean.getIsReturn() == 0) {
                                //不是复诊
                                ClinicDetailActivity.this.leftButton.setVisibility(View.VISIBLE);
                            } else {
                                ClinicDetailActivity.this.leftButton.setVisibility(View.GONE);
                            }
                            //已评价
                            if (recBean.getEvaStatus() == 1) {
                                ButtonStyleUtils.setThemeButton(ClinicDetailActivity.this, ClinicDetailActivity.this.rightButton, "查看评价");
                            } else {
                                ButtonStyleUtils.setThemeButton(ClinicDetailActivity.this, ClinicDetailActivity.this.rightButton, "评价");
                            }
                        } else {
                            ClinicDetailActivity.this.bottomBar.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.i("Exception:" + e.getMessage());
                    }
                } else {
                    ToastUtils.toast(ClinicDetailActivity.this, bean.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    @Event(R.id.btn_right)
    private void toEva(View view) {
        // Sends the evaluation status, the record id as a string and the fixed service type "6",
        // using request code 100.
        Intent intent = new Intent(this, EvaluateActivity.class);
        intent.putExtra("evaStatus", recBean.getEvaStatus());
        intent.putExtra("regRecId", "" + recBean.getRegRecId());
        intent.putExtra("serviceTypeId", "6");
        CommonUtils.startActivityForResult(this, intent, 100);
        DateUtils2.playBackTransition(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads for every request code and result code, including a cancelled evaluation.
        super.onActivityResult(requestCode, resultCode, data);
        loadDetail();
    }

    @Event(R.id.btn_left)
    private void toReClinic(View view) {
        // The registration dialog opens only through granted, under request code 1009. Nothing
        // here handles a denial.
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                RegCallDialog dialog = new RegCallDialog(ClinicDetailActivity.this);
                // Not cancelable, so the dialog can only close through its own buttons.
                dialog.setCancelable(false);
                dialog.show();
            }
        }, 1009);
    }


    /**
     * 提交挂号，成功后询问是否上传病历资料
     */
    public void register(final String recId, String regNo) {
        // Posts the doctor id, record id and registration number to the sign-in endpoint. On
        // success it reloads this screen and shows a non-cancelable dialog whose two choices each
        // lead somewhere different.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveSignInInfoUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("regRecId", recId);
        params.addStr("regNo", regNo);
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase bean) {
                dismissLoading();
                if (bean.status) {
                    // The reload runs while the dialog is already showing, so the header refreshes
                    // behind it.
                    loadDetail();
                    HintDialog2 dialog = new HintDialog2(ClinicDetailActivity.this) {
                        @Override
                        public void onOkClicked() {
                            dismiss();
                            // Index 2 is the third page in the fragments list.
                            tabIndex = 2;
                            tabLayout.setScrollPosition(tabIndex, 0, true);
                            viewPager.setCurrentItem(tabIndex);
                        }

                        @Override
                        public void onCancelClicked() {
                            dismiss();
                            // Declining the upload goes on to fetch the registration summary for
                            // the same record id.
                            showPaySuccess(recId);
                        }
                    };
                    dialog.setMessage("是否上传病历资料？");
                    dialog.setGreenTitle("恭喜您挂号成功！");
                    dialog.setCancelText("暂不上传");
                    dialog.setOkText("上传资料");
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    ToastUtils.toast(ClinicDetailActivity.this, bean.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * The dialog is filled from this response's registration details.
     */
    private void showPaySuccess(String recId) {
        // Posts the doctor id and record id to the registration query. Only when status is true
        // does the non-cancelable summary dialog appear; otherwise the error is toasted.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryRegisterUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("regRecId", recId);
        RequestUtils.sendPost(this, params, new MRequestListener<ClinicRegDetailResultBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ClinicRegDetailResultBean bean) {
                dismissLoading();
                if (bean.status) {
                    PaySuccessDialog dialog = new PaySuccessDialog(ClinicDetailActivity.this) {
                        @Override
                        public void onRightClicked() {
                            dismiss();
                            Intent intent = new Intent(ClinicDetailActivity.this, ClinicWaitingActivity.class);
                            // CLEAR_TOP drops every activity above an existing waiting screen in
                            // the task, and this screen finishes itself as well.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            CommonUtils.startActivity(ClinicDetailActivity.this, intent);
                            DateUtils2.playBackTransition(ClinicDetailActivity.this);
                            finish();
                        }
                    };
                    dialog.setCancelable(false);
                    // The patient count is converted with String.valueOf, so the dialog receives
                    // text for all three fields.
                    dialog.setVisitInfo(bean.getRec().getRegRecNo(), bean.getRec().getRoomName(), String.valueOf(bean.getRec().getPatientCount()));
                    dialog.show();
                } else {
                    ToastUtils.toast(ClinicDetailActivity.this, bean.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    @Event(R.id.tv_firstor)
    private void toFirst(View view) {
        Intent intent = new Intent(this, ClinicDetailActivity.class);
        // The tag is unboxed from the Integer set in loadDetail. The link becomes visible only
        // together with a tag, so a click always finds one: 1 opens the return visit, any other
        // value the first visit.
        if (1 == (int) view.getTag()) {
            intent.putExtra("regRecId", recBean.getReturnRegRecId());
        } else {
            intent.putExtra("regRecId", recBean.getFirRegRecId());
        }
        // Opens a new instance of this screen for the linked record. Flag 1 keeps that screen's
        // own visit link hidden.
        intent.putExtra("flag", 1);
        CommonUtils.startActivity(ClinicDetailActivity.this, intent);
        DateUtils2.playBackTransition(this);
    }
}
