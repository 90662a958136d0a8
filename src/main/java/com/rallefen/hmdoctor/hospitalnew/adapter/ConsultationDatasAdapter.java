/*
 * Binds consultation data items into a RecyclerView, choosing for each item one of three row
 * forms: a title only, a second title with time and picture, or a time with picture. The adapter
 * keeps its own reference to the same list it hands to the base adapter and reads items from it by
 * position. Each holder's fields are filled by xUtils view injection when the holder is created.
 * Binding then loads the picture and switches view visibilities according to the item's type.
 */
package com.rallefen.hmdoctor.hospitalnew.adapter;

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
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ConsultationDatasAdapter extends BaseRecyclerAdapter {

    /**
     * Same list instance that is passed to the base class; onBindHolder reads items from here by
     * position.
     */
    private List<ConsulationDatasItem> consultationItems;
    private ImageLodUtil imageLoader;

    public ConsultationDatasAdapter(RecyclerView rv, ArrayList consultationItems, Context context) {
        super(rv, consultationItems);
        this.consultationItems = consultationItems;
        imageLoader = new ImageLodUtil(context, 3);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated against the parent but not attached to it, and the adapter itself receives the
        // row's clicks.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_consulationdatas_item, parent, false);
        v.setOnClickListener(this);
        return new ConsultationDatasHolder(v);
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
        ConsultationDatasHolder cdHolder = (ConsultationDatasHolder) holder;
        ConsulationDatasItem item = consultationItems.get(position);

        // The picture is requested for every item, including type 1 rows, where the image view is
        // then hidden.
        imageLoader.loadImage(cdHolder.pictureView, item.fileId);

        // Both divider lines are hidden on every bind, whatever the item's type.
        cdHolder.line1View.setVisibility(View.GONE);
        cdHolder.line2View.setVisibility(View.GONE);
        // Types 1, 2 and 3 each set the visibility of all five remaining views explicitly, because
        // holders are recycled and a row would otherwise keep another item's layout. Any other
        // type value changes nothing beyond the dividers.
        switch (item.type) {
            case 1:
                //title1
                cdHolder.title1Text.setText(item.title1);
                cdHolder.title1Text.setVisibility(View.VISIBLE);
                cdHolder.title2Text.setVisibility(View.GONE);
                cdHolder.timeText.setVisibility(View.GONE);
                cdHolder.pictureView.setVisibility(View.GONE);
                cdHolder.videoBackground.setVisibility(View.GONE);
                break;
            case 2:
                cdHolder.title2Text.setText(item.title2);
                cdHolder.timeText.setText(item.time);
                //title2+image
                cdHolder.title1Text.setVisibility(View.GONE);
                cdHolder.title2Text.setVisibility(View.VISIBLE);
                cdHolder.timeText.setVisibility(View.VISIBLE);
                cdHolder.pictureView.setVisibility(View.VISIBLE);
                //多媒体判断
                if (item.fileType == 4) {
                    // The video overlay shows only when fileType is 4, on top of the visible
                    // picture; the same rule is repeated for type 3.
                    cdHolder.videoBackground.setVisibility(View.VISIBLE);
                } else {
                    cdHolder.videoBackground.setVisibility(View.GONE);
                }
                break;
            case 3:
                // Here title1 is made INVISIBLE rather than GONE, so it keeps its space in the
                // layout while showing no text.
                cdHolder.timeText.setText(item.time);
                //time+image
                cdHolder.title1Text.setVisibility(View.INVISIBLE);
                cdHolder.title2Text.setVisibility(View.GONE);
                cdHolder.timeText.setVisibility(View.VISIBLE);
                cdHolder.pictureView.setVisibility(View.VISIBLE);
                //多媒体判断
                if (item.fileType == 4) {
                    cdHolder.videoBackground.setVisibility(View.VISIBLE);
                } else {
                    cdHolder.videoBackground.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    class ConsultationDatasHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.view_line1_condatai)
        private View line1View;
        @ViewInject(R.id.tv_title1_condatai)
        private TextView title1Text;
        @ViewInject(R.id.tv_title2_condatai)
        private TextView title2Text;
        @ViewInject(R.id.tv_title3_condatai)
        private TextView timeText;
        @ViewInject(R.id.iv_pic_condatai)
        private ImageView pictureView;
        @ViewInject(R.id.view_line2_condatai)
        private View line2View;
        @ViewInject(R.id.rl_video_bg)
        RelativeLayout videoBackground;

        public ConsultationDatasHolder(View itemView) {
            super(itemView);

            // Fills each @ViewInject field from itemView by id; this must run before any bind
            // reads those fields.
            x.view().inject(this, itemView);
        }
    }

}
