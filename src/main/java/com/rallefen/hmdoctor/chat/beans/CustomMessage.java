/*
 * CustomMessage wraps a Tencent IM custom element whose payload is JSON holding a numeric code and
 * a string map, read and written through CustomMsgJson. Three constructors cover the three sources
 * of a message. One builds a local typing notice, one builds an outgoing message from a Type and a
 * map, and one decodes an incoming TIMMessage, where parse turns the numeric code into a Type.
 * showMessage then uses that Type to fill the reused chat row, and some rows get click handlers
 * that open detail or viewer screens. getSummary prefers the revoke summary and otherwise uses the
 * element's desc.
 */
package com.rallefen.hmdoctor.chat.beans;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.adapter.ChatAdapter;
import com.rallefen.hmdoctor.clinic.activity.RecordDetailActivity;
import com.rallefen.hmdoctor.common.dialog.LoadingDialog;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.utils.JsonUtils;
import com.rallefen.hmdoctor.hospitalnew.activity.HospitalDetailActivity;
import com.rallefen.hmdoctor.hospitalnew.activity.notice.NoticeDetailActivity;
import com.rallefen.hmdoctor.picturevideoviewer.activity.PicAndVideoViewerActivity;
import com.rallefen.hmdoctor.picturevideoviewer.bean.PicOrVideoBean;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 自定义消息：
 * 1、未知消息
 * 2、对方正在输入
 * 3、服务包推送
 * 4、病历资料请求
 * 5、视频通话
 * 6、申请电话
 * 7、接收通知
 * 8、接收提醒
 *
 */

public class CustomMessage extends Message {
    private String                      TAG = getClass().getSimpleName();
    private String                      desc;
    /**
     * Raw UTF-8 payload text, set only by parse or setData; the sending constructor keeps its JSON
     * in a local variable of the same name, so this field stays unset for messages built that way.
     */
    private String                      data;//消息内容json
    /**
     * Deserialized payload, assigned only by parse or setMsgJson; showMessage reads its map for
     * every type that shows payload fields.
     */
    private CustomMsgJson               msgJson;
    /**
     * Assigned only by parse and setType; neither building constructor stores its type argument
     * here.
     */
    private Type                        type;
    private LoadingDialog               dialog;

    /**
     * Written as "userAction" in the typing payload built by the first constructor.
     */
    private final int TYPE_TYPING = 14;

