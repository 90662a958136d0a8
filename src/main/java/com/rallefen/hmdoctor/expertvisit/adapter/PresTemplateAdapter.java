/*
 * Binds prescription template items to RecyclerView rows that show title, update time and use
 * count, with an edit button on each row. The data list and recycler view go to
 * BaseRecyclerAdapter, and each row view reports its own clicks to this adapter as listener.
 * Tapping edit opens the western or Chinese drug prescription screen for that template, chosen by
 * its type id, and waits for a result with request code 100.
 */
package com.rallefen.hmdoctor.expertvisit.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.expertvisit.activity.PresCDrugActivity;
import com.rallefen.hmdoctor.expertvisit.activity.PresTemplateActivity;
import com.rallefen.hmdoctor.expertvisit.activity.PresWDrugActivity;
import com.rallefen.hmdoctor.expertvisit.bean.PresTemplateBean;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PresTemplateAdapter extends BaseRecyclerAdapter {

    /**
     * Must be an Activity, because the edit handler casts it to start the activity for a result.
     */
    private Context context;

    public PresTemplateAdapter(Context context, RecyclerView recyclerView, ArrayList data) {
        super(recyclerView, data);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflating against the parent without attaching it keeps the row's layout params from the
        // recycler view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_prestemplate_item, parent, false);
        view.setOnClickListener(this);
        return new TemplateViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder hold, int position) {
        TemplateViewHolder holder = (TemplateViewHolder) hold;
        // Every element of the data list must be a PresTemplateItem, or this cast throws
        // ClassCastException.
        final PresTemplateBean.PresTemplateItem item = (PresTemplateBean.PresTemplateItem) getData().get(position);
        holder.tvTitle.setText(item.getTrpiName());
        holder.tvTime.setText("更新时间：" + DateUtils2.toDateString(item.getUpdateDate()));
        holder.tvUseNum.setText("使用次数："+item.getUseNum());
        // A new listener is set on each bind so that a recycled row edits the template it now
        // shows, not an earlier one.
        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types 1 and 2 both pass the template id under PresTemplateActivity.extraTrpiId
                // along with extra.flag 2. Any other type id makes the tap do nothing.
                if (item.getPrestypeId() == 1){//西药处方模板
                    Intent intent = new Intent(context, PresWDrugActivity.class);
                    intent.putExtra(PresTemplateActivity.extraTrpiId,item.getTrpiId());
                    intent.putExtra("extra.flag",2);
                    CommonUtils.startActivityForResult((Activity) context,intent,100);
                    DateUtils2.playBackTransition((Activity) context);
                }else if (item.getPrestypeId() == 2){//中药处方模板
                    Intent intent = new Intent(context, PresCDrugActivity.class);
                    intent.putExtra(PresTemplateActivity.extraTrpiId,item.getTrpiId());
                    intent.putExtra("extra.flag",2);
                    CommonUtils.startActivityForResult((Activity) context,intent,100);
                    DateUtils2.playBackTransition((Activity)context);
                }
            }
        });
    }


    class TemplateViewHolder extends RecyclerView.ViewHolder{

        @ViewInject(R.id.tv_title)
        TextView tvTitle;
        @ViewInject(R.id.tv_usenum)
        TextView tvUseNum;
        @ViewInject(R.id.tv_time)
        TextView tvTime;
        @ViewInject(R.id.btn_edit)
        Button btnEdit;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this,itemView);
        }
    }
}
