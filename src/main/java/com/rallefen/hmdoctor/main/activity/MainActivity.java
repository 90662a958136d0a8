/*
 * Hosts the four main tabs as fragments kept in one array and tagged by position, so after
 * recreation onCreate finds the existing fragments by tag instead of creating duplicates. The tab
 * to show comes from intent extras on creation and on every new intent, and from taps on the tab
 * bar. showTab hides the other tabs, adds the chosen one on first use, and recolors the bar. Each
 * onResume recounts unread messages from the message tab's list and updates the badge.
 */
package com.rallefen.hmdoctor.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.beans.Conversation;
import com.rallefen.hmdoctor.chat.call.ImLoginManager;
import com.rallefen.hmdoctor.main.home.HomeFragment;
import com.rallefen.hmdoctor.main.home.MeFragment;
import com.rallefen.hmdoctor.main.home.MessageFragment;
import com.rallefen.hmdoctor.main.home.PatientFragment;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 主界面: 工作台 / 消息 / 我的患者 / 我的 四个页签.
 * Extras: "fromLogin" (just logged in: log in to the chat server), "extra.notiftype" (1 = opened
 * from a message notification: show the message tab), "extra.pagechange" (tab index to show).
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends PermissionBaseActivity {

    public static final int TAB_HOME = 0;
    public static final int TAB_MESSAGE = 1;
    public static final int TAB_PATIENT = 2;
    public static final int TAB_ME = 3;

    /**
     * Indexed by the TAB_ constants; the tags let onCreate recover fragments that the
     * FragmentManager restored.
     */
    private static final String[] TAGS = {"tab.home", "tab.message", "tab.patient", "tab.me"};

    @ViewInject(R.id.tv_tab_home)
    private TextView homeTab;
    @ViewInject(R.id.tv_tab_message)
    private TextView messageTab;
    @ViewInject(R.id.tv_tab_patient)
    private TextView patientTab;
    @ViewInject(R.id.tv_tab_me)
    private TextView meTab;
    @ViewInject(R.id.tv_tab_msgcount)
    private TextView msgCountText;

    private final Fragment[] fragments = new Fragment[4];
    /**
     * -1 means no tab has been shown yet, so the first showTab call never returns early.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated after process death: PermissionBaseActivity restarts the app from the launcher.
        if (HmApplication.getUserInfo() == null) {
            finish();
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        // Restored fragments are picked up before showTab runs, so it hides or shows them instead
        // of adding new instances under the same tag.
        for (int i = 0; i < TAGS.length; i++) {
            fragments[i] = fm.findFragmentByTag(TAGS[i]);
        }
        if ("fromLogin".equals(getIntent().getStringExtra("fromLogin"))) {
            // 登录聊天服务器
            ImLoginManager.getInstance().autoLogin(getApplicationContext());
        }
        showTab(tabFromIntent(getIntent(), TAB_HOME));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A new intent without usable extras keeps the current tab, and falls back to home only
        // while no tab has been shown.
        showTab(tabFromIntent(intent, currentTab < 0 ? TAB_HOME : currentTab));
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * An in-range extra.pagechange wins over extra.notiftype. For example, pagechange 3 with
     * notiftype 1 gives TAB_ME, while pagechange 7 is ignored and notiftype 1 then gives
     * TAB_MESSAGE.
     */
    private int tabFromIntent(Intent intent, int defaultTab) {
        if (intent.hasExtra("extra.pagechange")) {
            int page = intent.getIntExtra("extra.pagechange", TAB_HOME);
            if (page >= TAB_HOME && page <= TAB_ME) {
                return page;
            }
        }
        if (intent.getIntExtra("extra.notiftype", 0) == 1) {
            return TAB_MESSAGE;
        }
        return defaultTab;
    }

    @Event(R.id.tv_tab_home)
    private void onClickHome(View view) {
        showTab(TAB_HOME);
    }

    @Event(R.id.tv_tab_message)
    private void onClickMessage(View view) {
        showTab(TAB_MESSAGE);
    }

    @Event(R.id.tv_tab_patient)
    private void onClickPatient(View view) {
        showTab(TAB_PATIENT);
    }

    @Event(R.id.tv_tab_me)
    private void onClickMe(View view) {
        showTab(TAB_ME);
    }

    /**
     * Shows one tab; the others are hidden (not removed) so each keeps its state.
     */
    public void showTab(int tab) {
        // Showing the current tab again does nothing, so repeated taps start no transactions.
        if (tab == currentTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i != tab && fragments[i] != null && !fragments[i].isHidden()) {
                ft.hide(fragments[i]);
            }
        }
        // Each tab fragment is created only on its first display and added under its tag; later
        // displays just show it.
        if (fragments[tab] == null) {
            fragments[tab] = createTab(tab);
            ft.add(R.id.fl_main_content, fragments[tab], TAGS[tab]);
        } else {
            ft.show(fragments[tab]);
        }
        // commitAllowingStateLoss lets a switch from onNewIntent or a tap go through even after
        // state was saved, at the cost of losing that switch if the activity is then restored.
        ft.commitAllowingStateLoss();
        // currentTab and the bar are updated right after commit, although the transaction itself
        // runs later on the main thread.
        currentTab = tab;
        updateTabBar();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Unknown indexes fall through to the home tab.
     */
    private Fragment createTab(int tab) {
        switch (tab) {
            case TAB_MESSAGE:
                return new MessageFragment();
            case TAB_PATIENT:
                return new PatientFragment();
            case TAB_ME:
                return new MeFragment();
            case TAB_HOME:
            default:
                return new HomeFragment();
        }
    }

    private void updateTabBar() {
        TextView[] tabs = {homeTab, messageTab, patientTab, meTab};
        int selected = ContextCompat.getColor(this, R.color.colorPrimary);
        int normal = ContextCompat.getColor(this, R.color.main_tab_normal);
        for (int i = 0; i < tabs.length; i++) {
            // Both the selected state and the text color mark the current tab.
            tabs[i].setSelected(i == currentTab);
            tabs[i].setTextColor(i == currentTab ? selected : normal);
        }
    }

    /**
     * 刷新消息页签的未读数 (called by MessageFragment after a conversation is deleted).
     */
    public void refresh() {
        // The count is read from whatever the message tab's list adapter holds, so it is 0 until
        // that tab has been created and its list has an adapter.
        long unread = 0;
        Fragment messageFragment = fragments[TAB_MESSAGE];
        if (messageFragment != null && messageFragment.getView() != null) {
            ListView listView = (ListView) messageFragment.getView().findViewById(R.id.mlistview_tab_message);
            Adapter adapter = listView == null ? null : listView.getAdapter();
            if (adapter != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    Object item = adapter.getItem(i);
                    if (item instanceof Conversation) {
                        unread += ((Conversation) item).getUnreadNum();
                    }
                }
            }
        }
        LogUtil.i("unread:" + unread);
        // The badge is hidden at 0, and values above 99 are capped in display; for example, 120
        // shows as "99+".
        if (unread <= 0) {
            msgCountText.setVisibility(View.GONE);
        } else {
            msgCountText.setVisibility(View.VISIBLE);
            msgCountText.setText(unread > 99 ? "99+" : String.valueOf(unread));
        }
    }
}
