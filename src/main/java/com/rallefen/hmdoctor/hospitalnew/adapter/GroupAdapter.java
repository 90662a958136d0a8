/*
 * Renders a single-choice list of group names, one row per entry in QueryGroupsBean.getGroups(),
 * each row with a radio button. The selection lives only in the adapter's selected index.
 * setSelection stores it and rebinds every row, and binding checks the radio button and sets the
 * row's selected state only for that index. A click reports the adapter position to the
 * OnGroupClickListener but does not move the mark itself; setSelection has to be called for that.
 */
package com.rallefen.hmdoctor.hospitalnew.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.hospitalnew.bean.QueryGroupsBean;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {

    private OnGroupClickListener listener;
    /**
     * -1 means no row is selected, since no position ever equals it.
     */
    private int selected = -1;
    private QueryGroupsBean groups;

    public GroupAdapter(QueryGroupsBean groups) {
        this.groups = groups;
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    public void setSelection(int selection) {
        selected = selection;
        // A full refresh rebinds both the previously selected row and the new one.
        notifyDataSetChanged();
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_mygroup_rv_item, parent, false);
        return new GroupViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final GroupViewHolder viewHolder, int position) {
        // The parameter is already a GroupViewHolder, so this is false only for null, in which
        // case nothing is bound.
        if (viewHolder instanceof GroupViewHolder) {

            String groupName = groups.getGroups().get(position).getGroupName();
            viewHolder.nameText.setText(groupName);

            // Both branches set the checked and selected state because recycled holders keep
            // whatever the last bind left.
            if (selected == position) {
                viewHolder.checkBox.setChecked(true);
                viewHolder.itemView.setSelected(true);
            } else {
                viewHolder.checkBox.setChecked(false);
                viewHolder.itemView.setSelected(false);
            }

            // A row gets a click handler only if a listener was set before it was bound; rows
            // bound earlier have none until they are rebound.
            if (listener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition is read at click time, so the index matches the row's
                        // current adapter position rather than the position it was bound at.
                        listener.onItemClick(viewHolder.itemView, viewHolder.getAdapterPosition());
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return groups.getGroups().size();
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;

        RadioButton checkBox;

        public GroupViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            checkBox = (RadioButton) itemView.findViewById(R.id.checkbox);
        }
    }

    public interface OnGroupClickListener {
        void onItemClick(View view, int position);
    }
}
