/*
 * Binds chat Message items into a RecyclerView, using one of two row layouts picked once by the
 * constructor's type for the whole list. With type 1, each CustomMessage row shows either a
 * title/content card (code 201) or the message description. Tapping the row routes on the
 * message's numeric code to a detail screen. Some codes open a screen at once; others first ask
 * the server whether the record still exists, through sendDetailRequest. With type 2, each row is
 * an ad card whose picture is sized from the screen width, and tapping it opens the ad URL in
 * WebBrowserHttpActivity.
 */
package com.rallefen.hmdoctor.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.beans.CustomMessage;
import com.rallefen.hmdoctor.chat.beans.CustomMsgJson;
import com.rallefen.hmdoctor.chat.beans.Message;
import com.rallefen.hmdoctor.chat.call.VideoCallHelper;
import com.rallefen.hmdoctor.clinic.activity.ClinicDetailActivity;
import com.rallefen.hmdoctor.clinic.activity.ClinicListActivity;
import com.rallefen.hmdoctor.commission.activity.CommissionDetailActivity;
import com.rallefen.hmdoctor.commission.activity.CommissionDetailListActivity;
import com.rallefen.hmdoctor.common.actions.ExpertVisitLauncher;
import com.rallefen.hmdoctor.common.activity.WebBrowserHttpActivity;
import com.rallefen.hmdoctor.common.bean.StatusBean;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.consultation.activity.ConDetailActivity;
import com.rallefen.hmdoctor.coupon.activity.CouponListActivity;
import com.rallefen.hmdoctor.ecg.activity.EcgDetailActivity;
import com.rallefen.hmdoctor.ecg.activity.RentDetailActivity;
import com.rallefen.hmdoctor.ecg.activity.ServiceListActivity;
import com.rallefen.hmdoctor.healthcare.activity.HealthCareDetailActivity;
import com.rallefen.hmdoctor.hospitalnew.activity.NewPatientActivity;
import com.rallefen.hmdoctor.main.activity.AptitudeActivity;
import com.rallefen.hmdoctor.recover.activity.RehabilitationReportDetailActivity;
import com.rallefen.hmdoctor.remotebtype.activity.RemoteDetailActivity;
import com.rallefen.hmdoctor.remoteroom.activity.RoomDetailActivity;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.DeviceUtils;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.jalrovik.sdk.sample.bean.VideoCallItem;

import java.util.ArrayList;

import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Rows are read back through the base class's getList() and cast to Message, so the list passed to
 * the constructor must hold Message objects.
 */
public class SystemMessageAdapter extends BaseRecyclerAdapter {
    /**
     * Context cast to Activity in the constructor. It is the start point for every Intent,
     * transition, toast and network request here, so passing a non-Activity Context throws
     * ClassCastException at construction.
     */
    private Activity activity;
    /**
     * Fixed for the adapter's lifetime. A value of 1 selects the system-message layout; any other
     * value inflates the ad layout, but onBindViewHolder fills rows only for 1 and 2.
     */
    private int type;

    /**
     * Used only by type 2 rows, to load the ad picture.
     */
    private ImageLodUtil imageLoader;

    public SystemMessageAdapter(Context context, RecyclerView view, ArrayList<Message> arrayList, int type) {
        super(view, arrayList);
        this.type = type;
        this.activity = (Activity) context;
        imageLoader = new ImageLodUtil(context, 4);
    }

