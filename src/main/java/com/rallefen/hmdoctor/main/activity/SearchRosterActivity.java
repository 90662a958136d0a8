/*
 * Searches a contact roster passed in by the caller and opens a conversation for the contact that
 * is tapped. The roster arrives as the serializable intent extra "extra.roster.list". doSearch
 * filters it by name or pinyin into searchResults, which is the list the adapter displays. A tap
 * sends the two system identities to the system message screen. Other contacts go to one of two
 * chat paths, chosen by the service type code mapped from their identity.
 */
package com.rallefen.hmdoctor.main.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.call.ChatServiceStarter;
import com.rallefen.hmdoctor.chat.call.ServiceTypeMapper;
import com.rallefen.hmdoctor.common.activity.SystemMessageActivity;
import com.rallefen.hmdoctor.common.actions.ChatLauncher;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.main.adapter.ContactSearchAdapter;
import com.rallefen.hmdoctor.main.bean.SearchRosterItem;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.tencent.imsdk.TIMConversationType;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_search_roster)
public class SearchRosterActivity extends PermissionBaseActivity {

    @ViewInject(R.id.edittext)
    private EditText etSearch; // 搜索框
    @ViewInject(R.id.layout)
    private LinearLayout layoutRoot; // 用于获取焦点的布局
    @ViewInject(R.id.include_nodata)
    private View noDataView;
    @ViewInject(R.id.list_roster)
    private ListView listRoster;

    /**
     * Replaced in onCreate by the caller's list; searching only reads it, so every query filters
     * the full roster.
     */
    private List<SearchRosterItem> rosterList = new ArrayList<>(); //未查找的列表

    private ContactSearchAdapter rosterAdapter;
    /**
     * The same list instance is given to the adapter, so doSearch refills it in place and then
     * calls notifyDataSetChanged instead of creating a new adapter.
     */
    private List<SearchRosterItem> searchResults = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rosterList = (List<SearchRosterItem>) getIntent().getSerializableExtra("extra.roster.list");
        // Logging size assumes the caller always supplies the roster extra.
        LogUtil.i("rosterList:" + rosterList.size());

        rosterAdapter = new ContactSearchAdapter(this, R.layout.view_tabmessage_item, searchResults);
        listRoster.setAdapter(rosterAdapter);
        listRoster.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchRosterItem selected = rosterAdapter.getItem(position);
                // The identities "sysadmin" and "adadmin" open a C2C system message screen instead
                // of a chat.
                if (selected.getIdentify().equals("sysadmin") || selected.getIdentify().equals("adadmin")) {
                    SystemMessageActivity.launch(SearchRosterActivity.this, selected.getIdentify(), TIMConversationType.C2C, selected.getName());
                } else {
                    String serviceTypeCode = ServiceTypeMapper.toServiceTypeCode(selected.getIdentify()); // 转化项目
                    // Contacts whose identity maps to service type "6" start a chat directly
                    // through ChatLauncher; every other code goes through ChatServiceStarter.
                    if("6".equals(serviceTypeCode)) { // 类型为6时特殊处理
                        ChatLauncher.startChat(SearchRosterActivity.this, selected.getIdentify(), selected.getName(), selected.getFaceId());
                    }else{
                        new ChatServiceStarter(SearchRosterActivity.this, selected.getIdentify(), selected.getFaceId(), selected.getName()).start();
                    }
                }
            }
        });
        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                // Only ACTION_DOWN is handled, so one Enter press runs one search instead of two.
                // Returning false lets the key event continue to default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(SearchRosterActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    hideKeyboard();
                    doSearch();
                }
                return false;
            }
        });
    }

    @Event(R.id.btn_search)
    private void search(View view) {
        // The search button hides the keyboard first, then runs the same search as the Enter key.
        OnClickSearch(view);
        doSearch();
    }

    /**
     * An empty or whitespace-only query only shows a toast; the previous results and the no-data
     * view are left as they were.
     */
    private void doSearch() {
        String name = etSearch.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.toast(this, "请输入姓名");
            return;
        }
        searchResults.clear();
        searchResults.addAll(filterRoster(name, rosterList));
        LogUtil.i("searchList:" + searchResults.size());
        // The no-data view is shown exactly when the filter matched nothing.
        if (searchResults.size() > 0) {
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
        rosterAdapter.notifyDataSetChanged();
    }

    /**
     * Returns a new list in roster order and leaves the input unchanged. A contact matches when
     * its name contains the query as typed, which is case-sensitive, or its pinyin contains the
     * lower-cased query. For example, the query "Li" is compared against names as "Li" and against
     * pinyin as "li".
     */
    public List<SearchRosterItem> filterRoster(String name, List<SearchRosterItem> allRoster) {
        List<SearchRosterItem> result = new ArrayList<>();
        for (int i = 0; i < allRoster.size(); i++) {
            if (allRoster.get(i).getName().indexOf(name) != -1 || allRoster.get(i).getPinYin().indexOf(name.toLowerCase()) != -1) {
                result.add(allRoster.get(i));
            }
        }
        return result;
    }

    @Event(R.id.btn_back_searchroster)
    private void onClickBack(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    private void OnClickSearch(View v) {
        hideKeyboard(); // 点击搜索隐藏键盘
    }

    /**
     * Moves focus to the root layout so the search box loses its cursor, then hides the soft
     * keyboard using the search box's window token.
     */
    private void hideKeyboard() { // 隐藏键盘
        layoutRoot.requestFocus();
        layoutRoot.setFocusable(true);
        layoutRoot.setFocusableInTouchMode(true);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
    }
}
