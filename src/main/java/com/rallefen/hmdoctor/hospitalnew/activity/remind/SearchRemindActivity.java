/*
 * Search screen for reminders that copies its incoming intent extras into SearchRemindFragment
 * before attaching it, then forwards each query to the fragment's search(). The title becomes the
 * "title" extra plus a fixed suffix when that extra is present. When a result arrives under
 * request code 10010 with RESULT_OK, the activity passes the same remindBean on as its own result
 * and finishes, carrying the chosen template back one more screen.
 */
package com.rallefen.hmdoctor.hospitalnew.activity.remind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.hospitalnew.bean.RemindDetailBean;
import com.rallefen.hmdoctor.hospitalnew.fragment.SearchRemindFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 提醒搜索页
 */
@ContentView(R.layout.activity_searchnotice)
public class SearchRemindActivity extends PermissionBaseActivity {

    @ViewInject(R.id.et_search)
    private EditText editText;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;

    private FragmentManager fragmentManager;
    private int all;
    private String mid;
    /*出院单id*/
    private String inhosRecId;
    /*部门id*/
    private String deptId;
    private int comFlag;
    private int comDetail;
    private SearchRemindFragment searchFragment;
    private String titleName;
    private String pid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView.setText("搜索提醒");
        comFlag = getIntent().getIntExtra("comFlag", 0);
        // Missing int extras default to 0 and missing strings to null, and the fragment receives
        // those values unchanged.
        all = getIntent().getIntExtra("all", 0);
        mid = getIntent().getStringExtra("mid");
        pid = getIntent().getStringExtra("pid");
        inhosRecId = getIntent().getStringExtra("inhosRecId");
        deptId = getIntent().getStringExtra("deptId");
        comDetail = getIntent().getIntExtra("comDetail", 0);
        titleName = getIntent().getStringExtra("title");
        // Without a "title" extra the generic title set above stays.
        if (titleName != null) {
            titleView.setText(titleName + "院后提醒");
        }
        searchFragment = createFragment();
        // The setters run before the transaction commits, so the fragment holds these values by
        // the time it starts.
        searchFragment.setComFlag(comFlag);
        searchFragment.setInhosRecId(inhosRecId);
        searchFragment.setMid(mid);
        searchFragment.setPid(pid);
        searchFragment.setAll(all);
        searchFragment.setDeptId(deptId);
        searchFragment.setComDetail(comDetail);
        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.fl_notice, searchFragment).commit();

        editText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN triggers the search, so one Enter press searches once.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // 请求数据
                    searchFragment.search(editText.getText().toString());
                }
                // The event is not consumed, so the EditText keeps its own Enter behavior.
                return false;
            }

        });
    }

    private SearchRemindFragment createFragment() {
        return new SearchRemindFragment();
    }

    @Event(R.id.btn_search_searchnotice)
    private void search(View v) {
        // Searches with the current text, whatever it is; an empty box is passed on as an empty
        // string.
        searchFragment.search(editText.getText().toString());
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.ll_titlebar_back)
    private void onClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /*返回出院提醒详情*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10010:
                if (resultCode == RESULT_OK) {
                    // The bean is read from the returned intent and put unchanged into a new
                    // result intent for this activity's caller.
                    RemindDetailBean.RemindBean remindBean = (RemindDetailBean.RemindBean) data.getSerializableExtra("remindBean");
                    Intent intent = new Intent();
                    intent.putExtra("remindBean", remindBean);
                    setResult(RESULT_OK, intent);
                    // Finishing right after setResult closes the search screen, so the caller
                    // receives the bean directly.
                    finish();
                    DateUtils2.playForwardTransition(this);
                }
        }
    }
}
