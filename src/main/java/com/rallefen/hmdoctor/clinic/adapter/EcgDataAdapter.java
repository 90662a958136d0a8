/*
 * Binds a list of ECG upload records into a RecyclerView. Each row shows the upload time,
 * formatted by DateUtils2.shortDateTime, and a thumbnail loaded by file id. The base adapter holds
 * the list and calls onCreateViewHolder and onBindItemViewHolder, and the adapter itself listens
 * for clicks on every row.
 */
package com.rallefen.hmdoctor.clinic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.bean.EcgMaterials;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class EcgDataAdapter extends BaseRecyclerAdapter {

    private ImageLodUtil imageLoader;

    public EcgDataAdapter(RecyclerView recyclerView, ArrayList list, Context context) {
        super(recyclerView, list);
        // The loader is built once here and shared by every row bind, so binds never create their
        // own loader.
        imageLoader = new ImageLodUtil(context, 3);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_heartdata_item, parent, false);
        // Rows report clicks to the adapter itself, so click handling inherited from
        // BaseRecyclerAdapter applies to each row.
        view.setOnClickListener(this);
        return new EcgDataHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        EcgDataHolder vh = (EcgDataHolder) holder;
        // The list is untyped and is cast per position, so every element must be an
        // EcgMaterialsBean or the bind throws a ClassCastException.
        EcgMaterials.EcgMaterialsBean item = (EcgMaterials.EcgMaterialsBean) getList().get(position);
        vh.timeText.setText(DateUtils2.shortDateTime(item.getUploadTime()));
        imageLoader.loadThumb(vh.dataImage, item.getFileId());
    }

    class EcgDataHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.iv_data)
        private ImageView dataImage;
        @ViewInject(R.id.tv_time)
        private TextView timeText;
        public EcgDataHolder(View itemView) {
            super(itemView);
            // xUtils fills the @ViewInject fields from itemView; until this runs, both fields are
            // null.
            x.view().inject(this, itemView);
        }
    }

}
