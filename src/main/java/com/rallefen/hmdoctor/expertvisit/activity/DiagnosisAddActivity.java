/*
 * Lets the user search diagnoses by typing or dictating text and pick one to return to the calling
 * screen. Each edit of the search box goes to afterTextChanged: non-empty text sends a query whose
 * reply fills the list adapter, and empty text swaps the list for locally stored search history.
 * Tapping a result saves its name to that history and finishes with the item as the result.
 * History cells and the speech result only write into the search box, so they reach the server
 * through the same text watcher. The local history store must exist before loadSearchHistory runs,
 * which onCreate arranges.
 */
package com.rallefen.hmdoctor.expertvisit.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.rallefen.hmdoctor.expertvisit.adapter.DiagnosisAddAdapter;
import com.rallefen.hmdoctor.expertvisit.bean.QueryICDListBean;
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

/***
 * 新增诊断界面
 */
@ContentView(R.layout.activity_diagnosisadd)
public class DiagnosisAddActivity extends PermissionBaseActivity {
    @ViewInject(R.id.ll_history)
    private LinearLayout historyLayout;
    @ViewInject(R.id.fl_search_history)
    private FlexboxLayout searchHistoryLayout;
    @ViewInject(R.id.view_nodata)
    private View noDataView;

    /**
     * Local store for search history; every read, save and clear here passes the same type value
     * 1, so all three act on one shared history set.
     */
    UserDataDao userDataDao;
    /**
     * Rows last read from the store; the history cells read from it by index when tapped, so it
     * must stay in step with the cells built from it.
     */
    ArrayList<AmSearchRecItem> searchHistory;

