/*
 * Shows the instant-messaging conversation list and keeps it in step with the login state and with
 * incoming messages. onActivityCreated builds the adapter over the shared conversations list and
 * creates a ConversationPresenter with this fragment as its view. Depending on ImLoginManager's
 * loginState, it then either loads conversations or shows a connection banner, and a broadcast
 * receiver repeats that choice whenever its action fires. The presenter reports back through
 * initView, updateMessage and refresh, which change the list, keep it sorted and notify the
 * adapter. A long press offers deletion, and the search icon passes a copy of the list to a search
 * screen.
 */
package com.rallefen.hmdoctor.main.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.beans.Conversation;
import com.rallefen.hmdoctor.chat.beans.MessageFactory;
import com.rallefen.hmdoctor.chat.beans.NomalConversation;
import com.rallefen.hmdoctor.chat.call.ImConfig;
import com.rallefen.hmdoctor.chat.call.ImLoginManager;
import com.rallefen.hmdoctor.chat.call.ProfileFetcher;
import com.rallefen.hmdoctor.common.dao.UserInfoData;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.PinyinUtil;
import com.rallefen.hmdoctor.common.utils.StatusBarUtils;
import com.rallefen.hmdoctor.main.activity.MainActivity;
import com.rallefen.hmdoctor.main.activity.SearchRosterActivity;
import com.rallefen.hmdoctor.main.adapter.ConversationAdapter;
import com.rallefen.hmdoctor.main.bean.MsgUserInfoItem;
import com.rallefen.hmdoctor.main.bean.SearchRosterItem;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.NetworkUtil;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.qcloud.presentation.presenter.ConversationPresenter;
import com.tencent.qcloud.presentation.viewfeatures.ConversationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 消息Fragment
 */
