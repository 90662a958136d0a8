/*
 * Runs a one-to-one chat screen with a single peer and sends text, voice, picture, video and
 * service messages to it. startChat or startChatWithOptions packs the peer and display options
 * into intent extras, and onCreate reads them, sets up the title bar and input panel, and starts a
 * ChatPresenter for that peer. The presenter calls back through the ChatView methods (showMessage,
 * showRevokeMessage, showDraft, stopRefresh), which change the messages list that ChatAdapter
 * draws. Media picked or recorded in other activities comes back through onActivityResult, keyed
 * by request code, and is then uploaded by uploadAndSend. The returned file ids are sent as a
 * custom message. The presenter is started at the end of onCreate, a draft is saved in each
 * onPause, and the presenter is stopped in onDestroy.
 */
package com.rallefen.hmdoctor.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.adapter.ChatAdapter;
import com.rallefen.hmdoctor.chat.beans.CustomMessage;
import com.rallefen.hmdoctor.chat.beans.Message;
import com.rallefen.hmdoctor.chat.beans.MessageFactory;
import com.rallefen.hmdoctor.chat.beans.TextMessage;
import com.rallefen.hmdoctor.chat.beans.UploadVideoBean;
import com.rallefen.hmdoctor.chat.beans.VoiceMessage;
import com.rallefen.hmdoctor.chat.call.VideoCallHelper;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.dialog.LoadingDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.AppState;
import com.rallefen.hmdoctor.common.utils.CallDialogUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.MediaPlayerUtil;
import com.rallefen.hmdoctor.common.utils.VoiceRecorder;
import com.rallefen.hmdoctor.common.views.MSwipRefreshLayout;
import com.rallefen.hmdoctor.hospital.dialog.CloseServiceDialog;
import com.rallefen.hmdoctor.hospitalnew.activity.PushServiceActivity;
import com.rallefen.hmdoctor.recover.activity.RehabilitationReportDetailActivity;
import com.rallefen.hmdoctor.recover.bean.QueryDocRecoRegistsBean;
import com.rallefen.hmdoctor.recover.dialog.RecoRegistDialog;
import com.rallefen.shinowviewutils.activity.RallefenSpeechActivity;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.qcloud.presentation.event.RefreshEvent;
import com.tencent.qcloud.presentation.presenter.ChatPresenter;
import com.tencent.qcloud.presentation.viewfeatures.ChatView;
import com.tencent.qcloud.ui.ChatInput;
import com.tencent.qcloud.ui.VoiceSendingView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 会话界面
 */
@ContentView(R.layout.activity_chat)
public class ChatActivity extends PermissionBaseActivity implements ChatView{

    /**
     * Conversation type taken from the "type" extra; both launchers here put C2C.
     */
    private TIMConversationType type;
    private ChatPresenter presenter;
    private MSwipRefreshLayout refreshLayout;
    private ListView messageList;
    private TextView titleView;
    private Button backButton;
    private ChatInput chatInput;
    private ChatAdapter chatAdapter;
    /**
     * The same list instance is handed to ChatAdapter, so every add, remove or replace here must
     * be followed by notifyDataSetChanged. Index 0 holds the oldest loaded message and the end
     * holds the newest.
     */
    private List<Message> messages = new ArrayList<>();
    /**
     * One recorder is reused for every voice message. startSendVoice starts it, and endSendVoice
     * or cancelSendVoice stops it.
     */
    private VoiceRecorder voiceRecorder =  new VoiceRecorder();
    private VoiceSendingView voiceSendingView;
    /**
     * Peer of the most recently created chat screen, returned by getIdentify. It is not cleared in
     * onDestroy, so it keeps the last value after the screen closes.
     */
    private static String sChatIdentify;
    private String faceId;
    private String identify;
    private String name;
    /**
     * Read only from the "isService" extra, which neither launcher here sets, so the default true
     * applies when launched through them.
     */
    private boolean isService;
    private boolean isKefu;
    @ViewInject(R.id.tv_title_alert_chat)
    private TextView alertView;
    /**
     * Text for the alert strip under the title; it is only shown for customer-service chats when
     * it is non-empty.
     */
    private String topDesc;

    private String serviceType;//7：咨询服务；20、0：康复相关服务
    @ViewInject(R.id.btn_close_service)
    private Button closeServiceButton;
    /**
     * Loading dialog created on the first upload and reused by later uploads.
     */
    private LoadingDialog dialog;

