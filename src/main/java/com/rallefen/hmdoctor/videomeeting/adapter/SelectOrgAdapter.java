/*
 * Shows a list of organizations as recycled rows inflated from view_org_item, each displaying one
 * OrgBean's name. The caller fills the list through setList, or by editing the list that getList
 * returns, and then notifies the adapter. The adapter never refreshes itself. getCount, getItem
 * and getView all read this one list.
 */
package com.rallefen.hmdoctor.videomeeting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.main.bean.OrgBean;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 选择机构的adapter
 */
public class SelectOrgAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts as an empty list, so getCount returns 0 until setList is called. setList keeps the
     * caller's list object itself, so later edits to that list appear at the next refresh.
     */
    private List<OrgBean> mList;

    public SelectOrgAdapter(Context mContext) {
        this.mContext = mContext;
        mList = new ArrayList<>();
    }

    public List<OrgBean> getList() {
        return mList;
    }

    public void setList(List<OrgBean> list) {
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
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever items are removed from the list.
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        OrgViewHolder cid;
        // A null convertView means there is no recycled row: a new one is inflated and its holder
        // is stored in the tag. Otherwise the holder is read back from the tag. The cast holds
        // because every row this adapter creates carries an OrgViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_org_item, null);
            cid = new OrgViewHolder();
            x.view().inject(cid, convertView);
            convertView.setTag(cid);
        } else {
            cid = (OrgViewHolder) convertView.getTag();
        }

        final OrgBean orgBean = mList.get(i);
        cid.contentText.setText(orgBean.getOrgName());

        return convertView;
    }

    static class OrgViewHolder {
        @ViewInject(R.id.tv_content)
        TextView contentText;
    }
}
