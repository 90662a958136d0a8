/*
 * Shows a doctor's own reminder templates in a recycler list and up to three of the department's
 * templates as inline rows, loaded by one POST that runs on create and again on each restart. The
 * extras comFlag, comDetail, mid, pid and inhosRecId are read once from the launching intent and
 * forwarded to every child screen. Children opened with request code 10010 can return a chosen
 * remindBean with RESULT_OK. This screen then hands that bean back to its own caller and closes,
 * so it acts as a pass-through picker.
 */
package com.rallefen.hmdoctor.hospitalnew.activity.remind;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.hospitalnew.activity.notice.DepartListActivity;
import com.rallefen.hmdoctor.hospitalnew.adapter.ReminderAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.MineRemindListBean;
import com.rallefen.hmdoctor.hospitalnew.bean.RemindDetailBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout comes from this annotation and the view fields from ViewInject. onCreate touches
 * those fields only after super.onCreate has run.
 */
@ContentView(value = R.layout.activity_hospitalremind)
public class HospitalRemindActivity extends PermissionBaseActivity implements BaseRecyclerAdapter.OnItemClickListener {
    @ViewInject(value = R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(value = R.id.layout_remind)
    private LinearLayout deptRemindContainer;
    @ViewInject(value = R.id.tv_depart_remind)
    private TextView departRemindText;
    @ViewInject(value = R.id.btn_tl)
    private Button titleLeftButton;
    @ViewInject(value = R.id.btn_titlebar_right)
    private TextView titleRightText;
    @ViewInject(value = R.id.list_remind)
    private MRecyclerView remindList;
    @ViewInject(value = R.id.tv_all_remind)
    private TextView allRemindText;

    /**
     * Read from the launch intent with a default of 0. A value of 2 hides the reminder-history
     * button.
     */
    private int comFlag;
    /**
     * Raw list shared by reference with remindAdapter. It is expected to hold MineRemindsBean
     * items, which onItemClick casts back.
     */
    private ArrayList list = new ArrayList();
    private ReminderAdapter remindAdapter;
    private String mid;
    private String pid;
    private String inhosRecId;
    private int comDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText("院后提醒");
        titleRightText.setText("新建");
        titleRightText.setVisibility(View.VISIBLE);

        // Missing int extras become 0 and missing string extras become null. Either way they are
        // forwarded unchanged to child screens.
        comFlag = getIntent().getIntExtra("comFlag", 0);
        comDetail = getIntent().getIntExtra("comDetail", 0);
        mid = getIntent().getStringExtra("mid");
        pid = getIntent().getStringExtra("pid");
        inhosRecId = getIntent().getStringExtra("inhosRecId");

        departRemindText.setText(HmApplication.getUserInfo().getDeptName() + "院后提醒模板");
        // The adapter keeps this same list instance, so later reloads must mutate it in place
        // rather than assign a new list.
        remindAdapter = new ReminderAdapter(remindList, list);
        remindList.setAdapter(remindAdapter);
        remindAdapter.setOnItemClickListener(this);

        if (comFlag == 2) {
            titleLeftButton.setVisibility(View.GONE);
        }
        ButtonStyleUtils.setThemeButton(this, titleLeftButton, "提醒记录");

        request();
    }

    /**
     * Opens the new-reminder screen with the full patient context. Its result is relayed through
     * onActivityResult like the other 10010 launches.
     */
    @Event(value = {R.id.tv_add})
    private void addNew(View v) {
        Intent intent = new Intent(HospitalRemindActivity.this, NewRemindActivity.class);
        intent.putExtra("comFlag", comFlag);
        intent.putExtra("comDetail", comDetail);
        intent.putExtra("mid", mid);
        intent.putExtra("pid", pid);
        intent.putExtra("inhosRecId", inhosRecId);
        // Request code 10010 is the one value onActivityResult checks. A different code here would
        // drop the returned reminder.
        CommonUtils.startActivityForResult(HospitalRemindActivity.this, intent, 10010);
        DateUtils2.playBackTransition(HospitalRemindActivity.this);
    }

    @Event(value = {R.id.btn_back_titlebar})
    private void onClickBack(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * Launched without a result, so nothing chosen in the history screen is relayed back to this
     * screen's caller.
     */
    @Event(value = {R.id.btn_tl})
    private void hisRemind(View v) {
        CommonUtils.startActivity(HospitalRemindActivity.this, new Intent(HospitalRemindActivity.this, RemindHistoryActivity.class));
        DateUtils2.playBackTransition(HospitalRemindActivity.this);
    }

    /**
     * Skips super and finishes directly, so the system back key plays the same transition as the
     * title-bar back button.
     */
    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * position indexes the shared list, which the last successful request filled with
     * MineRemindsBean entries.
     */
    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, RemindDetailActivity.class);
        intent.putExtra("comFlag", comFlag);

        MineRemindListBean.MineRemindsBean mineRemindsBean = (MineRemindListBean.MineRemindsBean) list.get(position);
        intent.putExtra("titleName", mineRemindsBean.getRemindTitle());
        intent.putExtra("remindModeId", mineRemindsBean.getRemindModeId());

        intent.putExtra("mid", mid);
        intent.putExtra("pid", pid);
        intent.putExtra("comDetail", comDetail);
        intent.putExtra("inhosRecId", inhosRecId);

