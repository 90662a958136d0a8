/*
 * Shows patients with photo, name, sex, age and one time line, one row per bean. Each row view
 * registers the adapter as its click listener, leaving tap handling to BaseRecyclerAdapter. The
 * showInHos flag, fixed when the adapter is created, decides whether that time line shows the
 * admission time or the discharge time.
 */
package com.rallefen.hmdoctor.hospitalnew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.hmdoctor.hospitalnew.bean.NoticeHisListBean;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NoticeHisAdapter extends BaseRecyclerAdapter {

    private ImageLodUtil imageLoader;
    private Context mContext;
    /**
     * The same list object given to the base adapter, kept typed so binding needs no cast.
     */
    private List<NoticeHisListBean.InhosesBean> list;

    /**
     * True labels the time line as admission time and false as discharge time; nothing in the
     * adapter changes it after construction.
     */
    private boolean showInHos;

    public NoticeHisAdapter(RecyclerView host, ArrayList list, Context context, boolean showInHos) {
        super(host, list);

        this.list = list;
        this.mContext = context;

        this.showInHos = showInHos;

        imageLoader = new ImageLodUtil(mContext, 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_notichis_item, parent, false);
        view.setOnClickListener(this);
        return new NoticeHisViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rh, int i) {
        NoticeHisViewHolder vh = (NoticeHisViewHolder) rh;

        NoticeHisListBean.InhosesBean bean = list.get(i);

        imageLoader.loadImage(vh.faceImage, bean.getFileId());
        // The member name passes through MyTextUtils.maxEms with a limit of 4 before display.
        vh.nameText.setText(MyTextUtils.maxEms(bean.getMemberName(), 4));
        vh.sexText.setText(bean.getSex());
        vh.ageText.setText(bean.getAgeStr());

        // Only one of the two times is ever shown per row, chosen by the flag, not by which value
        // the bean holds.
        if (showInHos) {
            vh.timeText.setText("入院时间：" + bean.getInhosTime());
        } else {
            vh.timeText.setText("出院时间：" + bean.getOutTime());
        }
    }

    class NoticeHisViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_name_ni)
        private TextView nameText;

        @ViewInject(R.id.tv_sex_ni)
        private TextView sexText;

        @ViewInject(R.id.tv_age_ni)
        private TextView ageText;

        @ViewInject(R.id.tv_time_ni)
        private TextView timeText;

        @ViewInject(R.id.img_face_doc)
        private RImageView faceImage;

        public NoticeHisViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