public class MessageFragment extends PermissionFragment
    implements ConversationView {

    @ViewInject(R.id.include_nodata)
    private View noDataView;
    @ViewInject(R.id.mlistview_tab_message)
    private ListView listView;
    @ViewInject(R.id.tv_xmpplogin_error)
    private TextView connectStatusText;

    /**
     * Registered once in onActivityCreated on mContext and unregistered in onDestroy on the same
     * context; it stays null if the setup branch never ran.
     */
    private ImBroadcastReceiver imReceiver;
    /**
     * The one list the adapter renders, so row positions from clicks and context menus index it
     * directly. Every change must be followed by notifyDataSetChanged, and it must stay sorted, or
     * displayed rows and indexes drift apart.
     */
    private List<Conversation> conversations = new LinkedList<>();
    private ConversationAdapter adapter;
    private ConversationPresenter presenter;
    private UserInfoData userInfo;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i("onCreateView");
        // The inflated view is cached, so a later onCreateView returns the same hierarchy with its
        // injected fields instead of inflating and injecting again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_message, null);
            x.view().inject(this, rootView);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatusBarUtils.setStatusBarColor(getActivity(), ContextCompat.getColor(getContext(), R.color.b10));
        StatusBarUtils.fitTitleBar(getActivity(), rootView.findViewById(R.id.rl_title));
        if (isDarkMode()) {
            StatusBarUtils.applyDarkMode(getActivity());
        } else {
            StatusBarUtils.applyLightMode(getActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Receiver registration, adapter and presenter creation run only on the first pass; a
        // second pass would register the receiver again and replace the presenter.
        if (!initialized) {
            userInfo = new UserInfoData(getContext());
            imReceiver = new ImBroadcastReceiver();
            mContext.registerReceiver(imReceiver, new IntentFilter(ImConfig.loginSuccessAction));
            adapter = new ConversationAdapter(getActivity(), R.layout.view_tabmessage_item, conversations);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The adapter wraps this same list, so the click position is a valid index
                    // into it.
                    Conversation conversation = conversations.get(position);
                    conversation.navToDetail(getActivity());
                }
            });

            presenter = new ConversationPresenter(this);

            registerForContextMenu(listView);

            // State 2 hides the banner and loads conversations. State 1 shows a non-clickable
            // "connecting" banner, and state 0 shows a clickable "failed, tap to reconnect" banner
            // that leads to xmppLogin. Any other value leaves the banner as it is.
            if (ImLoginManager.getInstance().loginState == 2) {
                connectStatusText.setVisibility(View.GONE);
                getConversation(); // 获取会话列表
            } else if (ImLoginManager.getInstance().loginState == 1) {
                connectStatusText.setClickable(false);
                connectStatusText.setVisibility(View.VISIBLE);
                connectStatusText.setText("聊天服务器连接中...");
            } else if (ImLoginManager.getInstance().loginState == 0) {
                connectStatusText.setClickable(true);
                connectStatusText.setVisibility(View.VISIBLE);
                connectStatusText.setText("聊天服务器连接失败，点击重新连接");
            }
        }
        initialized = true;
    }

    /**
     * Re-sorts and redraws on each return, so changes made to the list while the fragment was
     * hidden are shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 刷新消息列表
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards the case where onActivityCreated never registered a receiver.
        if (imReceiver != null) {
            mContext.unregisterReceiver(imReceiver);
        }
    }

    @Event(R.id.iv_msg_search)
    private void onClickSearch(View view) {
        ArrayList<SearchRosterItem> rosterList = new ArrayList<>();

        // Each entry is cast to NomalConversation; this holds because updateMessage only ever adds
        // NomalConversation objects.
        for (Conversation conversation : conversations) {
            SearchRosterItem item2 = new SearchRosterItem();
            NomalConversation conversation1 = (NomalConversation) conversation;
            item2.setName(conversation1.getName());
            // Pinyin initials of the display name are stored alongside it for the search screen.
            item2.setPinYin(PinyinUtil.getPinyinInitials(item2.getName()));
            item2.setFaceId(conversation1.getAvatar());
            item2.setMsg(conversation1.getLastMessageSummary());
            item2.setTime(conversation1.getLastMessageTime());
            item2.setIdentify(conversation1.getIdentify());

            LogUtil.i(item2.getPinYin());
            rosterList.add(item2);
        }

        Intent intent = new Intent(mContext, SearchRosterActivity.class);
        // The search screen gets a new list of new items, so later changes to conversations do not
        // reach it.
        intent.putExtra("extra.roster.list", rosterList);
        CommonUtils.startActivity(mContext, intent);
        DateUtils2.playBackTransition(getActivity());
    }

    /**
     * xmpp重新连接
     */
    @Event(R.id.tv_xmpplogin_error)
    private void xmppLogin(View view) {
        // Without a network it only shows a toast. Otherwise the fast-double-click check stops
        // repeated autoLogin calls, and the banner stays non-clickable until the receiver sees
        // state 0 again.
        if (!NetworkUtil.isNetworkAvaliable(mContext)) {
            ToastUtils.toast(mContext, R.string.common_onnonetwork);
        } else {
            if (!CommonUtils.isFastDoubleClick()) {
                connectStatusText.setClickable(false);
                connectStatusText.setText("聊天服务器连接中...");
                ImLoginManager.getInstance().autoLogin(getActivity());
            }
        }
    }

    /**
     * Re-reads loginState on each broadcast: state 2 hides the banner and loads the list, and
     * state 0 re-enables the retry banner. State 1 is not handled here. isAdded only guards the
     * visibility changes; text and clickability are set either way.
     */
    private class ImBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i("IMBroadcast");
            if (ImLoginManager.getInstance().loginState == 2) {
                if (isAdded()) {
                    connectStatusText.setVisibility(View.GONE);
                }
                getConversation();
            } else if (ImLoginManager.getInstance().loginState == 0) {
                connectStatusText.setClickable(true);
                if (isAdded()) {
                    connectStatusText.setVisibility(View.VISIBLE);
                }
                connectStatusText.setText("聊天服务器连接失败，点击重新连接");
            }
        }
    }

    /**
     * 获取会话列表
     */
    private void getConversation() {
        // The presenter sends its results back through this fragment's ConversationView methods.
        presenter.getConversation();
    }

    /**
     * 加载会话列表回调
     */
    @Override
    public void initView(List<TIMConversation> conversationList) {
        // The passed conversationList is not read and the adapter is not notified here; the list
        // is rebuilt one entry at a time as updateMessage calls arrive.
        conversations.clear();
    }

    /**
     * 更新消息回调
     */
    @Override
    public void updateMessage(TIMMessage message) {
        // A null message only redraws the current rows. System conversations and the peer
        // "remadmin" are dropped before any list change.
        if (null == message) {
            adapter.notifyDataSetChanged();
            return;
        }

        // 系统消息直接过滤
        if (message.getConversation().getType() == TIMConversationType.System) return;

        // admin则直接过滤
        if (message.getConversation().getPeer().equals("remadmin")) return;

        // 先默认生成类型为用户
        NomalConversation conversation =
                new NomalConversation(message.getConversation());

        // 判断message里面的conversation是否已经存在于List<Conversation>里面了
        // 先移除旧的conversation对象
        // 再添加新的则更新了最后一条记录
        for (Iterator<Conversation> iterator = conversations.iterator(); iterator.hasNext(); ) {
            Conversation conversation1 = iterator.next();
            // A match relies on Conversation.equals. On a match the existing object is kept, so
            // its cached name and avatar survive, and it is removed so it can be re-added and
            // re-sorted. break means only the first match is removed.
            if (conversation.equals(conversation1)) {
                conversation = (NomalConversation) conversation1;
                iterator.remove();
                break;
            }
        }

        // The callback looks up entries by identify in the live list, not through this local
        // variable. So it updates every entry present when it runs, saves each matching profile
        // locally and calls refresh once per match.
        ProfileFetcher.fetchProfile(conversation.getIdentify(), new ProfileFetcher.ProfileCallback() {
            @Override
            public void onProfilesLoaded(List<TIMUserProfile> users) {

                for (final TIMUserProfile user : users) {
                    LogUtil.i("identifier:" + user.getIdentifier() +
                        ",nickName:" + user.getNickName());

                    for (Conversation conversation1 : conversations) {
                        if (conversation1.getIdentify().equals(user.getIdentifier())) {
                            NomalConversation nomalConversation1 = (NomalConversation) conversation1;
                            nomalConversation1.setName(user.getNickName());
                            nomalConversation1.setFaceId(user.getFaceUrl());

                            // 添加用户
                            if (userInfo != null) {
                                LogUtil.i("insertUserInfo:" + userInfo.saveUserInfo(user));
                            }

                            refresh();
                        }
                    }
                }
            }

            // Errors are ignored; the row keeps whatever name and avatar it already had.
            @Override
            public void onProfileError(String error) {
            }
        });

        // 取本地缓存作为用户信息
        if (userInfo != null) {
            // The locally stored profile fills in the name and avatar now, so the row can show
            // them before the fetched profile is applied.
            MsgUserInfoItem userInfoItem = userInfo.queryUserInfo(conversation.getIdentify());
            if (userInfoItem != null) {
                // 有用户信息
                conversation.setFaceId(userInfoItem.getFaceId());
                conversation.setName(userInfoItem.getUserName());
            }
        }


        // 更新最后一条消息记录
        conversation.setLastMessage(MessageFactory.getMessage(message));
        // Collections.sort uses Conversation's own ordering; the re-added entry takes its sorted
        // place by its new last message.
        conversations.add(conversation);
        Collections.sort(conversations);
        // The empty placeholder is hidden as soon as any message is listed.
        noDataView.setVisibility(View.GONE);
        refresh();
    }

    /**
     * 刷新数据
     */
    @Override
    public void refresh() {
        // Sorting before notifying keeps the adapter's rows in the same order as the indexes used
        // by clicks and context menus.
        Collections.sort(conversations);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // 长按只能删除常规会话
        AdapterView.AdapterContextMenuInfo adapterInfo =
            (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Only NomalConversation rows get the delete entry, with item id 1.
        Conversation conversation = conversations.get(adapterInfo.position);
        if (conversation instanceof NomalConversation) {
            menu.add(0, 1, 0, getString(R.string.conversation_del));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo =
            (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        NomalConversation conversation = (NomalConversation) conversations.get(menuInfo.position);
        if (item.getItemId() == 1) {
            if (conversation != null) {
                // The row is removed only if the presenter reports the deletion succeeded.
                // MainActivity is then told to refresh, which assumes this fragment is hosted by
                // MainActivity.
                if (presenter.delConversation(conversation.getType(), conversation.getIdentify())) {
                    // 找到item删除
                    conversations.remove(conversation);
                    adapter.notifyDataSetChanged();
                    ((MainActivity) getActivity()).refresh();
                }
            }
        }

        // The superclass result is returned even when the delete item was handled here.
        return super.onContextItemSelected(item);
    }
}
