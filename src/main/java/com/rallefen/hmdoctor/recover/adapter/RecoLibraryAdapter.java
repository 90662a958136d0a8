/*
 * Lists rehabilitation library entries by title in a ListView and lets the user delete an entry or
 * open its detail screen. The backing list starts empty and getLibraries exposes it, so the owner
 * fills or reads it directly and must call notifyDataSetChanged after changing it. Opening a
 * detail starts it for a result with request code 300 on the given activity, so that activity
 * receives the result.
 */
package com.rallefen.hmdoctor.recover.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.reguidlib.activity.ReGuidLibDetailActivity;
import com.rallefen.hmdoctor.reguidlib.bean.RecoLibraryBean;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RecoLibraryAdapter extends BaseAdapter {
    private ArrayList<RecoLibraryBean.RecoLibrary> libraries;
    private Activity mActivity;

    public RecoLibraryAdapter(Activity activity) {
        mActivity = activity;
        libraries = new ArrayList<>();
    }

    /**
     * Returns the live list, not a copy; changes made through it appear after the next
     * notifyDataSetChanged.
     */
    public ArrayList<RecoLibraryBean.RecoLibrary> getLibraries() {
        return libraries;
    }

    @Override
    public int getCount() {
        return libraries.size();
    }

    @Override
    public Object getItem(int position) {
        return libraries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GuideViewHolder holder;

        if (convertView == null) {
            // Inflated with no parent, so the layout params in the item XML's root are not
            // applied.
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_rehabili_guide_item, null);

            holder = new GuideViewHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (GuideViewHolder) convertView.getTag();
        }

        final RecoLibraryBean.RecoLibrary library = libraries.get(position);
        holder.titleText.setText(library.getRecoTitle());
        // The listener keeps the position from bind time. Each removal triggers a full redraw,
        // which rebinds every row with fresh positions before the next click.
        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                libraries.remove(position);

                notifyDataSetChanged();
            }
        });

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ReGuidLibDetailActivity.class);
                // The id is sent as a string, and flag 4 is passed to the detail screen as it is.
                intent.putExtra("libraryId", String.valueOf(library.getLibraryId()));
                intent.putExtra("flag", 4);
                // Request code 300 lets the hosting activity tell this result apart in
                // onActivityResult.
                CommonUtils.startActivityForResult(mActivity, intent, 300);
                DateUtils2.playBackTransition(mActivity);
            }
        });

        return convertView;
    }

    static class GuideViewHolder {
        @ViewInject(R.id.tv_title)
        TextView titleText;
        @ViewInject(R.id.iv_delete)
        ImageView deleteImage;
        @ViewInject(R.id.ll_item)
        private LinearLayout itemLayout;
    }
}
