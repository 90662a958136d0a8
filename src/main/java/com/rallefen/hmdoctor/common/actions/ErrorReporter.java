/*
 * Sends one error log to the server and reports the outcome through a callback. The constructor
 * stores the error, device and user fields and posts them at once, so building an instance is what
 * sends the report, and no other member starts it. A true status calls onSuccess, and a false
 * status passes the server's errMsg to onError. A request failure or a missing network passes a
 * string resource to onError instead.
 */
package com.rallefen.hmdoctor.common.actions;

import android.content.Context;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;

import org.xutils.common.util.LogUtil;

public class ErrorReporter {

    private String id;
    private String svnNo;
    private String errTitle;
    private String errDetail;
    private String padCode;
    private String termOs;
    private String termModel;
    /**
     * Must be non-null, because every handled outcome below calls it without a check.
     */
    private ReportCallback callback;
    private Context context;
    private String userName;

    public ErrorReporter(Context context, String id, String svnNo, String errTitle,
                         String errDetail, String padCode, String termOs, String termModel,
                         String userName, ReportCallback callback) {
        this.context = context;
        this.id = id;
        this.svnNo = svnNo;
        this.errTitle = errTitle;
        this.errDetail = errDetail;
        this.padCode = padCode;
        this.termOs = termOs;
        this.termModel = termModel;
        this.callback = callback;
        this.userName = userName;
        // request must stay last. It reads every field to build the parameters, so calling it
        // earlier would read fields that are not yet set.
        request();
    }

    private void request() {
        String url = ApiUrls.Endpoints.saveErrLogsUrl;
        RallefenParams sp = new RallefenParams(url, new RallefenParamsBuilder(context));
        sp.addStr("id", id);
        sp.addStr("svnNo", svnNo);
        sp.addStr("errTitle", errTitle);
        sp.addStr("errDetail", errDetail);
        sp.addStr("padCode", padCode);
        sp.addStr("termOs", termOs);
        sp.addStr("termModel", termModel);
        sp.addStr("userName", userName);
        RequestUtils.sendPost(context, sp, new MRequestListener<ReturnBase>(context) {


            @Override
            public void onSuccessed(ReturnBase result) {
                LogUtil.i("onSuccess:" + result.status);
                if (result.status) {
                    // On success the callback receives a fixed literal, not any text from the
                    // server.
                    callback.onSuccess("成功");
                } else {
                    callback.onError(result.errMsg);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onError(context.getResources().getString(R.string.common_onfailure));
            }

            @Override
            public void onNoNetwork() {
                callback.onError(context.getResources().getString(R.string.common_onnonetwork));
            }

            // Left empty, so the callback hears only through the success, failure and no-network
            // paths.
            @Override
            public void finished() {

            }
        });
    }

    public interface ReportCallback {
        void onSuccess(String successString);

        void onError(String errString);
    }
}
