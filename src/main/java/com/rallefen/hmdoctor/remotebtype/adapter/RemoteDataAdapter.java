/*
 * Draws ConsulationDatasItem entries from a single layout, view_remotedata_item, with each item's
 * type choosing one of three row shapes. Type 1 shows header text with both lines, type 2 shows a
 * thumbnail with a name and time, and type 3 shows a thumbnail with a time only. In types 2 and 3,
 * fileType 4 also shows the rlVideoBg layer. The last row always shows the trailing line. Images
 * go through one ImageLodUtil that is created in the constructor and reused for every bind.
 */
package com.rallefen.hmdoctor.remotebtype.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasItem;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RemoteDataAdapter extends BaseRecyclerAdapter {
    private Context mContext;
    private ImageLodUtil imageLoader;

    public RemoteDataAdapter(RecyclerView recyclerView, ArrayList<ConsulationDatasItem> data, Context mContext) {
        super(recyclerView, data);
        this.mContext = mContext;
        // One loader, built from the adapter's context, is shared by all rows.
        this.imageLoader = new ImageLodUtil(mContext, 3);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_remotedata_item, parent, false);
        view.setOnClickListener(this);
        return new RemoteDataHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RemoteDataHolder viewHolder = (RemoteDataHolder) holder;
        ConsulationDatasItem bean = (ConsulationDatasItem) getDataList().get(position);
        // The image is requested for every row, including type 1 rows, where ivPic is then hidden.
        imageLoader.loadImage(viewHolder.ivPic, bean.fileId);
        // Hides the leading line by default, and only type 1 turns it back on. Types outside 1 to
        // 3 match no case, so their other views keep whatever visibility the holder had for its
        // previous item.
        viewHolder.viewLine1.setVisibility(View.GONE);
        // Each case sets the visibility of all six views, so a recycled holder does not carry over
        // the layout of the item it showed before.
        switch (bean.type) {
            case 1:
                viewHolder.viewLine1.setVisibility(View.VISIBLE);
                viewHolder.viewLine2.setVisibility(View.VISIBLE);
                viewHolder.tvTitle1.setText(bean.title1);
                viewHolder.tvTitle1.setVisibility(View.VISIBLE);
                viewHolder.tvTitle2.setVisibility(View.GONE);
                viewHolder.tvTitle3.setVisibility(View.GONE);
                viewHolder.ivPic.setVisibility(View.GONE);
                viewHolder.rlVideoBg.setVisibility(View.GONE);
                break;
            case 2:
                viewHolder.viewLine1.setVisibility(View.GONE);
                viewHolder.viewLine2.setVisibility(View.GONE);
                // Type 2 fills in the name and time, while the header text stays GONE.
                viewHolder.tvTitle2.setText(bean.title2);
                viewHolder.tvTitle3.setText(bean.time);
                viewHolder.tvTitle1.setVisibility(View.GONE);
                viewHolder.tvTitle2.setVisibility(View.VISIBLE);
                viewHolder.tvTitle3.setVisibility(View.VISIBLE);
                viewHolder.ivPic.setVisibility(View.VISIBLE);
                if (bean.fileType == 4) {
                    viewHolder.rlVideoBg.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.rlVideoBg.setVisibility(View.GONE);
                }
                break;
            case 3:
                viewHolder.viewLine1.setVisibility(View.GONE);
                viewHolder.viewLine2.setVisibility(View.GONE);
                viewHolder.tvTitle3.setText(bean.time);
                // INVISIBLE keeps tvTitle1's space in the layout without showing text, unlike type
                // 2, where the same view is GONE.
                viewHolder.tvTitle1.setVisibility(View.INVISIBLE);
                viewHolder.tvTitle2.setVisibility(View.GONE);
                viewHolder.tvTitle3.setVisibility(View.VISIBLE);
                viewHolder.ivPic.setVisibility(View.VISIBLE);
                // Same check as in type 2: fileType 4 shows rlVideoBg, and any other value hides
                // it.
                if (bean.fileType == 4) {
                    viewHolder.rlVideoBg.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.rlVideoBg.setVisibility(View.GONE);
                }
                break;
        }
        // Runs after the switch, so it overrides the GONE set by types 2 and 3. For example, with
        // 5 items, position 4 shows viewLine2 whatever its type.
        if (position == getDataList().size() - 1) {
            viewHolder.viewLine2.setVisibility(View.VISIBLE);
        }
    }

    class RemoteDataHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.view_line1_condatai)
        private View viewLine1;//头试图

        @ViewInject(R.id.iv_pic_condatai)
        private ImageView ivPic;//影片封面或图片预览

        @ViewInject(R.id.tv_title1_condatai)
        private TextView tvTitle1;//头试图

        @ViewInject(R.id.tv_title2_condatai)
        private TextView tvTitle2;//名称

        @ViewInject(R.id.tv_title3_condatai)
        private TextView tvTitle3;//日期

        @ViewInject(R.id.view_line2_condatai)
        private View viewLine2;//尾部视图

        @ViewInject(R.id.rl_video_bg)
        RelativeLayout rlVideoBg;

        public RemoteDataHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
