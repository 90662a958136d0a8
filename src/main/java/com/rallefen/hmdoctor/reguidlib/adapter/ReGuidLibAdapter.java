/*
 * Binds recommendation library entries to RecyclerView rows that show a title, a sharer name and a
 * formatted update date. Each row is inflated with the adapter itself as its click listener. The
 * data comes from the base class through getDataList, cast to ReGuidLibBean.RecoLibraries.
 */
package com.rallefen.hmdoctor.reguidlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.reguidlib.bean.ReGuidLibBean;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ReGuidLibAdapter extends BaseRecyclerAdapter {
    private Context mContext;
    private String shareFlag;

    /**
     * shareFlag must not be null, because binding calls equals on it. The list is handed to the
     * base class, which holds it.
     */
    public ReGuidLibAdapter(RecyclerView recyclerView, ArrayList list, Context mContext, String shareFlag) {
        super(recyclerView, list);
        this.mContext = mContext;
        this.shareFlag = shareFlag;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_reguidlib_item, parent, false);
        root.setOnClickListener(this);
        return new ReGuidLibViewHolder(root);
    }

    @Override
    public void onBindItemView(RecyclerView.ViewHolder holder, int position) {
        ReGuidLibViewHolder viewHolder = (ReGuidLibViewHolder) holder;
        ReGuidLibBean.RecoLibraries item = (ReGuidLibBean.RecoLibraries) getDataList().get(position);
        // Only the exact value "0" hides the sharer name; any other string shows it. The name text
        // is still set below in both cases, so only visibility depends on the flag.
        if (shareFlag.equals("0")) {
            viewHolder.doctorNameText.setVisibility(View.GONE);
        } else {
            viewHolder.doctorNameText.setVisibility(View.VISIBLE);
        }
        viewHolder.titleText.setText(item.getRecoTitle());
        viewHolder.doctorNameText.setText("分享人：" + item.getDoctorName());
        // The raw updateDate string is converted for display by DateUtils2.toDateString.
        viewHolder.updateDateText.setText("更新时间：" + DateUtils2.toDateString(item.getUpdateDate()));
    }

    class ReGuidLibViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_recotitle)
        TextView titleText;
        @ViewInject(R.id.tv_doctorname)
        TextView doctorNameText;
        @ViewInject(R.id.tv_updatedate)
        TextView updateDateText;

        public ReGuidLibViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
