/*
 * Hosts RemindHistoryFragment and drives its filter from three stored criteria plus the search box
 * text. The criteria come back from HistoryFilterActivity under request code 100 and are sent to
 * it again when it reopens, so it can show the previous choice. Every filter call maps a sex value
 * of "0" to an empty string, and all three fields stay null until the filter screen first returns.
 * The Enter key, the search button and a returned filter all make the same call.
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
import com.rallefen.hmdoctor.hospitalnew.activity.HistoryFilterActivity;
import com.rallefen.hmdoctor.hospitalnew.fragment.RemindHistoryFragment;
import com.rallefen.xutils.otherutils.CommonUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 出院提醒记录页
 */
@ContentView(R.layout.activity_noticehistory)
public class RemindHistoryActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.btn_titlebar_right)
    private TextView rightTitleView;
    @ViewInject(R.id.et_search_his)
    private EditText searchEdit;

    private FragmentManager fragmentManager;
    private RemindHistoryFragment historyFragment;
    /**
     * Filled from the filter screen's "inhosStatus" extra and sent back under that key.
     */
    private String sex;
    private String timeType;
    /**
     * Filled from and sent back as the "sendTime" extra.
     */
    private String outhosTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rightTitleView.setVisibility(View.VISIBLE);
        rightTitleView.setText("筛选");
        titleView.setText("提醒记录");

        // The fragment is kept in a field because the key listener, search() and onActivityResult
        // all call filter on it.
        historyFragment = createFragment();
        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.fl_notice_his, historyFragment)
                .commit();

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Checking ACTION_DOWN makes one Enter press filter once rather than also on key
                // up.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // 请求数据
                    historyFragment.filter("0".equals(sex) ? "" : sex, timeType, outhosTime, searchEdit
                            .getText().toString());
                }
                // Returning false leaves the key event unconsumed, so the EditText still gets its
                // default Enter handling.
                return false;
            }

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    // The extras are read only on RESULT_OK; otherwise the previous criteria stay
                    // and no new filter runs.
                    sex = data.getStringExtra("inhosStatus");
                    timeType = data.getStringExtra("timeType");
                    outhosTime = data.getStringExtra("sendTime");
                    historyFragment.filter("0".equals(sex) ? "" : sex, timeType, outhosTime,
                            searchEdit.getText().toString());
                }
                break;
        }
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

    private RemindHistoryFragment createFragment() {
        return new RemindHistoryFragment();
    }

    @Event(R.id.btn_titlebar_right)
    private void filter(View v) {
        Intent intent = new Intent(this, HistoryFilterActivity.class);
        intent.putExtra("inhosStatus", sex);
        intent.putExtra("sendTime", outhosTime);
        intent.putExtra("timeType", timeType);
        // Passes false for isNotice to the shared filter screen.
        intent.putExtra("isNotice", false);
        CommonUtils.startActivityForResult(this, intent, 100);
        DateUtils2.playBackTransition(this);
    }

    @Event(R.id.btn_search_noticehistory)
    private void search(View v) {
        historyFragment.filter("0".equals(sex) ? "" : sex, timeType, outhosTime,
                searchEdit.getText().toString());
    }
}
