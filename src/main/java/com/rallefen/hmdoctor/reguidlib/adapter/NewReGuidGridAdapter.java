/*
 * Feeds a grid of square thumbnails for files being attached. Each cell shows an image, a video
 * frame with its duration, or, in one extra trailing cell, an add button. The constructor fixes
 * one cell size for every cell from the screen width. getCount decides whether the add cell
 * exists, and getView picks the cell kind by comparing the position with the list size under the
 * same maxNum rule. Entries with a local path are rendered from that path; entries without one are
 * loaded by file id through the shared loader.
 */
package com.rallefen.hmdoctor.reguidlib.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.reguidlib.bean.RecoLibraryBean;
import com.rallefen.xutils.otherutils.DeviceUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NewReGuidGridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<RecoLibraryBean.RecoLibrary.FileList> list;
    private ImageLodUtil imageLoader;
    private LinearLayout.LayoutParams gridParams;
    private int maxNum;

    public NewReGuidGridAdapter(Context context, ArrayList<RecoLibraryBean.RecoLibrary.FileList> list, int maxNum) {
        this.context = context;
        this.list = list;
        this.maxNum = maxNum;
        // Four cells share the screen width less 40dp and 30px. On a 1080px screen at density 3
        // that is (1080 - 120 - 30) / 4 = 232px after integer division. The context must be an
        // Activity because of the cast.
        int picWidth = (DeviceUtils.getScreenWidth((Activity) context) - DensityUtil.dip2px(40) - 30) / 4;
        gridParams = new LinearLayout.LayoutParams(picWidth, picWidth);
        imageLoader = new ImageLodUtil(context, 2);
    }

    @Override
    public int getCount() {
        // The add cell is offered only while fewer than maxNum files exist. With maxNum 9, three
        // files give four cells and nine files give nine.
        if (list.size() >= maxNum) {
            return list.size();
        } else {
            return list.size() + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        // A position equal to the list size is the add cell, which has no backing item, so null is
        // returned for it.
        if (list.size() == position) {
            return null;
        } else {
            return list.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_newreguid_item, null);
            viewHolder = new GridViewHolder();
            x.view().inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GridViewHolder) convertView.getTag();
        }

        // The size is reapplied on every bind, so a recycled view keeps the square cell size.
        viewHolder.itemLayout.setLayoutParams(gridParams);
        // Both visibilities are set in every branch because a recycled view may come from the
        // other cell kind.
        if (list.size() < maxNum && list.size() == position) {
            viewHolder.addButton.setVisibility(View.VISIBLE);
            viewHolder.videoBackground.setVisibility(View.GONE);
        } else {
            viewHolder.addButton.setVisibility(View.GONE);
            RecoLibraryBean.RecoLibrary.FileList imgBean = list.get(position);
            if (imgBean.getFileType() == 1) { // 图片
                viewHolder.videoBackground.setVisibility(View.GONE);
                // With no local path the picture is fetched by file id; otherwise the local file
                // is shown directly.
                if (TextUtils.isEmpty(imgBean.getPath())) {
                    imageLoader.loadImage(viewHolder.picView, imgBean.getFileId());
                } else {
                    ImageLodUtil.loadPicFile(context, imgBean.getPath(), viewHolder.picView);
                }
            } else { // 视频
                viewHolder.videoBackground.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(imgBean.getPath())) {
                    imageLoader.loadImage(viewHolder.picView, imgBean.getFileId());
                } else {
                    Bitmap videoBmp = extractFrame(imgBean.getPath());
                    viewHolder.picView.setImageBitmap(videoBmp);
                }
                // The length is split by 60 into two zero-padded fields, so 125 gives 02:05.
                // Locale.CHINA fixes the digit form.
                viewHolder.durationText.setText(String.format(Locale.CHINA, "%02d:%02d", imgBean.getFileLength() / 60, imgBean.getFileLength() % 60));
            }
        }

        return convertView;
    }

    /**
     * Reads a frame from a local video path for the thumbnail. The retriever is released in
     * finally whether setDataSource or frame reading succeeds or throws, and an exception from
     * release is swallowed so it cannot replace the returned frame.
     */
    public Bitmap extractFrame(String videoPath) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(videoPath);
            //获取视频第一帧
            return media.getFrameAtTime();
        } finally {
            try {
                media.release();
            } catch (Exception ignored) {
                // Nothing more to free if release itself fails.
            }
        }
    }

    /**
     * Fields are filled by xUtils injection from the annotated ids, once per inflated view.
     */
    class GridViewHolder {
        @ViewInject(R.id.rl_newreguid)
        RelativeLayout itemLayout;

        @ViewInject(R.id.iv_pic_rddi)
        ImageView picView;
        @ViewInject(R.id.iv_add_rddi)
        ImageView addButton;

        @ViewInject(R.id.rl_video_bg)
        private RelativeLayout videoBackground;
        @ViewInject(R.id.tv_time_nrgvideo)
        private TextView durationText;
    }
}
