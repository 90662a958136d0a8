/*
 * Adapts a three-level list of consultation material for an ExpandableListView. The list view
 * shows groups (ConBeanzlBean) and children (XlListBean), and each child's own items (ZlListBean)
 * are drawn as rows inside the child view. The list view tracks group expansion, while child
 * expansion is kept in each XlListBean's isExpanded flag, which a tap toggles. Tapping a row
 * broadcasts its fileId, clears isSelect on every row in the adapter, marks the tapped one and
 * refreshes. All state lives in the shared bean objects, which are changed in place.
 */
package com.rallefen.hmdoctor.expertvisit.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.ReceiveAction;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasBean.ConBeanzlBean;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasBean.ConBeanzlBean.XlListBean;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasBean.ConBeanzlBean.XlListBean.ZlListBean;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我要会诊 --会诊资料 （二级列表）
 */

public class DataAdapter extends BaseExpandableListAdapter {

    private Activity mActivity;
    private ArrayList<ConBeanzlBean> mList;

    public DataAdapter(Activity activity) {
        super();
        this.mActivity = activity;
        mList = new ArrayList<>();
    }

    public ArrayList<ConBeanzlBean> getmList() {
        return mList;
    }

    /**
     * Only the reference is replaced; the list redraws only when notifyDataSetChanged is called.
     */
    public void setmList(ArrayList<ConBeanzlBean> mList) {
        this.mList = mList;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group's xlList must be non-null, or counting children throws.
        return mList.get(groupPosition).xlList.size();
    }

    /**
     * Views read mList directly instead of using getGroup or getChild, which return null; every id
     * is 0 and hasStableIds reports false.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHodler hodler;
        // A recycled convertView already carries its injected holder in its tag, so inflation and
        // injection happen only for new views.
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_consultdata_group_item, null);
            x.view().inject(hodler, convertView);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        ConBeanzlBean groupItem = mList.get(groupPosition);
        hodler.tvGroupName.setText(groupItem.materialTypeName);
        // isExpanded comes from the ExpandableListView's own group state, and only the arrow icon
        // changes with it.
        if (isExpanded) {
            hodler.ivGroupMore.setBackgroundResource(R.mipmap.icon_elv_select_more);
        } else {
            hodler.ivGroupMore.setBackgroundResource(R.mipmap.icon_elv_more);
        }
        return convertView;
    }

    class ViewHodler {
        @ViewInject(R.id.tv_groupname_consultdata)
        TextView tvGroupName;
        @ViewInject(R.id.iv_group_more_consultdata)
        ImageView ivGroupMore;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHodlerChild hodler;
        if (convertView == null) {
            hodler = new ViewHodlerChild();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_consultdata_child_item, null);
            x.view().inject(hodler, convertView);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodlerChild) convertView.getTag();
        }
        final XlListBean childItem = mList.get(groupPosition).xlList.get(childPosition);
        hodler.tvChildName.setText(childItem.materialTypeNamex);
        // Child expansion comes from the bean flag rather than the list view, so rows can be shown
        // or hidden inside llContainers.
        if (childItem.isExpanded) {
            hodler.ivChildMore.setBackgroundResource(R.mipmap.icon_elv_select_more);
            hodler.llContainers.setVisibility(View.VISIBLE);
        } else {
            hodler.ivChildMore.setBackgroundResource(R.mipmap.icon_elv_more);
            hodler.llContainers.setVisibility(View.GONE);
        }

        ArrayList<ZlListBean> zlList = childItem.zlList;
        // A recycled child view still holds rows from its previous binding; without this, rows
        // would pile up on each rebind.
        hodler.llContainers.removeAllViews();
        // One row is inflated per ZlListBean on every bind; zlList must be non-null.
        for (int i = 0; i < zlList.size(); i++) {
            final ZlListBean zItem = zlList.get(i);
            View v = mActivity.getLayoutInflater().inflate(R.layout.view_consultdata_childz_item, null);
            hodler.llContainers.addView(v);
            TextView tvNamez = (TextView) v.findViewById(R.id.tv_childnamez_consultdata);
            tvNamez.setText(zItem.materialDate);

            // Copies i into a final local so the click listener can use it.
            final int finalI = i;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The receiver gets the fileId as a string under "extra.picid".
                    Intent intent = new Intent(ReceiveAction.LOADBIGPIC_CONSULTDATA);
                    intent.putExtra("extra.picid", String.valueOf(zItem.fileId));
                    mActivity.sendBroadcast(intent);

                    // Clears isSelect on every row in every child of every group. For example, 2
                    // groups with 3 children of 4 rows each means 24 resets, after which only the
                    // tapped row stays selected.
                    for (int zi = 0; zi < mList.size(); zi++) {
                        ArrayList<XlListBean> xlList1 = mList.get(zi).xlList;
                        for (int zj = 0; zj < xlList1.size(); zj++) {
                            ArrayList<ZlListBean> zlList1 = xlList1.get(zj).zlList;
                            for (int z = 0; z < zlList1.size(); z++) {
                                mList.get(zi).xlList.get(zj).zlList.get(z).isSelect = false;
                            }
                        }
                    }
                    mList.get(groupPosition).xlList.get(childPosition).zlList.get(finalI).isSelect = true;
                    notifyDataSetChanged();
                }
            });

        }

        // Reassigned on every bind, so the captured positions always match the child now shown in
        // this recycled view.
        hodler.llChildItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mList.get(groupPosition).xlList.get(childPosition).isExpanded = !childItem.isExpanded;
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as not selectable, so taps reach only the click listeners set in
        // getChildView.
        return false;
    }

    class ViewHodlerChild {
        @ViewInject(R.id.tv_childname_consultdata)
        TextView tvChildName;
        @ViewInject(R.id.iv_child_more_consultdata)
        ImageView ivChildMore;
        @ViewInject(R.id.ll_child_containers_consultdata)
        LinearLayout llContainers;
        @ViewInject(R.id.ll_childitem_consultdata)
        LinearLayout llChildItem;
    }
}
