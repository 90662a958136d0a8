/*
 * Hosts a SearchNoticeFragment that lists notices matching a typed keyword and lets the user pick
 * several to send. onCreate copies the launching intent's extras (comFlag, all, deptId,
 * inhosRecId, mid, title) into the fragment before adding it, so every later search runs in that
 * context. A search starts from the keyboard Enter key or from the search button, and both first
 * clear the fragment's list and the check-all box. The title-bar right button toggles between
 * entering batch mode and sending. When sending, the note ids are joined from the fragment's list
 * and either handed to ChooseSenderActivity or posted to the server.
 */
package com.rallefen.hmdoctor.hospitalnew.activity.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.hospitalnew.fragment.SearchNoticeFragment;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 搜索须知
 */
@ContentView(R.layout.activity_searchnotice)
public class SearchNoticeActivity extends PermissionBaseActivity {
    @ViewInject(R.id.et_search)
    private EditText searchInput;
    private FragmentManager fragmentManager;
    private SearchNoticeFragment noticeListFragment;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.btn_cancel)
    private View cancelButton;
    @ViewInject(R.id.layout_ckall)
    private LinearLayout checkAllLayout;
    @ViewInject(R.id.btn_tl)
    private Button tlButton;
    @ViewInject(R.id.btn_titlebar_right)
    private TextView rightButton;
    @ViewInject(R.id.ck_all_batch)
    private CheckBox checkAllBox;

    /**
     * Read from the "comFlag" extra, default 0; the value 1 routes a batch send to
     * ChooseSenderActivity, and any other value posts the notices directly.
     */
    private int comFlag;
    private String deptId;  //科室Id
    private int allFlag; //是否是全部须知库 1是
    private String titleName; //头标题名
    /**
     * Reused buffer for the comma-joined note ids; sendBatch resets it on each send and
     * sendNoticeRequest reads it, so the request must follow a join.
     */
    private StringBuilder noteModeIds = new StringBuilder();
    private String inhosRecId;
    private String mid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("搜索须知");
        comFlag = getIntent().getIntExtra("comFlag", 0);
        allFlag = getIntent().getIntExtra("all", 0);
        deptId = getIntent().getStringExtra("deptId");
        inhosRecId = getIntent().getStringExtra("inhosRecId");
        mid = getIntent().getStringExtra("mid");
        titleName = getIntent().getStringExtra("title");
        rightButton.setText("批量发送");
        // The batch-send button is shown only when a department id was passed, as
        // SendNoticeActivity does when it opens the whole department library.
        if (deptId != null) {
            rightButton.setVisibility(View.VISIBLE);
        }
        if (titleName != null) {
            titleText.setText(titleName+"须知库");
        }
        // The fragment's setters run before the transaction commits, so its first search already
        // sees these values.
        noticeListFragment = createListFragment();
        noticeListFragment.setComFlag(comFlag);
        noticeListFragment.setAll(allFlag);
        noticeListFragment.setDeptId(deptId);
        noticeListFragment.setMid(mid);
        noticeListFragment.setInhosRecId(inhosRecId);
        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.fl_notice, noticeListFragment).commit();
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Checking for ACTION_DOWN makes one Enter press start one search instead of two,
                // one for the down event and one for the up event; returning false below still
                // lets the EditText handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //关闭软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Same reset as searchClick: the fragment's list and the check-all box are
                    // cleared before new results arrive, so no stale entries are counted when ids
                    // are joined for sending.
                    noticeListFragment.getList().clear();
                    checkAllBox.setChecked(false);
                    noticeListFragment.search(searchInput.getText().toString().trim());
                }
                return false;
            }
        });
        ButtonStyleUtils.setThemeButton(this,tlButton,"取消");

    }

    private SearchNoticeFragment createListFragment() {
        return new SearchNoticeFragment();
    }

    @Event(R.id.btn_search_searchnotice)
    private void searchClick(View view) {
        noticeListFragment.getList().clear();
        checkAllBox.setChecked(false);
        noticeListFragment.search(searchInput.getText().toString().trim());
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }


    @Event(value = R.id.ll_back)
    private void onClickBack(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 with RESULT_OK reruns the current keyword, so the results reflect
        // changes made on the screen that returned.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            noticeListFragment.search(searchInput.getText().toString().trim());
        }
    }

    @Event(value = R.id.btn_titlebar_right)
    private void sendBatch(View view){
        // The button's text doubles as the mode flag: "批量发送" means batch mode is off, and "发送"
        // means it is on and a tap should send.
        if (rightButton.getText().toString().equals("批量发送")) {
            cancelButton.setVisibility(View.VISIBLE);
            checkAllLayout.setVisibility(View.VISIBLE);
            rightButton.setText("发送");
            // Entering batch mode shows the cancel button and the check-all row, then switches the
            // fragment's rows into a selectable state.
            noticeListFragment.selectAll(true);
        } else {
            noteModeIds.setLength(0);
            // Joins the note ids of every entry in the fragment's list with commas and no trailing
            // comma; ids 12, 15 and 30 give "12,15,30", and a single id 7 gives "7".
            for (int i = 0; i < noticeListFragment.getList().size(); i++) {
                if (i == noticeListFragment.getList().size() - 1) {
                    noteModeIds.append(noticeListFragment.getList().get(i).getNoteModeId());
                } else {
                    noteModeIds.append(noticeListFragment.getList().get(i).getNoteModeId() + ",");
                }
            }
            // An empty list yields an empty string, so the user is told to choose a notice and
            // nothing is sent.
            if (noteModeIds.toString().isEmpty()) {
                ToastUtils.toast(this, "请选择须知");
                return;
            }
            if (comFlag == 1) {
                Intent intent = new Intent(this, ChooseSenderActivity.class);
                intent.putExtra("noticeList", noteModeIds.toString());
                CommonUtils.startActivity(this, intent);
                DateUtils2.playBackTransition(this);
            } else {
                sendNoticeRequest();
            }
        }

    }
    @Event(value = R.id.btn_tl)
    private void cancel(View view){
        // Reverses batch mode: hides the batch controls, restores the button text to "批量发送", turns
        // selection off and clears the fragment's list so a later send starts empty.
        cancelButton.setVisibility(View.GONE);
        checkAllLayout.setVisibility(View.GONE);
        rightButton.setText("批量发送");
        noticeListFragment.selectAll(false);
        noticeListFragment.getList().clear();
        checkAllBox.setChecked(false);
    }

    private void sendNoticeRequest() {
        // Posts the logged-in doctor's id together with mid, inhosRecId and the joined ids; mid
        // and inhosRecId are null when the launching intent did not carry those extras.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.sendNoticesUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("mid", mid);
        params.addStr("inhosRecId", inhosRecId);
        params.addStr("noteModeIdStr", noteModeIds.toString());
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onSuccessed(ReturnBase data) {
                // On success the user goes to SendNoticeActivity; FLAG_ACTIVITY_CLEAR_TOP finishes
                // any screens stacked above an existing instance of it in the task.
                if (data.status) {
                    Intent intent = new Intent(SearchNoticeActivity.this, SendNoticeActivity.class);
                    intent.putExtra("inhosRecId", inhosRecId);
                    intent.putExtra("comFlag", comFlag);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    CommonUtils.startActivity(SearchNoticeActivity.this, intent);
                    DateUtils2.playBackTransition(SearchNoticeActivity.this);
                    ToastUtils.toast(SearchNoticeActivity.this,"发送成功");
                } else {
                    ToastUtils.toast(SearchNoticeActivity.this, data.errMsg);
                }
            }

            @Override
            public void finished() {

            }
        });
    }

    @Event(value = R.id.ck_all_batch)
    private void checkAll(View view) {
        // The check-all state is applied through the fragment's toggleSelectAll; this activity
        // keeps no per-row state of its own.
        noticeListFragment.toggleSelectAll();
    }
}
