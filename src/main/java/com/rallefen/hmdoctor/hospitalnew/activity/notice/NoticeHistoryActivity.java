/*
 * Hosts NoticeHistoryFragment and drives its filtering, with criteria from HistoryFilterActivity
 * and a keyword from the search box. The three criteria are kept in fields, so each later search
 * by button or Enter key reuses the last choices; before any filter result they are null. Every
 * filter call turns an inhosStatus of "0" into an empty string and passes the current search text.
 */
package com.rallefen.hmdoctor.hospitalnew.activity.notice;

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
import com.rallefen.hmdoctor.hospitalnew.activity.HistoryFilterActivity;
import com.rallefen.hmdoctor.hospitalnew.fragment.NoticeHistoryFragment;
import com.rallefen.xutils.otherutils.CommonUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 通知历史记录页
 */

@ContentView(R.layout.activity_noticehistory)
public class NoticeHistoryActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleBarTitle;
    @ViewInject(R.id.et_search_his)
    private EditText searchEdit;
    @ViewInject(R.id.btn_titlebar_right)
    private TextView titleBarRight;

    private NoticeHistoryFragment historyFragment;
    private int comFlag;
    private FragmentManager fragmentManager;
    /**
     * Null until a filter result arrives. The value "0" is sent to the fragment as an empty
     * string.
     */
    private String inhosStatus;
    private String timeType;
    private String sendTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        comFlag = getIntent().getIntExtra("comFlag", 0);
        titleBarRight.setVisibility(View.VISIBLE);
        titleBarRight.setText("筛选");
        titleBarTitle.setText("发送历史");

        historyFragment = createHistoryFragment();
        // comFlag is given to the fragment before the transaction that adds it is committed.
        historyFragment.setComFlag(comFlag);
        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.fl_notice_his, historyFragment)
                .commit();

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only to the key-down of Enter, so a single press filters once rather than
                // twice.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //收起键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    historyFragment.filter("0".equals(inhosStatus) ? "" : inhosStatus, timeType, sendTime, searchEdit.getText().toString());
                }
                // Returning false leaves the key event unconsumed, so the EditText still gets it.
                return false;
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 pairs with filter(View). The returned criteria replace the stored ones
        // and are applied at once together with the current search text.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            inhosStatus = data.getStringExtra("inhosStatus");
            timeType = data.getStringExtra("timeType");
            sendTime = data.getStringExtra("sendTime");
            historyFragment.filter(inhosStatus.equals("0") ? "" : inhosStatus, timeType, sendTime, searchEdit.getText().toString());
        }
    }

    private NoticeHistoryFragment createHistoryFragment() {
        return new NoticeHistoryFragment();
    }


    /**
     * 筛选点击
     */
    @Event(R.id.btn_titlebar_right)
    private void filter(View v) {
        Intent intent = new Intent(this, HistoryFilterActivity.class);
        // The stored criteria, null before the first filter, are sent to the filter screen.
        intent.putExtra("inhosStatus", inhosStatus);
        intent.putExtra("timeType", timeType);
        intent.putExtra("sendTime", sendTime);
        CommonUtils.startActivityForResult(this, intent, 100);
        DateUtils2.playBackTransition(this);
    }

    /**
     * 搜索类型请求
     */
    @Event(R.id.btn_search_noticehistory)
    private void search(View v) {
        // The search button applies the same stored criteria as the Enter key, with the current
        // text as keyword.
        historyFragment.filter("0".equals(inhosStatus) ? "" : inhosStatus, timeType, sendTime, searchEdit.getText().toString());

    }

    @Override
    public void onBackPressed() {
        // Back, from the key or the title bar, finishes with the forward transition instead of the
        // default back handling.
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * 点击返回
     */
    @Event(R.id.iv_titlebar_back)
    private void onClickBack(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

}