    /**
     * There is no view-type parameter, so every row this adapter creates has the same holder
     * class, chosen by the type field.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View itemView = null;
        if (type == 1) {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.view_systemmessage_item, viewGroup, false);
            return new SystemMessageViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.view_systemmsg2_item, viewGroup, false);
            return new AdMessageViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder cast matches onCreateViewHolder, which built a SystemMessageViewHolder for
        // type 1.
        if (type == 1) {
            SystemMessageViewHolder viewHolder = (SystemMessageViewHolder) holder;

            Message message = (Message) getList().get(position);

            // Only CustomMessage rows are filled. For any other Message, nothing is set on the
            // holder and no click listener is attached.
            if (message instanceof CustomMessage) {
                final CustomMessage customMessage = (CustomMessage) message;
                final CustomMsgJson msgJson = customMessage.getMsgJson();
                LogUtil.i(customMessage.getDesc());
                // Code 201 shows the card: llIsAd visible with title from key "n" and body from
                // key "ct", and text_message hidden. Every other code hides the card and shows
                // getDesc() instead, so both branches must set both views' visibility.
                if (msgJson.getT() == 201) {
                    viewHolder.llIsAd.setVisibility(View.VISIBLE);
                    viewHolder.text_message.setVisibility(View.GONE);
                    viewHolder.tvTitle.setText(msgJson.getD().get("n"));
                    viewHolder.tvMsg.setText(msgJson.getD().get("ct"));
                } else {
                    viewHolder.llIsAd.setVisibility(View.GONE);
                    viewHolder.text_message.setVisibility(View.VISIBLE);
                    viewHolder.text_message.setText(customMessage.getDesc() );
                }
                // Code 114 hides the "look" row with INVISIBLE, so it still takes its space. The
                // row's click listener is still attached, but 114 has no case in the switch below,
                // so a tap does nothing.
                if(msgJson.getT() == 114){
                    viewHolder.linearLook.setVisibility(View.INVISIBLE);
                }else {
                    viewHolder.linearLook.setVisibility(View.VISIBLE);
                }
                // The timestamp is multiplied by 1000L to get milliseconds, and the long literal
                // makes the product long. For example, 60 becomes 60000.
                viewHolder.textTime.setText(DateUtils2.formatDateMinute(message.getMessage().timestamp() * 1000L));

                // The listener captures the final msgJson, so the code and data map are read at
                // tap time from the message bound to this row.
                viewHolder.llSystemMsgItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 按消息类型打开对应页面
                        switch (msgJson.getT()) {
                            // Code 100 checks the record first with service type "2".
                            // sendDetailRequest then opens ConDetailActivity or shows a
                            // deleted-record toast.
                            case 100:
                                sendDetailRequest("2", msgJson);
                                break;
                            // Codes 101 to 104 open ConDetailActivity directly with the record id,
                            // without the server check used for code 100. Only the id is put into
                            // the Intent.
                            case 101:
                            case 102:
                            case 103:
                            case 104: {
                                String recId = msgJson.getD().get("id");
                                String statusId = msgJson.getD().get("s");
                                Intent intent = new Intent(activity, ConDetailActivity.class);
                                intent.putExtra("extra.conrecid", recId);
                                CommonUtils.startActivity(activity, intent);
                                DateUtils2.playBackTransition(activity);
                                break;
                            }
                            // Unlike most cases, this one plays no transition after starting the
                            // list screen.
                            case 144: {
                                Intent intent = new Intent(activity, CommissionDetailListActivity.class);
                                CommonUtils.startActivity(activity, intent);
                                break;
                            }
                            case 115:
                                Intent intent11 = new Intent(activity, AptitudeActivity.class);
                                CommonUtils.startActivity(activity, intent11);
                                DateUtils2.playBackTransition(activity);
                                break;
                            // Codes 127 and 129 open the same screen with the same extra as 123
                            // and 124 below. The break sits after the block but has the same
                            // effect.
                            case 127:
                            case 129:
                            {
                                Intent intent = new Intent(activity, HealthCareDetailActivity.class);
                                intent.putExtra("appointRecId", msgJson.getD().get("id"));
                                CommonUtils.startActivity(activity, intent);
                                DateUtils2.playBackTransition(activity);
                            }
                            break;
                            case 123:
                            case 124: {
                                Intent intent = new Intent(activity, HealthCareDetailActivity.class);
                                intent.putExtra("appointRecId", msgJson.getD().get("id"));
                                CommonUtils.startActivity(activity, intent);
                                DateUtils2.playBackTransition(activity);
                                break;
                            }
                            // Service type "14" leads to RemoteDetailActivity after the check;
                            // code 153 below uses the same type.
                            case 146: {
                                sendDetailRequest("14", msgJson);
                                break;
                            }
                            // Service type "15" leads to RoomDetailActivity after the check.
                            case 147: {
                                sendDetailRequest("15", msgJson);
                                break;
                            }
                            case 117:
                            case 118: {
                                Intent intent1 = new Intent(activity, CouponListActivity.class);
                                CommonUtils.startActivity(activity, intent1);
                                DateUtils2.playBackTransition(activity);
                                break;
                            }
                            case 134: {
                                Intent intent2 = new Intent(activity, NewPatientActivity.class);
                                CommonUtils.startActivity(activity, intent2);
                                DateUtils2.playBackTransition(activity);
                                break;
                            }
                            // The three callbacks are empty, so nothing in this adapter reacts to
                            // the room entry starting, finishing or succeeding.
                            case 142: {
                                String orderId = msgJson.getD().get("id");
                                ExpertVisitLauncher.enterExpertRoom(activity, orderId, new ExpertVisitLauncher.VisitCallback() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onFinish() {
                                    }

                                    @Override
                                    public void onSuccess() {
                                    }
                                });

                                break;
                            }
                            case 161: {
                                Intent intent3 = new Intent(activity, RentDetailActivity.class);
                                intent3.putExtra("ext.leaseRecId", msgJson.getD().get("id"));
                                CommonUtils.startActivity(activity, intent3);
                                DateUtils2.playBackTransition(activity);
                                break;
                            }
                            // The meeting number and password come from the data map keys
                            // "meetingNo" and "meetingPw", and the meeting type comes from the
                            // logged-in user's info. The VideoCallItem carries the message's "id"
                            // and "2". The remaining arguments are passed as literal values.
                            case 187: {
                                VideoCallItem item = new VideoCallItem(msgJson.getD().get("id"), "2",true);
                                VideoCallHelper.startVideoCall(activity, msgJson.getD().get("meetingNo"), msgJson.getD().get("meetingPw"), null, 1, false,false, true, HmApplication.getUserInfo().getMeetingType(), item);
                                break;
                            }
                            case 185: {
                                Intent intent5 = new Intent(activity, CommissionDetailActivity.class);
                                intent5.putExtra("extra.walletTraId", msgJson.getD().get("id"));
                                CommonUtils.startActivity(activity, intent5);
                                DateUtils2.playBackTransition(activity);
                                break;
                            }

                            // Code 149 opens RemoteDetailActivity directly, while codes 146 and
                            // 153 reach the same screen only after the server check.
                            case 149: {
                                String recId = msgJson.getD().get("id");
                                Intent intent7 = new Intent(activity, RemoteDetailActivity.class);
                                intent7.putExtra("recId", recId);
                                CommonUtils.startActivity(activity, intent7);
                                DateUtils2.playBackTransition(activity);
                                break;
                            }
                            case 154: {
                                String recId = msgJson.getD().get("id");
                                Intent intent9 = new Intent(activity, EcgDetailActivity.class);
                                intent9.putExtra("ecgRecId", recId);
                                CommonUtils.startActivity(activity, intent9);
                                DateUtils2.playBackTransition(activity);
                                break;
                            }

                            case 155:
                            case 156: {
                                Intent intent10 = new Intent(activity, ServiceListActivity.class);
                                CommonUtils.startActivity(activity, intent10);
                                DateUtils2.playBackTransition(activity);

                                break;
                            }

                            // Taps on the 201 card open the "url" value, titled with the same "n"
                            // text shown on the card.
                            case 201: {
                                String title = msgJson.getD().get("n");
                                String url = msgJson.getD().get("url");
                                Intent intent12 = new Intent(activity, WebBrowserHttpActivity.class);
                                intent12.putExtra("extra.title", title);
                                intent12.putExtra("extra.url", url);
                                CommonUtils.startActivity(activity, intent12);
                                DateUtils2.playBackTransition(activity);
                                break;
                            }

                            // Code 143 opens the clinic detail on tab.index 1; code 141 below
                            // sends no tab index, and code 177 reaches the same screen on
                            // tab.index 2 via sendDetailRequest.
                            case 143: {
                                String recId = msgJson.getD().get("id");
                                Intent intent13 = new Intent(activity, ClinicDetailActivity.class);
                                intent13.putExtra("regRecId", recId);
                                intent13.putExtra("tab.index", 1);
                                CommonUtils.startActivity(activity, intent13);
                                DateUtils2.playBackTransition(activity);
                                break;
                            }
                            case 141: {
                                Intent intent13 = new Intent(activity, ClinicDetailActivity.class);
                                intent13.putExtra("regRecId", msgJson.getD().get("id"));
                                CommonUtils.startActivity(activity, intent13);
                                DateUtils2.playBackTransition(activity);
                                break;
                            }
                            case 153: {
                                sendDetailRequest("14", msgJson);
                                break;
                            }
                            case 163: {
                                Intent intent14 = new Intent(activity, ClinicListActivity.class);
                                CommonUtils.startActivity(activity, intent14);
                                DateUtils2.playBackTransition(activity);
                                break;
                            }
                            // All four codes open the same report screen with tabFlag "2" and
                            // isStatistics false; only the record id differs per message.
                            case 164:
                            case 165:
                            case 175:
                            case 176:
                            {
                                Intent intent15 = new Intent(activity, RehabilitationReportDetailActivity.class);
                                intent15.putExtra("guidRecId", msgJson.getD().get("id"));
                                intent15.putExtra("tabFlag", "2");
                                intent15.putExtra("isStatistics", false);
                                CommonUtils.startActivity(activity, intent15);
                                DateUtils2.playBackTransition(activity);
                                break;
                            }
                            // Service type "6" leads to ClinicDetailActivity on tab.index 2 after
                            // the check.
                            case 177:
                                sendDetailRequest("6", msgJson);
                                break;
                            // Any code without a case, including 114, leaves a tap with no effect.
                            default:
                                break;
                        }
                    }
                });
            }
        } else if (type == 2) {
            // Type 2 binds ad rows. The cast holds because onCreateViewHolder built an
            // AdMessageViewHolder for every type other than 1.
            AdMessageViewHolder viewHolder = (AdMessageViewHolder) holder;
            Message message = (Message) getList().get(position);
            if (message instanceof CustomMessage) {
                CustomMessage customMessage = (CustomMessage) message;
                final CustomMsgJson msgJson = customMessage.getMsgJson();
                viewHolder.tvTitle.setText(msgJson.getD().get("n"));
                viewHolder.tvContent.setText(msgJson.getD().get("ct"));
                viewHolder.tvTime.setText(DateUtils2.formatDateMinute(message.getMessage().timestamp() * 1000L));
                // The width is the screen width minus 30dp, and the height is two thirds of it.
                // Multiplying before the integer divide keeps precision: a 1080px screen with 30dp
                // equal to 90px gives 990 wide, and 990 * 2 / 3 = 660 high.
                int screenWidth = DeviceUtils.getScreenWidth(activity) - DensityUtil.dip2px(30);
                int screenHeight = screenWidth * 2 / 3;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, screenHeight);
                viewHolder.ivPic.setLayoutParams(params);
                // Kept final so the click listener below can open it. The picture itself is loaded
                // by the "id" value, not this URL.
                final String url = msgJson.getD().get("url");
                String picId = msgJson.getD().get("id");
                imageLoader.loadImageNoDoc(viewHolder.ivPic, picId);

                viewHolder.layoutContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, WebBrowserHttpActivity.class);
                        // The page title is a fixed label here, not the message's "n" title shown
                        // on the card.
                        intent.putExtra("extra.title", "广告消息");
                        intent.putExtra("extra.url", url);
                        CommonUtils.startActivity(activity, intent);
                        DateUtils2.playBackTransition(activity);
                    }
                });
            }
        }
    }

    /**
     * 发送详情接口
     */
    private void sendDetailRequest(final String serviceTypeId, final CustomMsgJson msgJson) {
        // Posts docId, recId and serviceTypeId to the record-status endpoint before opening a
        // detail screen. The reply is handled asynchronously, so a screen opens only after the
        // server answers. Service types "2", "6", "14" and "15" each map to one screen; any other
        // value gets no reaction on success.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryRecStatusUrl, new RallefenParamsBuilder(activity));
        // The doctor id comes from the logged-in user, so HmApplication.getUserInfo() must be set
        // before a row is tapped.
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("recId", msgJson.getD().get("id"));
        params.addStr("serviceTypeId", serviceTypeId);

        RequestUtils.sendPost(activity, params, new MRequestListener<StatusBean>(activity) {
            @Override
            public void onSuccessed(StatusBean bean) {
                // When status is false, the server's error message is shown and no screen opens.
                if (bean.isStatus()) {
                    if ("2".equals(serviceTypeId)) {
                        // A flag of 1 shows a toast saying the record was deleted and cannot be
                        // viewed. Any other flag opens the consultation detail, matching the
                        // direct route taken by codes 101 to 104.
                        if (bean.getFlag() == 1) {
                            ToastUtils.toast(activity, "记录已删除无法查看");
                        } else {
                            String recId = msgJson.getD().get("id");
                            String statusId = msgJson.getD().get("s");
                            Intent intent = new Intent(activity, ConDetailActivity.class);
                            intent.putExtra("extra.conrecid", recId);
                            CommonUtils.startActivity(activity, intent);
                            DateUtils2.playBackTransition(activity);
                        }
                    } else if ("6".equals(serviceTypeId)) {
                        // Same deleted-record check, then opens the clinic detail on its tab.index
                        // 2.
                        if (bean.getFlag() == 1) {
                            ToastUtils.toast(activity, "记录已删除无法查看");
                        } else {
                            String recId = msgJson.getD().get("id");
                            Intent intent13 = new Intent(activity, ClinicDetailActivity.class);
                            intent13.putExtra("regRecId", recId);
                            intent13.putExtra("tab.index", 2);
                            CommonUtils.startActivity(activity, intent13);
                            DateUtils2.playBackTransition(activity);
                        }
                    } else if ("14".equals(serviceTypeId)) {
                        // Same deleted-record check for service type "14", then opens
                        // RemoteDetailActivity with the message's id.
                        if (bean.getFlag() == 1) {
                            ToastUtils.toast(activity, "记录已删除无法查看");
                        } else {
                            String recId = msgJson.getD().get("id");
                            Intent intent7 = new Intent(activity, RemoteDetailActivity.class);
                            intent7.putExtra("recId", recId);
                            CommonUtils.startActivity(activity, intent7);
                            DateUtils2.playBackTransition(activity);
                        }
                    } else if ("15".equals(serviceTypeId)) {
                        // Same deleted-record check for service type "15", then opens
                        // RoomDetailActivity.
                        if (bean.getFlag() == 1) {
                            ToastUtils.toast(activity, "记录已删除无法查看");
                        } else {
                            String recId = msgJson.getD().get("id");
                            Intent intent13 = new Intent(activity, RoomDetailActivity.class);
                            intent13.putExtra("recId", recId);
                            CommonUtils.startActivity(activity, intent13);
                            DateUtils2.playBackTransition(activity);
                        }
                    }
                } else {
                    ToastUtils.toast(activity, bean.getErrMsg());
                }
            }

            // The start and finish hooks are empty, so no progress indicator is shown around the
            // request here.
            @Override
            public void onStart() {

            }

            @Override
            public void finished() {

            }
        });
    }

