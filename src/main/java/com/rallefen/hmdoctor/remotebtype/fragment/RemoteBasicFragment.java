/*
 * Loads one record by its recId from the server and shows its basic details. loadData builds the
 * doctor adapter and the image loader, then calls request. A successful response fills this
 * fragment's views and also writes the host RemoteDetailActivity's header views and its shared
 * fields state, roleFlag and extraValue, which RemoteGuideFragment reads later. The same response
 * sets the bottom button's text and an integer tag. btnBottomClick switches on that tag to pay,
 * confirm completion or start a video call. Paying and confirming both end by calling request
 * again, so the screen redraws from the server's new state.
 */
package com.rallefen.hmdoctor.remotebtype.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionFragment.PermissionCallback;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.call.VideoCallHelper;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.fragment.LazyLoadFragment;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.main.activity.PreferentialActivity;
import com.rallefen.hmdoctor.remotebtype.activity.RemoteDetailActivity;
import com.rallefen.hmdoctor.remotebtype.adapter.DocAdapter;
import com.rallefen.hmdoctor.remotebtype.bean.BultrasBean;
import com.rallefen.hmdoctor.remotebtype.bean.BultrasListBean;
import com.rallefen.hmdoctor.remoteroom.bean.WardRoundsBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.jalrovik.sdk.sample.bean.VideoCallItem;

import java.math.RoundingMode;
import java.util.ArrayList;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The host activity must be a RemoteDetailActivity, because the response handler casts
 * getActivity() to that type and writes its public fields and views.
 */
public class RemoteBasicFragment extends LazyLoadFragment {

    @ViewInject(R.id.tv_hopetime)
    private TextView hopeTimeText;
    @ViewInject(R.id.tv_checktime)
    private TextView checkTimeText;
    @ViewInject(R.id.tv_doc)
    private TextView docText;
    @ViewInject(R.id.tv_diag)
    private TextView diagText;
    @ViewInject(R.id.tv_checkplace)
    private TextView checkPlaceText;
    @ViewInject(R.id.list_doc)
    private MRecyclerView docList;
    @ViewInject(R.id.ll_bottom_basic)
    private View bottomLayout;
    @ViewInject(R.id.btn_tl)
    private Button btnTl;

    /**
     * This is the same list instance that DocAdapter gets in loadData, so it is cleared and
     * refilled in place rather than replaced, and the adapter sees the change after
     * notifyDataSetChanged.
     */
    private ArrayList list = new ArrayList();
    private DocAdapter adapter;
    /**
     * This is null until the first successful response; the click handler and the video call read
     * its order, bill, amount and meeting data.
     */
    private BultrasBean bultras;
    private String recId;
    private ImageLodUtil imageLoader;

