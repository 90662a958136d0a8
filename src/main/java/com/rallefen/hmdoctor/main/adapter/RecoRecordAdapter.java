/*
 * Shows referral or guidance records (DocSetRecoBean.RecoGuidsBean) in a RecyclerView: the date,
 * member name, service type and status. It only displays data; row clicks go to
 * BaseRecyclerAdapter, because each row view registers the adapter as its listener.
 */
package com.rallefen.hmdoctor.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.main.bean.DocSetRecoBean;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RecoRecordAdapter extends BaseRecyclerAdapter {
  public RecoRecordAdapter(RecyclerView mRecycler, ArrayList dataList) {
    super(mRecycler, dataList);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_recoorderlist_item, parent, false);
    v.setOnClickListener(this);
    return new RecoViewHolder(v);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    RecoViewHolder recoViewHolder=(RecoViewHolder) holder;
    // The data list must hold RecoGuidsBean objects, or this cast throws.
    DocSetRecoBean.RecoGuidsBean recordBean= (DocSetRecoBean.RecoGuidsBean) getDataList().get(position);
    // appuserTime is formatted through DateUtils2.toDateString for the date column.
    recoViewHolder.dateView.setText(DateUtils2.toDateString(recordBean.getAppuserTime()));
    recoViewHolder.nameView.setText(recordBean.getMemberName());
    recoViewHolder.serviceView.setText(recordBean.getInhosServicetypeName());
    // The status name is wrapped in full-width parentheses, e.g. "待处理" shows as "（待处理）".
    recoViewHolder.stateView.setText("（"+recordBean.getGuidStatusName()+"）");

  }
  class RecoViewHolder extends RecyclerView.ViewHolder {
    @ViewInject(R.id.tv_date)
    private TextView dateView;
    @ViewInject(R.id.tv_name)
    private TextView nameView;
    @ViewInject(R.id.tv_service)
    private TextView serviceView;
    @ViewInject(R.id.tv_state)
    private TextView stateView;

    public RecoViewHolder(View itemView) {
      super(itemView);
      // xUtils fills the annotated TextViews from itemView before the first bind.
      x.view().inject(this,itemView);
    }
  }
}
