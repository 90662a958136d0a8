/*
 * Shows the main-screen service entries (MainServiceBean) as a grid or list in a RecyclerView.
 * Each row binds a name and an icon and greys out the name when the service is not open. Clicks
 * are routed through BaseRecyclerAdapter, because each row view registers the adapter as its
 * listener.
 */
package com.rallefen.hmdoctor.main.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.main.bean.MainServiceBean;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainServiceAdapter extends BaseRecyclerAdapter {
    private Activity mActivity;
    /**
     * Typed copy of the dataList reference given to the constructor; binding reads items from it
     * rather than from getDataList().
     */
    private ArrayList<MainServiceBean> list;

    public MainServiceAdapter(RecyclerView mRecycler, ArrayList dataList, Activity activity) {
        super(mRecycler, dataList);
        mActivity=activity;
        list=dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_mainservice_item, parent, false);
        v.setOnClickListener(this);
        return new ServiceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       ServiceViewHolder serviceViewHolder=(ServiceViewHolder) holder;
        MainServiceBean serviceBean=list.get(position);
                serviceViewHolder.nameView.setText(serviceBean.getName());
               // getFileId() is used directly as a drawable resource id, so it must name an
               // existing resource.
               serviceViewHolder.iconView.setImageResource(serviceBean.getFileId());
        // Closed services use colour t20 and open ones t10; setting a colour in both branches
        // keeps recycled rows from keeping an old one.
        if(!serviceBean.isOpen()){
            serviceViewHolder.nameView.setTextColor(mActivity.getResources().getColor(R.color.t20));
        }else{
            serviceViewHolder.nameView.setTextColor(mActivity.getResources().getColor(R.color.t10));
        }

    }

    class ServiceViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_name_serviceitem)
        private TextView nameView;
        @ViewInject(R.id.iv_pic)
        private ImageView iconView;

        public ServiceViewHolder(View itemView) {
            super(itemView);
            // The annotated fields are filled from itemView here, before any bind reads them.
            x.view().inject(this,itemView);
        }
    }

}
