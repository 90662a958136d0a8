/*
 * Shows doctor search results in a RecyclerView, one row per SearchDocBean.DocItem. Each row shows
 * an avatar loaded by file id, the doctor's name, title, organisation, department and specialty
 * text. The base adapter holds the list and drives view creation and binding, and every row sends
 * its clicks to the adapter itself.
 */
package com.rallefen.hmdoctor.clinic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.bean.SearchDocBean;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.RImageView;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SearchDocAdapter extends BaseRecyclerAdapter {

    private Context context;
    private ImageLodUtil imageLoader;

    public SearchDocAdapter(Context context, RecyclerView recyclerView, ArrayList list) {
        super(recyclerView, list);
        this.context = context;
        // One image loader is created here and shared by all row binds.
        imageLoader = new ImageLodUtil(context, 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_searchdoc_item, parent, false);
        // The adapter itself is each row's click listener, so row taps go to the click handling
        // inherited from BaseRecyclerAdapter.
        view.setOnClickListener(this);
        return new SearchDocHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchDocHolder vh = (SearchDocHolder) holder;
        // The list is untyped, so each element must be a DocItem or this cast throws.
        SearchDocBean.DocItem item = (SearchDocBean.DocItem) getList().get(position);
        imageLoader.loadImage(vh.faceImage, item.getFileId());
        vh.docNameText.setText(item.getDoctorName());
        vh.titleText.setText(item.getTitleName());
        vh.orgText.setText(item.getOrgName());
        vh.departText.setText(item.getDeptName());
        // A null or empty specialty falls back to 无, so a doctor without one shows 擅长：无 rather
        // than a bare label.
        vh.goodAtText.setText("擅长：" + (TextUtils.isEmpty(item.getGoodAt()) ? "无" : item.getGoodAt()));
    }

    class SearchDocHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.riv_face_searchdoc) RImageView faceImage;
        @ViewInject(R.id.tv_docname_searchdoc) TextView docNameText;
        @ViewInject(R.id.tv_titlename_searchdoc) TextView titleText;
        @ViewInject(R.id.tv_org_searchdoc) TextView orgText;
        @ViewInject(R.id.tv_depart_searchdoc) TextView departText;
        @ViewInject(R.id.tv_goodat_searchdoc) TextView goodAtText;
        public SearchDocHolder(View itemView) {
            super(itemView);
            // xUtils fills every @ViewInject field from itemView here; the bind above reads them,
            // so this must run before any bind.
            x.view().inject(this, itemView);
        }
    }

}
