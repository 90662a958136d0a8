/*
 * Shows a patient's disease log entries in a RecyclerView and lets the user edit or delete them
 * while inhosStatus is 1. Binding decides from inhosStatus whether the edit and delete icons
 * appear. Delete goes through a confirm dialog, then a POST to the delete endpoint, and on a
 * success status removes the matching entry from the shared list and refreshes. Edit hands the
 * entry to DiseaseLogsActivity for a result. A single LoadingDialog field is shown when the
 * request starts and cleared when it finishes.
 */
package com.rallefen.hmdoctor.hospitalnew.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.dialog.LoadingDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.hospitalnew.activity.DiseaseLogsActivity;
import com.rallefen.hmdoctor.hospitalnew.bean.LogsBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 病程记录
 *
 */

public class DiseaseLogsAdapter extends BaseRecyclerAdapter {
    private Activity activity;
    private List<LogsBean> list;
    /**
     * Sent as the inhosRecId extra to the edit screen; it stays null until setInhosRecId is
     * called.
     */
    private String inhosRecId;
    private LoadingDialog dialog;
    /**
     * Only 1 shows the edit and delete icons; the default 0 hides them until setInhosStatus sets
     * it.
     */
    private int inhosStatus;
    public void setInhosRecId(String inhosRecId) {
        this.inhosRecId = inhosRecId;
    }

    public void setInhosStatus(int inhosStatus) {
        this.inhosStatus = inhosStatus;
    }

    public DiseaseLogsAdapter(RecyclerView recyclerView, ArrayList list, Activity activity) {
        super(recyclerView, list);
        this.list=list;
        this.activity=activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_dieaselogs_item, parent, false);
        return new LogViewHolder(view);
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder v, final int position) {
        LogViewHolder holder= (LogViewHolder) v;
        final LogsBean log=list.get(position);
        if (inhosStatus == 1) {
            holder.deleteImage.setVisibility(View.VISIBLE);
            holder.editImage.setVisibility(View.VISIBLE);
        } else {
            holder.deleteImage.setVisibility(View.GONE);
            holder.editImage.setVisibility(View.GONE);
        }
        // Keeps only the part of the log time before its first space.
        holder.timeText.setText(log.getDiselogTime().split(" ")[0]);
        holder.contentText.setText(log.getDiselogContent());

        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is turned into a string so deleteLog can compare it against each entry
                // the same way.
                confirmDelete(log.getDiselogId()+"", position);
            }
        });
        holder.editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(activity, DiseaseLogsActivity.class);
                it.putExtra("inhosRecId", inhosRecId);
                it.putExtra("log",log);
                // 121 is the request code the host activity sees in its onActivityResult for this
                // edit.
                activity.startActivityForResult(it, 121);
                DateUtils2.playBackTransition(activity);
            }
        });

    }

    /**
     * The local HintDialog2 here shadows the LoadingDialog field, so dismissing it does not touch
     * the loading state.
     */
    private void confirmDelete(final String diseaseLogId, final int position) {
        final HintDialog2 dialog = new HintDialog2(activity) {
            @Override
            public void onOkClicked() {
                dismiss();
                deleteLog(diseaseLogId,position);
            }

            @Override
            public void onCancelClicked() {
                dismiss();
            }
        };
        dialog.setMessage("是否确定删除本条病情日志?");
        dialog.show();
    }

    private void deleteLog(final String diseaseLogId,final int position) {
        // Posts the current doctor's id and the log id; position is carried along, but the removal
        // below looks the entry up by id instead.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.deleteIllLogUrl, new RallefenParamsBuilder(activity));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("diselogId", diseaseLogId);
        RequestUtils.sendPost(activity, params, new MRequestListener<ReturnBase>(activity){

            @Override
            public void onStart() {
                // The null check keeps a second loading dialog from stacking while one request's
                // dialog is still up.
                if (dialog == null) {
                    dialog = new LoadingDialog(activity) {
                        @Override
                        public void setMessage(String strMessage) {
                            super.setMessage(strMessage);
                        }
                    };
                    dialog.show();
                }
            }

            @Override
            public void onSuccessed(ReturnBase returnBase) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (returnBase.status) {
                    // Searching by id rather than using the bound position still finds the right
                    // entry if the list shifted since the row was bound; only the first match is
                    // removed, and nothing is removed if none matches.
                    for (int i = 0; i < list.size(); i++) {
                        if (diseaseLogId.equals(list.get(i).getDiselogId() + "")) {
                            list.remove(i);
                            break;
                        }
                    }
                    notifyDataSetChanged();
                    ToastUtils.toast(activity, "删除成功");
                } else {
                    ToastUtils.toast(activity, returnBase.errMsg);
                }
            }

            @Override
            public void finished() {
                // Nulling the field lets the next request's onStart create and show a fresh
                // dialog.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }

    class LogViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.img_edit_log)
        private ImageView editImage;
        @ViewInject(R.id.img_delete_log)
        private ImageView deleteImage;
        @ViewInject(R.id.tv_content_log)
        private TextView contentText;
        @ViewInject(R.id.tv_time_log)
        private TextView timeText;

        public LogViewHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }
    }
}
