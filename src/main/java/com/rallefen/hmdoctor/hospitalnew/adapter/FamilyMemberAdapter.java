/*
 * Shows a list of family members, one row per patient in the QueryFamilyMemsBean given to the
 * constructor. onCreateViewHolder and onBindViewHolder forward to the public createItemView and
 * bindItemView, so inflating and binding can also be called directly. Each row shows the member
 * name followed by the admission time, cut down to its date part. Click and long-click handlers
 * are wired at bind time and report the holder's layout position to the ItemActionListener field,
 * but only when that field is non-null.
 */
package com.rallefen.hmdoctor.hospitalnew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.hospitalnew.bean.QueryFamilyMemsBean;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能描述：医生端家庭成员列表
 */

public class FamilyMemberAdapter extends RecyclerView.Adapter<FamilyMemberAdapter.FamilyMemberViewHolder> {
    private boolean enabled = false;
    private LayoutInflater inflater;
    private ItemActionListener listener;
    private Context mContext;
    /**
     * Read on every bind and on every count, so getPatients() must return a non-null list; the
     * item count follows that list's current size.
     */
    private QueryFamilyMemsBean familyMems;

    @Override
    public FamilyMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FamilyMemberViewHolder holder, int position) {
        bindItemView(holder, position);
    }

    public FamilyMemberAdapter(Context context, QueryFamilyMemsBean familyMems) {
        this.mContext = context;
        this.familyMems = familyMems;
        // Built once from the constructor's context and reused for every row that createItemView
        // inflates.
        this.inflater = LayoutInflater.from(context);
    }

    public FamilyMemberViewHolder createItemView(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the item layout's params apply.
        View itemView = inflater.inflate(R.layout.queryfamilymems_rv_item, parent, false);
        return new FamilyMemberViewHolder(itemView);
    }

    public void bindItemView(final FamilyMemberViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        // Handlers are attached on each bind and only while an ItemActionListener is present; when
        // it is null, no handler is set here.
        if (listener != null) {
            setItemClickListener(holder);
            setItemLongClickListener(holder);
        }

        // inhosTime is expected as "yyyy-MM-dd HH:mm:ss". Only the date part is shown after the
        // member name; a time that does not parse is shown as it is.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Stays null when parsing fails, which picks the raw-string branch when the text is built
        // below.
        Date date = null;
        try {
            date = format.parse(familyMems.getPatients().get(position).getInhosTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        // The text is the member name, three spaces, then the bracketed label holding either the
        // reformatted date or, for an unparsed value, the original string.
        holder.memberText.setText(familyMems.getPatients().get(position).getMemberName() + "   (入院时间: " + (date == null ? familyMems.getPatients().get(position).getInhosTime() : format1.format(date)) + ")");
    }

    @Override
    public int getItemCount() {
        return familyMems.getPatients().size();
    }

    private void setItemClickListener(final FamilyMemberViewHolder holder) {
        // 为ItemView设置监听器
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens rather than captured at bind, so the
                // reported index follows the row's current place in the layout.
                int position = holder.getLayoutPosition();
                listener.onItemClick(holder.itemView, position);
            }
        });
    }

    private void setItemLongClickListener(final FamilyMemberViewHolder holder) {
        // 为ItemView设置监听器
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final int position = holder.getLayoutPosition();
                listener.onItemLongClick(holder.itemView, position);
                // Returning true consumes the long press, so no ordinary click fires after it.
                return true;
            }
        });
    }

    class FamilyMemberViewHolder extends RecyclerView.ViewHolder {
        TextView memberText;

        public FamilyMemberViewHolder(View itemView) {
            super(itemView);
            memberText = (TextView) itemView.findViewById(R.id.queryfamilymems_rv_item_tv);
        }
    }

    /**
     * Both callbacks receive the row view and its layout position at the moment of the gesture.
     */
    public interface ItemActionListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
