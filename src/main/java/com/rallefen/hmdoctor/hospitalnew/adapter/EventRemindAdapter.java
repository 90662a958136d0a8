/*
 * Edits a list of reminder entries in place: each row shows a lead time, a reminder type and an
 * optional comment, and every change the user makes is written straight into the EventsBean for
 * that row. The time row opens a DateChoiceDialog, the type row opens a ChoiceDialog fed from
 * BasicDataDao's reminder types, and the delete link removes the row after confirmation. The
 * comment box gets a new TextWatcher on each bind, kept in the EditText's tag, so edits land in
 * the bean the row currently shows.
 */
package com.rallefen.hmdoctor.hospitalnew.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.dao.BasicDataDao;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.hospitalnew.bean.EventsBean;
import com.rallefen.hmdoctor.hospitalnew.dialog.ChoiceDialog;
import com.rallefen.hmdoctor.hospitalnew.dialog.DateChoiceDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 编辑事件提醒
 *
 */

public class EventRemindAdapter extends BaseRecyclerAdapter {
    private List<EventsBean> list;
    private Context mContext;
    private BasicDataDao dataDao;
    public EventRemindAdapter(RecyclerView recyclerView, ArrayList list,Context context) {
        super(recyclerView, list);
        this.list=list;
        this.mContext=context;
        dataDao=new BasicDataDao(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_editremind_item, viewGroup, false);
        return new RemindViewHolder(view);
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder v, final int position) {
        final RemindViewHolder holder= (RemindViewHolder) v;
        final EventsBean event=list.get(position);
        // A remindTime of 0 shows blank; otherwise the number and unit name are joined, so 3 with
        // a unit name U shows "3U".
        holder.timeText.setText(event.getRemindTime()==0?"":event.getRemindTime()+event.getTimeUnitName());
        holder.eventNameText.setText(event.getRemindTypeName());
        // The comment box stays hidden until the entry has a non-null comment, which picking a
        // type sets.
        if(event.getRemindComment()==null){
            holder.editLayout.setVisibility(View.GONE);
        }else{
            holder.editLayout.setVisibility(View.VISIBLE);
        }
        holder.timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final DateChoiceDialog dialog=new DateChoiceDialog(mContext,event.getRemindTime(),event.getTimeUnit()) {
                    @Override
                    public void onDateSelected(int remindTime, String remindTimeStr,int remindTimeUnit) {
                        // Updates the label directly and writes value, unit name and unit code
                        // into the bean, without a list refresh.
                        holder.timeText.setText(remindTime+remindTimeStr);
                        event.setRemindTime(remindTime);
                        event.setTimeUnitName(remindTimeStr);
                        event.setTimeUnit(remindTimeUnit);
                    }
                };
                dialog.show();
            }
        });

        holder.eventLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ChoiceDialog choiceDialog = new ChoiceDialog(mContext, new ChoiceDialog.OnChoiceSelectedListener() {

                    @Override
                    public void onItemSelected(String remindEventCode, String remindEventName,String id) {
                        // Filling the box with the type's default text from BasicDataDao also
                        // fires the current watcher, and the explicit setRemindComment below
                        // stores the same text.
                        holder.commentEdit.setText(dataDao.getRemindContent(id));
                        holder.eventNameText.setText(remindEventName);
                        event.setRemindEventId(event.getRemindEventId());
                        event.setRemindTypeId(id);
                        event.setRemindTypeName(remindEventName);
                        event.setRemindComment(holder.commentEdit.getText().toString());
                        holder.editLayout.setVisibility(View.VISIBLE);
                    }
                },dataDao.getRemindTypeList());
                // Preselects the entry's current type in the dialog.
                choiceDialog.selectItemById(event.getRemindTypeId());
                choiceDialog.show();
            }
        });

        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final HintDialog2 dialog = new HintDialog2(mContext) {
                    @Override
                    public void onOkClicked() {
                        dismiss();
                        // position is the one captured at bind time; notifyDataSetChanged rebinds
                        // every row so the listeners pick up the shifted positions.
                        list.remove(position);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelClicked() {
                        dismiss();
                    }
                };
                dialog.setMessage("是否确定删除本条提醒？");
                dialog.show();
            }
        });

        // 复用的视图先移除旧的监听，避免改动写到别的条目
        if(holder.commentEdit.getTag() instanceof TextWatcher){
            holder.commentEdit.removeTextChangedListener((TextWatcher) holder.commentEdit.getTag());
        }
        // This setText runs after the old watcher is removed and before the new one is added, so
        // loading the text writes into no bean.
        holder.commentEdit.setText(event.getRemindComment());
        TextWatcher watcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                event.setRemindComment(editable.toString());
            }
        };
        holder.commentEdit.addTextChangedListener(watcher);
        // The tag keeps the watcher so the next bind of this view can find and remove it.
        holder.commentEdit.setTag(watcher);

    }

    class RemindViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.layout_edit)
        private LinearLayout editLayout;
        @ViewInject(R.id.layout_time_nm)
        private LinearLayout timeLayout;
        @ViewInject(R.id.tv_time_nm)
        private TextView timeText;
        @ViewInject(R.id.layout_event_nm)
        private LinearLayout eventLayout;
        @ViewInject(R.id.tv_delete)
        private TextView deleteText;
        @ViewInject(R.id.tv_event_nm)
        private TextView eventNameText;

        /**
         * Edits the reminder comment; its tag holds the watcher attached by the last bind.
         */
        @ViewInject(R.id.et_remind)
        private EditText commentEdit;

        public RemindViewHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }
    }
}
