/*
 * Binds ward round records to list rows and wires each row's two buttons, whose visibility depends
 * on wrStatusId and, for status 3, on the record's role flag. Pending payment opens
 * PreferentialActivity with request code 300. A started round is looked up again on the server
 * before its video meeting is joined. The update button stores the record id in RoomListActivity
 * and opens DataTypeActivity with code 200, beginning the upload flow that RoomListActivity
 * completes. The activity is also used to request permissions and show loading.
 */
package com.rallefen.hmdoctor.remoteroom.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.call.VideoCallHelper;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.consultation.activity.DataTypeActivity;
import com.rallefen.hmdoctor.main.activity.PreferentialActivity;
import com.rallefen.hmdoctor.remoteroom.activity.RoomListActivity;
import com.rallefen.hmdoctor.remoteroom.bean.WardRoundBean;
import com.rallefen.hmdoctor.remoteroom.bean.WardRoundsBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.jalrovik.sdk.sample.bean.VideoCallItem;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RoomListAdapter extends BaseRecyclerAdapter {

    private ImageLodUtil imageLoader;
    /**
     * The list goes to the base class and is read back through getDataList in onBindViewHolder, so
     * each element must be a WardRoundBean.
     */
    public RoomListAdapter(RecyclerView recyclerView, ArrayList recordList, RoomListActivity activity) {
        super(recyclerView, recordList);
        this.activity=activity;
        imageLoader=new ImageLodUtil(this.activity, 1);
    }

    private RoomListActivity activity;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_room_item, parent, false);
        // The adapter itself handles whole-row taps through its base class, while the two buttons
        // get their own listeners in onBindViewHolder.
        view.setOnClickListener(this);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        final WardRoundBean item = (WardRoundBean) getDataList().get(position);
        itemHolder.applyTimeView.setText("申请时间："+ DateUtils2.shortDateTime(item.getApplyTime()));
        itemHolder.stateView.setText(item.getWrStatusName());
        // Every bind first restores the default visibilities, because a recycled holder keeps the
        // settings of the row it showed before. The switch then adjusts them, and a status outside
        // 2 to 5 keeps the visible update button and hidden action button.
        itemHolder.updateButton.setVisibility(View.VISIBLE);
        itemHolder.buttonLayout.setVisibility(View.VISIBLE);
        itemHolder.videoButton.setVisibility(View.GONE);
        switch (item.getWrStatusId()){
            case 2:
                //【待付款】
                itemHolder.stateView.setTextColor(activity.getResources().getColor(R.color.t30));
                // Status 2 turns the shared action button into a red pay button.
                itemHolder.videoButton.setVisibility(View.VISIBLE);
                itemHolder.videoButton.setText("付款");
                itemHolder.videoButton.setBackgroundResource(R.drawable.bg_btnred_selector);
                break;
            case 3:
                //【待检查】
                itemHolder.stateView.setTextColor(activity.getResources().getColor(R.color.t30));
                // For status 3 the join button appears only when the role flag is 1; any other
                // flag leaves it hidden.
                if(item.getRoleFlag()==1){
                    //主查
                    itemHolder.videoButton.setVisibility(View.VISIBLE);
                    itemHolder.videoButton.setText("进入视频");
                    itemHolder.videoButton.setBackgroundResource(R.drawable.bg_btntheme_selector);
                }
                break;
            // Statuses 4 and 5 hide the whole button row, so neither listener can be reached.
            case 4:
            case 5:
                //【已完成】
                itemHolder.videoButton.setVisibility(View.GONE);
                itemHolder.updateButton.setVisibility(View.GONE);
                itemHolder.buttonLayout.setVisibility(View.GONE);
                itemHolder.stateView.setTextColor(activity.getResources().getColor(R.color.t20));
                break;
        }
        imageLoader.loadImage(itemHolder.faceImage,item.getFileId());
        itemHolder.nameView.setText(item.getMemberName());
        itemHolder.sexView.setText(item.getSex());
        itemHolder.ageView.setText(item.getAgeStr());
        itemHolder.diagView.setText("当前诊断："+DateUtils2.disposeStr(item.getCurDiag()));
        itemHolder.checkTimeView.setText("查房时间："+ DateUtils2.shortDateTime(item.getConTime()));
        // Set on every bind so the listener captures this row's item; pay or join is decided again
        // from the status at click time, and the button is only visible for status 2, or status 3
        // with role flag 1.
        itemHolder.videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if(item.getWrStatusId()==2){
                        Intent intent=new Intent(activity,PreferentialActivity.class);
                        intent.putExtra("extra_orderId",item.getOrderId());
                        intent.putExtra("extra_serviceTypeId","15");
                        intent.putExtra("extra_money",String.valueOf(item.getAmount()));
                        intent.putExtra("extra_billId",item.getBillId());
                        activity.startActivityForResult(intent, 300);
                        DateUtils2.playBackTransition(activity);
                    }else {
                        // A null meeting number only gives the "not started yet" toast; otherwise
                        // the round is queried from the server before joining.
                        if(item.getMeetingNo()==null){
                            ToastUtils.toast(activity,"远程查房尚未开始");
                        }else{
                            enterRemoteRoom(item);


                        }

                    }

            }
        });
        itemHolder.updateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.requestPermission(new PermissionBaseActivity.PermissionCallback() {
                    @Override
                    public void granted() {
                        // recId has to be set before DataTypeActivity starts, because
                        // RoomListActivity sends it in uploadFiles once the types and files come
                        // back through codes 200 and 100.
                        activity.recId=item.getWrRecId();
                        Intent intent = new Intent(activity, DataTypeActivity.class);
                        activity.startActivityForResult(intent, 200);
                        DateUtils2.playBackTransition(activity);

                    }
                },1008);


            }
        });
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.layout_btn)
        private LinearLayout buttonLayout;
        @ViewInject(R.id.tv_time_apply)
        private TextView applyTimeView;
        @ViewInject(R.id.tv_state)
        private TextView stateView;
        @ViewInject(R.id.tv_face_remote)
        private ImageView faceImage;
        @ViewInject(R.id.tv_name)
        private TextView nameView;
        @ViewInject(R.id.tv_sex)
        private TextView sexView;
        @ViewInject(R.id.tv_age)
        private TextView ageView;
        @ViewInject(R.id.tv_diag)
        private TextView diagView;
        @ViewInject(R.id.tv_time_check)
        private TextView checkTimeView;
        @ViewInject(R.id.btn_updata)
        private TextView updateButton;
        @ViewInject(R.id.btn_detail_vedio)
        private TextView videoButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }

    }

    //进入远程查房
    private void enterRemoteRoom(final WardRoundBean item){
        // Posts the doctor id as "id" along with the record id; the meeting number, password and
        // host role are then taken from the response, not from the list item.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryWardRoundUrl,new RallefenParamsBuilder(activity));
        params.addStr("id", HmApplication.getUserInfo().getDocId());
        params.addStr("wrRecId", item.getWrRecId());
        RequestUtils.sendPost(activity,params , new MRequestListener<WardRoundsBean>(activity) {
            @Override
            public void onStart() {
                activity.showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(final WardRoundsBean response) {
                if(response.status){
                    // Host means the returned ward round has role flag 1; it is computed once,
                    // before permission code 1005 is requested, and captured by the callback.
                    final boolean isHost=response.getWardRound().getRoleFlag()==1;
                    activity.requestPermission(new PermissionBaseActivity.PermissionCallback() {
                        @Override
                        public void granted() {
                            // The call item carries the returned record id and the same fixed "15"
                            // that the payment and upload requests send as service type id.
                            VideoCallItem callItem = new VideoCallItem(response.getWardRound().getWrRecId(),"15", false);
                            VideoCallHelper.startVideoCall(activity,
                                    response.getWardRound().getMeetingNo(),
                                    response.getWardRound().getMeetingPw(), null,
                                    1, false, false, isHost, HmApplication.getUserInfo().getMeetingType(),callItem);
                        }
                    }, 1005);
                }else{
                    ToastUtils.toast(activity,response.getErrMsg());
                }
            }

            @Override
            public void finished() {
                activity.dismissLoading();
            }

        });
    }
}
