/*
 * Runs an expert doctor's consultation room: it polls the server for the waiting queue, shows the
 * first record as the current patient and the rest in a list, and lets the doctor call that
 * patient, skip to the next one, enter a video visit or end the visit. The handler drives the
 * poll: onResume calls request(), and request() posts the next poll message five seconds after
 * each success, failure or no-network response, while onPause and onDestroy remove it. A call runs
 * callOut, then callPatient, then startCall, which starts the 60-second CallTimer; each poll
 * response or the timer's end can cancel it through resetCall. The fields calling, currentSick,
 * callRegRecId and callFirst are read by the poll response, the call and skip handlers, the timer
 * and the broadcast receiver, so all of these depend on one another's state.
 */
package com.rallefen.hmdoctor.expertvisit.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.cloud.SpeechSynthesizer;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.call.VideoCallHelper;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.BroadcastActions;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.TtsPlayer;
import com.rallefen.hmdoctor.expertvisit.adapter.ExpertVisitRoomSickAdapter;
import com.rallefen.hmdoctor.expertvisit.bean.CallPatientBean;
import com.rallefen.hmdoctor.expertvisit.bean.ExpertRecordBasicBean;
import com.rallefen.hmdoctor.expertvisit.bean.SickBean;
import com.rallefen.hmdoctor.expertvisit.bean.SickItem;
import com.rallefen.hmdoctor.expertvisit.view.RoundProgressBar;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.HandlerUtils;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.jalrovik.sdk.sample.bean.VideoCallItem;
import com.jalrovik.sdk.sample.bean.VideoHangUpItem;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_expertvisitroom)
public class ExpertVisitRoomActivity extends PermissionBaseActivity {
    /**
     * Sent as the "start" parameter; nothing in this class changes it, so every poll asks for the
     * first page of up to 15 records.
     */
    private int pageStart = 1;
    private ExpertVisitRoomSickAdapter sickAdapter;
    /**
     * Blocks a poll while another is in flight; the success, finished and no-network callbacks
     * clear it.
     */
    private boolean requesting = false;
    /**
     * Set only when a call started by a click is accepted; it is saved across activity recreation,
     * showNext needs it, and updateNextButton clears it.
     */
    private boolean callFirst = false;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                LogUtil.i("刷新列表");
                request();
            }
        }
    };

    /**
     * Each of these two flags shows the loading indicator only until its request first succeeds,
     * so the background polls after that run without it.
     */
    private boolean firstSickLoad = true;
    private boolean firstRecordLoad = true;

    /**
     * Id of the last patient whose call the server accepted (refresh 0); comparing it with
     * currentSick tells whether the countdown and the next button still apply.
     */
    private String callRegRecId;
    /**
     * First record of the latest poll, or null when the queue is empty.
     */
    private SickItem currentSick;

    /**
     * Cleared when each poll starts and when there is no network, then set to the first record's
     * id; onClickToVideo marks the call as expert only when it is non-empty.
     */
    private String conRecId;

    /**
     * Copied from the current patient on each poll and passed to the video call when the doctor
     * enters the room.
     */
    private String meetingNo;
    private String meetingPw;

    private ExpertVisitRoomActivity.CallTimer callTimer;

    /**
     * True from a callout until the server rejects the call, the request fails, the broadcast-path
     * call finishes or resetCall runs; while it is true, callOut and onClickNext only show a
     * toast.
     */
    private boolean calling = false;

    /**
     * Both are reset by startCall and move by one on each timer tick; after 10 ticks, progress is
     * 10 and the label reads "50s".
     */
    private int progress;
    private int countdownSeconds = 60;

    @ViewInject(R.id.mlv_sick_expertvisitroom)
    private ListView sickListView;

    @ViewInject(R.id.rl_callout_expertvisitroom)
    private RelativeLayout calloutLayout;

    @ViewInject(R.id.rpb_callout_expertvisitroom)
    private RoundProgressBar calloutProgressBar;

    @ViewInject(R.id.btn_next_expertvisitroom)
    private Button nextButton;

    @ViewInject(R.id.ll_docname_evrs)
    private LinearLayout docNameLayout;

    @ViewInject(R.id.tv_hospital_evrs)

    private TextView hospitalText;


    @ViewInject(R.id.tv_docname_evrs)
    private TextView docNameText;

    @ViewInject(R.id.tv_sickname_evrs)
    private TextView sickNameText;

    @ViewInject(R.id.tv_sicksex_evrs)
    private TextView sexText;

    @ViewInject(R.id.tv_sicksexage_evrs)
    private TextView ageText;

    @ViewInject(R.id.btn_cancel_evrs)
    private Button cancelButton;

    @ViewInject(R.id.btn_enter_expertvisitroom)
    private Button enterButton;
    //资料
    @ViewInject(R.id.tv_blzl)
    private Button recordButton;

    @ViewInject(R.id.tv_callout_expertvisitroom)
    private TextView calloutButton;

    /**
     * Injected from the same view id as calloutButton, so the countdown text set here and the
     * style set through calloutButton apply to one TextView.
     */
    @ViewInject(R.id.tv_callout_expertvisitroom)
    private TextView calloutText;


    @ViewInject(R.id.tv_num_evrs)
    private TextView numText;

    @ViewInject(R.id.ll_recorddetail)
    private LinearLayout recordDetailLayout;

    @ViewInject(R.id.view_line_hor)
    private View horizontalLine;

    @ViewInject(R.id.view_line)
    private View line;

    @ViewInject(R.id.ll_tab)
    private LinearLayout tabLayout;

    @ViewInject(R.id.ll_sickitem)
    private LinearLayout sickItemLayout;

    @ViewInject(R.id.iv_sickisreturn)
    private ImageView returnIcon;

    //无数据
    @ViewInject(R.id.include_nodata)
    private View noDataView;

    @ViewInject(R.id.iv_common_nodata)
    private ImageView noDataIcon;

    //总计接诊
    @ViewInject(R.id.tv_djz)
    private TextView totalCountText;

    //当日接诊
    @ViewInject(R.id.tv_today_jzs)
    private TextView todayCountText;

    @ViewInject(R.id.ll_visitstatus_evrs)
    private LinearLayout visitStatusLayout;

    //详细
    @ViewInject(R.id.tv_desctext_etd)
    public TextView descText;
    //病史
    @ViewInject(R.id.tv_historypre_etd)
    public TextView historyPreText;
    //既往史
    @ViewInject(R.id.tv_historypast_etd)
    public TextView historyPastText;
    //请求
    @ViewInject(R.id.tv_demand_etd)
    public TextView demandText;

    private AnimationDrawable loadingAnimation;

    private SpeechSynthesizer speechSynthesizer;


    private FlagReceiver flagReceiver;

    /**
     * Case detail from loadRecord; it is reloaded only when the queue holds exactly one record,
     * and clickToDetail reads it.
     */
    ExpertRecordBasicBean.RecBean record;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver lives from here until onDestroy, which unregisters it.
        flagReceiver = new FlagReceiver();
        registerReceiver(flagReceiver, new IntentFilter(BroadcastActions.callReminderAction));
        // 60000 ms total with 1000 ms ticks, which matches the countdownSeconds start value of 60.
        callTimer = new CallTimer(60 * 1000, 1000);
        noDataIcon.setBackgroundResource(R.mipmap.icon_no_patient);
        sickAdapter = new ExpertVisitRoomSickAdapter(ExpertVisitRoomActivity.this);
        sickListView.setAdapter(sickAdapter);
        // Restores the call markers so showNext and updateNextButton keep their state after the
        // activity is recreated.
        if (savedInstanceState != null) {
            callFirst = savedInstanceState.getBoolean("isCallFirst", false);
            callRegRecId = savedInstanceState.getString("callregRecId");
        }
        // Starting state: the next button is hidden, and the enter and callout controls stay grey
        // and unclickable until a poll finds a patient.
        nextButton.setVisibility(View.GONE);
        enterButton.setBackgroundResource(R.drawable.btn_oval_head_gray_shape);
        enterButton.setTextColor(getResources().getColor(R.color.t41));
        enterButton.setClickable(false);
        calloutButton.setBackgroundResource(R.drawable.bg_gray_circle_shape);
        calloutButton.setTextColor(getResources().getColor(R.color.t41));
        calloutLayout.setClickable(false);
        // The cast needs recordButton's background to be an AnimationDrawable, or it throws
        // ClassCastException; request() later starts and stops this animation.
        loadingAnimation = (AnimationDrawable) recordButton.getBackground();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.i("onSaveInstanceState");
        outState.putBoolean("isCallFirst", callFirst);
        outState.putString("callregRecId", callRegRecId);
        super.onSaveInstanceState(outState);
    }

    private void request() {
        if (requesting) {
            return;
        }
        requesting = true;
        // Fetches the waiting queue for the signed-in doctor: page pageStart, 15 records.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryWaitVisitRecsUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("start", Integer.toString(pageStart));
        params.addStr("limit", Integer.toString(15));
        params.closeConnect(true);
        RequestUtils.sendPost(ExpertVisitRoomActivity.this, params, new MRequestListener<SickBean>(ExpertVisitRoomActivity.this) {

            @Override
            public void onSuccessed(SickBean taskData) {
                requesting = false;
                dismissLoading();
                if (taskData.status) {
                    firstSickLoad = false;
                    // Empties the adapter list before each update; in the single-record case it
                    // stays empty, so updateNextButton then hides the next button.
                    sickAdapter.getmList().clear();
                    todayCountText.setText(taskData.getTodayRecCount());
                    totalCountText.setText(taskData.getTotalCount());

                    if (taskData.getRegRecs() != null && !taskData.getRegRecs().isEmpty()) {

                        // currentSick still holds the previous poll's patient here; if a different
                        // record is now first, the enter button is greyed out again because it was
                        // enabled for the patient who left.
                        if (currentSick != null && !currentSick.getRegRecId().equals(taskData.getRegRecs().get(0).getRegRecId())) {
                            //当前病人发生切换，将进入诊室按钮设置为不可点击
                            enterButton.setBackgroundResource(R.drawable.btn_oval_head_gray_shape);
                            enterButton.setTextColor(getResources().getColor(R.color.t41));
                            enterButton.setClickable(false);
                        }
                        calloutButton.setBackgroundResource(R.drawable.btn_oval_head_green_shape);
                        calloutButton.setTextColor(getResources().getColor(R.color.t40));
                        calloutLayout.setClickable(true);
                        noDataView.setVisibility(View.GONE);
                        sickListView.setVisibility(View.VISIBLE);
                        // conRecId and currentSick both come from the head record; the video call
                        // and the detail views use them.
                        conRecId = taskData.getRegRecs().get(0).getRegRecId();
                        recordDetailLayout.setVisibility(View.VISIBLE);
                        horizontalLine.setVisibility(View.VISIBLE);
                        sickItemLayout.setVisibility(View.VISIBLE);
                        currentSick = taskData.getRegRecs().get(0);
                        // With one record, the record button shows the material count with tag 1,
                        // animates only when that count is above zero, and loads the case detail.
                        // With several records it shows a plain detail label with tag 2, and the
                        // list shows the others.
                        if (taskData.getRegRecs().size() == 1) {
                            tabLayout.setVisibility(View.VISIBLE);
                            //展示资料按钮
                            recordButton.setVisibility(View.VISIBLE);
                            if (taskData.getZlCount() == 0) {
                                loadingAnimation.stop();
                                loadingAnimation.selectDrawable(0);
                                recordButton.setEnabled(false);
                            } else {
                                recordButton.setEnabled(true);
                                if (!loadingAnimation.isRunning()) {
                                    loadingAnimation.start();
                                }
                            }
                            recordButton.setText("资料（" + taskData.getZlCount() + "）");
                            recordButton.setTag(1);
                            //每次加载第一个病人，在加载完病人信息之后，执行简要病情的加载
                            loadRecord(currentSick.getRegRecId());
                        } else {
                            //更新下列表
                            loadingAnimation.stop();
                            loadingAnimation.selectDrawable(0);
                            recordButton.setEnabled(true);
                            recordButton.setVisibility(View.VISIBLE);
                            recordButton.setText("详情");
                            recordButton.setTag(2);
                            tabLayout.setVisibility(View.GONE);
                            // The list is copied before the head is removed, so the response list
                            // stays intact; for 4 records, the first becomes the current patient
                            // and the list shows 3.
                            ArrayList<SickItem> list = new ArrayList<>();
                            list.addAll(taskData.getRegRecs());
                            list.remove(0);
                            sickAdapter.setmList(list);
                        }

                        numText.setText(currentSick.getRegRecNo());
                        sickNameText.setText(currentSick.getMemberName());
                        sexText.setText(currentSick.getSex());
                        ageText.setText(currentSick.getAgeStr());
                        meetingNo = currentSick.getMeetingNo();
                        meetingPw = currentSick.getMeetingPw();
                        // Hospital type 1 shows the applying organisation and doctor; any other
                        // value hides both.
                        if (currentSick.getHosType() == 1) {
                            //外院
                            hospitalText.setVisibility(View.VISIBLE);
                            docNameLayout.setVisibility(View.VISIBLE);
                            hospitalText.setText(currentSick.getApplyOrgName());
                            docNameText.setText(currentSick.getApplyDocName());
                        } else {
                            hospitalText.setVisibility(View.GONE);
                            docNameLayout.setVisibility(View.GONE);
                        }
                        // Visit status "2" swaps the callout for the end-visit button and enables
                        // entering the room without a call.
                        if ("2".equals(currentSick.getVisitStatus())) {
                            visitStatusLayout.setVisibility(View.VISIBLE);
                            cancelButton.setVisibility(View.VISIBLE);
                            calloutLayout.setVisibility(View.GONE);
                            enterButton.setBackgroundResource(R.drawable.btn_oval_head_red_shape);
                            enterButton.setTextColor(getResources().getColor(R.color.t40));
                            enterButton.setClickable(true);
                        } else {
                            visitStatusLayout.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.GONE);
                            calloutLayout.setVisibility(View.VISIBLE);
                        }
                        if (currentSick.getIsReturn() == 1) {
                            returnIcon.setVisibility(View.VISIBLE);
                        } else {
                            returnIcon.setVisibility(View.GONE);
                        }
                    } else {
                        // Empty queue: clears the current patient and greys out every action, so
                        // callOut then only reports that no one is waiting.
                        currentSick = null;
                        cancelButton.setVisibility(View.GONE);
                        calloutButton.setBackgroundResource(R.drawable.bg_gray_circle_shape);
                        calloutButton.setTextColor(getResources().getColor(R.color.t41));
                        calloutLayout.setClickable(false);
                        calloutLayout.setVisibility(View.VISIBLE);
                        enterButton.setBackgroundResource(R.drawable.btn_oval_head_gray_shape);
                        enterButton.setTextColor(getResources().getColor(R.color.t41));
                        enterButton.setClickable(false);
                        noDataView.setVisibility(View.VISIBLE);
                        sickItemLayout.setVisibility(View.GONE);
                        recordDetailLayout.setVisibility(View.GONE);
                        horizontalLine.setVisibility(View.GONE);
                    }
                    // A running countdown stops if the called patient is no longer first or has
                    // moved to status "2".
                    if (calling) {
                        if (currentSick != null && !currentSick.getRegRecId().equals(callRegRecId)) {
                            resetCall();
                        }
                        if (currentSick != null && currentSick.getVisitStatus().equals("2")) {
                            resetCall();
                        }
                    }
                    sickAdapter.notifyDataSetChanged();
                    updateNextButton();
                } else {
                    ToastUtils.toast(ExpertVisitRoomActivity.this, taskData.errMsg);
                }
                // The next poll is scheduled after every response, including one with a false
                // status; finished() schedules none, so this path, onNoNetwork and onFailure keep
                // the loop going.
                HandlerUtils.sendMsgDelay(mHandler, 0, 5000);
            }

            @Override
            public void finished() {
                requesting = false;
            }

            @Override
            public void onStart() {
                // While a poll is in flight conRecId is empty, so a video entry made in that
                // window is not marked as expert.
                conRecId = "";
                if (firstSickLoad) {
                    showLoadingIfHidden();
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                dismissLoading();
                requesting = false;
                conRecId = "";
                HandlerUtils.sendMsgDelay(mHandler, 0, 5000);
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                dismissLoading();
                HandlerUtils.sendMsgDelay(mHandler, 0, 5000);
            }
        });
    }

    public void loadRecord(String regRecId) {
        // Fetches the case detail of one registration record and fills the four text views through
        // DateUtils2.disposeStr; finished() always hides the loading indicator.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryOutpatDetUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("regRecId", regRecId);
        RequestUtils.sendPost(this, params, new MRequestListener<ExpertRecordBasicBean>(this) {

            // The override is empty, so the superclass no-network handling does not run for this
            // request.
            @Override
            public void onNoNetwork() {

            }

            @Override
            public void onStart() {
                if (firstRecordLoad) {
                    showLoadingIfHidden();
                }
            }

            @Override
            public void onSuccessed(ExpertRecordBasicBean taskData) {
                if (taskData.status) {
                    record = taskData.getRec();
                    firstRecordLoad = false;
                    line.setVisibility(View.GONE);
                    descText.setText(DateUtils2.disposeStr(taskData.getRec().getDescText()));
                    historyPreText.setText(DateUtils2.disposeStr(taskData.getRec().getHistoryPre()));
                    historyPastText.setText(DateUtils2.disposeStr(taskData.getRec().getHistoryPast()));
                    demandText.setText(DateUtils2.disposeStr(taskData.getRec().getDemand()));
                } else {
                    ToastUtils.toast(ExpertVisitRoomActivity.this, taskData.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });

    }

    /**
     * 联系患者
     *
     * @param regRecId
     */
    private void callPatient(final String regRecId, final boolean showToast) {
        // On status true with refresh 0, the server has accepted the call: the id is kept, and the
        // broadcast path only shows a toast while the click path sets callFirst and starts the
        // countdown. Any other refresh value clears calling and starts a poll at once. The loading
        // indicator appears only for the click path.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.callPatientUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("regRecId", regRecId);
        RequestUtils.sendPost(this, params, new MRequestListener<CallPatientBean>(this) {

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                calling = false;
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                calling = false;
            }

            @Override
            public void onStart() {
                if (!showToast) {
                    showLoadingIfHidden();
                }
            }

            @Override
            public void onSuccessed(CallPatientBean taskData) {
                dismissLoading();
                if (taskData.status) {
                    if (taskData.getRefresh() == 0) {
                        callRegRecId = regRecId;

                        if (showToast) {
                            calling = false;
                            ToastUtils.toast(ExpertVisitRoomActivity.this, "已呼叫");
                        } else {
                            callFirst = true;
                            startCall();
                        }
                    } else {
                        calling = false;
                        if (showToast) {
                            ToastUtils.toast(ExpertVisitRoomActivity.this, "呼叫失败，稍后重试");
                        }
                        request();
                    }
                } else {
                    calling = false;
                    ToastUtils.toast(ExpertVisitRoomActivity.this, taskData.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * 更新会诊状态
     */
    private void updateVisitStatus(final String recId, final String state) {
        // Sends the new visit status for one record. On success it greys out the controls, starts
        // a poll at once and, for state "3", opens the record detail with the second tab selected.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.editRegRecUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("regRecId", recId);
        params.addStr("visitStatus", state);
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                calling = false;
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                calling = false;
            }

            @Override
            public void onSuccessed(ReturnBase returnBase) {
                dismissLoading();
                if (returnBase.status) {
                    visitStatusLayout.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    enterButton.setBackgroundResource(R.drawable.btn_oval_head_gray_shape);
                    enterButton.setTextColor(getResources().getColor(R.color.t41));
                    enterButton.setClickable(false);
                    calloutButton.setBackgroundResource(R.drawable.bg_gray_circle_shape);
                    calloutButton.setTextColor(getResources().getColor(R.color.t41));
                    calloutLayout.setClickable(false);
                    calloutLayout.setVisibility(View.VISIBLE);
                    request();
                    // "3" is the only state the end-visit dialog sends, so every successful end
                    // opens the record detail.
                    if ("3".equals(state)) {
                        Intent intent = new Intent(ExpertVisitRoomActivity.this, ExpertRecordDetailActivity.class);
                        if (currentSick != null) {
                            intent.putExtra("regRecId", currentSick.getRegRecId());
                        }
                        intent.putExtra("whereFrom", true);
                        intent.putExtra("selectTabTwo", true);
                        CommonUtils.startActivity(ExpertVisitRoomActivity.this, intent);
                        DateUtils2.playBackTransition(ExpertVisitRoomActivity.this);
                    }
                } else {
                    calling = false;
                    ToastUtils.toast(ExpertVisitRoomActivity.this, returnBase.errMsg);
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


    @Event(R.id.rl_callout_expertvisitroom)
    private void onClickCallOut(View view) {
        LogUtil.i("呼叫");
        callOut(false);
    }

    /**
     * showToast is true only for the broadcast path: that call just shows a toast and starts
     * no countdown. calling is set before the request, and every failure path of callPatient
     * resets it.
     */
    private void callOut(boolean showToast) {
        // Needs either a current patient or a non-empty waiting list; the request itself is sent
        // only when currentSick is set.
        if (!calling) {
            if (sickAdapter.getmList().size() > 0 || currentSick != null) {
                calling = true;
                if (currentSick != null) {
                    callPatient(currentSick.getRegRecId(), showToast);
                }
            } else {
                ToastUtils.toast(ExpertVisitRoomActivity.this, "当前没有待接诊患者");
            }
        } else {
            ToastUtils.toast(ExpertVisitRoomActivity.this, "正在呼叫患者，请稍后点击");
        }
    }

    private void startCall() {
        // Restarting resets the counters so the label starts again at "60s" and the ring starts
        // empty; the enter button is enabled only once the server has accepted the call.
        calling = true;
        progress = 0;
        countdownSeconds = 60;
        calloutText.setText(countdownSeconds + "s");
        callTimer.start();
        enterButton.setBackgroundResource(R.drawable.btn_oval_head_red_shape);
        enterButton.setTextColor(getResources().getColor(R.color.t40));
        enterButton.setClickable(true);
    }

    private void resetCall() {
        // Called when the timer ends and when a poll shows the called patient gone or in status
        // "2"; it puts back the callout label and clears the ring.
        calling = false;
        progress = 0;
        calloutText.setText("呼叫\n患者");
        calloutProgressBar.setProgress(progress);
        callTimer.cancel();
    }

    private void showNext() {
        // The next button appears only after a clicked call, with others waiting, when the called
        // patient is still first and not in status "2". With callRegRecId "A", currentSick "A" in
        // status "1" and two patients waiting, it becomes visible.
        if (callFirst && !sickAdapter.getmList().isEmpty() && currentSick != null) {
            if (currentSick.getRegRecId().equals(callRegRecId)) {
                if (!currentSick.getVisitStatus().equals("2")) {
                    nextButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void updateNextButton() {
        // && binds tighter than ||, so the button is hidden if the list is empty, or the current
        // patient differs from the called one, or is in status "2"; with no current patient and a
        // non-empty list, it stays as it is.
        if (sickAdapter.getmList().isEmpty() || ((currentSick != null && !currentSick.getRegRecId().equals(callRegRecId) || (currentSick != null && currentSick.getVisitStatus().equals("2"))))) {
            callFirst = false;
            nextButton.setVisibility(View.GONE);
        }
    }

    @Event(R.id.btn_cancel_evrs)
    private void onClickCancel(View view) {
        // The dialog reads currentSick when OK is pressed, so it ends whichever patient the latest
        // poll put first.
        if (currentSick != null) {
            HintDialog2 dialog = new HintDialog2(this) {

                @Override
                public void onOkClicked() {
                    updateVisitStatus(currentSick.getRegRecId(), "3");
                    this.dismiss();
                }

                @Override
                public void onCancelClicked() {
                    this.dismiss();
                }

            };
            dialog.setOkText("结束");
            dialog.setMessage("结束后将无法为该患者继续看诊，请确认您已完成了本次看诊");
            dialog.show();
        }
    }

    @Event(R.id.btn_next_expertvisitroom)
    private void onClickNext(View view) {
        // Fast double-clicks are ignored, and skipping is refused while a call countdown runs.
        if (!CommonUtils.isFastDoubleClick()) {
            if (!calling) {
                if (currentSick != null) {
                    callNext(currentSick.getRegRecId(), currentSick.getSortNo());
               }
            } else {
                ToastUtils.toast(ExpertVisitRoomActivity.this, "正在呼叫患者，请稍后点击");
            }
        }
    }

    @Event(R.id.btn_enter_expertvisitroom)
    private void onClickToVideo(View view) {
        // The call item carries conRecId and the fixed type "6"; an empty conRecId leaves out the
        // expert flag for both the item and the helper call.
        final VideoCallItem videoCall = new VideoCallItem(conRecId, "6", false);
        //获取视频信息
        boolean isExpert = !TextUtils.isEmpty(conRecId);
        if (isExpert)
            videoCall.putParam("isExpert", "1");

        final boolean finalIsExpert = isExpert;
        // The video call starts only after permission request 1005 is granted; the hang-up item
        // carries the expert hang-up reason text.
        requestPermission(new PermissionCallback() {

            @Override
            public void granted() {
                VideoHangUpItem item = new VideoHangUpItem();
                item.setHangUp(true);
                item.setReason(getString(R.string.xy_hangup_expertdesc));
                VideoCallHelper.startVideoCallWithHangUp(ExpertVisitRoomActivity.this, meetingNo, meetingPw, null, 1, finalIsExpert, videoCall, true, item);
            }
        }, 1005);

    }

    @Event(R.id.tv_blzl)
    private void clickToDetail(View view) {
        // 跳转
        if (record != null && (int) recordButton.getTag() == 1) {
            Intent intent = new Intent(ExpertVisitRoomActivity.this, ExpertDataActivity.class);
            String regId2 = record.getIsReturn() == 1 ? record.getRegRecId() + "" : record.getReturnRegRecId();
            intent.putExtra("regRecId1", record.getFirRegRecId() == null ? record.getRegRecId() + "" : record.getFirRegRecId());
            intent.putExtra("regRecId2", regId2);
            intent.putExtra("isReturn", record.getIsReturn());
            CommonUtils.startActivity(ExpertVisitRoomActivity.this, intent);
            DateUtils2.playBackTransition(ExpertVisitRoomActivity.this);
        } else {
            // Tag 2, or no loaded record, opens the record detail; the id is added only when there
            // is a current patient.
            Intent intent = new Intent(ExpertVisitRoomActivity.this, ExpertRecordDetailActivity.class);
            if (currentSick != null) {
                intent.putExtra("regRecId", currentSick.getRegRecId());
            }
            CommonUtils.startActivity(ExpertVisitRoomActivity.this, intent);
            DateUtils2.playBackTransition(ExpertVisitRoomActivity.this);
        }
    }

    @Event(R.id.btn_titlebar_right)
    private void clickVisbileList(View view) {
        // Opens the doctor's record list screen.
        Intent intent = new Intent(ExpertVisitRoomActivity.this, ExpertRecordsActivity.class);
        CommonUtils.startActivity(ExpertVisitRoomActivity.this, intent);
        DateUtils2.playBackTransition(ExpertVisitRoomActivity.this);
    }


    @Override
    public void onBackPressed() {
        // Finishes without calling super, so the reverse transition always plays.
        finish();
        DateUtils2.playForwardTransition(ExpertVisitRoomActivity.this);
    }

    @Event(R.id.iv_titlebar_back)
    private void onClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(ExpertVisitRoomActivity.this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the foreground starts the poll loop again; onPause removes the pending
        // poll message.
        request();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissLoading();
        // Removes only the queued poll; a response already in flight still posts the next one.
        HandlerUtils.removeMsg(mHandler, 0);
    }

    @Override
    protected void onDestroy() {
        // Stops the poll, the call countdown, the broadcast receiver, speech and the animation, so
        // none of them touches this activity after it is gone.
        super.onDestroy();
        dismissLoading();
        HandlerUtils.removeMsg(mHandler, 0);
        if (callTimer != null) {
            callTimer.cancel();
        }
        if (flagReceiver != null) {
            unregisterReceiver(flagReceiver);
        }
        if (speechSynthesizer != null) {
            speechSynthesizer.stopSpeaking();
        }
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
    }

    /**
     * The countdown ring: it moves only while calling is true, so a call cleared by the server or
     * a poll freezes it until resetCall runs.
     */
    class CallTimer extends CountDownTimer {
        public CallTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            LogUtil.i("CountDownTime计时过程显示:" + millisUntilFinished / 1000);

            if (calling) {
                // After tick n, progress is n and the label shows 60 − n seconds.
                progress++;
                countdownSeconds--;
                calloutProgressBar.setProgress(progress);
                calloutText.setText(countdownSeconds + "s");
            }
        }

        @Override
        public void onFinish() {
            LogUtil.i("CountDownonFinish");
            // When time runs out and the call is still active, the label resets and the next
            // button may be offered.
            if (calling) {
                resetCall();
                showNext();
            }
        }
    }

    /**
     * Reacts to the call-reminder broadcast: flag 1 speaks a new-patient prompt and keeps the
     * synthesizer so onDestroy can stop it; flag 2 calls the current patient in toast mode. A
     * missing extra reads as 0, and any other value is ignored.
     */
    private class FlagReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i("MyBroadcast");
            int flag = intent.getIntExtra("ExpertFlag", 0);
            if (flag == 1) {
                speechSynthesizer = TtsPlayer.speak(ExpertVisitRoomActivity.this, "您有新的患者");
            } else if (flag == 2) {
                callOut(true);
            }
        }
    }

    //下一个，直接过号
    private void callNext(String regRecId, String sortNo) {
        // Skips the current patient using its id and sort number, and leaves calling as it is.
        // With refresh 0 it greys out the controls and hides the next button, so the queue view
        // waits for the next poll; any other value starts a poll at once.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.passVisitUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("regRecId", regRecId);
        params.addStr("sortNo", sortNo);
        RequestUtils.sendPost(this, params, new MRequestListener<CallPatientBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(CallPatientBean taskData) {
                dismissLoading();
                if (taskData.status) {
                    if (taskData.getRefresh() == 0) {
                        enterButton.setBackgroundResource(R.drawable.btn_oval_head_gray_shape);
                        enterButton.setTextColor(getResources().getColor(R.color.t41));
                        enterButton.setClickable(false);
                        calloutButton.setBackgroundResource(R.drawable.bg_gray_circle_shape);
                        calloutButton.setTextColor(getResources().getColor(R.color.t41));
                        calloutLayout.setClickable(false);
                        nextButton.setVisibility(View.GONE);
                    } else {
                        //刷新一下列表
                        request();
                    }
                } else {
                    ToastUtils.toast(ExpertVisitRoomActivity.this, taskData.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }

        });
    }

}
