/*
 * Lets the doctor choose a call-answering mode and edit a list of answering time slots, which are
 * fetched from the server and saved back to it. onCreate fills the notification check boxes from
 * AppPreferences and then starts loadCallStatus. initData runs only after a successful fetch; it
 * selects the matching radio, binds the list and wires item click, long click and the per-slot
 * switch. Adding and editing go through SetReceiveTimeActivity and return via onActivityResult,
 * which changes the shared callStatusInfo list in place. submit posts the whole list, and only on
 * success does it persist the local sound, vibrate and mode choices.
 */
package com.rallefen.hmdoctor.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.call.MessageDispatcher;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dao.AppPreferences;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MyScrollViewListView;
import com.rallefen.hmdoctor.main.adapter.CallTimeAdapter;
import com.rallefen.hmdoctor.main.bean.QueryCallStatusInfoBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 主要功能:电话接诊设置
 */
@ContentView(R.layout.activity_mainmsgset)
public class MainMsgSetActivity extends PermissionBaseActivity {

    @ViewInject(R.id.cb_notifysound)
    private CheckBox notifySoundCheck;
    @ViewInject(R.id.cb_notifyvibrate)
    private CheckBox notifyVibrateCheck;

    @ViewInject(R.id.rbtn_phone1)
    private RadioButton phone1Radio;
    @ViewInject(R.id.rbtn_phone2)
    private RadioButton phone2Radio;
    @ViewInject(R.id.rbtn_phone3)
    private RadioButton phone3Radio;

    @ViewInject(R.id.myscrollview_listview)
    private MyScrollViewListView msgListView;
    /**
     * Created in initData over callStatusInfo, so it stays null until the first successful fetch.
     */
    private CallTimeAdapter callTimeAdapter;

    /**
     * Holds the slot list that add, edit, delete and toggle all change in place. It stays null if
     * the fetch fails, which makes submit return early and makes an add result be ignored.
     */
    private QueryCallStatusInfoBean callStatusInfo;//从服务器上拿下的数据
    @ViewInject(R.id.btn_tl)
    private Button submitButton;

    @ViewInject(R.id.btn_add_time)
    private ImageView addTimeButton;

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;

    @ViewInject(R.id.ll_rb1)
    private LinearLayout phone1Layout;
    @ViewInject(R.id.ll_rb2)
    private LinearLayout phone2Layout;
    @ViewInject(R.id.ll_rb3)
    private LinearLayout phone3Layout;

    /**
     * Starts from the cached user info and is replaced by the server value in initData. The radio
     * rows then change it, and it is copied back to user info only after a successful save.
     */
    private int msgSet; //1.自定义  2.暂时不接电话   3.正常接收电话
    /**
     * Working copies of the two check boxes. They are written to AppPreferences only after a
     * successful save, so leaving the screen without saving discards them.
     */
    private boolean vibrateEnabled;
    private boolean soundEnabled;

