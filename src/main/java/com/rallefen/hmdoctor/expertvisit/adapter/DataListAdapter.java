/*
 * Builds a ListView of material groups in two row kinds. Position 0 holds a nested expandable list
 * fed by a ConsultDataAdapter. Every other position shows a header plus a container of thumbnail
 * rows built from the bean's EcgMaterials. Header taps toggle the bean's expanded flag and call
 * notifyDataSetChanged, so getView redraws visibility and icons from the beans alone. Position 1
 * is the exception: tapping it opens DataImageListActivity. Selection lives in the beans and is
 * shared with the nested adapter, which receives this adapter and the whole dataList. mContext
 * must be an Activity, because getView and the holder cast it.
 */
package com.rallefen.hmdoctor.expertvisit.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.BroadcastActions;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.MyExpandaleListView;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasBean;
import com.rallefen.hmdoctor.expertvisit.activity.DataImageListActivity;
import com.rallefen.hmdoctor.expertvisit.bean.DataEcgMaterials;
import com.rallefen.hmdoctor.expertvisit.bean.DataListBean;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DataListAdapter extends BaseAdapter {

    /**
     * Array对象
     */
    private ArrayList<DataListBean> dataList;

    /**
     * 上下文变量
     */
    private Context mContext;

    /**
     * 记录序号
     */
    private String recId;
    /**
     * 业务类型
     */
    private String serviceTypeId;
    /**
     * One loader is shared by every thumbnail row and fetches each image by the material's file
     * id.
     */
    private ImageLodUtil imageLoader;

    /**
     * 列表适配器
     */
    private DataListAdapter outerAdapter;

    /**
     * 构造器
     * @param context
     */
    public DataListAdapter(Context context,String recId,String serviceTypeId) {
        this.mContext = context;
        this.recId = recId;
        this.serviceTypeId = serviceTypeId;
        // Starts empty so getCount returns 0 until setList is called.
        dataList = new ArrayList<>();
        imageLoader = new ImageLodUtil(context,10);
        outerAdapter = this;
    }

    /**
     * 设置数据
     * @param list ArrayList
     */
    public void setList(ArrayList<DataListBean> list){
        // Stores the caller's list object itself and does not refresh; the caller must call
        // notifyDataSetChanged. Later clicks change flags on these same beans.
        dataList = list;
    }
    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the nested-list kind. With getViewTypeCount returning 2, the ListView
        // hands back a recycled view only to a position of the same kind, so the tag cast below
        // always matches.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if(type == 0){
            GroupViewHolder groupViewHolder = null;
            if(convertView==null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_datalist_item,null);
                groupViewHolder = new GroupViewHolder(convertView);
                x.view().inject(groupViewHolder,convertView);
                convertView.setTag(groupViewHolder);
            }else{
                groupViewHolder = (GroupViewHolder)convertView.getTag();
            }
            DataListBean bean = dataList.get(position);
            // The nested adapter gets this group's mList plus the full dataList, which lets it
            // reach other groups' beans. It is then refreshed.
            groupViewHolder.nestedAdapter.setmList(bean.getmList());
            groupViewHolder.nestedAdapter.setDataList(dataList);
            groupViewHolder.nestedAdapter.notifyDataSetChanged();
            // Runs on every bind and opens each nested group index from 0 to mList.size()-1. For
            // example, 3 entries in mList expand groups 0, 1 and 2.
            for (int i = 0; i < bean.getmList().size(); i++) {
                groupViewHolder.expandableListView.expandGroup(i);
            }
            groupViewHolder.titleView.setText(bean.getTitle());
            // The listener is reattached on each bind, so it always captures the position
            // currently shown by this recycled view.
            groupViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dataList.get(position).setExpanded(!dataList.get(position).isExpanded());
                    notifyDataSetChanged();
                }
            });
            if(bean.isExpanded()){
                groupViewHolder.moreIcon.setBackgroundResource(R.mipmap.icon_elv_select_more);
                groupViewHolder.expandableListView.setVisibility(View.VISIBLE);
            }else{
                groupViewHolder.moreIcon.setBackgroundResource(R.mipmap.icon_elv_more);
                groupViewHolder.expandableListView.setVisibility(View.GONE);
            }
        }else{
            ItemViewHolder itemViewHolder = null;
            if(convertView==null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_datalist1_item,null);
                itemViewHolder = new ItemViewHolder(convertView);
                x.view().inject(itemViewHolder,convertView);
                convertView.setTag(itemViewHolder);
            }else{
                itemViewHolder = (ItemViewHolder)convertView.getTag();
            }
            DataListBean bean = dataList.get(position);
            itemViewHolder.titleView.setText(bean.getTitle());
            // A recycled row may still hold child views of another bean, so the container is
            // emptied and rebuilt on every bind.
            itemViewHolder.childContainer.removeAllViews();
            // Position 1 builds no child rows, because its header tap opens a separate image list
            // instead of expanding.
            if(position!=1){
                for(int i = 0;i<bean.getEcgMaterials().size();i++){
                    // The loop index is copied to a final variable so the click listener can use
                    // it to select this material.
                    final int f = i;
                    final DataEcgMaterials.EcgMaterialsBean  ecgMaterialsBean =  bean.getEcgMaterials().get(i);
                    View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.view_datalist_child_item, null);
                    itemViewHolder.childContainer.addView(view);
                    LinearLayout itemlayout = view.findViewById(R.id.ll_childz_item_consultdata);
                    TextView textView = view.findViewById(R.id.tv_childnamez_consultdata);
                    ImageView mSelect = view.findViewById(R.id.iv_isselect_consultdata);
                    ImageView mBitMap = view.findViewById(R.id.iv_thum_consultdata);
                    // Each child row shows the upload time as its label, and the row's selected
                    // state mirrors the bean's select flag.
                    textView.setText(ecgMaterialsBean.getUploadTime());
                    if (ecgMaterialsBean.isSelect()) {
                        mSelect.setVisibility(View.VISIBLE);
                        itemlayout.setSelected(true);
                    } else {
                        mSelect.setVisibility(View.INVISIBLE);
                        itemlayout.setSelected(false);
                    }
                    imageLoader.loadImage(mBitMap,ecgMaterialsBean.getFileId());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Asks a receiver elsewhere to show the large picture, passing the
                            // file id as a string in the extra.picid extra.
                            Intent intent = new Intent(BroadcastActions.loadBigPicAction);
                            intent.putExtra("extra.picid",String.valueOf(ecgMaterialsBean.getFileId()));
                            mContext.sendBroadcast(intent);
                            // 清除第一组资料的选中状态
                            for (int i = 0; i < dataList.get(0).getmList().size(); i++) {
                                // Walks three levels, mList then xlList then zlList, and sets
                                // every zlList entry's isSelect to false.
                                ArrayList<ConsulationDatasBean.ConBeanzlBean.XlListBean> xlSBean = dataList.get(0).getmList().get(i).xlList;
                                for (int j = 0; j < xlSBean.size(); j++) {
                                    ArrayList<ConsulationDatasBean.ConBeanzlBean.XlListBean.ZlListBean> zlList = xlSBean.get(j).zlList;
                                    for (int k = 0; k < zlList.size(); k++) {
                                        dataList.get(0).getmList().get(i).xlList.get(j).zlList.get(k).isSelect = false;
                                    }
                                }
                            }
                            // Then clears every material in this group and selects only index f.
                            // After the tap, f is the only selected item across group 0 and this
                            // group; materials at other positions keep their flags.
                            for(DataEcgMaterials.EcgMaterialsBean ecgMaterialsBean : dataList.get(position).getEcgMaterials()){
                                ecgMaterialsBean.setSelect(false);
                            }
                             dataList.get(position).getEcgMaterials().get(f).setSelect(true);
                            // Redraws the whole list, including group 0's nested list, so the old
                            // and new selection marks update together.
                            notifyDataSetChanged();
                        }
                    });
                }
            }
            itemViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(position==1){
                        // Passes the recId and serviceTypeId given to the constructor on to the
                        // image list screen.
                        Intent intent = new Intent(mContext, DataImageListActivity.class);
                        intent.putExtra("recId",recId);
                        intent.putExtra("serviceTypeId",serviceTypeId);
                        CommonUtils.startActivity(mContext,intent);
                        DateUtils2.playBackTransition((Activity) mContext);
                    }else{
                        dataList.get(position).setExpanded(!dataList.get(position).isExpanded());
                        notifyDataSetChanged();
                    }

                }
            });
            // The bean's expanded flag alone decides container visibility and the arrow icon, so
            // toggling it plus notifyDataSetChanged is enough.
            if(bean.isExpanded()){
                itemViewHolder.childContainer.setVisibility(View.VISIBLE);
                itemViewHolder.moreIcon.setBackgroundResource(R.mipmap.icon_elv_select_more);
            }else{
                itemViewHolder.childContainer.setVisibility(View.GONE);
                itemViewHolder.moreIcon.setBackgroundResource(R.mipmap.icon_elv_more);
            }
        }
        return convertView;
    }
    class GroupViewHolder{

        /**
         * The list view and nestedAdapter are set here by hand. The annotated fields are filled
         * afterwards, by x.view().inject in getView. Each holder owns its own ConsultDataAdapter.
         */
        public GroupViewHolder(View convertView){
            expandableListView = (MyExpandaleListView)convertView.findViewById(R.id.melv_datalist);
            nestedAdapter = new ConsultDataAdapter((Activity) mContext,outerAdapter);
            expandableListView.setAdapter(nestedAdapter);
            expandableListView.setGroupIndicator(null);
            expandableListView.setAdapter(nestedAdapter);
            convertView.setTag(this);
        }

        @ViewInject(R.id.ll_item_datalist)
        LinearLayout itemLayout;
        @ViewInject(R.id.tv_title_datalist)
        TextView titleView;
        @ViewInject(R.id.iv_more_datalist)
        ImageView moreIcon;

        MyExpandaleListView expandableListView;
        ConsultDataAdapter nestedAdapter;

    }
    /**
     * Every field is annotated, so this holder is usable only after x.view().inject has run on it
     * in getView.
     */
    class ItemViewHolder{
        public ItemViewHolder(View convertView){
            convertView.setTag(this);
        }
        @ViewInject(R.id.ll_child_containers_datalist1)
        LinearLayout childContainer;

        @ViewInject(R.id.tv_title_datalist)
        TextView titleView;

        @ViewInject(R.id.iv_more_datalist)
        ImageView moreIcon;

        @ViewInject(R.id.ll_item_datalist)
        LinearLayout itemLayout;

    }
}
