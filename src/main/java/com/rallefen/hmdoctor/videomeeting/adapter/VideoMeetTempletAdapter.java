/*
 * Lists meeting templates by name and frequency, and lets the user delete those whose isBr value
 * is 1. Tapping the delete icon opens a confirmation dialog. Confirming sends a POST to the
 * delete-template endpoint with the user's docId and the template id. Only a success status
 * removes the row and refreshes the list. The row to remove is found by template id, not by the
 * captured position, so rows shifted during the request do not change which entry goes.
 */
package com.rallefen.hmdoctor.videomeeting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.dialog.LoadingDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.videomeeting.bean.MeetingModel;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VideoMeetTempletAdapter extends BaseAdapter {
    private Context mContext;
    private List<MeetingModel> mList;
    private LoadingDialog dialog;

    public VideoMeetTempletAdapter(Context ctx) {
        this.mContext = ctx;
        mList = new ArrayList<>();
    }

    public List<MeetingModel> getList() {
        return mList;
    }

    public void setList(List<MeetingModel> list) {
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TempletViewHolder cid;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_video_templet_item, null);
            cid = new TempletViewHolder(convertView);
            x.view().inject(cid, convertView);
            convertView.setTag(cid);
        } else {
            cid = (TempletViewHolder) convertView.getTag();
        }
        final MeetingModel model = mList.get(position);
        cid.nameView.setText(model.getVconmodelName());
        cid.rateView.setText("频率：" + model.getVconFreqName());
        // Only an isBr of exactly 1 shows the icon. Both branches set visibility, because a
        // recycled row would otherwise keep the previous row's state.
        if (model.getIsBr() == 1) {
            cid.deleteView.setVisibility(View.VISIBLE);
        } else {
            cid.deleteView.setVisibility(View.GONE);
        }
        cid.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time and passed through the dialog to the
                // request. On success the row with the matching template id is removed.
                showDeleteDialog(model.getVconmodelId(), position);
            }
        });
        return convertView;
    }

    /**
     * 删除对话框
     */
    private void showDeleteDialog(final String id, final int position) {
        // Both buttons dismiss the dialog. OK starts the request first, and the request then runs
        // on its own listener, independent of this dialog.
        HintDialog2 dialog = new HintDialog2(mContext) {
            @Override
            public void onOkClicked() {
                deleteTemplet(id, position);
                dismiss();
            }

            @Override
            public void onCancelClicked() {
                dismiss();
            }
        };
        dialog.setMessage("是否删除模板");
        dialog.show();
    }

    /**
     * 删除模板 - 网络请求
     */
    private void deleteTemplet(final String vconmodelId, final int position) {
        String url = ApiUrls.Endpoints.delVconModelUrl;
        RallefenParams params = new RallefenParams(url, new RallefenParamsBuilder(mContext));
        // getUserInfo() must return a user here, since its result is dereferenced directly when
        // the request is built.
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("vconmodelId", vconmodelId);
        RequestUtils.sendPost(mContext, params, new MRequestListener<ReturnBase>(mContext) {
            // This listener's own dialog field hides the adapter's dialog field. onStart creates
            // it, and both onSuccessed and finished dismiss it.
            private LoadingDialog dialog;

            @Override
            public void onStart() {
                dialog = new LoadingDialog(mContext) {
                    @Override
                    public void setMessage(String message) {
                        super.setMessage(message);
                    }
                };
                dialog.show();
            }

            @Override
            public void onSuccessed(ReturnBase o) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // A false status keeps the row and shows the server's error message instead.
                if (o.status) {
                    ToastUtils.toast(mContext, "删除成功");
                    for (int i = 0; i < mList.size(); i++) {
                        String itemId = mList.get(i).getVconmodelId();
                        // The comparison also matches a null template id to a row whose id is
                        // null. The break ensures only the first matching row is removed. Without
                        // it, removing at i would shift the next row into i and the loop would
                        // skip it.
                        if (vconmodelId == null ? itemId == null : vconmodelId.equals(itemId)) {
                            mList.remove(i);
                            break;
                        }
                    }
                    VideoMeetTempletAdapter.this.notifyDataSetChanged();
                } else {
                    ToastUtils.toast(mContext, o.getErrMsg());
                }
            }

            @Override
            public void finished() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class TempletViewHolder {
        @ViewInject(R.id.tv_templet_name)
        TextView nameView;

        @ViewInject(R.id.tv_templet_rate)
        TextView rateView;

        @ViewInject(R.id.img_templet_delete)
        ImageView deleteView;

        TempletViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
