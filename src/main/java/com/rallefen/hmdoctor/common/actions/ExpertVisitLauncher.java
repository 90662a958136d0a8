/*
 * Checks with the server whether the logged-in doctor may receive the patient of a given
 * registration record, and if so opens the expert visit room. The caller's VisitCallback follows
 * the request: onStart when it begins, onSuccess after the room activity is launched, and onFinish
 * from finished. A false status shows the server's error as a toast and skips onSuccess. callback
 * must be non-null, because each of these calls uses it without a check.
 */
package com.rallefen.hmdoctor.common.actions;

import android.content.Context;
import android.content.Intent;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.common.bean.CheckReceive;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.expertvisit.activity.ExpertVisitRoomActivity;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

public class ExpertVisitLauncher {

    public interface  VisitCallback{
        void onStart();
        void onSuccess();
        void onFinish();
    }
    public static void enterExpertRoom(final Context context, String regrecId, final VisitCallback callback){
        String url=ApiUrls.Endpoints.checkReceivePatientUrl;
        RallefenParams sp = new RallefenParams(url, new RallefenParamsBuilder(context));
        sp.addStr("docId", HmApplication.getUserInfo().getDocId());
        sp.addStr("regRecId",regrecId);
        RequestUtils.sendPost(context, sp, new MRequestListener<CheckReceive>(context){

            @Override
            public void onStart(){
                callback.onStart();
            }

            @Override
            public void onSuccessed(CheckReceive result){
                if(result.status){
                    // The intent carries no extras, so the meeting fields of the CheckReceive
                    // reply are not passed to the room here.
                    Intent intent = new Intent(context, ExpertVisitRoomActivity.class);
                    CommonUtils.startActivity(context, intent);
                    callback.onSuccess();
                } else {
                    ToastUtils.toast(context, result.errMsg);
                }
            }

            @Override
            public void finished() {
                callback.onFinish();
            }

        });
    }

}
