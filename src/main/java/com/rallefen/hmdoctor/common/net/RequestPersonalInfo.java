/*
 * Queries a contact by id and imId with the QUERY_CONTACTOR action and hands the result to a
 * BackListener. The request starts from the constructor. isSync chooses between two calls:
 * sendPostSync returns the bean directly, so the listener runs before the constructor returns,
 * while sendPost's listener is called later. Both paths report failures as localized strings, so
 * the listener never receives the server's raw message.
 */
package com.rallefen.hmdoctor.common.net;

import android.content.Context;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ContactorInfoBeans;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.Constant;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;

import org.xutils.common.util.LogUtil;

/**
 * 个人信息
 */
public class RequestPersonalInfo {
    private BackListener listener;
    private Context context;
    private String imId;
    private String id;
    /**
     * When true, the constructor does not return until the result has been delivered to the
     * listener.
     */
    private boolean isSync;//是否同步

    public RequestPersonalInfo(Context context, String imId, String id, BackListener listener, boolean isSync) {
        this.context = context;
        this.imId = imId;
        this.id = id;
        this.listener = listener;
        this.isSync = isSync;
        request();
    }

    private void request(){
        RallefenParams params = new RallefenParams(Constant.UrlAction.QUERY_CONTACTOR,new RallefenParamsBuilder(context));

        params.addStr("typeId", "4");
        params.addStr("id", id);
        params.addStr("imId", imId);

        if(!isSync) {//异步
            RequestUtils.sendPost(context, params, new RequestUtils.RequestListener<ContactorInfoBeans>() {
                @Override
                public void onStart() {
                    LogUtil.i("onStart");
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    LogUtil.i( "onLoading,total:" + total + ",current:" + current);
                }

                @Override
                public void onSuccess(ContactorInfoBeans bean) {
                    listener.onSuccess(bean);
                }

                @Override
                public void onFailure(String msg) {
                    LogUtil.i("onFailure" + msg);
                    // The raw message is only logged; the caller sees only the generic failure
                    // text.
                    listener.onFailure(context.getString(R.string.common_onfailure));
                }

                @Override
                public void onNoNetwork() {
                    listener.onFailure(context.getString(R.string.common_onnonetwork));
                }
            });
        }else {
            // The sync call has no separate no-network case; any null result is reported with the
            // generic failure string.
            ContactorInfoBeans bean = RequestUtils.sendPostSync(context, params, ContactorInfoBeans.class);
            if (bean != null) {
                listener.onSuccess(bean);
            } else {
                listener.onFailure(context.getString(R.string.common_onfailure));
            }
        }
    }


    public interface BackListener{
        void onSuccess(ContactorInfoBeans bean);
        void onFailure(String msg);
    }

}
