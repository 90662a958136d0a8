/*
 * Shows a library's files as thumbnails, with a play icon over every non-image file, and opens the
 * full-screen viewer when a cell is tapped. The list starts empty and is swapped wholesale by
 * setFileList. Each tap rebuilds a viewer list from the whole current list, marks the tapped entry
 * as the starting index, and starts PicAndVideoViewerActivity with that bean.
 */
package com.rallefen.hmdoctor.reguidlib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.picturevideoviewer.activity.PicAndVideoViewerActivity;
import com.rallefen.hmdoctor.picturevideoviewer.bean.PicOrVideoBean;
import com.rallefen.hmdoctor.picturevideoviewer.bean.PicOrVideoItemBean;
import com.rallefen.hmdoctor.reguidlib.bean.RecoLibraryBean;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ReGuidLibDetailAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<RecoLibraryBean.RecoLibrary.FileList> fileList;
    private ImageLodUtil imageLoader;

    public ReGuidLibDetailAdapter(Context context) {
        this.context = context;
        fileList = new ArrayList<>();
        imageLoader = new ImageLodUtil(context, "", "");
    }

    /**
     * The list reference is replaced, not copied, and no change notification is sent here. The
     * caller must call notifyDataSetChanged afterwards for the grid to redraw.
     */
    public void setFileList(ArrayList<RecoLibraryBean.RecoLibrary.FileList> fileList) {
        this.fileList = fileList;
    }

    @Override
    public int getCount() {
        return fileList.size();
    }

    @Override
    public Object getItem(int position) {
        return fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DetailViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_reguidlibdetail_item, null);
            viewHolder = new DetailViewHolder();
            x.view().inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DetailViewHolder) convertView.getTag();
        }

        final RecoLibraryBean.RecoLibrary.FileList file = fileList.get(position);
        // Type 1 loads the original picture by file id. Any other type loads a special thumbnail
        // and shows the play icon.
        if (file.getFileType() == 1) {
            viewHolder.playIcon.setVisibility(View.GONE);
            imageLoader.loadOriginal(viewHolder.picView, file.getFileId());
        } else {
            viewHolder.playIcon.setVisibility(View.VISIBLE);
            imageLoader.loadSpecialThumb(viewHolder.picView, file.getFileId());
        }

        // A new listener is set on every bind, so a recycled view always opens the file at its
        // current position.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PicOrVideoBean picOrVideoBean = new PicOrVideoBean();
                List<PicOrVideoItemBean> picOrVideoList = new ArrayList<>();

                for (int i = 0; i < fileList.size(); i++) {
                    RecoLibraryBean.RecoLibrary.FileList fl = fileList.get(i);
                    PicOrVideoItemBean bean = new PicOrVideoItemBean();
                    bean.fileId = fl.getFileId();
                    bean.fileType = fl.getFileType();
                    // fileLength is narrowed to int for the viewer bean.
                    bean.fileLength = (int) fl.getFileLength();
                    bean.isBr = 0;

                    // The index is the list size before the add, which equals i. Tapping the third
                    // file gives selectIndex 2. If file ids repeat, the last match wins.
                    if (file.getFileId().equals(fl.getFileId())) {
                        picOrVideoBean.setSelectIndex(picOrVideoList.size());
                        picOrVideoBean.setNetLocal(true);
                    }

                    picOrVideoList.add(bean);
                }

                picOrVideoBean.setPicOrVideoList(picOrVideoList);
                Intent picIt = new Intent(context, PicAndVideoViewerActivity.class);
                picIt.putExtra("pic.video.bean", picOrVideoBean);
                CommonUtils.startActivity(context, picIt);
                // The context must be an Activity for this transition cast.
                DateUtils2.playBackTransition((Activity) context);
            }
        });

        return convertView;
    }

    class DetailViewHolder {
        @ViewInject(R.id.rl_item_reguidlibdetail)
        RelativeLayout itemLayout;
        @ViewInject(R.id.iv_pic_reguidlibdetail)
        ImageView picView;
        @ViewInject(R.id.iv_playicon_reguidlibdetail)
        ImageView playIcon;
    }
}
