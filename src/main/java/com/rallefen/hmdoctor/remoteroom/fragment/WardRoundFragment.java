/*
 * Shows one remote ward-round record inside RoomDetailActivity and drives its bottom actions:
 * paying, starting a round and joining the video meeting. loadWardRound fetches the record, writes
 * the patient details and the state and role fields into the host activity, fills the doctor list,
 * and picks the button label and an int tag from status and role; btnBottomClick then acts on that
 * tag. Joining first needs the runtime permissions requested with code 1005, and a non-host also
 * needs the overlay permission; only after that does joinVideoMeeting read the meeting fields
 * those callbacks set. Payment and overlay settings report back through onActivityResult, and once
 * a round has been started, onResume reloads the record.
 */
package com.rallefen.hmdoctor.remoteroom.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.call.VideoCallHelper;
import com.rallefen.hmdoctor.common.dialog.HintDialog;
import com.rallefen.hmdoctor.common.fragment.LazyLoadFragment;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.main.activity.PreferentialActivity;
import com.rallefen.hmdoctor.PermissionFragment.PermissionCallback;
import com.rallefen.hmdoctor.remoteroom.activity.RoomDetailActivity;
import com.rallefen.hmdoctor.remoteroom.adapter.RoomDocAdapter;
import com.rallefen.hmdoctor.remoteroom.bean.StartWardRoundBean;
import com.rallefen.hmdoctor.remoteroom.bean.WardRoundBean;
import com.rallefen.hmdoctor.remoteroom.bean.WardRoundsBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.jalrovik.sdk.sample.bean.VideoCallItem;

