/*
 * Lists BultrasBean records inside RemoteListFragment. Each row shows the face image, name, sex,
 * age, current diagnosis, apply and check times, and a status label. The fragment is passed in as
 * presenter and supplies the context, activity, resources, permission requests, loading indicator
 * and list refresh. The status id decides which buttons appear and what the detail button does:
 * status 2 opens payment in PreferentialActivity, and otherwise roleFlag 1 starts a video call
 * while other roles confirm and then POST a completion. The update button opens DataTypeActivity
 * once a permission is granted, and a successful completion ends with presenter.refresh().
 */
package com.rallefen.hmdoctor.remotebtype.adapter;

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
import com.rallefen.hmdoctor.PermissionFragment.PermissionCallback;
import com.rallefen.hmdoctor.chat.call.VideoCallHelper;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.consultation.activity.DataTypeActivity;
import com.rallefen.hmdoctor.main.activity.PreferentialActivity;
import com.rallefen.hmdoctor.remotebtype.activity.RemoteListActivity;
import com.rallefen.hmdoctor.remotebtype.bean.BultrasBean;
import com.rallefen.hmdoctor.remotebtype.fragment.RemoteListFragment;
import com.rallefen.hmdoctor.remoteroom.bean.WardRoundsBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.jalrovik.sdk.sample.bean.VideoCallItem;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RemoteListAdapter extends BaseRecyclerAdapter {

    /**
     * The hosting fragment, which is the source of the context, activity, resources, and the
     * permission, loading and refresh calls used below.
     */
    private RemoteListFragment presenter;
    private ImageLodUtil imageLoader;

    public RemoteListAdapter(RecyclerView recyclerView, ArrayList<BultrasBean> data, RemoteListFragment presenter) {
        super(recyclerView, data);
        this.presenter = presenter;
        // Built once from the fragment's context and reused for every row's face image.
        this.imageLoader = new ImageLodUtil(presenter.mContext, 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_remote_item, parent, false);
        view.setOnClickListener(this);
        return new RemoteListHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RemoteListHolder viewHolder = (RemoteListHolder) holder;
        final BultrasBean bean = (BultrasBean) getDataList().get(position);
        String apply = "申请时间：" + DateUtils2.shortDateTime(bean.getApplyTime());
        viewHolder.applyTimeText.setText(apply);
        viewHolder.stateText.setText(bean.getBultStatusName());
        // Reset to visible first because statuses 4 and 5 hide the whole button bar and holders
        // are recycled. Without this reset, a row reused after a status 4 item would lose its
        // buttons. Status ids outside 2 to 5 match no case and keep the previous buttons and
        // labels.
        viewHolder.btnLayout.setVisibility(View.VISIBLE);
        switch (bean.getBultStatusId()) {
            case 2://待收款
                viewHolder.stateText.setTextColor(presenter.getResources().getColor(R.color.t30));
                viewHolder.detailBtn.setVisibility(View.VISIBLE);
                // Status 2 shows "付款" (pay) on a red background, with the update button also
                // shown.
                viewHolder.detailBtn.setText("付款");
                viewHolder.updateBtn.setVisibility(View.VISIBLE);
                viewHolder.detailBtn.setBackgroundResource(R.drawable.bg_btnred_selector);
                break;
            case 3://待完成
                viewHolder.stateText.setTextColor(presenter.getResources().getColor(R.color.t30));
                viewHolder.detailBtn.setVisibility(View.VISIBLE);
                viewHolder.detailBtn.setBackgroundResource(R.drawable.bg_btntheme_selector);
                // For status 3, roleFlag 1 gets only the "进入视频" (enter video) button, while any
                // other role gets "完成" (complete) plus the update button.
                if (bean.getRoleFlag() == 1) {
                    viewHolder.updateBtn.setVisibility(View.GONE);
                    viewHolder.detailBtn.setText("进入视频");
                } else {
                    viewHolder.updateBtn.setVisibility(View.VISIBLE);
                    viewHolder.detailBtn.setText("完成");
                }
                break;
            case 4:
            case 5:
                viewHolder.detailBtn.setVisibility(View.GONE);
                viewHolder.updateBtn.setVisibility(View.GONE);
                // Statuses 4 and 5 show no buttons and gray the status text with t20.
                viewHolder.btnLayout.setVisibility(View.GONE);
                viewHolder.stateText.setTextColor(presenter.getResources().getColor(R.color.t20));
                break;
        }
        imageLoader.loadImage(viewHolder.faceImage, bean.getFileId());
        viewHolder.nameText.setText(bean.getMemberName());
        viewHolder.sexText.setText(bean.getSex());
        viewHolder.ageText.setText(bean.getAgeStr());
        viewHolder.diagText.setText("当前诊断：" + DateUtils2.disposeStr(bean.getCurDiag()));
        String check = "检查时间：" + DateUtils2.shortDateTime(bean.getConTime());
        viewHolder.checkTimeText.setText(check);
        // A new listener is set on each bind and closes over the current bean, so a recycled
        // holder never acts on the item it showed before.
        viewHolder.detailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status 2 is checked first, so a roleFlag 1 user on a status 2 record still goes
                // to payment rather than the video call.
                if (bean.getBultStatusId() == 2) {
                    Intent intent = new Intent(presenter.mContext, PreferentialActivity.class);
                    // The payment screen gets the order id, a fixed service type "14", the amount
                    // as text and the bill id. It is started from the fragment's activity with
                    // request code 300.
                    intent.putExtra("extra_orderId", bean.getOrderId());
                    intent.putExtra("extra_serviceTypeId", "14");
                    intent.putExtra("extra_money", String.valueOf(bean.getAmount()));
                    intent.putExtra("extra_billId", bean.getBillId());
                    presenter.mActivity.startActivityForResult(intent, 300);
                    DateUtils2.playBackTransition(presenter.mActivity);
                } else if (bean.getRoleFlag() == 1) {
                    // The video call starts only inside granted(), after the fragment's permission
                    // request with code 1005 succeeds. The meeting number and password come from
                    // the bean, and the meeting type comes from the logged-in user.
                    presenter.requestPermission(new PermissionCallback() {
                        @Override
                        public void granted() {
                            VideoCallItem item = new VideoCallItem(bean.getBultRecId(),"14",false);
                            VideoCallHelper.startVideoCall(presenter.mContext, bean.getMeetingNo(), bean.getMeetingPw(), null,
                                    1, false, false, true, HmApplication.getUserInfo().getMeetingType(),item);
                        }
                    }, 1005);
                } else {
                    // The confirm dialog dismisses itself on both buttons, and only OK goes on to
                    // completeRecord for this row's record id.
                    HintDialog2 hint = new HintDialog2(presenter.mContext) {
                        @Override
                        public void onOkClicked() {
                            dismiss();
                            completeRecord(bean.getBultRecId());
                        }

                        @Override
                        public void onCancelClicked() {
                            dismiss();
                        }
                    };
                    hint.setMessage("是否确认完成此次远程B超？");
                    hint.show();
                }
            }
        });
        viewHolder.updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After permission code 1008 is granted, the record id is stored on the host
                // activity, which must be a RemoteListActivity or the cast throws
                // ClassCastException. DataTypeActivity is then started from that activity with
                // request code 200, so the result is delivered to the activity's onActivityResult.
                presenter.requestPermission(new PermissionCallback() {
                    @Override
                    public void granted() {
                        ((RemoteListActivity) (presenter.getActivity())).recId = (bean.getBultRecId());
                        Intent intent = new Intent(presenter.mContext, DataTypeActivity.class);
                        presenter.getActivity().startActivityForResult(intent, 200);
                        DateUtils2.playBackTransition(presenter.mActivity);
                    }
                }, 1008);
            }
        });
    }

    /**
     * POSTs to finishBUltraUrl with the logged-in user's docId and the record id. The loading
     * indicator is shown in onStart and dismissed in finished(). When ret.status is true, it
     * toasts "操作成功" (success) and reloads the list through presenter.refresh(); otherwise it
     * toasts the server's error message.
     */
    private void completeRecord(String bultRecId) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.finishBUltraUrl, new RallefenParamsBuilder(presenter.mContext));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("bultRecId", bultRecId);
        RequestUtils.sendPost(presenter.mContext, params, new MRequestListener<WardRoundsBean>(presenter.mContext) {
            @Override
            public void onStart() {
                presenter.showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(WardRoundsBean ret) {
                if (ret.status) {
                    ToastUtils.toast(presenter.mContext, "操作成功");
                    presenter.refresh();
                } else {
                    ToastUtils.toast(presenter.mContext, ret.getErrMsg());
                }
            }

            @Override
            public void finished() {
                presenter.dismissLoading();
            }
        });
    }

    class RemoteListHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_face_remote)
        private ImageView faceImage;

        @ViewInject(R.id.tv_name)
        private TextView nameText;

        @ViewInject(R.id.tv_sex)
        private TextView sexText;

        @ViewInject(R.id.tv_age)
        private TextView ageText;

        @ViewInject(R.id.layout_btn)
        private LinearLayout btnLayout;

        @ViewInject(R.id.tv_state)
        private TextView stateText;

        @ViewInject(R.id.tv_diag)
        private TextView diagText;

        @ViewInject(R.id.tv_time_apply)
        private TextView applyTimeText;

        @ViewInject(R.id.tv_time_check)
        private TextView checkTimeText;

        @ViewInject(R.id.btn_updata)
        private TextView updateBtn;

        @ViewInject(R.id.btn_detail_vedio)
        private TextView detailBtn;

        public RemoteListHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
