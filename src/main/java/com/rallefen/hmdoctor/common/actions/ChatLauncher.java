/*
 * Asks the server whether a customer-service account is at work before it opens a chat with that
 * account, and shows one shared loading dialog while the request runs. startChat posts the doctor
 * id and the account. The listener's onStart shows the dialog, and both onSuccessed and finished
 * dismiss it. A working account opens the chat with no work-time text, any other answer passes the
 * server's work-time description, and a false status shows the server's error message as a toast.
 */
package com.rallefen.hmdoctor.common.actions;

import android.content.Context;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.activity.ChatActivity;
import com.rallefen.hmdoctor.common.bean.CustomerWorkTimeBean;
import com.rallefen.hmdoctor.common.dialog.LoadingDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

public class ChatLauncher {

    /**
     * One dialog shared by all callers. It is static, so it keeps the Context it was built with
     * until dismissLoading clears it.
     */
    private static LoadingDialog dialog;

    public static void showLoading(Context context) {
        // A dialog is built only when none is held. A second show before any dismiss reuses the
        // first dialog, even if it is called with another Context.
        if (dialog == null) {
            dialog = new LoadingDialog(context, R.style.loadingDialog) {
            };
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.show();
    }

    public static void dismissLoading() {
        // Any held dialog is dropped, showing or not, so the next show builds a fresh one.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static void startChat(final Context context, final String cusAccount, final String name, final String headUrl) {
        String url = ApiUrls.Endpoints.queryCustomerWorkTimeUrl;
        RallefenParams sp = new RallefenParams(url, new RallefenParamsBuilder(context));
        // The id is the logged-in doctor's id, read from the application's user info.
        sp.addStr("id", HmApplication.getUserInfo().getDocId());
        sp.addStr("cusAccount", cusAccount);
        RequestUtils.sendPost(context, sp, new MRequestListener<CustomerWorkTimeBean>(context) {

            @Override
            public void onStart() {
                showLoading(context);
            }

            @Override
            public void onSuccessed(CustomerWorkTimeBean result) {
                dismissLoading();
                if (result.isStatus()) {
                    // Only an isWork of exactly 1 opens the chat with null as the last argument.
                    // Any other value, such as 0, passes getWorkTimeDesc in its place.
                    if (result.getIsWork() == 1) {
                        //人工
                        ChatActivity.startChatWithOptions(context, cusAccount, headUrl, name, true, null);
                    } else {
                        //非人工
                        ChatActivity.startChatWithOptions(context, cusAccount, headUrl, name, true, result.getWorkTimeDesc());
                    }
                } else {
                    ToastUtils.toast(context, result.getErrMsg());
                }
            }

            // Dismissing here as well as in onSuccessed does no harm. After the first call the
            // field is null, so the second call does nothing.
            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }
}
