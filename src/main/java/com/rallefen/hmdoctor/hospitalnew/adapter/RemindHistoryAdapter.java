/*
 * Shows a discharge-reminder history in which each EventsBean row can be edited or deleted until
 * it has been sent. Edit opens AddRemindActivity for a result, passing the record id set through
 * setSendremindRecId and the row's event id. Delete asks for confirmation and then sends a POST
 * with the doctor id and event id. On a true status, the entry with the matching event id is
 * removed from the shared list and all rows are refreshed; on a false status, the server's message
 * is toasted. The host activity supplies the context, the loading indicator around the request and
 * the launch of the edit screen.
 */
package com.rallefen.hmdoctor.hospitalnew.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.hospitalnew.activity.remind.AddRemindActivity;
import com.rallefen.hmdoctor.hospitalnew.bean.EventsBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RemindHistoryAdapter extends BaseRecyclerAdapter {

    /**
     * Serves as the context for the dialog, the intent and the toasts, as the launcher of the edit
     * screen, and as the owner of the loading indicator.
     */
    private PermissionBaseActivity activity;
    private List<EventsBean> list;
    /**
     * Copied into every edit intent; if the setter was never called, the extra is null.
     */
    private String sendremindRecId;

    public void setSendremindRecId(String sendremindRecId) {
        this.sendremindRecId = sendremindRecId;
    }

    public RemindHistoryAdapter(RecyclerView recyclerView, ArrayList list, PermissionBaseActivity activity) {
        super(recyclerView, list);
        this.activity = activity;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_remindhisdetail_item, parent, false);
        return new RemindHistoryViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RemindHistoryViewHolder viewHolder = (RemindHistoryViewHolder) holder;
        final EventsBean bean = list.get(position);

        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bound position is carried through the dialog and the server call; the local
                // row is later removed by its event id.
                showDeleteConfirm(bean.getSendremindEventId(), position);
            }
        });

        viewHolder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, AddRemindActivity.class);
                intent.putExtra("sendremindRecId", sendremindRecId);
                intent.putExtra("remindEventId", bean.getSendremindEventId());
                // Request code 100 is what the activity sees in onActivityResult when the edit
                // screen returns.
                activity.startActivityForResult(intent, 100);
                DateUtils2.playBackTransition(activity);
            }
        });

        // An isSend value of 1 marks a reminder that was already sent, so both icons are hidden
        // and it can be neither edited nor deleted; any other value shows them. Both branches set
        // visibility because holders are reused.
        if (bean.getIsSend() == 1) {
            viewHolder.editIcon.setVisibility(View.GONE);
            viewHolder.deleteIcon.setVisibility(View.GONE);
        } else {
            viewHolder.editIcon.setVisibility(View.VISIBLE);
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
        }

        // With remindTime 7 and unit name "天", this reads "出院后7天,向患者发送".
        viewHolder.titleText.setText("出院后" + bean.getRemindTime() + bean.getTimeUnitName() + ",向患者发送");
        viewHolder.contentText.setText(bean.getRemindComment());
    }

    class RemindHistoryViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_title_rhd)
        private TextView titleText;

        @ViewInject(R.id.img_edit_remind)
        private ImageView editIcon;

        @ViewInject(R.id.img_delete_remind)
        private ImageView deleteIcon;

        @ViewInject(R.id.tv_content_rhd)
        private TextView contentText;

        public RemindHistoryViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * 显示删除弹窗
     */
    private void showDeleteConfirm(final String eventId, final int position) {
        HintDialog2 dialog = new HintDialog2(activity) {
            @Override
            public void onOkClicked() {
                // The request only starts here; its outcome arrives later through the listener,
                // after the dialog has been dismissed.
                deleteRemind(eventId, position);
                dismiss();
            }

            @Override
            public void onCancelClicked() {
                dismiss();
            }
        };
        dialog.setMessage("是否确定删除本条提醒？");
        dialog.show();
    }

    /**
     * 删除提醒
     */
    private void deleteRemind(final String eventId, final int position) {
        final RallefenParams params = new RallefenParams(ApiUrls.Endpoints.deleteRemindEventUrl, new RallefenParamsBuilder(activity));
        // getUserInfo() must return a non-null user at this point, because its doctor id is read
        // directly.
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("sendremindEventId", eventId);
        RequestUtils.sendPost(activity, params, new MRequestListener<ReturnBase>(activity) {
            @Override
            public void onStart() {
                activity.showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase result) {
                // dismissLoading is called again in finished(), so the indicator also closes on
                // paths that never reach onSuccessed.
                activity.dismissLoading();
                if (result.status) {
                    // Only the first entry with a matching event id is removed; if no entry
                    // matches, the list stays the same and is still refreshed.
                    for (int i = 0; i < list.size(); i++) {
                        if (eventId.equals(list.get(i).getSendremindEventId())) {
                            list.remove(i);
                            break;
                        }
                    }
                    notifyDataSetChanged();
                    ToastUtils.toast(activity, "删除成功");
                } else {
                    // On a false status the list is left untouched and only the server's errMsg is
                    // shown.
                    ToastUtils.toast(activity, result.errMsg);
                }
            }

            @Override
            public void finished() {
                activity.dismissLoading();
            }
        });
    }
}