    /**
     * 本地自定义消息
     *
     */
    public CustomMessage(Type type){
        super();
        message = new TIMMessage();
        String content = "";
        JSONObject jsonObject = new JSONObject();
        try {
            switch (type){
                case TYPING:
                    // For TYPING the element carries
                    // {"userAction":14,"actionParam":"EIMAMSG_InputStatus_Ing"}, which has no
                    // numeric code for parse to map.
                    jsonObject.put("userAction", TYPE_TYPING);
                    jsonObject.put("actionParam", "EIMAMSG_InputStatus_Ing");
                    content = jsonObject.toString();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            Log.e(TAG, "generate json error");
        }
        TIMCustomElem elem = new TIMCustomElem();
        // getBytes uses the platform default charset, which is UTF-8 on Android, matching the
        // UTF-8 decoding in parse.
        elem.setData(content.getBytes());
        message.addElement(elem);
    }

    /**
     * 发送自定义消息构造放
     * @param type
     * @param dMap
     */
    public CustomMessage(Type type, Map<String, String> dMap) {
        super();
        message = new TIMMessage();
        String data = null;
        String desc = null;
        CustomMsgJson msgJson = new CustomMsgJson();
        switch (type) {
            case SENDPIC:
                msgJson.setT(514);
                msgJson.setD(dMap);
                data = JsonUtils.toJson(msgJson);
                desc = "[图片]";
                break;
            case SENDVIDEO:
                msgJson.setT(511);
                msgJson.setD(dMap);
                data = JsonUtils.toJson(msgJson);
                desc = "[小视频]";
                break;
            case VIDEOCALL://视频通话
                msgJson.setT(5);
                msgJson.setD(dMap);
                data = JsonUtils.toJson(msgJson);
                desc = "[视频通话]";
                break;
            // MAKECALL sends only its code (6); dMap is not attached, so the receiver gets no map
            // for this type.
            case MAKECALL:
                msgJson.setT(6);
                data = JsonUtils.toJson(msgJson);
                desc = "[电话咨询]";
                break;
            case MEDICALADVICEUPDATASUCCESS:
                msgJson.setT(513);
                msgJson.setD(dMap);
                data = JsonUtils.toJson(msgJson);
                desc = "[病历资料]";
                break;
            case CLIENTSERVICEP:
                msgJson.setT(502);
                msgJson.setD(dMap);
                data = JsonUtils.toJson(msgJson);
                desc = "[收费项目]";
                break;
            default:
                break;
        }

        // The placeholder desc travels on the element, so the incoming constructor reads it back
        // and getSummary can show, for example, "[图片]" in a conversation list.
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(data.getBytes());
        elem.setDesc(desc);
        message.addElement(elem);
    }

    /**
     * Requires element 0 to be a TIMCustomElem; any other element type makes the cast throw
     * ClassCastException. Parsing runs before desc is copied, and both come from the same element.
     */
    public CustomMessage(TIMMessage message) {
        super();
        this.message = message;
        TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
        parse(elem.getData());
        desc = elem.getDesc();
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Decodes the bytes as UTF-8, keeps the text in data, deserializes it into msgJson, and maps
     * the numeric code to a Type. Codes with no case fall to OTHERS, and parse never yields TYPING
     * or INVALID.
     */
    private void parse(byte[] data){
        String dataStr;
        try {
            dataStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            dataStr = null;
        }
        // Logs the full decoded payload at info level through xUtils' LogUtil.
        LogUtil.i(dataStr);
        this.data = dataStr;
        msgJson = JsonUtils.fromJson(dataStr, CustomMsgJson.class);
        int t = msgJson.getT();
        switch (t){
            case 501://推送病历资料请求
                type = Type.CASEFILES;
                break;
            case 5://视频通话
                type = Type.VIDEOCALL;
                break;
            case 401://推送服务包
                type = Type.SERVICEPACK;
                break;
            case 502://收费项目
                type = Type.CLIENTSERVICEP;
                break;
            case 6://申请电话
                type = Type.MAKECALL;
                break;
            case 402:
                type = Type.SENDNOTICE;
                break;
            case 403:
                type = Type.SENDREMIND;
                break;
            case 511:
                type = Type.SENDVIDEO;
                break;
            case 514:
                type = Type.SENDPIC;
                break;
            // 507, 508 and 513 form the supplementary-record flow. 507 is drawn as a centred
            // system line, 508 as a tappable record card, and 513 as a fixed "uploaded" text.
            case 507:
                type = Type.MEDICALADVICEPROMPT;
                break;
            case 508:
                type = Type.MEDICALADVICEUPDATA;
                break;
            case 513:
                type = Type.MEDICALADVICEUPDATASUCCESS;
                break;
            // For example, code 999 becomes OTHERS. showMessage adds no content for OTHERS and
            // only calls showStatus.
            default://其他
                type = Type.OTHERS;
                break;
        }
    }

    /**
     * Clears the reused holder and stops early when checkRevoke returns true. Otherwise exactly
     * one branch adds content to the bubble for the current type, and TYPING, INVALID and OTHERS
     * add none. showStatus runs last for every message that was not revoked.
     */
    @Override
    public void showMessage(final ChatAdapter.ChatViewHolder holder, final Context context) {
        clearView(holder); // 因为复用，必须清除之前的数据
        if (checkRevoke(holder)) return;
        if (type == Type.SERVICEPACK){
            View contentView = LayoutInflater.from(context).inflate(R.layout.chat_view_servicepack_item, null);
            getBubbleView(holder).addView(contentView);
        }else if (type == Type.CLIENTSERVICEP){
            View contentView = LayoutInflater.from(context).inflate(R.layout.chat_view_clientservicep_item, null);
            getBubbleView(holder).addView(contentView);
        }else if (type == Type.CASEFILES){
            View contentView = LayoutInflater.from(context).inflate(R.layout.chat_view_casefiles_item, null);
            TextView tv_time = (TextView) contentView.findViewById(R.id.tv_name);
            // The case-files card shows the "n" entry of the payload map in the view whose id is
            // tv_name.
            tv_time.setText(msgJson.getD().get("n"));
            getBubbleView(holder).addView(contentView);
            // The listener is attached to the bubble itself, so a tap anywhere on it opens the
            // hospital detail with the "pid" and "mid" values from the map.
            getBubbleView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, HospitalDetailActivity.class);
                    intent.putExtra("pid", msgJson.getD().get("pid"));
                    intent.putExtra("mid", msgJson.getD().get("mid"));
                    intent.putExtra("comMsg", "0");
                    CommonUtils.startActivity(context, intent);
                }
            });
        }else if (type == Type.VIDEOCALL){
            TextView contentTv = new TextView(context);
            contentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Own messages use color t11 and the other side's use t10; the same rule repeats for
            // every plain-text branch below.
            contentTv.setTextColor(context.getResources().getColor(isSelf() ? R.color.t11 : R.color.t10));
            if (message.isSelf()) {
                // The "vs" value picks the wording: 0 started, 1 hung up, 2 refused, 3 in
                // progress. Own messages get "您…" phrasing, and a value outside these four leaves
                // the text empty.
                switch (msgJson.getD().get("vs")) {
                    case "0":
                        contentTv.setText("您发起了视频通话");
                        break;
                    case "2"://拒绝
                        contentTv.setText("您拒绝了视频通话");
                        break;
                    case "3"://开始
                        contentTv.setText("视频通话中");
                        break;
                    case "1"://挂断
                        contentTv.setText("您挂断了视频通话");
                        break;
                }
            }else {
                switch (msgJson.getD().get("vs")) {
                    case "0":
                        contentTv.setText("邀请您进行视频通话");
                        break;
                    case "2"://拒绝
                        contentTv.setText("拒绝了视频通话");
                        // Only a refusal from the other side switches to color t40, overriding the
                        // t11/t10 choice made above.
                        contentTv.setTextColor(context.getResources().getColor(R.color.t40));
                        break;
                    case "3"://开始
                        contentTv.setText("视频通话中");
                        break;
                    case "1"://挂断
                        contentTv.setText("挂断了视频通话");
                        break;
                }
            }
            getBubbleView(holder).addView(contentTv);
        }else if (type == Type.MAKECALL){
            TextView contentTv = new TextView(context);
            contentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            contentTv.setTextColor(context.getResources().getColor(isSelf() ? R.color.t11 : R.color.t10));
            contentTv.setText("电话咨询");
            getBubbleView(holder).addView(contentTv);
        }else if (type == Type.SENDNOTICE){
            View contentView = LayoutInflater.from(context).inflate(R.layout.chat_view_sendnotice, null);
            TextView tv_doctor_desc_chatview = (TextView) contentView.findViewById(R.id.tv_doctor_desc_chatview);
            // Notice card text comes from the map's "dd" entry, and tapping it passes the map's
            // "id" to NoticeDetailActivity as "sendnoteRecId".
            tv_doctor_desc_chatview.setText(msgJson.getD().get("dd"));
            getBubbleView(holder).addView(contentView);
            getBubbleView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NoticeDetailActivity.class);
                    intent.putExtra("sendnoteRecId", msgJson.getD().get("id"));
                    CommonUtils.startActivity(context, intent);
                }
            });
        }else if (type == Type.SENDREMIND){
            TextView contentTv = new TextView(context);
            contentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            contentTv.setTextColor(context.getResources().getColor(isSelf() ? R.color.t11 : R.color.t10));
            contentTv.setText(msgJson.getD().get("dd"));
            getBubbleView(holder).addView(contentTv);
        } else if (type == Type.SENDVIDEO){
            View contentView = LayoutInflater.from(context).inflate(R.layout.chat_view_sendvideo, null);
            ImageView iv_pic = (ImageView) contentView.findViewById(R.id.iv_pic);
            TextView tv_time = (TextView) contentView.findViewById(R.id.tv_time);
            // With a null or empty map the card is still added, but the thumbnail and duration are
            // left as the layout defines them.
            if (msgJson.getD() != null && !msgJson.getD().isEmpty()){
                new ImageLodUtil(context, 9).loadImageWithThumbFlag(iv_pic, msgJson.getD().get("vd"), "11");
                // "vt" is read as milliseconds, and an empty or missing value counts as 0. For
                // example, "75000" gives 75000/1000 = 75 s, so 75/60 = 1 and 75%60 = 15, shown as
                // "01:15".
                int seconds_all = TextUtils.isEmpty(msgJson.getD().get("vt")) ? 0 : Integer.parseInt(msgJson.getD().get("vt"));
                tv_time.setText(String.format(Locale.CHINA, "%02d:%02d", seconds_all / 1000 / 60, seconds_all / 1000 % 60));
            }
            getBubbleView(holder).addView(contentView);
            getBubbleView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PicOrVideoBean picOrVideoBean = new PicOrVideoBean();
                    picOrVideoBean.setNetWork(true);
                    picOrVideoBean.setCanDownLoad(true);
                    // The viewer bean gets only network and download flags plus an id built as
                    // seq_rand_timestamp of this TIMMessage; no file address is placed in it here.
                    picOrVideoBean.setMscUniqueId(getMessage().getSeq() + "_" + getMessage().getRand() + "_" + getMessage().timestamp());
                    Intent intent = new Intent(context, PicAndVideoViewerActivity.class);
                    intent.putExtra("pic.video.bean", picOrVideoBean);
                    context.startActivity(intent);
                }
            });
        }
        else if (type == Type.MEDICALADVICEPROMPT){
            getBubbleView(holder);
            // The prompt is shown as a system line with the map's "n" text, and both side panels
            // are hidden, so no sender bubble appears for this type.
            holder.systemMessage.setVisibility(View.VISIBLE);
            holder.systemMessage.setText(msgJson.getD().get("n"));
            holder.leftPanel.setVisibility(View.GONE);
            holder.rightPanel.setVisibility(View.GONE);

        } else if (type == Type.MEDICALADVICEUPDATA){
            View contentView = LayoutInflater.from(context).inflate(R.layout.chat_view_medicalupdata_item, null);
            getBubbleView(holder).addView(contentView);
            getBubbleView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, RecordDetailActivity.class);
                    // Opens the record detail for the message's sender, with the record id taken
                    // from the map's "id" entry.
                    intent.putExtra("identify", message.getSender());
                    intent.putExtra("desconMainId", msgJson.getD().get("id"));
                    CommonUtils.startActivity(context, intent);
                }
            });

        } else if (type == Type.MEDICALADVICEUPDATASUCCESS){
            TextView contentTv = new TextView(context);
            contentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            contentTv.setTextColor(context.getResources().getColor(isSelf() ? R.color.t11 : R.color.t10));
            contentTv.setText("病历资料已上传");
            getBubbleView(holder).addView(contentTv);

        }else if (type == Type.SENDPIC){
            // The image view is created with the application context, while loading and the click
            // handler use the context passed in.
            ImageView iv_pic = new ImageView(HmApplication.getContext());
            // The thumbnail is loaded from the map's "fileId" entry; tapping opens the shared
            // viewer with the same seq_rand_timestamp id scheme as video.
            new ImageLodUtil(context, 2).loadImageWithThumbFlag(iv_pic, msgJson.getD().get("fileId"), "1");
            getBubbleView(holder).addView(iv_pic);
            getBubbleView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PicOrVideoBean picOrVideoBean = new PicOrVideoBean();
                    picOrVideoBean.setNetWork(true);
                    picOrVideoBean.setCanDownLoad(true);
                    picOrVideoBean.setMscUniqueId(getMessage().getSeq() + "_" + getMessage().getRand() + "_" + getMessage().timestamp());
                    Intent intent = new Intent(context, PicAndVideoViewerActivity.class);
                    intent.putExtra("pic.video.bean", picOrVideoBean);
                    context.startActivity(intent);
                }
            });
        }

        // Runs after any content branch, so the send status is refreshed even for types that drew
        // nothing.
        showStatus(holder);
    }

    @Override
    public String getSummary() {
        String revokeSummary = getRevokeSummary();
        return revokeSummary != null ? revokeSummary :  desc;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    @Override
    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public void save() {
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public CustomMsgJson getMsgJson() {
        return msgJson;
    }

    public void setMsgJson(CustomMsgJson msgJson) {
        this.msgJson = msgJson;
    }

    /**
     * 自定义消息类型
     */
    public enum Type {
        TYPING,//对方正在输入
        INVALID,//本地自定义消息支持的类型
        SERVICEPACK,//服务包推送
        CLIENTSERVICEP,//收费项目推送
        CASEFILES,//病历资料请求
        VIDEOCALL,//视频通话
        MAKECALL,//申请电话
        SENDNOTICE,//接收通知提醒
        SENDREMIND,//接收提醒提醒
        OTHERS,//其他消息
        SENDVIDEO,//视频消息
        SENDPIC,//图片消息
        MEDICALADVICEPROMPT,//提示补充资料
        MEDICALADVICEUPDATA,//补充资料引导
        MEDICALADVICEUPDATASUCCESS,//提示：成功上传
    }

}
