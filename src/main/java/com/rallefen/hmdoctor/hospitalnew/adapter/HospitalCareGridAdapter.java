/*
 * Shows a fixed grid with one entry per title. Each entry takes its icon from the same position in
 * iconIds, and the first entry alone shows a count badge taken from num. Click and long-click
 * callbacks go to one optional listener, which is attached only to holders bound after it has been
 * set.
 */
package com.rallefen.hmdoctor.hospitalnew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;

public class HospitalCareGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private String[] titles;
    private int[] iconIds;
    /**
     * Badge number for the first cell; zero hides the badge.
     */
    private int num;

    public HospitalCareGridAdapter(Context context, String[] titles,
                                   int[] iconIds, int num) {
        this.mContext = context;
        this.titles = titles;
        this.iconIds = iconIds;
        this.num = num;
        inflater = LayoutInflater.from(context);
    }

    private OnItemClickListener listener;

    private boolean enabled = false;

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
        void onItemLongClick(View itemView, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        return createGridHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((GridItemHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // The item count follows titles alone, so iconIds needs at least as many entries or
        // binding throws ArrayIndexOutOfBoundsException.
        return titles.length;
    }

    public GridItemHolder createGridHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(
                R.layout.activity_hospitalcare_girdrv_item, parent, false);
        return new GridItemHolder(itemView);
    }

    public void bindItem(final GridItemHolder holder, int position) {
        if (holder == null) {
            return;
        }

        // Listeners are attached at bind time, so a listener set after rows are bound reaches
        // those rows only when they are bound again.
        if (listener != null) {
            bindClickListener(holder);
            bindLongClickListener(holder);
        }

        // Only position 0 touches the badge: a nonzero num such as 3 shows "3", while 0 hides it
        // with INVISIBLE and keeps its space.
        if (position == 0) {//第一项显示数字角标
            if (num != 0) {
                holder.countText.setText(num + "");
                holder.countText.setVisibility(View.VISIBLE);
            } else {
                holder.countText.setVisibility(View.INVISIBLE);
            }
        }

        holder.titleText.setText(titles[position]);

        holder.iconView.setBackgroundResource(iconIds[position]);

    }

    private void bindClickListener(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout position is read at click time, so the callback gets the row's
                // current position rather than the one it had when bound.
                int realPos = holder.getLayoutPosition();
                listener.onItemClick(holder.itemView, realPos);
            }
        });
    }

    private void bindLongClickListener(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int realPos = holder.getLayoutPosition();
                listener.onItemLongClick(holder.itemView, realPos);
                // Returning true consumes the long press so that it does not also fire the click
                // listener.
                return true;
            }
        });
    }

    class GridItemHolder extends RecyclerView.ViewHolder {

        TextView countText, titleText;
        ImageView iconView;

        public GridItemHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.recycler_item_textview);
            countText = (TextView) itemView.findViewById(R.id.recycler_item_tv_num);
            iconView = (ImageView) itemView.findViewById(R.id.recycler_item_iamgeview);

        }
    }

}
