/*
 * Reacts to events from the XyCallActivity video call: on success it messages the peer and tells
 * the server about the visit, on cancel it messages the peer, and it can open the attendee web
 * page, broadcast a call reminder or ask for a fresh count. Every server call is an asynchronous
 * POST carrying the logged-in doctor's id, and results reach other screens only as broadcasts.
 */
package com.rallefen.hmdoctor.chat.callback;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.chat.beans.CustomMessage;
import com.rallefen.hmdoctor.chat.beans.QueryBlzlCount;
import com.rallefen.hmdoctor.chat.beans.ViewFlagBean;
import com.rallefen.hmdoctor.chat.call.CallParamsFactory;
import com.rallefen.hmdoctor.chat.call.ChatActions;
import com.rallefen.hmdoctor.chat.call.MessageDispatcher;
import com.rallefen.hmdoctor.common.activity.WebBrowserMeetActivity;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.BroadcastActions;
import com.rallefen.xutils.mycustom.ParamsUtils;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.jalrovik.sdk.sample.XyCallActivity;
import com.jalrovik.sdk.sample.bean.VideoCallItem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Map;

import org.xutils.common.util.LogUtil;

public class ConnectEvent implements XyCallActivity.ConnectionEvent, Serializable {
    private transient Context context;
    private String userName;
    private String docType;
    private String docDept;
    private String docHospital;
    private String targetIdentify;
    /**
     * Only mode 0 sends the peer a message on call success; cancel sends one whatever the mode.
     */
    private int mode;
    private String vconId;
    /**
     * Sent as regRecId for the view-flag notice, or as guidRecId when serviceType is 20.
     */
    private String regRecId;
    private String serviceType;
    /**
     * When its own service type is 2, a successful call reports its id to the server.
     */
    private VideoCallItem callItem;

    public ConnectEvent(Context context, String userName,
                        String docType, String docDept, String docHospital,
                        String targetIdentify,
                        int mode, String vconId,String regRecId,String serviceType,VideoCallItem callItem) {
        this.context = context;
        this.userName = userName;
        this.docType = docType;
        this.docDept = docDept;
        this.docHospital = docHospital;
        this.targetIdentify = targetIdentify;
        this.mode = mode;
        this.vconId = vconId;
        this.regRecId = regRecId;
        this.serviceType=serviceType;
        this.callItem=callItem;
    }

    /**
     * 旧版视频（VideoCallUtils）：没有挂号记录、服务类型与订单数据
     */
    public ConnectEvent(Context context, String userName,
                        String docType, String docDept, String docHospital,
                        String targetIdentify,
                        int mode, String vconId) {
        // With regRecId, serviceType and callItem null, onCallSuccess sends at most the peer
        // message: "20".equals(null) is false, an empty regRecId skips the view-flag notice, and
        // no item means no report.
        this(context, userName, docType, docDept, docHospital, targetIdentify, mode, vconId, null, null, null);
    }


