/*
 * Sends one error report with the SAVE_ERRLOGS action as soon as it is constructed, and reports
 * the outcome to a BackListener. Each constructor argument becomes one form field. The field
 * errDtail is sent under the key errDetail, and usName under userName. A reply counts as success
 * only when its status flag is true. The listener then gets a fixed confirmation string, not a
 * user name. A false status passes the server's errMsg through, while transport failure and no
 * network give localized strings.
 */
package com.rallefen.hmdoctor.common.net;

import android.content.Context;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.Constant;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;

import org.xutils.common.util.LogUtil;

public class UploadErrorLog {
    public interface BackListener{
        void onSuccess(String userName);
        void onFailure(String msg);
    }

    private BackListener listener;
    private Context context;
    private String id;
    private String svnNo;
    private String errTitle;
    private String errDtail;
    private String padCode;
    private String termOs;
    private String termModel;
    private String usName;

    public UploadErrorLog(Context context,String id, String svnNo, String errTitle, String errDtail,
                          String padCode, String termOs, String termModel,String usName,BackListener listener) {
        this.context = context;
        this.id = id;
        this.svnNo = svnNo;
        this.errTitle = errTitle;
        this.errDtail = errDtail;
        this.padCode = padCode;
        this.termOs = termOs;
        this.termModel = termModel;
        this.listener = listener;
        this.usName = usName;
        // request() runs last so that every field, the listener included, is set before the params
        // are built and any callback can fire.
        request();
    }

    private void request() {
        RallefenParams params = new RallefenParams(Constant.UrlAction.SAVE_ERRLOGS,new RallefenParamsBuilder(context));
        params.addStr("typeId", "4");
        params.addStr("id", id);
        params.addStr("svnNo", svnNo);
        params.addStr("errTitle", errTitle);
        params.addStr("errDetail", errDtail);
        params.addStr("padCode", padCode);
        params.addStr("termOs", termOs);
        params.addStr("termModel", termModel);
        params.addStr("userName",usName);

        RequestUtils.sendPost(context, params, new RequestUtils.RequestListener<ReturnBase>() {
            @Override
            public void onStart() {
                LogUtil.i("onStart");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                LogUtil.i("onLoading,total:" + total + ",current:" + current);
            }

            @Override
            public void onSuccess(ReturnBase result) {
                // result is dereferenced directly, so the parsed reply is expected to be non-null
                // whenever onSuccess is called.
                LogUtil.i("onSuccess:"+result.status);
                if (result.status) {
                    listener.onSuccess("成功");
                } else {
                    listener.onFailure(result.errMsg);
                }
            }

            @Override
            public void onFailure(String msg) {
                listener.onFailure(context.getResources().getString(R.string.common_onfailure));
            }

            @Override
            public void onNoNetwork() {
                listener.onFailure(context.getResources().getString(R.string.common_onnonetwork));
            }
        });
    }
}