    /**
     * Position of the last slot opened for editing. It stays -1 until a list item is clicked, so
     * an edit result before that is ignored.
     */
    private int selectedIndex = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("\u7535\u8bdd\u63a5\u542c\u8bbe\u7f6e");
        ButtonStyleUtils.setThemeButton(this,submitButton,"\u786e\u5b9a");
        soundEnabled=AppPreferences.isNotifySound(this);
        vibrateEnabled=AppPreferences.isNotifyVibrate(this);
        notifySoundCheck.setChecked(AppPreferences.isNotifySound(this));
        notifyVibrateCheck.setChecked(AppPreferences.isNotifyVibrate(this));
        // Provisional value only; initData overwrites it once the server replies.
        msgSet = HmApplication.getUserInfo().getMsgSet();
        loadCallStatus();
        notifySoundCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                soundEnabled=b;
            }
        });
        notifyVibrateCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                vibrateEnabled=b;
            }
        });
        // Tapping the whole row checks its radio and clears the other two by hand, because
        // exclusivity among the three radios is kept in code. Only mode 1 shows the add button and
        // slot list; modes 2 and 3 use INVISIBLE, so the space is kept.
        phone1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone1Radio.setChecked(true);
                phone2Radio.setChecked(false);
                phone3Radio.setChecked(false);
                msgSet = 1;
                addTimeButton.setVisibility(View.VISIBLE);
                msgListView.setVisibility(View.VISIBLE);
            }
        });

        phone2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone1Radio.setChecked(false);
                phone2Radio.setChecked(true);
                phone3Radio.setChecked(false);
                msgSet = 2;
                addTimeButton.setVisibility(View.INVISIBLE);
                msgListView.setVisibility(View.INVISIBLE);
            }
        });

        phone3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone1Radio.setChecked(false);
                phone2Radio.setChecked(false);
                phone3Radio.setChecked(true);
                msgSet = 3;
                addTimeButton.setVisibility(View.INVISIBLE);
                msgListView.setVisibility(View.INVISIBLE);
            }
        });


        // Applies the same rule when a radio itself becomes checked, including the setChecked
        // calls from initData. Clearing the other radios fires their listeners with false, which
        // they ignore, so the listeners do not loop.
        phone1Radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    phone2Radio.setChecked(false);
                    phone3Radio.setChecked(false);
                    msgSet = 1;
                    addTimeButton.setVisibility(View.VISIBLE);
                    msgListView.setVisibility(View.VISIBLE);
                }
            }
        });

        phone2Radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    phone1Radio.setChecked(false);
                    phone3Radio.setChecked(false);
                    msgSet = 2;
                    addTimeButton.setVisibility(View.INVISIBLE);
                    msgListView.setVisibility(View.INVISIBLE);
                }
            }
        });

        phone3Radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    phone1Radio.setChecked(false);
                    phone2Radio.setChecked(false);
                    msgSet = 3;
                    addTimeButton.setVisibility(View.INVISIBLE);
                    msgListView.setVisibility(View.INVISIBLE);
                }
            }
        });


        // Opens the time editor in add mode with request code 100. onActivityResult appends a slot
        // only when the editor returns result code 200.
        addTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainMsgSetActivity.this, SetReceiveTimeActivity.class);
                intent.putExtra("mesure", "\u65b0\u589e");
                CommonUtils.startActivityForResult(MainMsgSetActivity.this, intent, 100);
                DateUtils2.playBackTransition(MainMsgSetActivity.this);
            }
        });

    }
    /**
     * Both back paths close the screen without saving any pending changes.
     */
    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.rl_backview)
    private void onClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * Validates the choice and posts the mode together with every slot. count starts at 1 and
     * gains one for each slot with remesStatus 1, so count == 1 means no slot is enabled. For
     * example, statuses 0,1 give count 2 and are sent. Statuses 0,0 give count 1, and in custom
     * mode 1 only a toast is shown.
     */
    @Event(R.id.btn_tl)
    private void submit(View view) {
        // There is nothing to send until the fetch has succeeded.
        if (callStatusInfo == null) {
            return;
        }
        int count = 1;//标识有效几条
        for (int i = 0; i < callStatusInfo.getCallTimes().size(); i++) {
            if (callStatusInfo.getCallTimes().get(i).getRemesStatus() == 1) {
                count++;
            }

        }
        if (msgSet == 1 && count == 1) {
            ToastUtils.toast(this, "\u8bf7\u8bbe\u7f6e\u81ea\u5b9a\u4e49\u63a5\u7535\u8bdd\u65f6\u95f4");
        }else {
            RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveCallStatusInfoUrl, new RallefenParamsBuilder(this));
            params.addStr("docId", HmApplication.getUserInfo().getDocId());
            params.addStr("msgSet", msgSet + "");
            // Each slot is flattened into indexed form fields such as callTimes[0].startTime and
            // callTimes[1].startTime. Disabled slots are sent too, carrying status 0, and a slot
            // deleted by long press is simply absent from the list.
            for (int i = 0; i < callStatusInfo.getCallTimes().size(); i++) {
                params.addStr("callTimes[" + i + "].remesSetId", callStatusInfo.getCallTimes().get(i).getRemesSetId() + "");
                params.addStr("callTimes[" + i + "].startTime", callStatusInfo.getCallTimes().get(i).getStartTime() + "");
                params.addStr("callTimes[" + i + "].endTime", callStatusInfo.getCallTimes().get(i).getEndTime() + "");
                params.addStr("callTimes[" + i + "].remesStatus", callStatusInfo.getCallTimes().get(i).getRemesStatus() + "");
                params.addStr("callTimes[" + i + "].days", callStatusInfo.getCallTimes().get(i).getDays() + "");
            }


            RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
                @Override
                public void onStart() {
                    showLoadingIfHidden();
                }

                @Override
                public void onSuccessed(ReturnBase base) {
                    dismissLoading();
                    // Only on success are the sound and vibrate choices saved, offline push
                    // reconfigured, and the cached user mode updated so other screens see it. An
                    // exception in these steps is only logged, after the success toast has already
                    // shown.
                    if (base.status) {
                        ToastUtils.toast(MainMsgSetActivity.this, "\u8bbe\u7f6e\u6210\u529f");
                        try {
                            AppPreferences.setNotifySound(MainMsgSetActivity.this,soundEnabled);
                            AppPreferences.setNotifyVibrate(MainMsgSetActivity.this,vibrateEnabled);
                            MessageDispatcher.configureOfflinePush(MainMsgSetActivity.this);
                            HmApplication.getUserInfo().setMsgSet(msgSet);
                        } catch (Exception e) {
                            LogUtil.i(e.getMessage());
                        }
                    } else {
                        ToastUtils.toast(MainMsgSetActivity.this, base.errMsg);
                    }
                }

                @Override
                public void finished() {
                    // Runs when the request ends, clearing the loading indicator on whatever path
                    // the request took.
                    dismissLoading();
                }
            });
        }
    }

    /**
     * Posts the doctor id to the query endpoint. On status true it stores the bean and builds the
     * screen through initData; otherwise it shows errMsg and leaves callStatusInfo null.
     */
    private void loadCallStatus() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryCallStatusInfoUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        RequestUtils.sendPost(this, params, new MRequestListener<QueryCallStatusInfoBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                LogUtil.i("onLoading,total:" + total + ",current:" + current);
            }

            @Override
            public void onSuccessed(QueryCallStatusInfoBean queryCallStatusInfoBean) {
                if (queryCallStatusInfoBean.status) {
                    callStatusInfo = queryCallStatusInfoBean;
                    initData();
                } else {
                    ToastUtils.toast(MainMsgSetActivity.this, queryCallStatusInfoBean.errMsg);
                }
                dismissLoading();
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    private void initData() {
        // The server mode overrides the cached one. A value other than 1, 2 or 3 leaves all radios
        // unchecked and visibility unchanged.
        msgSet = callStatusInfo.getMsgSet();
        switch (msgSet) {
            case 1:
                phone1Radio.setChecked(true);
                addTimeButton.setVisibility(View.VISIBLE);
                msgListView.setVisibility(View.VISIBLE);
                break;
            case 2:
                phone2Radio.setChecked(true);
                addTimeButton.setVisibility(View.INVISIBLE);
                msgListView.setVisibility(View.INVISIBLE);
                break;
            case 3:
                phone3Radio.setChecked(true);
                addTimeButton.setVisibility(View.INVISIBLE);
                msgListView.setVisibility(View.INVISIBLE);
                break;
        }
        msgListView.setFocusable(false);
        // The adapter receives the same bean, so list changes made here show after
        // notifyDataSetChanged.
        callTimeAdapter = new CallTimeAdapter(this, callStatusInfo);
        msgListView.setAdapter(callTimeAdapter);
        // Opens the editor with request code 101, preloaded with the slot's days and start and end
        // times. An everyday slot (isEveryday 1) sends the fixed seven-name string; any other slot
        // sends its own dayNames. Either string is split on commas, so "a,b" becomes the list [a,
        // b] passed as "date".
        msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembered so that the 101 result knows which slot to overwrite.
                selectedIndex=position;
                QueryCallStatusInfoBean.CallTimesBean callTimes = callStatusInfo.getCallTimes().get(position);
                String dayName = "\u5468\u65e5,\u5468\u4e00,\u5468\u4e8c,\u5468\u4e09,\u5468\u56db,\u5468\u4e94,\u5468\u516d";
                if(callTimes.getIsEveryday()!=1){
                    dayName = callTimes.getDayNames();
                }
                String[] days = dayName.split(",");
                ArrayList<String> xz = new ArrayList<>();
                for (int k = 0; k < days.length; k++) {
                    xz.add(days[k]);
                }
                Intent intent = new Intent(MainMsgSetActivity.this, SetReceiveTimeActivity.class);
                intent.putExtra("mesure", "\u7f16\u8f91");
                intent.putStringArrayListExtra("date", xz);
                intent.putExtra("sta", callTimes.getStartTime());
                intent.putExtra("end", callTimes.getEndTime());
                CommonUtils.startActivityForResult(MainMsgSetActivity.this, intent, 101);
                DateUtils2.playBackTransition(MainMsgSetActivity.this);
            }
        });

        // A long press asks for confirmation. On OK it removes the slot at the captured position
        // and redraws the list. The removal stays local until submit posts the shortened list.
        msgListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                HintDialog2 dialog = new HintDialog2(MainMsgSetActivity.this) {
                    @Override
                    public void onOkClicked() {
                        callStatusInfo.getCallTimes().remove(position);
                        callTimeAdapter.notifyDataSetChanged();
                        dismiss();
                    }

                    @Override
                    public void onCancelClicked() {
                        dismiss();
                    }
                };
                dialog.setMessage("\u786e\u5b9a\u5220\u9664\u672c\u6761\u8bbe\u7f6e\u5417\uff1f");
                dialog.setCancelText("\u53d6\u6d88");
                dialog.setOkText("\u786e\u5b9a");
                dialog.setMessageGravity(Gravity.CENTER);
                dialog.show();
                return true;
            }
        });
        // The adapter's per-row switch sets remesStatus to 1 or 0, which is the value submit
        // counts.
        callTimeAdapter.setListener(new CallTimeAdapter.OnCallTimeChangedListener() {
            @Override
            public void onTimeEnabledChanged(int position, boolean checked) {
                if(checked){
                    callStatusInfo.getCallTimes().get(position).setRemesStatus(1);
                }else{
                    callStatusInfo.getCallTimes().get(position).setRemesStatus(0);
                }
            }
        });
    }

    /**
     * Request 100 with result 200 appends a new slot, already enabled, built from the date,
     * datename, starttime and endtime extras. Request 101 with result 201 overwrites the days and
     * times of the slot at selectedIndex but keeps its id and status. Any other code pair is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 200 && callStatusInfo != null) {
            QueryCallStatusInfoBean.CallTimesBean callTimesBean = new QueryCallStatusInfoBean.CallTimesBean();
            callTimesBean.setDays(data.getStringExtra("date"));
            callTimesBean.setDayNames(data.getStringExtra("datename"));
            callTimesBean.setRemesStatus(1);
            callTimesBean.setStartTime(data.getStringExtra("starttime"));
            callTimesBean.setEndTime(data.getStringExtra("endtime"));
            callStatusInfo.getCallTimes().add(callTimesBean);
            callTimeAdapter.notifyDataSetChanged();
        } else if (requestCode == 101 && resultCode == 201) {
            // selectedIndex is set only by an item click, and the click listener exists only after
            // initData, so callStatusInfo is non-null here.
            if(selectedIndex!=-1){
                QueryCallStatusInfoBean.CallTimesBean callTimes = callStatusInfo.getCallTimes().get(selectedIndex);
                callTimes.setDays(data.getStringExtra("date"));
                callTimes.setDayNames(data.getStringExtra("datename"));
                callTimes.setStartTime(data.getStringExtra("starttime"));
                callTimes.setEndTime(data.getStringExtra("endtime"));
                callTimeAdapter.notifyDataSetChanged();
            }

        }
    }
}