import java.math.RoundingMode;
import java.util.ArrayList;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class WardRoundFragment extends LazyLoadFragment {
    @ViewInject(R.id.list_doc)
    private MRecyclerView docList;
    @ViewInject(R.id.btn_bottom_basic)
    private Button btnBottomBasic;
    @ViewInject(R.id.tv_diag_detail)
    private TextView diagDetail;
    @ViewInject(R.id.tv_checktime)
    private TextView checkTime;
    @ViewInject(R.id.tv_hopetime)
    private TextView hopeTime;
    @ViewInject(R.id.tv_doc)
    private TextView doctorName;

    private RoomDocAdapter adapter;
    private RoomDetailActivity roomDetailActivity;
    /**
     * This is the list the adapter draws from. Each load clears and refills it in place so the
     * adapter keeps the same reference.
     */
    private ArrayList list = new ArrayList();
    /**
     * Holds the last record loaded. The pay click reads the order id, amount and bill id from it,
     * so it stays null until a load succeeds.
     */
    private WardRoundBean wardRound;
    private ImageLodUtil imageLoader;

    private String recId;
    /**
     * The meeting number, password, record id and host flag are set in the permission callbacks
     * just before a join, and joinVideoMeeting reads them from here.
     */
    private String meetingNo;
    private String meetingPw;
    private String wrRecId;
    private boolean isHost;

    @ViewInject(R.id.btn_bottom_right)
    private Button btnBottomRight;


    /**
     * Becomes true once this screen starts a round. From then on, each onResume reloads the record
     * so the status and buttons keep up with the round.
     */
    private boolean isCheck = false;

    /**
     * Keeps recId in both the field and the arguments, so the id survives when the system
     * recreates the fragment.
     */
    public static WardRoundFragment newInstance(String recId) {
        WardRoundFragment fragment = new WardRoundFragment();
        fragment.recId = recId;
        Bundle args = new Bundle();
        args.putString("recId", recId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_roombasic;
    }

    @Override
    protected void loadData() {
        // The adapter and the activity reference must exist before the first load, because the
        // success callback writes to both of them.
        adapter = new RoomDocAdapter(docList, list, mContext);
        docList.setAdapter(adapter);

        roomDetailActivity = (RoomDetailActivity) getActivity();
        imageLoader = new ImageLodUtil(mContext, 1);
        loadWardRound(false);
    }

    /**
     * With autoJoin false, the method only refreshes the screen. With true, as the video and right
     * buttons pass, it then joins the meeting if the record has a meeting number, or else shows a
     * toast saying the round has not started.
     */
    public void loadWardRound(final boolean autoJoin) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryWardRoundUrl, new RallefenParamsBuilder(mContext));
        params.addStr("id", HmApplication.getUserInfo().getDocId());
        // If the system recreated the fragment, the field is null and the id is read back from the
        // arguments.
        if (recId == null && getArguments() != null) {
            recId = getArguments().getString("recId");
        }
        params.addStr("wrRecId", recId);
        RequestUtils.sendPost(mContext, params, new MRequestListener<WardRoundsBean>(mContext) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(WardRoundsBean wardRoundsBean) {
                // A screen left before the answer came has no activity to fill any more.
                if (!isAdded()) {
                    return;
                }
                if(wardRoundsBean.status){
                    wardRound = wardRoundsBean.getWardRound();
                    // Status and role are copied into public fields of the host activity so that
                    // the activity works from the same values.
                    roomDetailActivity.state = wardRound.getWrStatusId();
                    roomDetailActivity.roleFlag = wardRound.getRoleFlag();

                    roomDetailActivity.nameView.setText(wardRound.getMemberName());
                    roomDetailActivity.sexView.setText(wardRound.getSex());
                    roomDetailActivity.ageView.setText(wardRound.getAgeStr());
                    roomDetailActivity.stateView.setText(wardRound.getWrStatusName());
                    imageLoader.loadImage(roomDetailActivity.faceImage, wardRound.getFileId());
                    // Statuses 2 and 3 show the state text in color t30, and statuses 4 and 5 in
                    // t20. Any other status leaves the color as it was.
                    switch (wardRound.getWrStatusId()) {
                        case 2:
                            roomDetailActivity.stateView.setTextColor(getResources().getColor(R.color.t30));
                            break;
                        case 3:
                            roomDetailActivity.stateView.setTextColor(getResources().getColor(R.color.t30));
                            break;
                        case 4:
                            roomDetailActivity.stateView.setTextColor(getResources().getColor(R.color.t20));
                            break;
                        case 5:
                            roomDetailActivity.stateView.setTextColor(getResources().getColor(R.color.t20));
                            break;
                    }
                    hopeTime.setText(DateUtils2.shortDateTime(wardRound.getHopeTime()));
                    checkTime.setText(DateUtils2.shortDateTime(wardRound.getConTime()));
                    doctorName.setText(wardRound.getDlDocName());
                    diagDetail.setText(DateUtils2.disposeStr(wardRound.getCurDiag()));

                    // The adapter gets the status and role before the list changes, so the rows
                    // are redrawn with the new values.
                    adapter.setState(wardRound.getWrStatusId());
                    adapter.setRoleFlag(wardRound.getRoleFlag());
                    list.clear();
                    list.addAll(wardRound.getDocs());
                    adapter.notifyDataSetChanged();

                    // The tag tells the click handler what to do: 1 pays, 2 starts a round and 4
                    // joins the video. Status 2 shows the amount rounded half-up to two places, so
                    // 12.345 becomes 12.35. Status 3 depends on the role. Every other status hides
                    // both bottom buttons.
                    switch (wardRound.getWrStatusId()) {
                        case 2:
                            btnBottomBasic.setVisibility(View.VISIBLE);
                            btnBottomBasic.setText("立即付款（¥" + wardRound.getAmount().setScale(2, RoundingMode.HALF_UP).toString() + "）");
                            btnBottomBasic.setTag(1);
                            break;
                        case 3:
                            btnBottomBasic.setVisibility(View.VISIBLE);
                            // Role flag 1 gets the join-video action. When joining, the same value
                            // makes isHost true, which skips the overlay check.
                            if (wardRound.getRoleFlag() == 1) {
                                btnBottomBasic.setText("进入视频");
                                btnBottomBasic.setTag(4);
                            } else {
                                if (wardRound.getCheckNum() > 0) {
                                    // checkNum counts the rounds already held, so the label shows
                                    // the number of the next one: checkNum 2 gives 3. The right
                                    // buttons become visible so the user can rejoin, while the
                                    // main button still starts a new round.
                                    int count = wardRound.getCheckNum() + 1;
                                    btnBottomBasic.setText(count + "次查房");
                                    btnBottomRight.setVisibility(View.VISIBLE);
                                    ((RoomDetailActivity) getActivity()).rightButton.setVisibility(View.VISIBLE);
                                    btnBottomBasic.setBackgroundColor(getResources().getColor(R.color.b100));
                                    btnBottomBasic.setTag(2);
                                } else {
                                    btnBottomBasic.setText("开始查房");
                                    btnBottomBasic.setTag(2);
                                }
                            }
                            break;
                        default:
                            btnBottomBasic.setVisibility(View.GONE);
                            btnBottomRight.setVisibility(View.GONE);
                            break;
                    }
                    if (autoJoin) {
                        if (wardRound.getMeetingNo() != null) {
                            final boolean doctor = wardRound.getRoleFlag() == 1;
                            // The meeting details are copied into the fields only after permission
                            // request 1005 is granted. A host joins straight away, and anyone else
                            // goes through the overlay check first.
                            requestPermission(new PermissionCallback() {
                                @Override
                                public void granted() {
                                    meetingNo = wardRound.getMeetingNo();
                                    meetingPw = wardRound.getMeetingPw();
                                    wrRecId = wardRound.getWrRecId();
                                    isHost = doctor;
                                    if (!isHost) {
                                        checkOverlayPermission();
                                    }else{
                                        joinVideoMeeting();
                                    }
                                }
                            }, 1005);
                        } else {
                            ToastUtils.toast(roomDetailActivity, "远程查房尚未开始");
                        }
                    }
                }else{
                    ToastUtils.toast(mContext, wardRoundsBean.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    @Event(R.id.btn_bottom_basic)
    private void btnBottomClick(View v) {
        // Unboxes the tag set by loadWardRound. Every branch that shows the button sets a tag
        // first, and statuses that set none hide the button.
        switch ((int) btnBottomBasic.getTag()) {
            case 1: //立即付款
                Intent payIntent = new Intent(mContext, PreferentialActivity.class);
                payIntent.putExtra("extra_orderId", wardRound.getOrderId());
                payIntent.putExtra("extra_serviceTypeId", "15");
                payIntent.putExtra("extra_money", String.valueOf(wardRound.getAmount()));
                payIntent.putExtra("extra_billId", wardRound.getBillId());
                // Request code 100 brings the payment result back to onActivityResult, which
                // reloads the record when the result is OK.
                startActivityForResult(payIntent, 100);
                DateUtils2.playBackTransition(mActivity);
                break;
            case 2: //开始查房
                startWardRound();
                break;
            case 4: //进入视频
                loadWardRound(true);
                break;
        }
    }

    @Event(R.id.btn_bottom_right)
    private void btnBottomRightClick(View v) {
        // Rejoins by reloading the record with autoJoin, so the meeting number comes from fresh
        // data.
        loadWardRound(true);
    }

    /**
     * Asks the server to start the round for recId. On success, the returned meeting number and
     * password are used to join as a non-host, which always passes through the overlay check.
     */
    private void startWardRound() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.startWardRoundUrl, new RallefenParamsBuilder(mContext));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("wrRecId", recId);
        RequestUtils.sendPost(mContext, params, new MRequestListener<StartWardRoundBean>(mContext) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(final StartWardRoundBean bean) {
                if(bean.status){
                    // Set before the join so that coming back from the call reloads the record in
                    // onResume.
                    isCheck = true;
                    requestPermission(new PermissionCallback() {
                        @Override
                        public void granted() {
                            meetingNo = bean.getMeetingNo();
                            meetingPw = bean.getMeetingPw();
                            isHost = false;
                            // A round started here uses the screen's own record id as the
                            // meeting's record id.
                            wrRecId = recId;
                            checkOverlayPermission();
                        }
                    }, 1005);
                }else{
                    ToastUtils.toast(mContext, bean.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        if (isCheck) {
            loadWardRound(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful payment reloads the record, so the status and buttons move past the pay
        // step.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            loadWardRound(false);
        }else if(requestCode == REQUEST_CODE_OVERLAY){
            if (!Settings.canDrawOverlays(getContext())) {
                Toast.makeText(getContext(), "未开启悬浮窗权限", Toast.LENGTH_LONG).show();
            } else {
                joinVideoMeeting();
            }
        }
    }

    /**
     * Request code for the overlay settings screen; it is static, so every instance shares the
     * same value.
     */
    public static int REQUEST_CODE_OVERLAY = 1234;

    /**
     * Settings.canDrawOverlays only exists from API 23, hence the annotation. Without the
     * permission, a dialog that cannot be dismissed sends the user to this package's overlay
     * settings page, and the outcome arrives in onActivityResult; with the permission, the join
     * happens at once.
     */
    @TargetApi(23)
    public void checkOverlayPermission() {
        if (!Settings.canDrawOverlays(getContext())) {
            HintDialog dialog = new HintDialog(getContext()) {
                @Override
                public void onOkClicked() {
                    dismiss();
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
                    startActivityForResult(intent, REQUEST_CODE_OVERLAY);
                }
            };
            dialog.setMessage("请允许“示例应用”的悬浮窗权限，以便正常使用查房功能");
            dialog.setCancelable(false);
            dialog.show();
        } else {
            joinVideoMeeting();
        }
    }

    /**
     * Needs meetingNo, meetingPw and wrRecId set by an earlier permission callback. The call item
     * uses service type 15, the same value as the payment and bill requests.
     */
    private void joinVideoMeeting() {
        VideoCallItem item = new VideoCallItem(wrRecId,"15",false);
        VideoCallHelper.startVideoCall(mContext, meetingNo, meetingPw, null,1, false, false, true, HmApplication.getUserInfo().getMeetingType(),item);
    }
}