    @ViewInject(R.id.mlistview_diagnosisadd)
    private ListView              listView;
    private DiagnosisAddAdapter   diagnosisAdapter;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.edit_dianosisadd)
    private EditText searchEdit;

    /**
     * Matched in onActivityResult to tell a returning speech screen apart from other results.
     */
    private int speechRequestCode = 2;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("诊断");
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void afterTextChanged(Editable s) {
                // Setting text from a history cell or a speech result also lands here, so those
                // paths search without calling searchDiagnosis themselves.
                String str = searchEdit.getText().toString();
                if (!MyTextUtils.isEmpty(str)) {
                    historyLayout.setVisibility(View.GONE);
                    // A query goes out on every edit, so fast typing sends several; the
                    // stale-reply check in onSuccessed keeps only the reply for the current text.
                    // The highlight length is the full text length, e.g. "感冒" gives 2.
                    searchDiagnosis(str, str.length());
                } else {
                    // Clearing the box brings back the history and also empties the result list.
                    loadSearchHistory();
                }
            }
        });

        // The adapter has to exist before loadSearchHistory runs below, because that method resets
        // the adapter's list.
        diagnosisAdapter = new DiagnosisAddAdapter(this);
        listView.setAdapter(diagnosisAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position indexes the adapter's current list, which is the one the
                // last accepted reply set.
                QueryICDListBean.DiagnosisBean item =
                        diagnosisAdapter.getList().get(i);
                selectDiagnosis(item);
            }
        });
        hideKeyboardOnListTouch();

        userDataDao = new UserDataDao(this);
        loadSearchHistory();
    }

    @SuppressLint("ClickableViewAccessibility")
    @TargetApi(Build.VERSION_CODES.M)
    private void hideKeyboardOnListTouch() {
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Returning false leaves the event unconsumed, so the list still scrolls and
                    // takes item clicks after the keyboard is hidden.
                    DateUtils2.hideKeyboard(DiagnosisAddActivity.this);
                }
                return false;
            }
        });
    }

    @Event(R.id.ib_voice)
    private void btnVoice(View v) {
        // Skips a tap that follows too closely on the last one, so the speech screen is not opened
        // twice.
        if (CommonUtils.isFastDoubleClick()) return;
        this.requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                Intent i = new Intent(DiagnosisAddActivity.this, RallefenSpeechActivity.class);
                // speechRequestCode is the key onActivityResult checks to pick up the dictated
                // text.
                CommonUtils.startActivityForResult(DiagnosisAddActivity.this, i, speechRequestCode);
                DateUtils2.playBackTransition(DiagnosisAddActivity.this);
            }
        }, 1002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == speechRequestCode && resultCode == Activity.RESULT_OK) {
            String str = data.getStringExtra("RallefenSpeechResult");
            // Setting the text fires the text watcher, which starts a search for the dictated
            // words.
            searchEdit.setText(str);
            // Moves the cursor to the end of the new text.
            searchEdit.setSelection(searchEdit.getText().toString().length());
        }
    }

    /**
     * 查询诊断列表
     */
    private void searchDiagnosis(final String str, final int highlightLength) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryICDListUrl,
                new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("searchStr", str);
        RequestUtils.sendPost(this, params, new MRequestListener<QueryICDListBean>(this) {

            @Override
            public void finished() {
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccessed(QueryICDListBean data) {
                // A response for a query that no longer matches the box is ignored.
                if (!str.equals(searchEdit.getText().toString())) {
                    // Replies can arrive out of order; without this return a slow reply for older
                    // text would overwrite the results for the newer text.
                    return;
                }
                // On a failed status only a toast is shown, and the list keeps whatever it showed
                // before.
                if (data.status) {
                    if (data.getDiagnosis() != null && data.getDiagnosis().size() > 0) {
                        noDataView.setVisibility(View.GONE);
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                    }
                    // The highlight length is set before the list so the refresh that follows
                    // draws both together.
                    diagnosisAdapter.setHighlightLength(highlightLength);
                    diagnosisAdapter.setList(data.getDiagnosis());
                    diagnosisAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.toast(DiagnosisAddActivity.this, data.getErrMsg());
                }
            }

        });
    }

    /*
     * 返回选中的诊断
     */
    private void selectDiagnosis(QueryICDListBean.DiagnosisBean item) {
        // The sick name is stored as a history entry, so it appears as a cell the next time the
        // history is loaded.
        saveSearchRecord(item.getSickName());
        Intent intent = new Intent();
        // The calling screen reads the chosen diagnosis from the "item" extra together with
        // RESULT_OK.
        intent.putExtra("item", item);
        setResult(Activity.RESULT_OK, intent);
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.iv_titlebar_back)
    private void onClickClose(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs only for touches that no child view consumed, so tapping empty screen space hides
        // the keyboard.
        DateUtils2.hideKeyboard(this);
        return super.onTouchEvent(event);
    }

    /*
     * 加载搜索历史
     */
    private void loadSearchHistory() {
        if (searchHistory != null && searchHistory.size() > 0) {
            // Empties the previous list object before the field is pointed at a fresh list from
            // the store.
            searchHistory.clear();
        }
        //1、到本地数据库查询搜索历史
        searchHistory = userDataDao.getSearchRecList(1);
        //2、显示搜索历史
        if (searchHistory == null || searchHistory.isEmpty()) {
            historyLayout.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
        // The history replaces the results of the last search.
        diagnosisAdapter.setList(new ArrayList<QueryICDListBean.DiagnosisBean>());
        diagnosisAdapter.notifyDataSetChanged();
        // Old cells are removed first; otherwise every reload would add a second copy of the
        // history.
        searchHistoryLayout.removeAllViews();
        for (int i = 0; i < searchHistory.size(); i++) {
            View v = LayoutInflater.from(this).inflate(R.layout.view_historycell_item, null);
            TextView tv = (TextView) v.findViewById(R.id.tv_cell);
            tv.setText(searchHistory.get(i).search_content);
            // The index is copied into a final local because the click listener reads
            // searchHistory at tap time, after the loop has moved on.
            final int finalI = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String cCode = searchHistory.get(finalI).search_content;
                    searchEdit.setText(cCode);
                    searchEdit.setSelection(searchEdit.getText().toString().length());
                }
            });
            searchHistoryLayout.addView(v);
        }
    }

    /*
      保存搜索记录
       */
    public void saveSearchRecord(String value) {
        // Stores the current time in milliseconds with the text and type 1, the same type
        // loadSearchHistory reads back.
        userDataDao.saveSearchRec(System.currentTimeMillis(), value, "", 1);
    }

    /*
     * 清除历史
     */
    @Event({R.id.ll_cleanhistory})
    private void OnClickCleanHistory(View v) {
        if (CommonUtils.isFastDoubleClick())
            return;
        // The confirm dialog only appears when there is history to clear, so taps on an empty list
        // do nothing.
        if (searchHistory != null && !searchHistory.isEmpty()) {
            HintDialog2 dialog2 = new HintDialog2(DiagnosisAddActivity.this) {
                @Override
                public void onOkClicked() {
                    userDataDao.clearSearchRec(1);
                    // Reloading after the clear rebuilds the now-empty cell area and shows the
                    // no-data view.
                    loadSearchHistory();
                    dismiss();
                }

                @Override
                public void onCancelClicked() {
                    dismiss();
                }
            };
            dialog2.setCancelText("取消");
            dialog2.setOkText("确定");
            dialog2.setMessage("确定清除历史吗?");
            dialog2.show();
        }
    }

}