    /**
     * recId travels in the arguments bundle, so it is still there when the system recreates the
     * fragment; onCreate reads it back from there.
     */
    public static RemoteBasicFragment newInstance(String recId) {
        RemoteBasicFragment fragment = new RemoteBasicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("recId", recId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This relies on the fragment having been built through newInstance, which always sets the
        // arguments bundle.
        recId = getArguments().getString("recId");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_remotebasic;
    }

    @Override
    protected void loadData() {
        // The adapter and the image loader must exist before request runs, because the success
        // handler calls both of them.
        adapter = new DocAdapter(docList, list, mContext);
        docList.setAdapter(adapter);
        imageLoader = new ImageLodUtil(mContext, 1);
        request();
    }

    private void request() {
        // The request sends the doctor id from the logged-in user and the record id; the answer
        // arrives as a BultrasListBean that holds one record.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryRemoteBUltraUrl, new RallefenParamsBuilder(mContext));
        params.addStr("id", HmApplication.getUserInfo().getDocId());
        params.addStr("bultRecId", recId);
        RequestUtils.sendPost(mContext, params, new MRequestListener<BultrasListBean>(mContext) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(BultrasListBean result) {
                // A screen left before the answer came has no activity to fill any more.
                if (!isAdded()) {
                    return;
                }
                // When the status is false, nothing on screen changes and the server's error
                // message is shown as a toast.
                if (result.status) {
                    bultras = result.getBultra();
                    ((RemoteDetailActivity) getActivity()).state = bultras.getBultStatusId();
                    ((RemoteDetailActivity) getActivity()).roleFlag = bultras.getRoleFlag();
                    ((RemoteDetailActivity) getActivity()).nameText.setText(bultras.getMemberName());
                    ((RemoteDetailActivity) getActivity()).sexText.setText(bultras.getSex());
                    ((RemoteDetailActivity) getActivity()).ageText.setText(bultras.getAgeStr());
                    ((RemoteDetailActivity) getActivity()).stateText.setText(bultras.getBultStatusName());
                    ((RemoteDetailActivity) getActivity()).extraValue = bultras.getRepContent();
                    // The face image shown in the host's header is loaded from the record's file
                    // id.
                    imageLoader.loadImage(((RemoteDetailActivity) getActivity()).faceImage, bultras.getFileId());
                    // The status color is set only for statuses 2 and 3 (t30) and for 4 and 5
                    // (t20); any other status leaves the view's current color as it is.
                    switch (bultras.getBultStatusId()) {
                        case 2:
                        case 3:
                            ((RemoteDetailActivity) getActivity()).stateText.setTextColor(getResources().getColor(R.color.t30));
                            break;
                        case 4:
                        case 5:
                            ((RemoteDetailActivity) getActivity()).stateText.setTextColor(getResources().getColor(R.color.t20));
                            break;
                    }
                    hopeTimeText.setText(DateUtils2.shortDateTime(bultras.getHopeTime()));
                    checkTimeText.setText(DateUtils2.shortDateTime(bultras.getConTime()));
                    docText.setText(bultras.getDlDocName());
                    diagText.setText(DateUtils2.disposeStr(bultras.getCurDiag()));
                    checkPlaceText.setText(bultras.getExamsiteName());
                    // State and role flag reach the adapter before notifyDataSetChanged, so the
                    // rows are drawn with the new values.
                    adapter.setState(bultras.getBultStatusId());
                    adapter.setRoleFlag(bultras.getRoleFlag());
                    // If exports is null or empty the list stays cleared, so a reload never keeps
                    // doctors from an earlier response.
                    list.clear();
                    if (bultras.getExports() != null && !bultras.getExports().isEmpty()) {
                        list.addAll(bultras.getExports());
                    }
                    adapter.notifyDataSetChanged();
                    // Status 2 shows a pay button with tag 1. Status 3 shows a video button with
                    // tag 3 when roleFlag is 1, and a complete button with tag 2 for any other
                    // flag. Every other status hides the bottom area.
                    switch (bultras.getBultStatusId()) {
                        case 2://待付款
                            bottomLayout.setVisibility(View.VISIBLE);
                            ButtonStyleUtils.setRedButton(getActivity(), btnTl, "");
                            // setScale(2) pads the amount to two decimals, so 12.5 is shown as
                            // 12.50. An amount with more than two decimals rounds half up: 12.345
                            // is shown as 12.35.
                            btnTl.setText("立即付款（¥" + bultras.getAmount().setScale(2, RoundingMode.HALF_UP).toString() + "）");
                            btnTl.setTag(1);
                            break;
                        case 3://开始中
                            bottomLayout.setVisibility(View.VISIBLE);
                            ButtonStyleUtils.setThemeButton(getActivity(), btnTl, "");
                            if (bultras.getRoleFlag() == 1) {
                                btnTl.setText("进入视频");
                                btnTl.setTag(3);
                            } else {
                                btnTl.setText("完成");
                                btnTl.setTag(2);
                            }
                            break;
                        default:
                            bottomLayout.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    ToastUtils.toast(mContext, result.getErrMsg());
                }
            }

            @Override
            public void finished() {
                // This pairs with showLoadingIfHidden in onStart, so the loading view closes after
                // the request ends.
                dismissLoading();
            }
        });
    }

    @Event(R.id.btn_tl)
    private void btnBottomClick(View view) {
        // The tag was stored as an Integer by the response handler and is unboxed here; its value
        // picks the action below.
        int id = (int) btnTl.getTag();
        switch (id) {
            case 1:
                // Tag 1 opens the payment screen with request code 100, so a RESULT_OK there makes
                // onActivityResult reload the record.
                Intent intent1 = new Intent(mContext, PreferentialActivity.class);
                intent1.putExtra("extra_orderId", bultras.getOrderId());
                intent1.putExtra("extra_serviceTypeId", "14");//远程B超类型
                // String.valueOf on the amount gives its plain unscaled form, unlike the button
                // text, which is padded to two decimals: an amount of 12.5 is passed as "12.5" but
                // shown as 12.50.
                intent1.putExtra("extra_money", String.valueOf(bultras.getAmount()));
                intent1.putExtra("extra_billId", bultras.getBillId());
                startActivityForResult(intent1, 100);
                DateUtils2.playBackTransition(mActivity);
                break;
            case 2:
                // Tag 2 asks for confirmation first; only OK calls confirmComplete, and both
                // buttons close the dialog.
                HintDialog2 dialog = new HintDialog2(mContext) {
                    @Override
                    public void onOkClicked() {
                        confirmComplete();
                        dismiss();
                    }

                    @Override
                    public void onCancelClicked() {
                        dismiss();
                    }
                };
                dialog.setMessage("是否确认完成此次远程B超？");
                dialog.show();
                break;
            case 3:
                // Tag 3 asks for the permissions under code 1005 and starts the call only once
                // they are granted, using the meeting number and password from the loaded record
                // and service type "14", the same value that is sent when paying.
                requestPermission(new PermissionCallback() {
                    @Override
                    public void granted() {
                        VideoCallItem item = new VideoCallItem(bultras.getBultRecId(), "14", false);
                        VideoCallHelper.startVideoCall(mContext, bultras.getMeetingNo(), bultras.getMeetingPw(), null
                                , 1, false, false, true, HmApplication.getUserInfo().getMeetingType(), item);
                    }
                }, 1005);
                break;
        }
    }

    /**
     * The request posts the doctor id and the record id. On success it shows a toast and calls
     * request again, which reloads the status and so rebuilds or hides the bottom button.
     */
    private void confirmComplete() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.finishBUltraUrl, new RallefenParamsBuilder(mContext));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("bultRecId", recId);
        RequestUtils.sendPost(mContext, params, new MRequestListener<WardRoundsBean>(mContext) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(WardRoundsBean result) {
                if (result.status) {
                    ToastUtils.toast(mContext, "操作成功");
                    request();
                } else {
                    ToastUtils.toast(mContext, result.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100, the payment screen, is handled. A RESULT_OK reloads the record so
        // that the paid status shows up; any other code or result does nothing here.
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    request();
                }
                break;
        }
    }
}
