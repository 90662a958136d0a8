/*
 * Searches western drugs by typed or spoken text and passes the chosen drug on. Each text change
 * posts a query to queryWestDrugListAltUrl, and requestSeq ensures that only the response to the
 * latest query fills the result list. An empty field instead shows search history, stored through
 * UserDataDao under record type 2. Picking a result saves its name to history and opens
 * PresWDrugAddActivity under request 103. The flag extra then decides the next step: 1 forwards
 * the item to PresWDrugActivity and relays that screen's result back, while 2 returns the item
 * straight to the caller.
 */
package com.rallefen.hmdoctor.expertvisit.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.PermissionBaseActivity.PermissionCallback;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dao.UserDataDao;
import com.rallefen.hmdoctor.common.dao.beans.AmSearchRecItem;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.expertvisit.adapter.PresWDrugSearchAdapter;
import com.rallefen.hmdoctor.expertvisit.bean.PresWDrugSearchBeans;
import com.rallefen.shinowviewutils.activity.RallefenSpeechActivity;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 类描述: 西药处方单添加
 * 功能详细描述: 西药处方单添加
 *
 */
@ContentView(R.layout.activity_preswdrugsearch)
public class PresWDrugSearchActivity extends PermissionBaseActivity {

    /**
     * 编辑框
     */
    @ViewInject(R.id.edit_preswdrugsearch)
    private EditText searchEditText;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.mlistview_preswdrugsearch)
    private ListView resultListView;
    @ViewInject(R.id.view_nodata)
    private View noDataView;
    /**
     * Holds the current results; item clicks read drugs from its getmList by position.
     */
    private PresWDrugSearchAdapter searchAdapter;
    /**
     * 门诊信息ID
     */
    private String regRecId;
    /**
     * 1-其他页面 2-编辑页面
     */
    private int flag = 0;
    /**
     * Incremented for each search and whenever the field is emptied. Each response compares it
     * with the number it captured and is dropped if they differ.
     */
    private int requestSeq = 0;

    /*历史记录部分-start*/
    /**
     * 历史记录区域
     */
    @ViewInject(R.id.ll_history)
    private LinearLayout historyLayout;
    /**
     * 流式布局
     */
    @ViewInject(R.id.fl_search_history)
    private FlexboxLayout historyFlexLayout;
    /**
     * Replaced on every refreshHistory. The history tag listeners read it by index at click time.
     */
    ArrayList<AmSearchRecItem> historyList;
    UserDataDao userDataDao;
    /*历史记录部分-end*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("西药");
        flag = getIntent().getIntExtra("extra.flag", 0);
        regRecId = getIntent().getStringExtra("presselect.regRecId");
        // A missing regRecId with flag 1 only shows a toast; the screen stays open and continues.
        if (1 == flag && TextUtils.isEmpty(regRecId)) {
            ToastUtils.toast(this, "请传入门诊记录ID");
        }
        searchEditText.addTextChangedListener(new TextWatcher() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void afterTextChanged(Editable s) {
                String searchStr = searchEditText.getText().toString();
                if (!MyTextUtils.isEmpty(searchStr)) {
                    historyLayout.setVisibility(View.GONE);
                    // Every edit that leaves text hides the history and starts a new query, so
                    // typing "ab" sends one query for "a" and another for "ab".
                    searchDrugs(searchStr, searchStr.length());
                } else {
                    // Bumping the counter makes any response still in flight stale. For example,
                    // typing "a" (seq 1), then "ab" (seq 2), then clearing the field leaves
                    // requestSeq at 3, so both late responses are ignored.
                    requestSeq++;
                    // A null argument clears the result list and shows the no-data view.
                    showSearchResult(null);
                    refreshHistory();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        // 单击隐藏键盘
        setupListTouch();
        // 历史记录
        userDataDao = new UserDataDao(this);
        //初始化数据
        searchAdapter = new PresWDrugSearchAdapter(this);
        resultListView.setAdapter(searchAdapter);
        refreshHistory();
    }

    @Event(value = R.id.mlistview_preswdrugsearch, type = AdapterView.OnItemClickListener.class)
    private void onItemClickPrescdrugadd(AdapterView<?> parent, View view, final int position, long id) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        } else {
            if (resultListView.getAdapter() instanceof PresWDrugSearchAdapter) {
                saveHistory(searchAdapter.getmList().get(position).drugName);
                Intent intent = new Intent(PresWDrugSearchActivity.this, PresWDrugAddActivity.class);
                intent.putExtra("extra.drugid", searchAdapter.getmList().get(position).drugId);
                intent.putExtra("extra.medrouteId", searchAdapter.getmList().get(position).medrouteId);
                // Both group extras received from the caller are forwarded unchanged. From
                // PresWDrugEditActivity, "extra.upgroupitem" is the group's first drug.
                intent.putExtra("extra.upgroup", getIntent().getSerializableExtra("extra.upgroup"));
                intent.putExtra("extra.upgroupitem", getIntent().getSerializableExtra("extra.upgroupitem"));
                // Request 103 is handled in onActivityResult according to flag.
                CommonUtils.startActivityForResult(this, intent, 103);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void setupListTouch() {
        resultListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //隐藏键盘
                    DateUtils2.hideKeyboard(PresWDrugSearchActivity.this);
                }
                // Returning false leaves the touch unconsumed, so the list still scrolls and its
                // items still receive clicks after the keyboard is hidden.
                return false;
            }
        });
    }

    /**
     * 功能描述：搜索西药
     *
     * @param searchStr 搜索词
     */
    private void searchDrugs(String searchStr, int maxNum) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryWestDrugListAltUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("searchStr", searchStr);
        params.addStr("returnNum", "");
        // The sequence number is taken before the post, so the callback can tell whether a newer
        // search or a cleared field has superseded it.
        final int seq = ++requestSeq;
        RequestUtils.sendPost(this, params, new MRequestListener<PresWDrugSearchBeans>(this) {

            @Override
            public void finished() {}

            @Override
            public void onStart() {}

            @Override
            public void onSuccessed(PresWDrugSearchBeans req) {
                if (seq != requestSeq) return;
                // A response with status false only shows its errMsg and leaves the current list
                // as it is.
                if (req.status) {
                    //显示列表
                    showSearchResult(req);
                } else {
                    ToastUtils.toast(PresWDrugSearchActivity.this, req.errMsg);
                }
            }

        });
    }

    /**
     * 功能描述：显示搜索结果
     */
    private void showSearchResult(PresWDrugSearchBeans req) {
        if (null == req) {
            noDataView.setVisibility(View.VISIBLE);
            searchAdapter.getmList().clear();
        } else {
            // A response with no drugs shows the no-data view, but its list is still handed to the
            // adapter.
            if (null != req.drugs && req.drugs.size() > 0) {
                noDataView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.VISIBLE);
            }
            searchAdapter.setmList(req.drugs);
        }
        searchAdapter.notifyDataSetChanged();
    }

    @Event(R.id.iv_voice)
    private void btnVoice(View v) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        // The speech screen opens only after permission request 1002 is granted; its text comes
        // back under request 102.
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                Intent intent = new Intent(PresWDrugSearchActivity.this, RallefenSpeechActivity.class);
                CommonUtils.startActivityForResult(PresWDrugSearchActivity.this, intent, 102);
                DateUtils2.playBackTransition(PresWDrugSearchActivity.this);
            }
        }, 1002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && 102 == requestCode) {
            String speechResult = data.getStringExtra("RallefenSpeechResult");
            // Setting the text fires the TextWatcher, so the spoken words start a search just as
            // typing would.
            searchEditText.setText(speechResult);
            searchEditText.setSelection(searchEditText.getText().toString().length());
        } else if (resultCode == RESULT_OK && 103 == requestCode) {
            if (flag == 1) {
                // The add screen's result intent is reused as is and redirected to
                // PresWDrugActivity with regRecId added. That screen's answer returns under
                // request 100.
                data.setClass(this, PresWDrugActivity.class);
                data.putExtra("presselect.regRecId", regRecId);
                CommonUtils.startActivityForResult(this, data, 100);
                DateUtils2.playBackTransition(this);
            } else if (flag == 2) {
                setResult(RESULT_OK, data);
                finish();
                DateUtils2.playForwardTransition(PresWDrugSearchActivity.this);
            }
        } else if (resultCode == RESULT_OK && 100 == requestCode) {
            setResult(RESULT_OK, data);
            finish();
            DateUtils2.playForwardTransition(PresWDrugSearchActivity.this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes hide the keyboard.
        DateUtils2.hideKeyboard(this);
        return super.onTouchEvent(event);
    }

    /**
     * 刷新历史记录区域
     */
    private void refreshHistory() {
        if (null != historyList && historyList.size() > 0) {
            historyList.clear();
        }
        // Type 2 is the record type that saveHistory writes and the clear dialog removes, so only
        // this screen's drug searches appear here.
        historyList = userDataDao.getSearchRecList(2);
        if (null != historyList && !historyList.isEmpty()) {
            historyLayout.setVisibility(View.VISIBLE);
        } else {
            historyLayout.setVisibility(View.GONE);
        }
        // All tags are rebuilt from the new list, which keeps every listener's index within
        // historyList.
        historyFlexLayout.removeAllViews();
        //显示搜索历史列表
        for (int i = 0; i < historyList.size(); i++) {
            View v = LayoutInflater.from(this).inflate(R.layout.view_historycell_item, null);
            TextView cellText = (TextView) v.findViewById(R.id.tv_cell);
            cellText.setText(historyList.get(i).search_content);
            final int finalI = i;
            cellText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String searchContent = historyList.get(finalI).search_content;
                    // Filling the field triggers the TextWatcher, so tapping a tag searches for
                    // that text.
                    searchEditText.setText(searchContent);
                    //设置光标位置
                    searchEditText.setSelection(searchEditText.getText().toString().length());
                }
            });
            historyFlexLayout.addView(v);
        }
    }

    public void saveHistory(String searchStr) {
        // Stores the chosen drug's name with the current time under record type 2.
        userDataDao.saveSearchRec(System.currentTimeMillis(), searchStr, "", 2);
    }

    /**
     * 清空记录
     */
    @Event(R.id.iv_clean)
    private void OnClickCleanHistory(View view) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        } else {
            HintDialog2 dialog = new HintDialog2(this) {
                @Override
                public void onOkClicked() {
                    dismiss();
                    // The store is cleared and the area redrawn only when history is currently
                    // shown.
                    if (null != historyList && !historyList.isEmpty()) {
                        userDataDao.clearSearchRec(2);
                        refreshHistory();
                    }
                }

                @Override
                public void onCancelClicked() {
                    dismiss();
                }
            };
            dialog.setMessage("确定清除历史吗?");
            dialog.show();
        }
    }

    @Event(R.id.iv_close)
    private void onClickClose(View v) {
        hideKeyboard();
        // Closing returns RESULT_OK with no data. PresWDrugEditActivity's request-100 branch skips
        // null data, so its group stays as it was.
        setResult(RESULT_OK);
        finish();
        DateUtils2.playForwardTransition(PresWDrugSearchActivity.this);
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        setResult(RESULT_OK);
        finish();
        DateUtils2.playForwardTransition(PresWDrugSearchActivity.this);
    }

    private void hideKeyboard() {
        searchEditText.clearFocus();
        // Any exception from looking up the input method or hiding the keyboard is ignored, so
        // closing continues either way.
        try {
            InputMethodManager imm = (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        } catch (Exception e) {}
    }
}
