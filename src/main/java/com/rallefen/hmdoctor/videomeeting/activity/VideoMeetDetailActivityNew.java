/*
 * Shows one video meeting and lets the user create, edit or view it, depending on an integer mode
 * read from the launching intent: 0 starts a new meeting, 1 edits a meeting passed in the intent,
 * and 2 loads a meeting from the server by vconId and shows it read-only. The header fields
 * (theme, frequency, time) and the participant list are the shared state. saveMeeting and
 * saveTemplate read that state into request parameters. request() fills it back from the server
 * and switches the screen into mode 2. Cancel, finish and save calls reload the meeting through
 * request() when they succeed, so the header and the bottom button reflect the new status.
 */
package com.rallefen.hmdoctor.videomeeting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.call.VideoCallHelper;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dao.BasicDataDao;
import com.rallefen.hmdoctor.common.dialog.BasicDataChoiceDialog;
import com.rallefen.hmdoctor.common.dialog.DateSelectDialog;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.dialog.TimePickerDialog;
import com.rallefen.hmdoctor.common.dialog.UpLoadingDialog;
import com.rallefen.hmdoctor.common.dialog.VideoMeetPopDialog;
import com.rallefen.hmdoctor.common.dialog.WriteMsgDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.videomeeting.adapter.VideoMeetDetailAdapter;
import com.rallefen.hmdoctor.videomeeting.bean.Doctors;
import com.rallefen.hmdoctor.videomeeting.bean.MeetingDetailBean;
import com.rallefen.hmdoctor.videomeeting.bean.SaveMeetingBean;
import com.rallefen.hmdoctor.videomeeting.bean.VideoMeetingDetailBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 视频会诊详情
 */