        CommonUtils.startActivityForResult(this, intent, 10010);
        DateUtils2.playBackTransition(this);
    }

    @Event(value = {R.id.et_search})
    private void search(View v) {
        Intent intent = new Intent(this, SearchRemindActivity.class);
        intent.putExtra("comFlag", comFlag);
        intent.putExtra("mid", mid);
        intent.putExtra("pid", pid);

        intent.putExtra("comDetail", comDetail);
        intent.putExtra("inhosRecId", inhosRecId);
        CommonUtils.startActivityForResult(this, intent, 10010);
        DateUtils2.playBackTransition(this);
    }

    /**
     * Unlike search, this adds all=1 and the user's department id and name, so the search screen
     * opens on the whole department list.
     */
    @Event(value = {R.id.tv_all_remind})
    private void allClick(View v) {
        Intent intent = new Intent(this, SearchRemindActivity.class);
        intent.putExtra("comFlag", comFlag);
        intent.putExtra("mid", mid);
        intent.putExtra("pid", pid);
        intent.putExtra("inhosRecId", inhosRecId);
        intent.putExtra("comDetail", comDetail);

        intent.putExtra("all", 1);
        intent.putExtra("deptId", HmApplication.getUserInfo().getDeptId());
        intent.putExtra("title", HmApplication.getUserInfo().getDeptName());
        CommonUtils.startActivityForResult(this, intent, 10010);
        DateUtils2.playBackTransition(this);
    }

    /**
     * Passes type "2" along with the patient context to the department list screen.
     */
    @Event(value = {R.id.tv_depart_list})
    private void departClick(View v) {
        Intent intent = new Intent(this, DepartListActivity.class);
        intent.putExtra("type", "2");
        intent.putExtra("comFlag", comFlag);
        intent.putExtra("comDetail", comDetail);
        intent.putExtra("pid", pid);
        intent.putExtra("inhosRecId", inhosRecId);
        intent.putExtra("mid", mid);

        CommonUtils.startActivityForResult(this, intent, 10010);
        DateUtils2.playBackTransition(this);
    }

    /**
     * Sends the logged-in user's docId and deptId. A successful response rebuilds both the
     * personal list and the inline department rows.
     */
    private void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryRemindsUrl, new RallefenParamsBuilder(HospitalRemindActivity.this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("deptId", HmApplication.getUserInfo().getDeptId());

        RequestUtils.sendPost(this, params, new MRequestListener<MineRemindListBean>(HospitalRemindActivity.this) {
            @Override
            public void onStart() {
                HospitalRemindActivity.this.showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(final MineRemindListBean remindListBean) {
                HospitalRemindActivity.this.dismissLoading();

                // When status is false, only the error message is toasted and both sections keep
                // their previous contents.
                if (remindListBean.status) {
                    // 0-3
                    if (remindListBean.getDeptCount() < 4) {
                        allRemindText.setVisibility(View.GONE);
                    } else {
                        allRemindText.setVisibility(View.VISIBLE);
                    }

                    // Clearing first keeps a reload from onRestart from appending duplicates to
                    // the earlier results.
                    list.clear();
                    list.addAll(remindListBean.getMineReminds());
                    remindAdapter.notifyDataSetChanged();

                    // 0-3
                    int size = remindListBean.getDeptCount() > 3 ? 3 : remindListBean.getDeptCount();

                    // Removes rows from the previous load so repeated requests do not stack them.
                    deptRemindContainer.removeAllViews();
                    for (int i = 0; i < size; i++) {
                        View inflate = LayoutInflater.from(HospitalRemindActivity.this).inflate(R.layout.view_sendnotice_item, null);
                        deptRemindContainer.addView(inflate);

                        TextView textView = (TextView) inflate.findViewById(R.id.tv_name_notice);
                        textView.setText(remindListBean.getDeptReminds().get(i).getRemindTitle());

                        // The loop variable changes on each pass, so each click listener captures
                        // its own copy of the index.
                        final int finalI = i;
                        inflate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(HospitalRemindActivity.this, RemindDetailActivity.class);
                                intent.putExtra("comFlag", comFlag);
                                // Reads from the response object captured by this closure, so each
                                // row opens the template it was built from.
                                intent.putExtra("titleName", remindListBean.getDeptReminds().get(finalI).getRemindTitle());
                                intent.putExtra("remindModeId", remindListBean.getDeptReminds().get(finalI).getRemindModeId());

                                intent.putExtra("mid", mid);
                                intent.putExtra("pid", pid);
                                intent.putExtra("comDetail", comDetail);
                                intent.putExtra("inhosRecId", inhosRecId);

                                CommonUtils.startActivityForResult(HospitalRemindActivity.this, intent, 10010);
                                DateUtils2.playBackTransition(HospitalRemindActivity.this);
                            }
                        });
                    }
                } else {
                    ToastUtils.toast(HospitalRemindActivity.this, remindListBean.errMsg);
                }
            }

            // Loading is dismissed here as well as on success, so the indicator also closes when
            // the request ends by another path.
            @Override
            public void finished() {
                HospitalRemindActivity.this.dismissLoading();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any child launched with 10010 that returns RESULT_OK must supply data with a
        // serializable remindBean. The bean is passed on to this screen's caller, and this screen
        // closes.
        if (requestCode == 10010 && resultCode == RESULT_OK) {
            RemindDetailBean.RemindBean remindBean = (RemindDetailBean.RemindBean) data.getSerializableExtra("remindBean");
            Intent intent = new Intent();
            intent.putExtra("remindBean", remindBean);
            setResult(RESULT_OK, intent);
            finish();
            DateUtils2.playForwardTransition(this);
        }
    }

    /**
     * Refreshes both lists whenever the screen comes back into view, for example after a child
     * screen closes without a result.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        request();
    }
}
