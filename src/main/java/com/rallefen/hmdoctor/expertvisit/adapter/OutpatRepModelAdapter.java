/*
 * Binds OutRepsBean templates into rows showing the model name, model text, update date and use
 * count. The edit button opens EditOutpatRepModelActivity with the row's bean as the item extra,
 * using request code 200 through CommonUtils on the host fragment's mActivity. Row taps are
 * handled by the base class, which is set as each row's click listener.
 */
package com.rallefen.hmdoctor.expertvisit.adapter;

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
import com.rallefen.hmdoctor.expertvisit.activity.EditOutpatRepModelActivity;
import com.rallefen.hmdoctor.expertvisit.bean.QueryOutpatRepmodelsBean;
import com.rallefen.hmdoctor.expertvisit.fragment.OutpatRepSearchFragment;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OutpatRepModelAdapter extends BaseRecyclerAdapter {
    private OutpatRepSearchFragment host;

    public OutpatRepModelAdapter(OutpatRepSearchFragment host, RecyclerView recyclerView, ArrayList list) {
        super(recyclerView, list);
        this.host = host;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflates with the parent for layout params but without attaching, as RecyclerView
        // attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_outpat_repmodel_item, parent, false);
        view.setOnClickListener(this);
        return new OutpatRepModelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OutpatRepModelViewHolder viewHolder= (OutpatRepModelViewHolder) holder;
        // The data list must hold OutRepsBean items, because the cast here is unchecked.
        final QueryOutpatRepmodelsBean.OutRepsBean model = (QueryOutpatRepmodelsBean.OutRepsBean) getDataList().get(position);

        // Name and text go through defaultIfEmpty with an empty default, so the rows show no
        // placeholder word.
        viewHolder.titleView.setText(DateUtils2.defaultIfEmpty(model.getModelName(),""));
        viewHolder.contentText.setText(DateUtils2.defaultIfEmpty(model.getModelTxt(),""));
        viewHolder.dateText.setText("更新时间："+DateUtils2.toDateString(model.getUpdateTime()));
        viewHolder.numText.setText("使用次数："+ DateUtils2.defaultIfEmpty(model.getUseNum(),""));

        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(host.mActivity, EditOutpatRepModelActivity.class);
                // The whole bean is sent, so the edit screen starts from the row's current fields.
                intent.putExtra("item",model);
                CommonUtils.startActivityForResult(host.mActivity,intent,200);
                DateUtils2.playBackTransition(host.mActivity);
            }
        });
    }

    class OutpatRepModelViewHolder extends RecyclerView.ViewHolder{

        @ViewInject(R.id.tv_title)
        public TextView titleView;
        @ViewInject(R.id.tv_date)
        public TextView dateText;
        @ViewInject(R.id.tv_num)
        public TextView numText;
        @ViewInject(R.id.btn_edit)
        public Button editButton;
        @ViewInject(R.id.tv_cotent)
        private TextView contentText;

        /**
         * Fills the annotated fields, private contentText included, from the inflated row.
         */
        public OutpatRepModelViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this,itemView);
        }
    }
}
