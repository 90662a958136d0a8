/*
 * Lets a doctor find a Chinese herbal drug by typed or spoken text and pick one from the server's
 * results. Each edit of the search box either sends a server query (text present) or clears the
 * results and shows the saved history tags again (text empty). Replies for text that has since
 * changed are dropped. Picking a row saves its name to local search history under category 3.
 * Then, depending on the entry flag, it either opens PresCDrugActivity with request 200 or returns
 * the drug id and name to the caller. An OK result for request 200 is passed up and this screen
 * closes, so the pick travels back along the whole chain of screens.
 */
package com.rallefen.hmdoctor.expertvisit.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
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
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dao.UserDataDao;
import com.rallefen.hmdoctor.common.dao.beans.AmSearchRecItem;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.expertvisit.adapter.PresCDrugAddAdapter;
import com.rallefen.hmdoctor.expertvisit.bean.PresCDrugBeans;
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
 * 搜索中药
 *
 */
@ContentView(R.layout.activity_prescdrugadd)
public class PresCDrugAddActivity extends PermissionBaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;

    @ViewInject(R.id.edit_prescdrugadd)
    private EditText searchEdit;// 中药搜索输入框

    @ViewInject(R.id.mlistview_prescdrugadd) // 中草药结果列表
    private ListView listView;

    private PresCDrugAddAdapter adapter;

    @ViewInject(R.id.view_nodata)
    private View noDataView;

    @ViewInject(R.id.ll_history)
    private LinearLayout historyLayout;

    /**
     * Cached history entries, read again on every refreshHistory; tag click handlers index into
     * this list, so it must match the tags on screen.
     */
    ArrayList<AmSearchRecItem> historyList;

    @ViewInject(R.id.fl_search_history)
    private FlexboxLayout historyTags;

    UserDataDao historyDao;// 历史记录数据库dao

    /**
     * Any value other than 1 or 2, including the default 0 when the extra is absent, makes
     * returnDrug do nothing when a row is picked.
     */
    private int flag = 0;// 1从看诊入口 2从模板入口
    /**
     * Outpatient record id, passed on unchanged to PresCDrugActivity in flow 1.
     */
    private String regRecId;

    /**
     * Separates the voice result from request 200 in onActivityResult.
     */
    private int speechRequestCode = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("中药");
        // 跳转到本页面的阶段 1为选择阶段，进入本页面，完事居回到流程一开始的起点页面（阶段二）；2为模板阶段，说明是模板进入的，完事后直接回到模板列表（阶段二）
        flag = getIntent().getIntExtra("extra.flag", 0);
        regRecId = getIntent().getStringExtra("presselect.regRecId");
        // A missing record id in flow 1 only shows a toast; the screen stays open and a null id is
        // passed on later.
        if (flag == 1) {
            if (MyTextUtils.isEmpty(regRecId)) {
                ToastUtils.toast(PresCDrugAddActivity.this, "请传入门诊记录ID");
            }
        }

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void afterTextChanged(Editable s) {
                String strSearch = searchEdit.getText().toString();
                // Empty text resets the list to the no-data state and brings back the history
                // tags; any other text hides the history and queries the server.
                if (MyTextUtils.isEmpty(strSearch)) {
                    showSearchResults(null);
                    refreshHistory();
                } else {
                    historyLayout.setVisibility(View.GONE);
                    // Every edit sends its own request; onSuccessed compares the keyword with the
                    // current text, so late replies for older text cannot overwrite newer results.
                    searchDrugs(strSearch, strSearch.length());// 搜索
                }
            }
        });

        // Touching the result list hides the keyboard so more rows are visible.
        setupListTouchListener();

        historyDao = new UserDataDao(this);

        adapter = new PresCDrugAddAdapter(this);
        listView.setAdapter(adapter);

        // Shows saved history at start, while the box is still empty.
        refreshHistory();

    }

    /*
     * 点击中草药结果列表
     */
    @Event(value = R.id.mlistview_prescdrugadd, type = AdapterView.OnItemClickListener.class)
    private void onItemClickPrescdrugadd(AdapterView<?> parent, View view,
                                         int position, long id) {
        // Ignores quick repeat taps, which could otherwise open the next screen twice.
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        // The position indexes the adapter's own list, so the pick matches the row the user sees.
        if (listView.getAdapter() instanceof PresCDrugAddAdapter) {
            // History is saved before leaving, so the name shows as a tag the next time this
            // screen opens.
            saveHistory(adapter.getmList().get(position).drugName);// 保存历史
            returnDrug(adapter.getmList().get(position).drugId,
                    adapter.getmList().get(position).drugName);
        }
    }


    private void returnDrug(String drugId, String drugName) {
        // Flow 1 keeps this screen open under PresCDrugActivity; it closes later, in
        // onActivityResult, when request 200 returns RESULT_OK.
        if (flag == 1) { // 流程进入
            Intent intent = new Intent(this, PresCDrugActivity.class);
            intent.putExtra(PresCDrugActivity.extraDrugId, drugId);
            intent.putExtra(PresCDrugActivity.extraDrugName, drugName);
            intent.putExtra("presselect.regRecId", regRecId);
            CommonUtils.startActivityForResult(PresCDrugAddActivity.this, intent, 200);
            DateUtils2.playBackTransition(PresCDrugAddActivity.this);
        } else if (flag == 2) {
            Intent intent = new Intent();
            intent.putExtra(PresCDrugActivity.extraDrugId, drugId);
            intent.putExtra(PresCDrugActivity.extraDrugName, drugName);
            setResult(RESULT_OK, intent);
            finish();
            DateUtils2.playForwardTransition(PresCDrugAddActivity.this);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void setupListTouchListener() {
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN hides the keyboard, and returning false leaves the event to the
                // list, so scrolling and item clicks still work.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DateUtils2.hideKeyboard(PresCDrugAddActivity.this);
                }
                return false;
            }
        });
    }

    /**
     * 搜索药品
     *
     * @param keyword
     * @param length
     */
    private void searchDrugs(final String keyword, int length) {

        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryChineseDrugListUrl, new RallefenParamsBuilder(this));
        // The query is tied to the signed-in doctor's id; returnNum is sent as an empty string.
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("searchStr", keyword);
        params.addStr("returnNum", "");

        RequestUtils.sendPost(this, params, new MRequestListener<PresCDrugBeans>(this) {

            @Override
            public void onSuccessed(PresCDrugBeans response) {
                // Replies for text that is no longer in the search box are dropped.
                if (!keyword.equals(searchEdit.getText().toString())) {
                    return;
                }
                // When status is false, only the server's message is shown and the current list
                // stays as it was.
                if (response.status) {
                    showSearchResults(response);
                } else {
                    ToastUtils.toast(PresCDrugAddActivity.this, response.getErrMsg());
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void finished() {

            }
        });
    }

    /**
     * A null result means reset: the list is cleared and the no-data view shown. Otherwise the
     * list becomes result.drugs, and the no-data view shows when that list is missing or empty.
     */
    private void showSearchResults(PresCDrugBeans result) {
        if (result == null) {
            noDataView.setVisibility(View.VISIBLE);
            adapter.getmList().clear();
        } else {
            if (result.drugs != null && result.drugs.size() > 0) {
                noDataView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.VISIBLE);
            }
            adapter.setmList(result.drugs);
        }
        // Runs in both branches so the ListView redraws after a clear as well as after new data.
        adapter.notifyDataSetChanged();
    }

    /**
     * 返回 自己点击所走
     */
    @Event(R.id.iv_titlebar_backicon)
    private void onClickClose(View view) {
        hideKeyboard();
        // The caller receives RESULT_OK with no data. PresSelectActivity, on request 200, finishes
        // in that case without passing anything on, so backing out here also closes that chooser.
        setResult(RESULT_OK);
        finish();
        DateUtils2.playForwardTransition(PresCDrugAddActivity.this);
    }

    /**
     * 手机返回键
     */
    @Override
    public void onBackPressed() {
        // Behaves the same as the title-bar back icon.
        hideKeyboard();
        setResult(RESULT_OK);
        finish();
        DateUtils2.playForwardTransition(PresCDrugAddActivity.this);
    }

    private void hideKeyboard() {
        searchEdit.clearFocus();
        // Any failure while hiding the keyboard is swallowed, so closing still goes ahead.
        try {
            InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        } catch (Exception e) {

        } finally {

        }
    }

    @Event(value = R.id.ll_keyboard)
    private void onClickKeyboard(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard, then puts the cursor at the end of the current text and gives
        // the box focus.
        inputMethodManager.toggleSoftInputFromWindow(searchEdit.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
        searchEdit.setSelection(searchEdit.getText().toString().length());
        searchEdit.requestFocus();
    }

    @Event(value = R.id.ll_voice)
    private void btnVoice(View v) {
        if (CommonUtils.isFastDoubleClick()) return;
        // Voice input runs only after the permission request (code 1002) is granted; the speech
        // screen is then opened with request 102.
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                Intent intent = new Intent(PresCDrugAddActivity.this, RallefenSpeechActivity.class);
                CommonUtils.startActivityForResult(PresCDrugAddActivity.this, intent, speechRequestCode);
                DateUtils2.playBackTransition(PresCDrugAddActivity.this);
            }
        }, 1002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == speechRequestCode && resultCode == RESULT_OK) {
            // Setting the spoken text runs the text watcher, so it searches exactly as typed text
            // would.
            String result = data.getStringExtra("RallefenSpeechResult");
            searchEdit.setText(result);
            searchEdit.setSelection(searchEdit.getText().toString().length());
        } else if (resultCode == RESULT_OK && requestCode == 200) {
            setResult(RESULT_OK, data);
            finish();
            DateUtils2.playForwardTransition(PresCDrugAddActivity.this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes also hide the keyboard.
        DateUtils2.hideKeyboard(PresCDrugAddActivity.this);
        return super.onTouchEvent(event);
    }

    private void refreshHistory() {
        if (historyList != null && historyList.size() > 0)
            historyList.clear();
        // Category 3 is the same key used by saveSearchRec and clearSearchRec; all three must
        // agree, or history would be saved, shown and cleared in different buckets.
        historyList = historyDao.getSearchRecList(3);
        if (historyList == null || historyList.isEmpty()) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);
        }

        // Old tags are removed first, so each refresh rebuilds the tags rather than adding
        // duplicates.
        historyTags.removeAllViews();
        for (int i = 0; i < historyList.size(); i++) {
            View view = LayoutInflater.from(PresCDrugAddActivity.this).inflate(R.layout.view_historycell_item, null);
            TextView showtext = (TextView) view.findViewById(R.id.tv_cell);
            showtext.setText(historyList.get(i).search_content);
            // Each tag's listener keeps its own index, so tapping the second tag reads historyList
            // entry 1.
            final int finalI = i;
            showtext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String yes_history = historyList.get(finalI).search_content;
                    // Setting the text runs the watcher, so tapping a tag starts a search for that
                    // entry.
                    searchEdit.setText(yes_history);
                    searchEdit.setSelection(searchEdit.getText().toString().length());
                }
            });
            historyTags.addView(view);
        }
    }

    public void saveHistory(String keyWord) {
        // The current time is stored with the keyword, under category 3.
        historyDao.saveSearchRec(System.currentTimeMillis(), keyWord, "", 3);
    }

    @Event(value = R.id.btn_clean_history)
    private void OnClickCleanHistory(View v) {
        if (CommonUtils.isFastDoubleClick()) return;
        HintDialog2 dialog2 = new HintDialog2(PresCDrugAddActivity.this) {
            @Override
            public void onOkClicked() {
                dismiss();
                // With nothing listed, the dialog just closes and the DAO is not called.
                if (historyList == null || historyList.isEmpty()) return;
                historyDao.clearSearchRec(3);
                // After clearing, the refresh finds an empty list and hides the history block.
                refreshHistory();
            }

            @Override
            public void onCancelClicked() {
                dismiss();
            }
        };
        dialog2.setMessage("确定清除历史吗?");
        dialog2.show();
    }
}