    /**
     * The context is not serialized; an event read back from its intent uses the application's.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Reading back gives the application context, which stays valid after any activity that
        // built the event is gone.
        context = HmApplication.getContext();
    }

    @Override
    public void onCallSuccess() {
        //1.发送通知消息给对方

        if (!TextUtils.isEmpty(targetIdentify) && mode == 0) {
            Map<String, String> videoMap = CallParamsFactory.buildCallParams("", userName, docType, docDept, docHospital);
            CustomMessage customMessage = new CustomMessage(CustomMessage.Type.VIDEOCALL, videoMap);
            MessageDispatcher.sendMessage2(targetIdentify, customMessage);
        }


        //2.通知服务端
        if ("20".equals(serviceType)) {
            notifyGuidRecord();
        } else if (!TextUtils.isEmpty(regRecId)) {
            notifyViewFlag();
        }

        //3.服务类型为 "2" 时上报服务端
        VideoCallItem item=callItem;
        // This step is independent of the two before; it depends only on callItem.
        if (item!=null){
            if ("2".equals(item.getServiceType())){
                reportVideoCallEnd(item.getId());
            }
        }

    }


    @Override
    public void control() {
        Intent toWeb = new Intent(context, WebBrowserMeetActivity.class);
        // typeId is fixed to 4; each query value goes through ParamsUtils.URLEncoderEncryptStr
        // before it joins the URL.
        String url = ApiUrls.Endpoints.queryAttendeesFtlUrl
                + "?typeId=" + ParamsUtils.URLEncoderEncryptStr("4", "")
                + "&docId=" + ParamsUtils.URLEncoderEncryptStr(HmApplication.getUserInfo().getDocId(), "")
                + "&vconId=" + ParamsUtils.URLEncoderEncryptStr(vconId, "");
        // The finished address travels under the extra.url key.
        toWeb.putExtra("extra.url", url);

        LogUtil.i("control:"+ParamsUtils.URLEncoderEncryptStr("4", ""));
        CommonUtils.startActivity(context, toWeb);
    }

    @Override
    public void cancel(int e) {
        LogUtil.i("cancel");
        // Cancel notifies the peer in every mode; only a missing identify stops it.
        if (!TextUtils.isEmpty(targetIdentify)) {
            //发送消息告知对方，本次视频会诊已取消
            Map<String, String> videoMap = CallParamsFactory.buildCallParams("", userName, docType, docDept, docHospital);
            CustomMessage customMessage = new CustomMessage(CustomMessage.Type.VIDEOCALL, videoMap);
            MessageDispatcher.sendMessage2(targetIdentify, customMessage);
        }
    }

    @Override
    public void makeCall() {
        Intent intentRemind = new Intent();
        intentRemind.setAction(BroadcastActions.callReminderAction);
        intentRemind.putExtra("ExpertFlag", 2);
        // Sent as a broadcast, so any registered receiver of callReminderAction gets it.
        context.sendBroadcast(intentRemind);
    }

    @Override
    public void updateData() {
        // Uses the event's own regRecId and serviceType; for an event built with the short
        // constructor both are null.
        requestZlCount(regRecId, serviceType);
    }

    /**
     * 通知服务端，已点播
     */
    private void notifyViewFlag() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryViewFlagUrl, new RallefenParamsBuilder(context));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("regRecId", regRecId);
        RequestUtils.sendPost(context, params, new MRequestListener<ViewFlagBean>(context) {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccessed(ViewFlagBean data) {
                // Only a true status leads to a broadcast; state 4 on videoxyAction carries the
                // returned view flag.
                if (data.status) {
                    Intent intent = new Intent();
                    intent.setAction(ChatActions.videoxyAction);
                    intent.putExtra("extra.common.broadcast.state", 4);
                    intent.putExtra("", regRecId);
                    intent.putExtra("flag", data.getViewFlag());
                    context.sendBroadcast(intent);
                }
            }

            @Override
            public void finished() {

            }
        });
    }

    private void notifyGuidRecord() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.recoEnterMeetingUrl, new RallefenParamsBuilder(context));
        params.addStr("", HmApplication.getUserInfo().getDocId());
        // regRecId is reused as the guid record id when serviceType is 20.
        params.addStr("guidRecId", regRecId);
        // The reply is not read; the listener methods are empty.
        RequestUtils.sendPost(context, params, new MRequestListener<ReturnBase>(context) {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccessed(ReturnBase data) {

            }

            @Override
            public void finished() {

            }
        });
    }

    /**
     * 查询数量，并通过广播发出
     */
    private void requestZlCount(String regRecId, String serviceTypeId) {
        RallefenParams params = new RallefenParams((ApiUrls.Endpoints.queryBlzlCountUrl), new RallefenParamsBuilder(context));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("regRecId", regRecId);
        params.addStr("serviceTypeId", serviceTypeId);
        RequestUtils.sendPost(context, params, new MRequestListener<QueryBlzlCount>(context) {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccessed(QueryBlzlCount data) {
                if (data.status) {
                    Intent intent = new Intent();
                    intent.setAction(ChatActions.videoxyAction);
                    intent.putExtra("extra.common.broadcast.state", 5);
                    // State 5 on videoxyAction carries the count as a string, e.g. a count of 3 is
                    // sent as "3".
                    intent.putExtra("dataNums", String.valueOf(data.getZlCount()));
                    context.sendBroadcast(intent);
                }
            }

            @Override
            public void finished() {

            }
        });
    }

    /**
     * 上报服务端
     * @param callId 通话项的 id
     */
    private void reportVideoCallEnd(String callId) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.consulEnterMeetingUrl, new RallefenParamsBuilder(context));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("",callId);
        // As with the guid record, the server's reply is not used here.
        RequestUtils.sendPost(context, params, new MRequestListener<ReturnBase>(context) {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccessed(ReturnBase data) {

            }

            @Override
            public void finished() {

            }
        });
    }
}
