/*
 * Asks the server which chat service is open between the logged-in doctor and a member, then opens
 * ChatActivity with that service type. start sends one POST; a loading dialog shows while it runs,
 * and the listener's finished callback hides it again. On a false status the server's error text
 * is toasted and no chat opens.
 */
package com.rallefen.hmdoctor.chat.call;

import android.content.Context;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.activity.ChatActivity;
import com.rallefen.hmdoctor.chat.beans.ChatServiceBean;
import com.rallefen.hmdoctor.common.dialog.LoadingDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

public class ChatServiceStarter {
    private Context context;
    /**
     * Member account: sent as memAccount and passed on to ChatActivity together with faceId and
     * name.
     */
    private String identify;
    private String faceId;
    private String name;
    /**
     * Created on first show and set back to null on dismiss, so each request after a dismiss
     * builds a new dialog.
     */
    private LoadingDialog dialog;

    public ChatServiceStarter(Context context, String identify, String faceId, String name) {
        this.context = context;
        this.identify = identify;
        this.faceId = faceId;
        this.name = name;
    }

    public void start() {
        requestChatService();
    }

    private void requestChatService() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryChatServiceUrl, new RallefenParamsBuilder(context));
        params.addStr("", HmApplication.getUserInfo().getDocId());
        params.addStr("docAccount", HmApplication.getUserInfo().getUserIdSign());
        params.addStr("memAccount", identify);
        RequestUtils.sendPost(context, params, new MRequestListener<ChatServiceBean>(context) {

            @Override
            public void onStart() {
                showLoading(context);
            }

            @Override
            public void onSuccessed(ChatServiceBean data) {
                if (data.status) {
                    ChatActivity.startChat(context, identify, faceId, name, data.getServiceType());
                } else {
                    ToastUtils.toast(context, data.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    private void showLoading(Context context){
        // A dialog still held is reused, for example when start runs again before the previous
        // request finished.
        if (dialog == null) {
            dialog = new LoadingDialog(context, R.style.loadingDialog) {
            };
            // Touches outside the dialog do not close it, so it stays up until finished runs.
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.show();
    }

    /**
     * 取消等待对话框
     */
    private void dismissLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