    public class SystemMessageViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.linear_look)
        LinearLayout linearLook;
        @ViewInject(R.id.ll_isad)
        LinearLayout llIsAd;
        @ViewInject(R.id.ll_systemmsgitem)
        LinearLayout llSystemMsgItem;
        @ViewInject(R.id.tv_msg_systemmsg)
        TextView tvMsg;
        @ViewInject(R.id.text_time)
        TextView textTime;
        @ViewInject(R.id.tv_title_systemmsg)
        TextView tvTitle;
        @ViewInject(R.id.text_message)
        TextView text_message;

        public SystemMessageViewHolder(View itemView) {
            super(itemView);
            // The injection must run in the constructor, because onBindViewHolder reads these
            // fields directly.
            x.view().inject(this, itemView);
        }
    }


    public class AdMessageViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.layout_container)
        private LinearLayout layoutContainer;
        @ViewInject(R.id.tv_title_sysmsg2)
        public TextView tvTitle;
        @ViewInject(R.id.tv_time_sysmsg2)
        public TextView tvTime;
        @ViewInject(R.id.tv_content_sysmsg2)
        public TextView tvContent;
        @ViewInject(R.id.iv_pic_sysmsg2)
        public ImageView ivPic;

        public AdMessageViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields from itemView, including the private layoutContainer,
            // which the outer adapter reads for its click listener.
            x.view().inject(this, itemView);
        }
    }

}