    /**
     * 启动聊天会话界面
     *
     * @param context  当前的activity
     * @param identify 用户名
     * @param name     聊天标题
     */
    public static void startChat(Context context, String identify, String faceId, String name, String serviceType) {
        // Both the peer id and the title are required; if either is missing, a toast is shown and
        // no activity starts. faceId and serviceType may be null.
        if (TextUtils.isEmpty(identify) || TextUtils.isEmpty(name)) {
            ToastUtils.toast(context, "参数传递有误");
            return;
        }
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("type", TIMConversationType.C2C);
        intent.putExtra("faceId", faceId);
        intent.putExtra("name", name);
        intent.putExtra("serviceType", serviceType);
        context.startActivity(intent);
    }

    /**
     * Same check as startChat, but no serviceType extra is put, so onCreate sees a null
     * serviceType and neither service branch below runs.
     */
    public static void startChatWithOptions(Context context, String identify, String faceId, String name, boolean isKefu, String topDesc) {
        if (TextUtils.isEmpty(identify) || TextUtils.isEmpty(name)) {
            ToastUtils.toast(context, "参数传递有误");
            return;
        }
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("type", TIMConversationType.C2C);
        intent.putExtra("faceId", faceId);
        intent.putExtra("name", name);
        intent.putExtra("isKefu", isKefu);
        intent.putExtra("topDesc", topDesc);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, until the user taps the input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        identify = getIntent().getStringExtra("identify");
        // Set before the presenter starts, so getIdentify already returns this peer while the
        // first messages load.
        sChatIdentify = identify;
        type = (TIMConversationType) getIntent().getSerializableExtra("type");
        isService = getIntent().getBooleanExtra("isService",true);
        faceId = getIntent().getStringExtra("faceId");
        name = getIntent().getStringExtra("name");
        isKefu = getIntent().getBooleanExtra("isKefu",false);
        topDesc = getIntent().getStringExtra("topDesc");
        serviceType = getIntent().getStringExtra("serviceType");

        titleView = (TextView) findViewById(R.id.tv_titlebar_title);
        refreshLayout = (MSwipRefreshLayout) findViewById(R.id.msrl_chat);
        messageList = (ListView) findViewById(R.id.list);
        chatInput = (ChatInput)findViewById(R.id.input_panel);
        backButton = findViewById(R.id.btn_back_chat);

        // The customer-service block runs before the serviceType block. When both apply, the later
        // block's button visibility and more-pane type win, because setMorePaneType is simply
        // called again.
        titleView.setText(name);
        //客服会话：关闭服务按钮隐藏但保留占位
        if(isKefu){
            closeServiceButton.setVisibility(View.INVISIBLE);
            if(TextUtils.isEmpty(topDesc)){
                alertView.setVisibility(View.GONE);
            }else{
                alertView.setVisibility(View.VISIBLE);
                alertView.setText(topDesc);
            }
            chatInput.setMorePaneType(2);
        }else{
            alertView.setVisibility(View.GONE);
        }

        //根据模块来，是否显示输入框，顶部关闭服务按钮
        if("7".equals(serviceType)){//咨询服务
            closeServiceButton.setVisibility(View.VISIBLE);
            closeServiceButton.setText("结束服务");
            // With isService false, the consultation chat becomes read-only: the input panel is
            // removed and a back button is shown in its place.
            if(isService){
                chatInput.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
            }else{
                chatInput.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
            }
            chatInput.setMorePaneType(1);
        }else if("20".equals(serviceType)||"0".equals(serviceType)){//康复相关服务
            closeServiceButton.setVisibility(View.VISIBLE);
            closeServiceButton.setText("服务详情");
            chatInput.setMorePaneType(3);
        }
        // Created only after every view and the adapter source list exist, because start() at the
        // end of onCreate can trigger callbacks that touch them.
        presenter = new ChatPresenter(this, identify, type);
        chatInput.setChatView(this);
        chatAdapter = new ChatAdapter(this,R.layout.view_chat_item, messages,faceId);
        messageList.setAdapter(chatAdapter);
        // NORMAL transcript mode scrolls to the bottom on new data only when the list is already
        // at the bottom, so reading older history is not interrupted.
        messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list collapses the input panel. Returning false lets the list still
                // scroll and receive long presses for the context menu.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    chatInput.setInputMode(ChatInput.InputMode.NONE);
                }
                return false;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Asks the presenter for history older than the current first (oldest) message. It
                // passes null when nothing is loaded yet, so the presenter is never handed a
                // missing message.
                presenter.getMessage(messages.size() > 0 ? messages.get(0).getMessage() : null);
            }
        });
        // Needed so a long press on a list row calls onCreateContextMenu with that row's position.
        registerForContextMenu(messageList);
        voiceSendingView = (VoiceSendingView)findViewById(R.id.voice_sending);
        presenter.start();
    }

    /**
     * 返回
     */
    @Event(R.id.btn_titlebar_back)
    private void onClickBack(View view){
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }


    /**
     * 关闭服务
     */
    @Event(R.id.btn_close_service)
    private void closeService(View view){
        // Branches on the same serviceType values as onCreate. For any other value, the tap does
        // nothing.
        if("7".equals(serviceType)){//咨询服务
            CloseServiceDialog dialog = new CloseServiceDialog(this);
            dialog.setListener(new CloseServiceDialog.OnCloseListener() {
                @Override
                public void onCloseSelected(final int position) {
                    // The position chosen in CloseServiceDialog is both sent to the server as
                    // inhosServicetypeId and used to pick the confirmation text. 1 means the
                    // picture-and-text consultation, 2 video, and 3 phone; any other position
                    // shows the dialog without a message.
                    HintDialog2 dialog = new HintDialog2(ChatActivity.this) {
                        @Override
                        public void onOkClicked() {
                            dismiss();
                            LogUtil.i("closeService"+position);
                            RallefenParams params = new RallefenParams(ApiUrls.Endpoints.finishServiceUrl, new RallefenParamsBuilder(ChatActivity.this));
                            params.addStr("docId", HmApplication.getUserInfo().getDocId());
                            params.addStr("imAccount", identify);
                            params.addStr("inhosServicetypeId", position+"");
                            // The server reply only produces a toast: "ended successfully" on
                            // success, otherwise the server's errMsg. The chat screen itself is
                            // not changed.
                            RequestUtils.sendPost(ChatActivity.this, params, new MRequestListener<ReturnBase>(ChatActivity.this) {
                                @Override
                                public void onSuccessed(ReturnBase result) {
                                    if (result.status) {
                                        ToastUtils.toast(ChatActivity.this,"结束成功");
                                    } else {
                                        ToastUtils.toast(ChatActivity.this,result.errMsg);
                                    }
                                }
                                @Override
                                public void finished() {
                                }
                            });
                        }
                        @Override
                        public void onCancelClicked() {
                            dismiss();
                        }
                    };
                    if (position == 1) {
                        dialog.setMessage("是否结束此次图文咨询服务？");
                    } else if (position == 2) {
                        dialog.setMessage("是否结束此次视频服务？");
                    } else if (position == 3) {
                        dialog.setMessage("是否结束此次电话服务？");
                    }
                    dialog.setCancelText("取消");
                    dialog.setOkText("确定");
                    dialog.show();
                }
            });
            dialog.show();
        }else if("20".equals(serviceType)||"0".equals(serviceType)){//康复相关服务
            queryRecoRecords();
        }
    }

    /**
     * 查询康复服务记录
     */
    private void queryRecoRecords() {
        // Loads the first page (start 1, limit 15) of this doctor's rehabilitation records for
        // this member. Exactly one record opens its detail screen directly; any other count,
        // including zero, shows RecoRegistDialog so the user can choose.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryDocRecoRegistsUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("start", String.valueOf(1));
        params.addStr("limit", String.valueOf(15));
        params.addStr("memAccount", identify);
        params.addStr("tabFlag", "4");
        RequestUtils.sendPost(this, params, new MRequestListener<QueryDocRecoRegistsBean>(this) {
            @Override
            public void onStart() {
                // The loading indicator is shown when the request starts and hidden in finished(),
                // so it closes on failure as well as on success.
                showLoadingIfHidden();
            }
            @Override
            public void onSuccessed(QueryDocRecoRegistsBean result) {
                if (result.isStatus()) {
                    if (result.getRecoGuids().size() == 1) {
                        QueryDocRecoRegistsBean.RecoGuidsBean bean = result.getRecoGuids().get(0);
                        Intent intent = new Intent(ChatActivity.this, RehabilitationReportDetailActivity.class);
                        // The detail screen gets appuserType plus one as a string; for example,
                        // appuserType 0 gives tabFlag "1".
                        intent.putExtra("tabFlag", String.valueOf(bean.getAppuserType() + 1));
                        intent.putExtra("guidRecId", String.valueOf(bean.getGuidRecId()));
                        // Uses request code 200, the same code as sendImage. The 200 branch in
                        // onActivityResult only acts when the returned intent carries a data URI.
                        CommonUtils.startActivityForResult(ChatActivity.this, intent, 200);
                        DateUtils2.playBackTransition(ChatActivity.this);
                    } else {
                        new RecoRegistDialog(ChatActivity.this,identify) {
                            @Override
                            public void onCancel() {
                                dismiss();
                            }
                            @Override
                            public void onSelected(QueryDocRecoRegistsBean.RecoGuidsBean bean) {
                                Intent intent = new Intent(ChatActivity.this, RehabilitationReportDetailActivity.class);
                                intent.putExtra("tabFlag", String.valueOf(bean.getAppuserType() + 1));
                                intent.putExtra("guidRecId", String.valueOf(bean.getGuidRecId()));
                                CommonUtils.startActivityForResult(ChatActivity.this, intent, 200);
                                DateUtils2.playBackTransition(ChatActivity.this);
                                dismiss();
                            }
                        }.show();
                    }
                }else {
                    ToastUtils.toast(ChatActivity.this, result.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        //退出聊天界面时保存草稿
        if (chatInput.getText().length() > 0){
            Message message = new TextMessage(chatInput.getText());
            presenter.saveDraft(message.getMessage());
        } else {
            presenter.saveDraft(null);
        }
        //退出会话时将消息标为已读
        if (AppState.getInstance().isReadReceiptOn()){
            presenter.readMessages();
        }
        // Stops any voice playback and resets the voice input view so nothing keeps playing or
        // recording in the background. It then notifies RefreshEvent listeners.
        MediaPlayerUtil.getInstance().stop();
        chatInput.initVoiceView();
        RefreshEvent.getInstance().onRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with presenter.start() in onCreate.
        presenter.stop();
    }

    @Override
    public void stopRefresh(){
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showMessage(TIMMessage message) {
        LogUtil.i("showMessage");
        // A null message only redraws the list, for example after status changes on messages
        // already in it.
        if (message == null){
            chatAdapter.notifyDataSetChanged();
        } else {
            LogUtil.i("message:" + message.toString());
            if (message.status() == TIMMessageStatus.HasRevoked){//消息被撤回
                // Reports the revoke to the server with an id built as seq_rand_timestamp. For
                // example, seq 12, rand 7 and timestamp 100 give "12_7_100".
                reportRevoke(message.getSeq() + "_" + message.getRand() + "_" + message.timestamp());
            }
            Message mMessage = MessageFactory.getMessage(message);
            if (mMessage != null){
                // A message already listed with the same msgId is replaced in place and nothing is
                // appended, so status updates such as sent or revoked do not create duplicates.
                for (int i = 0;i < messages.size();i++){
                    if (messages.get(i).getMessage().getMsgId().equals(mMessage.getMessage().getMsgId())){
                        messages.get(i).setMessage(mMessage.getMessage());
                        chatAdapter.notifyDataSetChanged();
                        return;
                    }
                }
                //CustomMessage 判断是否支持显示到消息界面
                if (mMessage instanceof CustomMessage){
                    CustomMessage.Type type = ((CustomMessage) mMessage).getType();
                    // Typing notifications are never added to the list. Every other custom type is
                    // appended, without the time-header step used for ordinary messages.
                    switch (type){
                        case TYPING:
                            break;
                        default:
                            LogUtil.i("自定义消息，发送后显示在列表中");
                            messages.add(mMessage);
                            chatAdapter.notifyDataSetChanged();
                            messageList.setSelection(chatAdapter.getCount() - 1);
                            break;
                    }
                }else {
                    // The previous last message is passed to setHasTime, or null when this is the
                    // first message in the list.
                    if (messages.size() == 0){
                        mMessage.setHasTime(null);
                    } else {
                        mMessage.setHasTime(messages.get(messages.size() - 1).getMessage());
                    }
                    messages.add(mMessage);
                    chatAdapter.notifyDataSetChanged();
                    messageList.setSelection(chatAdapter.getCount() - 1);
                }

            }
        }
    }

    /**
     * 加载更多消息显示
     *
     * @param messageList 消息体
     */
    @Override
    public void showMessage(List<TIMMessage> messageList) {
        // Receives one page of history. Each kept item is inserted at index 0, so the last item of
        // the page ends up at the top of the list.
        int index = 0;
        for (int i = 0;i < messageList.size();i++){
            LogUtil.i("message:" + messageList.get(i).toString());
            Message message = MessageFactory.getMessage(messageList.get(i));
            // Deleted messages, messages the factory cannot convert, and typing, invalid or other
            // custom types are skipped and not counted.
            if (message == null || messageList.get(i).status() == TIMMessageStatus.HasDeleted){
                continue;
            }

            if (message instanceof CustomMessage){
                CustomMessage.Type type = ((CustomMessage) message).getType();
                if (type == CustomMessage.Type.TYPING
                        || type == CustomMessage.Type.INVALID
                        || type == CustomMessage.Type.OTHERS){
                    continue;
                }
            }
            index++;
            // Each message gets its following page item (i+1) for the time header, even when that
            // neighbour was itself skipped. The last item of the page gets null.
            if (i != messageList.size() - 1){
                message.setHasTime(messageList.get(i+1));
                this.messages.add(0, message);
            } else  {
                message.setHasTime(null);
                this.messages.add(0, message);
            }
        }
        chatAdapter.notifyDataSetChanged();
        // Selecting the count of inserted rows keeps the row that was on top before the load in
        // view. For example, 20 fetched with 3 skipped gives 17 inserted, and position 17 is the
        // old first row.
        this.messageList.setSelection(index);
    }

    @Override
    public void showRevokeMessage(TIMMessageLocator locator) {
        LogUtil.i("showRevokeMessage");
        // Every listed message matching the locator gets a fresh copy of itself from the SDK
        // asynchronously. Errors are ignored, and the stale copy stays shown.
        for (final Message chatMessage: messages){//找到被撤回的消息，重新获取
            if (chatMessage.getMessage().checkEquals(locator)){
                List<TIMMessageLocator> locators = new ArrayList<>();
                locators.add(locator);
                presenter.getConversation().findMessages(locators, new TIMValueCallBack<List<TIMMessage>>() {
                    @Override
                    public void onError(int i, String s) {

                    }

                    @Override
                    public void onSuccess(List<TIMMessage> timMessages) {
                        LogUtil.i("showRevokeMessage:" + chatMessage.getMessage().status() + ",isRevokedMsg:" +
                                chatMessage.getMessage().getMessageLocator().isRevokedMsg());
                        for (TIMMessage msg: timMessages){
                            LogUtil.i("TIMMessage:" + msg.status());
                            // Replaces the wrapped SDK message so the adapter draws the revoked
                            // state.
                            chatMessage.setMessage(msg);
                            chatAdapter.notifyDataSetChanged();
                        }

                    }
                });
            }
        }
    }

    @Override
    public void clearAllMessage() {
        // Only empties the list; the adapter redraws on the next notifyDataSetChanged.
        messages.clear();
    }



    @Override
    public void onSendMessageSuccess(TIMMessage message) {
        // Goes through showMessage, so an entry already listed with the same msgId is updated in
        // place and otherwise the message is appended.
        showMessage(message);
    }
    @Override
    public void onSendMessageFail(int code, String desc, TIMMessage message) {
        // Logs the error code and description, then redraws the list so the message rows show
        // their current send state.
        LogUtil.i(code+","+desc);
        long id = message.getMsgUniqueId();
        for (Message msg: messages){
            long mid = msg.getMessage().getMsgUniqueId();
            int cmp = mid < id ? -1 : mid == id ? 0 : 1;
        }
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    public void sending() {

    }
    /**
     * 发送图片
     */
    @Override
    public void sendImage() {
        // Opens the system picker for any image. The chosen URI comes back under request code 200,
        // is copied into the cache and then uploaded.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 200);
    }
    /**
     * 发送文本消息
     */
    @Override
    public void sendText() {
        // Builds a text message from the current input, hands it to the presenter, then clears the
        // input.
        Message message = new TextMessage(chatInput.getText());
        presenter.sendMessage(message.getMessage());
        chatInput.setText("");
    }

    @Override
    public void startSendVoice() {
        // Shows the recording overlay before starting the recorder, so the user sees feedback at
        // once.
        voiceSendingView.setVisibility(View.VISIBLE);
        voiceSendingView.showRecording();
        voiceRecorder.startRecording();
        LogUtil.i("startSendVoice");
    }

    @Override
    public void updateSendVoice(boolean isCancel) {
        voiceSendingView.updateTv(isCancel);
    }
    @Override
    public void endSendVoice() {
        voiceSendingView.release();
        voiceSendingView.setVisibility(View.GONE);
        voiceRecorder.stopRecording();
        // The recorded duration must lie between 1 and 60 inclusive. For example, 0 shows the
        // too-short toast, 61 the too-long toast, and 30 is sent with its file path.
        if (voiceRecorder.getDuration() < 1){
            Toast.makeText(this, getResources().getString(R.string.chat_audio_too_short), Toast.LENGTH_SHORT).show();
        } else if (voiceRecorder.getDuration() > 60){
            Toast.makeText(this, getResources().getString(R.string.chat_audio_too_long), Toast.LENGTH_SHORT).show();
        } else {
            Message message = new VoiceMessage(voiceRecorder.getDuration(), voiceRecorder.getFilePath());
            presenter.sendMessage(message.getMessage());
        }
    }
    @Override
    public void cancelSendVoice() {
        // Stops recording and hides the overlay without sending anything.
        voiceSendingView.release();
        voiceSendingView.setVisibility(View.GONE);
        voiceRecorder.stopRecording();
    }
    @Override
    public void showDraft(TIMMessageDraft draft) {
        // Appends the saved draft's text to whatever is already in the input.
        chatInput.getText().append(TextMessage.getString(draft.getElems(),this));
    }
    /**
     * 视频发送
     */
    @Override
    public void videoAction() {
        // After permission is granted, opens the recorder activity. Its result under code 500
        // already carries the vp/vpn/vd/vdn/vt values and is sent without another upload.
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                Intent intent = new Intent(ChatActivity.this, TCVideoRecordActivity.class);
                startActivityForResult(intent, 500);
            }
        }, 1001);
    }

    @Override
    public void sendPhoto() {
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                // The result under code 100 returns the photo path in "extra.picpath", which is
                // uploaded as an image.
                Intent intent = new Intent(ChatActivity.this, TakePhotoActivity.class);
                startActivityForResult(intent, 100);
            }
        }, 1008);
    }

    @Override
    public void sendFile() {
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                // Allows 1 to 9 items of any media type, with preview, no camera, no crop and no
                // compression, and a single video per selection. The result arrives under code
                // 300.
                PictureSelector.create(ChatActivity.this)
                        .openGallery(PictureMimeType.ofAll())
                        .maxSelectNum(9)
                        .isShowYt(true)
                        .minSelectNum(1)
                        .imageSpanCount(3)
                        .selectionMode(2)
                        .previewImage(true)
                        .previewVideo(true)
                        .isCamera(false)
                        .isZoomAnim(true)
                        .sizeMultiplier(0.5f)
                        .setOutputCameraPath("/CustomPath")
                        .enableCrop(false)
                        .compress(false)
                        .recordVideoSecond(10)
                        .isVideoSingleSelect(true)
                        .forResult(300);
            }
        }, 1008);
    }

    @Override
    public void makeCall() {
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                // Asks the user to confirm before calling this peer.
                CallDialogUtils.showCallConfirm(ChatActivity.this,identify);
            }
        }, 1009);
    }

    @Override
    public void video() {
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                // Starts a video call to this peer with the current user's meeting number,
                // password and type.
                VideoCallHelper.startCall(ChatActivity.this, HmApplication.getUserInfo().getMeetingNo(), HmApplication.getUserInfo().getMeetingPw(), identify,0, HmApplication.getUserInfo().getMeetingType());
            }
        }, 1005);
    }

    @Override
    public void radio() {
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                // Opens the speech activity. Its text, returned under code 600, is appended to the
                // input rather than sent.
                Intent intent = new Intent(ChatActivity.this, RallefenSpeechActivity.class);
                CommonUtils.startActivityForResult(ChatActivity.this, intent, 600);
                DateUtils2.playBackTransition(ChatActivity.this);
            }
        }, 1002);
    }

    @Override
    public void caseData() {
        // Lets the user pick a service to push to this peer. The returned sendRecId is sent as a
        // CLIENTSERVICEP custom message under code 700.
        Intent intent = new Intent(this, PushServiceActivity.class);
        intent.putExtra("imAccount",identify);
        CommonUtils.startActivityForResult(this, intent, 700);
        DateUtils2.playBackTransition(this);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // info.position indexes messages directly, because the adapter is built on this same list.
        Message message = messages.get(info.position);
        // Failed messages offer only resend (item 2); own messages that were sent offer revoke
        // (item 4); received messages get no menu.
        if (message.isSendFail()){
            menu.add(0,2,0,getString(R.string.chat_resend));
        }
        else {
            if (message.getMessage().isSelf()){
                menu.add(0,4,0,getString(R.string.chat_pullback));
            }
        }
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        final Message message = messages.get(info.position);
        switch (item.getItemId()){
            case 1:
                message.remove();//从sdk中删除
                messages.remove(info.position);//从listview中删除
                chatAdapter.notifyDataSetChanged();
                break;
            case 2://重发
                // The failed entry is removed before resending. The new send comes back through
                // onSendMessageSuccess and is appended at the end.
                messages.remove(message);
                presenter.sendMessage(message.getMessage());
                break;
            case 3://保存
                message.save();
                break;
            case 4://撤回消息
                // The presenter asks the SDK to revoke the message; the list itself updates later
                // through showRevokeMessage or showMessage.
                presenter.revokeMessage(message.getMessage());
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 200 && resultCode == RESULT_OK && data != null && data.getData() != null){
            // Copies the picked content into a cache file with a time-based name, so each pick
            // gets its own file; if the copy fails, nothing is uploaded.
            File picture = TCVideoRecordActivity.copyToCache(this, data.getData(), "image", "pick_" + System.currentTimeMillis() + ".jpg");
            if (picture != null) {
                uploadAndSend(IMAGE,picture.getAbsolutePath(),null);
            }
        }else if(requestCode == 100){
            if (resultCode == RESULT_OK) {
                String picPath = data.getStringExtra("extra.picpath");
                boolean orig = data.getBooleanExtra("extra.pictype", false);
                LogUtil.i(picPath + "," + orig);
                uploadAndSend(IMAGE,picPath,null);
            }
        }else if (requestCode == 300){
            if (resultCode == RESULT_OK) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                for (LocalMedia media : selectList){
                    File file = new File(media.getPath());
                    // Zero-length files are skipped with a toast. Every other file is checked and
                    // uploaded on its own, so several picks become several messages.
                    if(file.length() == 0 ){
                        Toast.makeText(this, getString(R.string.chat_file_not_exist),Toast.LENGTH_SHORT).show();
                        continue;
                    }
                    // The MIME type is split on "/"; for example, "video/mp4" gives ["video",
                    // "mp4"], and only two-part types are handled.
                    String[] strings = media.getPictureType().split("/");
                    if (strings.length == 2){
                        if (strings[0].equals("video")){
                            String path = media.getPath();
                            // The first frame is saved as a JPEG named after the video's base name
                            // before the size check, so a too-large video still leaves its
                            // thumbnail on storage.
                            Bitmap bitmap = getVideoFrame(path);
                            if (bitmap != null) {
                                saveBitmap(bitmap, getFileName2(path));
                            }
                            // The limit is 20 × 1024 × 1024 = 20,971,520 bytes for video; for
                            // images it is 10,485,760 bytes.
                            if (file.length() > 20*1024*1024){
                                Toast.makeText(this, "视频大于20M无法发送",Toast.LENGTH_SHORT).show();
                                continue;
                            }
                            uploadAndSend(VIDEO,path,media.getDuration()+"");
                        }else if (strings[0].equals("image")){
                            if (file.length() > 10*1024*1024){
                                Toast.makeText(this, getString(R.string.chat_file_too_large),Toast.LENGTH_SHORT).show();
                                continue;
                            }
                            uploadAndSend(IMAGE,media.getPath(),null);
                        }
                    }
                }
            }
        }else if (requestCode == 500){
            if (resultCode == RESULT_OK) {
                // The recorder activity has already uploaded the video, so its result extras are
                // forwarded as they are in a SENDVIDEO message.
                Map<String,String> map = new HashMap<>();
                map.put("vp",data.getStringExtra("vp"));
                map.put("vpn",data.getStringExtra("vpn"));
                map.put("vd",data.getStringExtra("vd"));
                map.put("vdn",data.getStringExtra("vdn"));
                map.put("vt",data.getStringExtra("vt"));
                Message message = new CustomMessage(CustomMessage.Type.SENDVIDEO,map);
                presenter.sendMessage(message.getMessage());
            }
        }else if (requestCode == 600){
            if (resultCode == RESULT_OK) {
                String str = chatInput.getText().toString().trim();
                // The recognized speech is appended to the trimmed current input, so trailing
                // spaces typed before are dropped.
                chatInput.setText(str + data.getStringExtra("RallefenSpeechResult"));
            }
        }else if (requestCode == 700){
            if (resultCode == RESULT_OK) {
                String sendRecId = data.getStringExtra("sendRecId");
                LogUtil.i("sendRecId:"+sendRecId);
                Map<String,String> map = new HashMap<>();
                map.put("id",sendRecId);
                Message message = new CustomMessage(CustomMessage.Type.CLIENTSERVICEP,map);
                presenter.sendMessage(message.getMessage());
            }
        }
    }

    /**
     * Returns the peer of the most recently opened chat screen, or null if none has been created
     * in this process.
     */
    public static String getIdentify(){
        return sChatIdentify;
    }

    /**
     * Returns a representative frame of the video at path. It returns null when the retriever
     * throws a RuntimeException, for example for an unreadable file, and the retriever is always
     * released in finally.
     */
    public Bitmap getVideoFrame(String path){
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap bitmap = retriever.getFrameAtTime();
            return bitmap;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //获取视频的名字，不带后缀名
    public String getFileName2(String path){
        int slashIndex = path.lastIndexOf("/");
        int dotIndex = path.lastIndexOf(".");
        if (slashIndex != -1 && dotIndex != -1) {
            slashIndex++;
            return path.substring(slashIndex, dotIndex);
        }
        return "";
    }

    /**
     * Writes the bitmap as a full-quality JPEG to a "doctor" folder in external storage and
     * returns the target path. The path is returned even when the write failed, since exceptions
     * are only printed.
     */
    public String saveBitmap(Bitmap bitmap, String url) {
        // 指定我们想要存储文件的地址
        File path = new File(Environment.getExternalStorageDirectory(), "doctor");
        if (!path.exists()) {
            // mkdir creates only this one level; the external storage root must already exist.
            path.mkdir();
        }
        File f = new File(path, url + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(f);
            // 以JPEG格式保存
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f.getAbsolutePath();
    }

    /**
     * These codes tell the upload callback whether to build a SENDPIC or a SENDVIDEO message.
     */
    private static final int IMAGE = 2;
    private static final int VIDEO = 1;
    /**
     * Posts the file under "upFiles" with the doctor id. On a successful reply it sends a custom
     * message built from the returned file info; on a failed status it sends nothing and shows
     * nothing.
     */
    private void uploadAndSend(final int type, String path, final String duration){
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.uploadFilesUrl, new RallefenParamsBuilder(this));
        params.addStr("id", "" + HmApplication.getUserInfo().getDocId());
        params.addFile("upFiles",path);
        RequestUtils.sendPost(this, params, new MRequestListener<UploadVideoBean>(this) {
            @Override
            public void onStart() {
                LogUtil.i("onStart");
                if (dialog == null){
                    // Created only once and then reused, so back-to-back uploads share one dialog.
                    dialog = new LoadingDialog(ChatActivity.this,R.style.loadingDialog){};
                    dialog.setCanceledOnTouchOutside(false);
                }
                dialog.setMessage("");
                dialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                LogUtil.i("onLoading,total:"+total+",current:"+current);
            }

            @Override
            public void onSuccessed(UploadVideoBean result) {
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                if(result.status){
                    if (type == VIDEO) {
                        String vp = "";
                        String vpn = "";
                        String vd = "";
                        String vdn = "";
                        // Each pass overwrites the values, so only the last returned file is used.
                        // The same file id fills both vp and vd, and the same name fills both vpn
                        // and vdn.
                        for (int i = 0; i < result.getFiles().size(); i++) {
                            vp = result.getFiles().get(i).getFileId();
                            vd = result.getFiles().get(i).getFileId();
                            vpn = result.getFiles().get(i).getFileName();
                            vdn = result.getFiles().get(i).getFileName();
                        }
                        Map<String,String> map = new HashMap<>();
                        map.put("vp",vp);
                        map.put("vpn",vpn);
                        map.put("vd",vd);
                        map.put("vdn",vdn);
                        // vt carries the picker's duration as a string, passed in by
                        // onActivityResult.
                        map.put("vt",duration);
                        Message message = new CustomMessage(CustomMessage.Type.SENDVIDEO,map);
                        presenter.sendMessage(message.getMessage());
                    }else if (type == IMAGE){
                        String fileId = null;
                        // The last returned file id is used; if the server returns no files,
                        // fileId stays null and is still sent.
                        for (int i = 0; i < result.getFiles().size(); i++) {
                            fileId = result.getFiles().get(i).getFileId();
                        }
                        Map<String,String> map = new HashMap<>();
                        map.put("fileId",fileId);
                        Message message = new CustomMessage(CustomMessage.Type.SENDPIC,map);
                        presenter.sendMessage(message.getMessage());

                    }

                }
            }

            @Override
            public void finished() {
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Tells the server which message was revoked, from the current user to this conversation's
     * peer. The reply is not used.
     */
    private void reportRevoke(String mscUniqueId){
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.revokeChatMessageUrl,new RallefenParamsBuilder(this));
        params.addStr("fromAccount",HmApplication.getUserInfo().getUserIdSign());
        params.addStr("toAccount",presenter.getConversation().getPeer());
        params.addStr("mscUniqueId",mscUniqueId);
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onSuccessed(ReturnBase result) {

            }

            @Override
            public void finished() {

            }
        });
    }
}