@ContentView(R.layout.activity_videomeet_detail_new)
public class VideoMeetDetailActivityNew extends PermissionBaseActivity implements View.OnClickListener {
    @ViewInject(R.id.list_videomeet)
    private ListView listView;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.btn_tl)
    private Button bottomButton;
    @ViewInject(R.id.btn_titlebar_more)
    private ImageButton moreButton;
    @ViewInject(R.id.btn_titlebar_right)
    private TextView rightText;
    /**
     * Made visible at once in modes 0 and 1 by initView; in mode 2 it stays in its layout state
     * until hideLoading runs after the first request finishes.
     */
    @ViewInject(R.id.layout_videodetail)
    private LinearLayout videoDetailLayout;

    /**
     * Holds the participant list shown under the header; its list is replaced together with
     * doctorList, and saveMeeting relies on the two having the same order.
     */
    private VideoMeetDetailAdapter adapter;
    /**
     * Index into the adapter list (not the ListView position) of the last tapped participant; -1
     * until a row is tapped.
     */
    public int index = -1;
    /**
     * initialMeeting is the bean passed as "data" for editing, and is null when creating or
     * viewing; meetingDetail is filled only by a successful request() and is read by moreClick,
     * reopenForEdit and the join path.
     */
    private MeetingDetailBean initialMeeting, meetingDetail;
    private View headerView;
    private HeaderViews headerViews;
    /**
     * Participants that are submitted on save; starts with just the current user and is replaced
     * by the selection screen, a template, the edited meeting or the server response.
     */
    private List<Doctors> doctorList;
    /**
     * The current user as a participant; request() checks whether doctorList contains it to decide
     * whether the join button is enabled.
     */
    private Doctors selfDoctor;
    /**
     * 0 = create, 1 = edit, 2 = detail; taken from the "VideoMeetDetailActivity.isMe" extra,
     * defaulting to 0.
     */
    private int mode;
    private BasicDataDao basicDataDao;
    //基础数据id
    private String freqId = "";
    /**
     * Server id of the meeting; null for a new meeting until saveMeeting's response supplies one.
     */
    private String vconId;

    /**
     * Replaced by a fresh dialog at the start of every save or template request and dismissed on
     * both success and finish.
     */
    private UpLoadingDialog upLoadingDialog;
    /**
     * True only when the loaded meeting has sponsor "1" and status 1; passed to the popup menu
     * from moreClick.
     */
    private boolean canModify;

    /**
     * Single-choice toggle over the participants: tapping a row flips its check flag and clears
     * every other row, so at most one participant ends up checked. Ignored in detail mode.
     */
    @Event(value = R.id.list_videomeet, type = AdapterView.OnItemClickListener.class)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mode != 2) {
            // The ListView header occupies position 0, so position 1 maps to adapter item 0;
            // tapping the header itself gives -1, which matches no row and clears every check.
            index = position - 1;
            for (int i = 0; i < adapter.getList().size(); i++) {
                if (i == index) {
                    if (adapter.getList().get(i).isCheck()) {
                        adapter.getList().get(i).setCheck(false);
                    } else {
                        adapter.getList().get(i).setCheck(true);
                    }
                } else {
                    adapter.getList().get(i).setCheck(false);
                }
            }

            LogUtil.i("=======" + index);
            // Passed on so the adapter can highlight the tapped row; notifyDataSetInvalidated
            // forces every row to redraw with the new check flags.
            adapter.setSelectedPosition(index);
            adapter.notifyDataSetInvalidated();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButtonStyleUtils.setThemeButton(this, bottomButton, "");
        // The intent carries the meeting id for detail mode, the mode, and the meeting bean for
        // edit mode; any of them may be absent for other modes.
        vconId = getIntent().getStringExtra("VideoMeetDetailActivity.vconId");
        mode = getIntent().getIntExtra("VideoMeetDetailActivity.isMe", 0);
        initialMeeting = (MeetingDetailBean) getIntent().getSerializableExtra("data");
        LogUtil.i("======" + mode);
        basicDataDao = new BasicDataDao(this);
        doctorList = new ArrayList<>();
        // Builds a participant for the logged-in user from the application's user info and seeds
        // the list with it, so a new meeting starts with the organizer already added.
        selfDoctor = new Doctors();
        selfDoctor.setDoctorName(HmApplication.getUserInfo().getDocName());
        selfDoctor.setDeptName(HmApplication.getUserInfo().getDeptName());
        selfDoctor.setDocpostName(HmApplication.getUserInfo().getDocpostName());
        selfDoctor.setDoctorId(HmApplication.getUserInfo().getDocId());
        selfDoctor.setOrgName(HmApplication.getUserInfo().getOrgName());
        doctorList.add(selfDoctor);
        // initView must run after doctorList and selfDoctor exist, because setupMode hands
        // doctorList to the adapter in create mode.
        initView();
    }

    private void initView() {
        // The header is inflated without a parent and bound through xUtils injection into
        // HeaderViews, then added to the list before the adapter is set.
        headerView = LayoutInflater.from(this).inflate(R.layout.view_videomeetdetail_header, null);
        headerViews = new HeaderViews();
        x.view().inject(headerViews, headerView);

        adapter = new VideoMeetDetailAdapter(this);
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        moreButton.setVisibility(View.GONE);

        // Applies titles, editability and initial list content for the mode; in detail mode it is
        // applied again once request() returns.
        setupMode(mode);

        headerViews.themeLayout.setOnClickListener(this);
        headerViews.rateLayout.setOnClickListener(this);
        headerViews.timeLayout.setOnClickListener(this);
        rightText.setText("使用模板");

        // Detail mode has nothing to show until the server answers; create and edit modes show the
        // form immediately.
        if (mode == 2) {
            request();
        } else {
            headerViews.addPersonButton.setVisibility(View.VISIBLE);
            videoDetailLayout.setVisibility(View.VISIBLE);
        }
        // Opens the participant picker with the current list as the preselection; the result comes
        // back under request code 100.
        headerViews.addPersonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoMeetDetailActivityNew.this, VideoMeetSelectActivity.class);
                if (doctorList != null) {
                    intent.putExtra("extra.selectlist", (Serializable) doctorList);
                }
                startActivityForResult(intent, 100);
                DateUtils2.playBackTransition(VideoMeetDetailActivityNew.this);
            }
        });
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottomButtonClick(v);
            }
        });
    }

    /**
     * Switches the header between read-only (mode 2) and editable (modes 0 and 1) and sets the
     * title and bottom button text; onBottomButtonClick dispatches on exactly these button texts,
     * so they act as the button's state.
     */
    private void setupMode(int mode) {
        adapter.setDisplayMode(mode);
        // Read-only: hides the arrow icons and disables the three header rows so onClick never
        // fires for them.
        if (mode == 2) {
            headerViews.timeMore.setVisibility(View.GONE);
            headerViews.rateMore.setVisibility(View.GONE);
            headerViews.themeMore.setVisibility(View.GONE);
            headerViews.themeLayout.setEnabled(false);
            headerViews.rateLayout.setEnabled(false);
            headerViews.timeLayout.setEnabled(false);
            titleText.setText("会议详情");
            moreButton.setVisibility(View.VISIBLE);
        } else {
            if (mode == 0) {
                titleText.setText("发起会议");
                bottomButton.setText("提交");
                // New meeting: the list contains only the current user added in onCreate.
                adapter.setList(doctorList);
            } else {
                titleText.setText("会议编辑");
                bottomButton.setText("保存");

                if (initialMeeting != null) {
                    // Edit mode copies id, frequency, participants and texts from the passed bean.
                    // For a weekly meeting the time shows the week name plus the part of the start
                    // time after the first space, e.g. a start time "x 09:30:00" with week "W"
                    // shows "W 09:30:00".
                    vconId = initialMeeting.getVconId();
                    freqId = Integer.toString(initialMeeting.getVconFreqId());
                    doctorList = initialMeeting.getDoctors();
                    headerViews.themeText.setText(initialMeeting.getVconTheme());
                    headerViews.rateText.setText(initialMeeting.getVconFreqName());
                    if (initialMeeting.getVconFreqId() == 1) {
                        headerViews.timeText.setText(initialMeeting.getWeekName() + " "
                                + initialMeeting.getVconStartTime().split(" ")[1]);
                    } else {
                        headerViews.timeText.setText(initialMeeting.getVconStartTime());
                    }
                    adapter.setList(doctorList);

                    // Selects the first participant flagged isMain "1" so the main participant is
                    // highlighted; with none flagged, the selection is left unchanged.
                    for (int i = 0; i < doctorList.size(); i++) {
                        if (doctorList.get(i).getIsMain().equals("1")) {
                            adapter.setSelectedPosition(i);
                            break;
                        }
                    }
                }
            }
            // In the editable modes the author is always the logged-in user, and the template
            // button and add-person button are shown.
            headerViews.authorText.setText(HmApplication.getUserInfo().getDocName());

            headerViews.timeMore.setVisibility(View.VISIBLE);
            headerViews.rateMore.setVisibility(View.VISIBLE);
            headerViews.themeMore.setVisibility(View.VISIBLE);
            headerViews.addPersonButton.setVisibility(View.VISIBLE);
            headerViews.themeLayout.setEnabled(true);
            headerViews.rateLayout.setEnabled(true);
            headerViews.timeLayout.setEnabled(true);
            rightText.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
        }
        LogUtil.i("=========" + adapter.getSelectedPosition());
        // Refreshes the rows so the new display mode, list and selection take effect.
        adapter.notifyDataSetChanged();
    }

    /**
     * Reloads the meeting when detail mode is resumed without a passed bean, for example after
     * returning from the editor opened by reopenForEdit, so the saved changes are shown.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.i("=====" + mode);
        if (initialMeeting == null && mode == 2) {
            request();
        }
    }

    /**
     * Opens the template list; its result comes back under request code 200 and is applied in
     * onActivityResult.
     */
    @Event(R.id.btn_titlebar_right)
    private void chooseModel(View view) {
        startActivityForResult(new Intent(VideoMeetDetailActivityNew.this, VideoMeetTempletActivity.class), 200);
        DateUtils2.playBackTransition(VideoMeetDetailActivityNew.this);
    }

    /**
     * Only RESULT_OK is handled. Code 100 carries the picked participants; any other code is
     * treated as a chosen template.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                ArrayList<Doctors> list = (ArrayList<Doctors>) data.getSerializableExtra("selectDoc");
                // An empty selection is ignored, so the previous participant list stays in place.
                if (!list.isEmpty()) {
                    this.doctorList = list;
                    adapter.setList(this.doctorList);
                    adapter.setDisplayMode(mode);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Applying a template replaces frequency, time and participants but clears the
                // theme, so the user has to enter a new one before saving.
                MeetingDetailBean modelBean = (MeetingDetailBean) data.getSerializableExtra("model");
                LogUtil.i("===========" + modelBean);
                freqId = Integer.toString(modelBean.getVconFreqId());
                doctorList = modelBean.getDoctors();
                headerViews.themeText.setText("");
                headerViews.rateText.setText(modelBean.getVconFreqName());
                // Here the template's start time is used as is, after the week name, unlike
                // setupMode, which takes only the part after the first space.
                if (modelBean.getVconFreqId() == 1) {
                    headerViews.timeText.setText(modelBean.getWeekName() + " " + modelBean.getVconStartTime());
                } else {
                    headerViews.timeText.setText(modelBean.getVconStartTime());
                }
                adapter.setList(modelBean.getDoctors());
                adapter.setDisplayMode(mode);
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Handles taps on the three editable header rows; each row opens its own dialog and writes the
     * chosen value back into the header text that saveMeeting later reads.
     */
    @Override
    public void onClick(View v) {
        if (v == headerViews.themeLayout) {
            // Guards against opening two dialogs from a rapid double tap.
            if (CommonUtils.isFastDoubleClick())
                return;
            // 输入会诊主题信息
            new WriteMsgDialog(VideoMeetDetailActivityNew.this, headerViews.themeText.getText().toString().trim(),
                    200, "请输入会议主题") {

                @Override
                public void onSubmit(String string) {
                    headerViews.themeText.setText(string);
                    dismiss();
                }

                @Override
                public void onCancelClicked() {
                    dismiss();
                }
            }.show();

        } else if (v == headerViews.rateLayout) {
            // 会议时间类型基础数据
            if (CommonUtils.isFastDoubleClick())
                return;
            // Changing frequency clears the time, because the time format depends on the
            // frequency; the old text would not parse under the new one.
            headerViews.timeText.setText("");
            BasicDataChoiceDialog dialog = new BasicDataChoiceDialog(VideoMeetDetailActivityNew.this,
                    new BasicDataChoiceDialog.OnItemChosenListener() {

                        @Override
                        public void onItemChosen(String code, String name, String sid) {
                            headerViews.rateText.setText(name);
                            freqId = sid;
                        }
                    }, basicDataDao.getVconFreqList());
            // Preselects the current frequency; the chosen item's sid becomes the new freqId.
            dialog.selectById(freqId);
            dialog.show();

        } else if (v == headerViews.timeLayout) {
            if (CommonUtils.isFastDoubleClick())
                return;
            // Weekly frequency: the existing "week HH:mm" text is split on the space, the week
            // part seeds the picker and the time part is parsed into the calendar; with empty text
            // the picker starts at the current hour and minute.
            if ("1".equals(freqId)) {
                final Calendar timecalendar = Calendar.getInstance();
                String oldstart = headerViews.timeText.getText().toString();
                String startdate = "";
                if (!"".equals(oldstart)) {
                    startdate = oldstart.split(" ")[0];
                    String startvalue = oldstart.split(" ")[1];
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                    try {
                        timecalendar.setTime(dateFormat.parse(startvalue));
                    } catch (ParseException e) {
                        LogUtil.e(e.getMessage());
                    }
                }

                // The callback zero-pads hour and minute, e.g. 9 and 5 become "09:05", so the text
                // stays in the "week HH:mm" form that saveMeeting splits.
                TimePickerDialog diaDialog = new TimePickerDialog(VideoMeetDetailActivityNew.this,
                        new TimePickerDialog.TimeSetListener() {

                            @Override
                            public void onTimeSet(String week, int hourOfDay, int minute) {
                                headerViews.timeText.setText(week + " "
                                        + (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay) + ":"
                                        + (minute < 10 ? "0" + minute : minute));
                            }
                        }, startdate, timecalendar.get(Calendar.HOUR_OF_DAY), timecalendar.get(Calendar.MINUTE));
                diaDialog.show();
            } else if ("2".equals(freqId)) {
                String oldstart = headerViews.timeText.getText().toString();
                DateSelectDialog dialog = new DateSelectDialog(VideoMeetDetailActivityNew.this,
                        new DateSelectDialog.DateSetListener() {

                            @Override
                            public void onDateSet(String datestring, int num) {
                                // The dialog reports -1 when the picked date is before now; the
                                // time is then cleared so validation in onBottomButtonClick blocks
                                // the save.
                                if (num == -1) {
                                    ToastUtils.toast(VideoMeetDetailActivityNew.this,
                                            "会议时间不可以小于当前时间，请重新选择。");
                                    headerViews.timeText.setText("");
                                } else {
                                    headerViews.timeText.setText(datestring);
                                }
                            }
                        }, oldstart);
                dialog.show();
            } else {
                ToastUtils.toast(VideoMeetDetailActivityNew.this, "请先选择会议频率");
            }

        }
    }

    /**
     * Fetches the meeting by docId and vconId and rebuilds the whole screen from it in detail
     * mode; called on start in mode 2, on restart, and after a successful save, cancel or finish.
     */
    private void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryVConferencingUrl,
                new RallefenParamsBuilder(VideoMeetDetailActivityNew.this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("vconId", vconId);
        LogUtil.i("--vconId---" + vconId);
        RequestUtils.sendPost(VideoMeetDetailActivityNew.this, params,
                new MRequestListener<VideoMeetingDetailBean>(VideoMeetDetailActivityNew.this) {

                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onSuccessed(VideoMeetingDetailBean bean) {
                        hideLoading();
                        // A failed status only shows the server's message and leaves the screen as
                        // it was.
                        if (bean.status) {
                            meetingDetail = bean.getMeeting();
                            // Forces read-only display even when the activity was started for
                            // creating; the add-person and template controls are hidden again
                            // afterwards because setupMode does not touch them in mode 2.
                            setupMode(2);
                            rightText.setVisibility(View.GONE);
                            headerViews.addPersonButton.setVisibility(View.GONE);
                            // Modification is offered only when sponsor is "1" and status is 1;
                            // every other case resets it to false, so a stale value from an
                            // earlier load is not kept.
                            if ("1".equals(meetingDetail.getSponsor()) && meetingDetail.getVconStatus() == 1) {
                                canModify = true;
                            } else {
                                canModify = false;
                            }

                            freqId = Integer.toString(meetingDetail.getVconFreqId());
                            doctorList = meetingDetail.getDoctors();
                            // The main-participant mark is shown only if at least one participant
                            // is flagged isMain "1"; each such participant is also checked.
                            adapter.setShowMainMark(false);

                            for (Doctors doctors : doctorList) {
                                if ("1".equals(doctors.getIsMain())) {
                                    doctors.setCheck(true);
                                    adapter.setShowMainMark(true);
                                }
                            }
                            headerViews.themeText.setText(meetingDetail.getVconTheme());
                            headerViews.rateText.setText(meetingDetail.getVconFreqName());
                            // Weekly meetings show the week name plus the first five characters of
                            // the time part, e.g. "x 09:30:00" gives "09:30"; other frequencies
                            // show the full start time.
                            if (meetingDetail.getVconFreqId() == 1) {
                                headerViews.timeText.setText(meetingDetail.getWeekName() + " "
                                        + meetingDetail.getVconStartTime().split(" ")[1].substring(0, 5));
                            } else {
                                headerViews.timeText.setText(meetingDetail.getVconStartTime());
                            }
                            headerViews.authorText
                                    .setText(MyTextUtils.maxEms(meetingDetail.getVconSponsor(), 4));
                            adapter.setList(meetingDetail.getDoctors());
                            adapter.setDisplayMode(2);
                            adapter.notifyDataSetChanged();
                            LogUtil.i("=============" + adapter.isShowMainMark());

                            // The bottom button follows the status: 1 shows "参加" (join), enabled
                            // only when doctorList contains selfDoctor; 2 and 3 show ended and
                            // cancelled and are disabled; any other status just disables it.
                            switch (meetingDetail.getVconStatus()) {
                                case 1:
                                    bottomButton.setEnabled(true);
                                    bottomButton.setText("参加");
                                    if (doctorList.contains(selfDoctor)) {
                                        bottomButton.setEnabled(true);
                                    } else {
                                        bottomButton.setEnabled(false);
                                    }
                                    break;
                                case 2:
                                    bottomButton.setEnabled(false);
                                    bottomButton.setText("已结束");
                                    break;
                                case 3:
                                    bottomButton.setEnabled(false);
                                    bottomButton.setText("已取消");
                                    break;
                                default:
                                    bottomButton.setEnabled(false);
                                    break;
                            }
                        } else {
                            ToastUtils.toast(VideoMeetDetailActivityNew.this, bean.getErrMsg());
                        }
                    }

                    @Override
                    public void finished() {
                        hideLoading();
                    }

                });

    }

    /**
     * 保存会诊
     */
    private void saveMeeting() {
        // Sends the header texts and participant list to the save endpoint; vconId is empty for a
        // new meeting and set when editing.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveVConferenceUrl,
                new RallefenParamsBuilder(VideoMeetDetailActivityNew.this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("vconTheme", headerViews.themeText.getText().toString());

        // Weekly meetings send the two parts of the time text separately, e.g. "W 09:30" gives
        // weekName "W" and vconStartTime "09:30"; other frequencies send the whole text as the
        // start time.
        if ("1".equals(freqId)) {
            params.addStr("vconStartTime", headerViews.timeText.getText().toString().split(" ")[1]);
            params.addStr("weekName", headerViews.timeText.getText().toString().split(" ")[0]);
        } else {
            params.addStr("vconStartTime", headerViews.timeText.getText().toString());
        }
        params.addStr("vconFreqId", freqId);
        params.addStr("vconId", vconId);
        params.addStr("orgId", Integer.toString(HmApplication.getUserInfo().getOrgId()));
        params.addStr("vconSponsor", HmApplication.getUserInfo().getDocName());
        // Participants go as indexed form fields (doctors[0].doctorId, doctors[0].doctorName,
        // ...), in list order.
        for (int i = 0; i < doctorList.size(); i++) {
            params.addStr("doctors[" + i + "].doctorId", doctorList.get(i).getDoctorId());
            params.addStr("doctors[" + i + "].doctorName", doctorList.get(i).getDoctorName());
            // isMain is read from the adapter's row at the same index, so the checked row in the
            // list becomes the main participant ("1") and every other row "0".
            if (adapter.getList().get(i).isCheck()) {
                LogUtil.i("=======" + doctorList.get(i).getDoctorName());
                params.addStr("doctors[" + i + "].isMain", "1");
            } else {
                params.addStr("doctors[" + i + "].isMain", "0");
            }
        }
        // A non-cancelable progress dialog blocks further input while the save is in flight.
        RequestUtils.sendPost(this, params, new MRequestListener<SaveMeetingBean>(this) {
            @Override
            public void onStart() {
                upLoadingDialog = new UpLoadingDialog(VideoMeetDetailActivityNew.this) {
                    @Override
                    public void setMessage(String message) {
                        super.setMessage(message);
                    }
                };
                upLoadingDialog.setMessage("正在提交...");
                upLoadingDialog.setCancelable(false);
                upLoadingDialog.show();
            }

            @Override
            public void onSuccessed(SaveMeetingBean bean) {
                if (upLoadingDialog != null) {
                    upLoadingDialog.dismiss();
                }
                if (bean.status) {
                    ToastUtils.toast(VideoMeetDetailActivityNew.this, "保存成功");
                    // When editing, the screen closes after saving; when creating, the returned id
                    // is stored and the meeting is reloaded, which turns this screen into the
                    // detail view.
                    if (initialMeeting != null) {
                        finish();
                        DateUtils2.playForwardTransition(VideoMeetDetailActivityNew.this);
                    } else {
                        vconId = bean.getVconId();
                        request();
                    }
                } else {
                    ToastUtils.toast(VideoMeetDetailActivityNew.this, bean.getErrMsg());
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

    /**
     * 取消会议
     */
    private void cancelMeeting() {
        // Asks the server to cancel the meeting by vconId; on success the meeting is reloaded so
        // the button shows the cancelled state.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.cancelVideoConferencingUrl,
                new RallefenParamsBuilder(VideoMeetDetailActivityNew.this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("vconId", vconId);
        LogUtil.i("--vconId---" + vconId);
        RequestUtils.sendPost(VideoMeetDetailActivityNew.this, params,
                new MRequestListener<ReturnBase>(VideoMeetDetailActivityNew.this) {

                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onSuccessed(ReturnBase bean) {
                        hideLoading();
                        if (bean.status) {
                            ToastUtils.toast(VideoMeetDetailActivityNew.this, "成功取消会议");
                            request();
                        } else {
                            ToastUtils.toast(VideoMeetDetailActivityNew.this, bean.getErrMsg());
                        }
                    }

                    @Override
                    public void finished() {
                        hideLoading();
                    }

                });

    }

    @Event(R.id.btn_titlebar_more)
    private void moreClick(View view) {
        // Opens the popup menu with canModify and the current status; meetingDetail has to be
        // loaded by request() first, since its status is read here.
        VideoMeetPopDialog dialog = new VideoMeetPopDialog(this, canModify, meetingDetail.getVconStatus());
        dialog.show();
    }

    /**
     * 重新编辑
     */
    public void reopenForEdit() {
        // Opens a fresh instance of this activity in edit mode (1) with the loaded meeting as
        // "data"; setting mode to 2 afterwards lets onRestart reload this detail view when the
        // user comes back.
        Intent reIntent = new Intent(VideoMeetDetailActivityNew.this, VideoMeetDetailActivityNew.class);
        reIntent.putExtra("data", meetingDetail);
        reIntent.putExtra("VideoMeetDetailActivity.isMe", 1);
        CommonUtils.startActivity(VideoMeetDetailActivityNew.this, reIntent);
        DateUtils2.playBackTransition(VideoMeetDetailActivityNew.this);
        mode = 2;
    }

    /**
     * 确认取消会议
     */
    public void confirmCancelMeeting() {
        // Asks for confirmation before cancelMeeting runs; the dialog is dismissed right after the
        // request is sent.
        HintDialog2 dialog = new HintDialog2(VideoMeetDetailActivityNew.this) {
            @Override
            public void onOkClicked() {
                cancelMeeting();
                dismiss();
            }

            @Override
            public void onCancelClicked() {
                dismiss();
            }
        };
        dialog.setMessage("是否取消会议?");
        dialog.show();
    }

    /**
     * 确认完成会议
     */
    public void confirmFinishMeeting() {
        // Asks for confirmation before finishMeeting runs; dismissing the dialog does not wait for
        // the request.
        HintDialog2 dialog = new HintDialog2(VideoMeetDetailActivityNew.this) {
            @Override
            public void onOkClicked() {
                finishMeeting();
                dismiss();
            }

            @Override
            public void onCancelClicked() {
                dismiss();
            }
        };
        dialog.setMessage("是否结束会议?");
        dialog.show();
    }

    /**
     * 保存模板
     */
    public void showSaveTemplateDialog() {
        // Asks for a template name (the dialog is given 50 as its limit) and sends it to
        // saveTemplate.
        WriteMsgDialog dialog = new WriteMsgDialog(VideoMeetDetailActivityNew.this, "",
                50, "请输入模板名称") {
            @Override
            public void onSubmit(String string) {
                saveTemplate(string);
                dismiss();
            }

            @Override
            public void onCancelClicked() {
                dismiss();
            }
        };
        dialog.show();
    }

    /**
     * Saves frequency, time and participants under a template name. Unlike saveMeeting, no theme
     * and no isMain flags are sent. A start time is sent only for the weekly frequency, split the
     * same way as in saveMeeting.
     */
    private void saveTemplate(String vconmodelName) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveVConfTempUrl,
                new RallefenParamsBuilder(VideoMeetDetailActivityNew.this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("vconmodelName", vconmodelName);
        if ("1".equals(freqId)) {
            params.addStr("vconStartTime", headerViews.timeText.getText().toString().split(" ")[1]);
            params.addStr("weekName", headerViews.timeText.getText().toString().split(" ")[0]);
        }
        params.addStr("vconFreqId", freqId);
        params.addStr("vconId", vconId);
        params.addStr("orgId", Integer.toString(HmApplication.getUserInfo().getOrgId()));
        // Only id and name are sent for each participant, as indexed fields like
        // doctors[0].doctorId.
        for (int i = 0; i < doctorList.size(); i++) {
            params.addStr("doctors[" + i + "].doctorId", doctorList.get(i).getDoctorId());
            params.addStr("doctors[" + i + "].doctorName", doctorList.get(i).getDoctorName());
        }
        // Success only shows a message; the screen state is not changed.
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                upLoadingDialog = new UpLoadingDialog(VideoMeetDetailActivityNew.this) {
                    @Override
                    public void setMessage(String message) {
                        super.setMessage(message);
                    }
                };
                upLoadingDialog.setMessage("正在提交...");
                upLoadingDialog.setCancelable(false);
                upLoadingDialog.show();
            }

            @Override
            public void onSuccessed(ReturnBase bean) {
                if (upLoadingDialog != null) {
                    upLoadingDialog.dismiss();
                }
                if (bean.status) {
                    ToastUtils.toast(VideoMeetDetailActivityNew.this, "保存成功");
                } else {
                    ToastUtils.toast(VideoMeetDetailActivityNew.this, bean.getErrMsg());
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

    /**
     * 底部按钮点击事件
     */
    private void onBottomButtonClick(View v) {
        // Dispatches on the button's current text, set by setupMode or request(): "保存" and "提交"
        // save, any other enabled text joins the video call.
        Button button = (Button) v;
        if (button.getText().toString().equals("保存") || button.getText().toString().equals("提交")) {
            if (CommonUtils.isFastDoubleClick())
                return;
            // Fields are checked in order: theme, frequency, time, participants; only the first
            // missing one is reported, and the save runs only when all four are present.
            if (headerViews.themeText.getText().toString().equals("")) {
                ToastUtils.toast(VideoMeetDetailActivityNew.this, "请输入会议主题");
            } else if (headerViews.rateText.getText().toString().equals("")) {
                ToastUtils.toast(VideoMeetDetailActivityNew.this, "请选择会议频率");
            } else if (headerViews.timeText.getText().toString().equals("")) {
                ToastUtils.toast(VideoMeetDetailActivityNew.this, "请选择会议时间");
            } else if (doctorList.isEmpty()) {
                ToastUtils.toast(VideoMeetDetailActivityNew.this, "请添加参会人");
            } else {
                saveMeeting();
            }
        } else {
            // Joining first requests the permissions handled by the base activity (request code
            // 1005), then starts the call with the loaded meeting's number and password and
            // vconId.
            requestPermission(new PermissionCallback() {
                @Override
                public void granted() {
                    VideoCallHelper.startVideoCallFull(VideoMeetDetailActivityNew.this, meetingDetail.getMeetingNo(),
                            meetingDetail.getMeetingPw(), null, 1, false, false, false,
                            true, vconId, null, false, null);
                }
            }, 1005);
        }
    }

    /**
     * 结束会诊
     */
    private void finishMeeting() {
        // Asks the server to end the meeting; on success the meeting is reloaded so the button
        // shows the ended state.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.finishVideoConferencingUrl,
                new RallefenParamsBuilder(VideoMeetDetailActivityNew.this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("vconId", vconId);
        LogUtil.i("--vconId---" + vconId);
        RequestUtils.sendPost(VideoMeetDetailActivityNew.this, params,
                new MRequestListener<ReturnBase>(VideoMeetDetailActivityNew.this) {

                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onSuccessed(ReturnBase bean) {
                        hideLoading();
                        if (bean.status) {
                            ToastUtils.toast(VideoMeetDetailActivityNew.this, "成功结束会议");
                            request();
                        } else {
                            ToastUtils.toast(VideoMeetDetailActivityNew.this, bean.errMsg);
                        }
                    }

                    @Override
                    public void finished() {
                        hideLoading();
                    }

                });
    }

    /**
     * Both the title bar back button and the system back key close the screen with the same
     * transition.
     */
    @Event(R.id.iv_titlebar_back)
    private void onBackClick(View v) {
        finish();
        DateUtils2.playForwardTransition(VideoMeetDetailActivityNew.this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    private void showLoading() {
        showLoadingIfHidden();
    }

    /**
     * Besides dismissing the base activity's loading indicator, this reveals the detail layout,
     * which is how detail mode first becomes visible after a request.
     */
    private void hideLoading() {
        videoDetailLayout.setVisibility(View.VISIBLE);
        dismissLoading();
    }

    /**
     * Holder for the list header's views, filled by xUtils injection in initView; its rows are
     * enabled or disabled by setupMode and read by the save methods.
     */
    private class HeaderViews {
        @ViewInject(R.id.tv_theme_vedioheader)
        private TextView themeText;
        @ViewInject(R.id.tv_rate_vedioheader)
        private TextView rateText;
        @ViewInject(R.id.tv_time_vedioheader)
        private TextView timeText;
        @ViewInject(R.id.tv_author_vedioheader)
        private TextView authorText;
        @ViewInject(R.id.layout_theme)
        private LinearLayout themeLayout;
        @ViewInject(R.id.layout_rate)
        private LinearLayout rateLayout;
        @ViewInject(R.id.layout_time)
        private LinearLayout timeLayout;
        @ViewInject(R.id.more_theme)
        private ImageView themeMore;
        @ViewInject(R.id.more_rate)
        private ImageView rateMore;
        @ViewInject(R.id.more_time)
        private ImageView timeMore;
        @ViewInject(R.id.btn_addperson)
        private ImageButton addPersonButton;
    }
}
