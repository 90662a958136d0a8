/*
 * Shows a record's material thumbnails as a grid, with an extra trailing cell that shows the
 * add-picture image. The cell size is computed once in the constructor from the screen width, and
 * every cell shares it. A video item, fileType 4, also shows an overlay with its duration.
 */
package com.rallefen.hmdoctor.clinic.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.bean.RecordDetailMaterials;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.xutils.otherutils.DeviceUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RecordDetailDataAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<RecordDetailMaterials> list;
    private RelativeLayout.LayoutParams itemLayoutParams;
    private ImageLodUtil imageLoader;

    public RecordDetailDataAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<>();
        // The side of each square cell is (screenWidth − 40dp − 30px) / 4. For example, a 1080 px
        // screen at density 3 gives (1080 − 120 − 30) / 4 = 232 px. The cast means the context
        // passed in must be an Activity.
        int width = (DeviceUtils.getScreenWidth((Activity) this.context) - DensityUtil.dip2px(40) - 30) / 4;
        itemLayoutParams = new RelativeLayout.LayoutParams(width, width);
        imageLoader = new ImageLodUtil(this.context, 2);
    }

    public ArrayList<RecordDetailMaterials> getList() {
        return list;
    }

    public void setList(ArrayList<RecordDetailMaterials> list) {
        this.list = list;
    }

    // one extra cell at the end for the "add picture" item
    @Override
    public int getCount() {
        return list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The add cell, at position list.size(), has no bean, so getItem returns null there and
        // callers must check for it.
        if (list.size() == position) {
            return null;
        }
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordDetailDataViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_recorddetaildata_item, null);
            viewHolder = new RecordDetailDataViewHolder();
            x.view().inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RecordDetailDataViewHolder) convertView.getTag();
        }

        // One LayoutParams object is shared by every cell, so all thumbnails get the same square
        // size.
        viewHolder.picView.setLayoutParams(itemLayoutParams);
        // The add cell hides the video overlay because a recycled view may still show it from a
        // video item.
        if (list.size() == position) {
            viewHolder.picView.setImageResource(R.mipmap.bg_addpic);
            viewHolder.videoLayout.setVisibility(View.GONE);
        } else {
            RecordDetailMaterials bean = list.get(position);
            imageLoader.loadImage(viewHolder.picView, bean.getFileId());
            if (bean.getFileType() == 4) {
                viewHolder.videoLayout.setVisibility(View.VISIBLE);
                // fileLength is split into minutes and the remaining count with at least two
                // digits each: 125 gives "02:05". Minutes are not capped, so 6000 gives "100:00".
                viewHolder.durationView.setText(String.format(Locale.CHINA, "%02d:%02d", bean.getFileLength() / 60, bean.getFileLength() % 60));
            } else {
                viewHolder.videoLayout.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    class RecordDetailDataViewHolder {
        @ViewInject(R.id.iv_pic_rddi)
        ImageView picView;
        @ViewInject(R.id.rl_video_bg)
        private RelativeLayout videoLayout;
        @ViewInject(R.id.tv_time_nrgvideo)
        private TextView durationView;
    }
}
