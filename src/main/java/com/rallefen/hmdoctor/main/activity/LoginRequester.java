/*
 * Wraps the doctor account login request: building the object at once posts the username and
 * password to the login endpoint, and the reply is reduced to two callback outcomes. A reply whose
 * status flag is true goes to onLoginSuccess with the whole bean. A false status, a request
 * failure or no network all go to onLoginFailure with a message string, taken from the bean's
 * errMsg or from string resources.
 */
package com.rallefen.hmdoctor.main.activity;

import android.content.Context;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.main.bean.LoginBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;

import org.xutils.common.util.LogUtil;

public class LoginRequester {

    private Context context;
    private LoginCallback callback;

    /**
     * The request starts inside the constructor, so the callback must be ready before
     * construction. Callers need not keep the instance.
     */
    public LoginRequester(Context context, String username, String password, LoginCallback callback) {
        this.context = context;
        this.callback = callback;

        doLogin(username, password);
    }

    private void doLogin(String username, String password) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.doctorLoginUrl, new RallefenParamsBuilder(context));
        params.addStr("loginUser", username);
        params.addStr("pwd", password);
        RequestUtils.sendPost(context, params, new MRequestListener<LoginBean>(context) {

            @Override
            public void onStart() {
                LogUtil.i("onStart");
            }

            @Override
            public void onSuccessed(LoginBean loginBean) {
                // Only a reply the request layer counts as successful reaches here; the server's
                // own status flag still decides between success and failure.
                if (loginBean.status) {
                    callback.onLoginSuccess(loginBean);
                } else {
                    callback.onLoginFailure(loginBean.errMsg);
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                // Transport errors and missing network are reported as plain localized messages,
                // so callers handle every failure the same way.
                callback.onLoginFailure(context.getString(R.string.common_onfailure));
            }

            @Override
            public void onNoNetwork() {
                callback.onLoginFailure(context.getString(R.string.common_onnonetwork));
            }

            @Override
            public void finished() {
            }
        });
    }

    /**
     * Each handled outcome of the request reports through one of these two methods.
     */
    public interface LoginCallback {
        void onLoginSuccess(LoginBean loginBean);

        void onLoginFailure(String failureMsg);
    }
}
