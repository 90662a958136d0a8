/*
 * Lists contact search results (SearchRosterItem) through an ArrayAdapter, inflating the layout
 * resource passed to the constructor. Each row shows a name, an avatar, the message text and a
 * formatted time. Items whose identify value is "adadmin" or "sysadmin" get a fixed built-in
 * avatar, and all others are loaded through ImageLodUtil. The current row view and holder are kept
 * in fields that each getView call overwrites.
 */
package com.rallefen.hmdoctor.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.main.bean.SearchRosterItem;

import java.util.List;

public class ContactSearchAdapter extends ArrayAdapter<SearchRosterItem> {

    private View view;
    private ImageLodUtil imageLoader;
    private ContactViewHolder holder;
    private int resourceId;

    public ContactSearchAdapter(Context context, int res, List<SearchRosterItem> objects) {
        super(context, res, objects);
        // The resource id is kept so getView can inflate the same layout the ArrayAdapter was
        // given.
        resourceId=res;
        imageLoader = new ImageLodUtil(context,1);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already carries its holder in the tag, so no lookups are repeated.
        if (null != convertView) {
            view = convertView;
            holder = (ContactViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            holder = new ContactViewHolder();
            holder.faceView = (ImageView) view.findViewById(R.id.img_face_tabmessage);
            holder.nameView = (TextView) view.findViewById(R.id.text_name_tabmessage);
            holder.contentView = (TextView) view.findViewById(R.id.text_content_tabmessage);
            holder.timeView = (TextView) view.findViewById(R.id.text_time_tabmessage);
            holder.countView = (TextView) view.findViewById(R.id.text_msgcount_tabmessage);
            view.setTag(holder);
        }

        final SearchRosterItem msgInfo = getItem(position);
        holder.nameView.setText(msgInfo.getName());

        // getIdentify() must not return null, or this comparison throws.
        if (msgInfo.getIdentify().equals("adadmin") || msgInfo.getIdentify().equals("sysadmin")) {
            holder.faceView.setImageResource(R.mipmap.imgbg_default_face_yxjk);
        } else {
            String face = msgInfo.getFaceId();
            imageLoader.loadImage(holder.faceView, face);
        }
        holder.contentView.setText(msgInfo.getMsg());

        // The stored time is in seconds and is scaled to milliseconds; the L suffix makes the
        // product a long, so a value near 1.7 billion seconds does not overflow int.
        holder.timeView.setText(DateUtils2.getTimeString(msgInfo.getTime() * 1000L));

        return view;
    }


    public class ContactViewHolder {
        public ImageView faceView;
        public TextView nameView;
        public TextView contentView;
        public TextView timeView;
        public TextView countView;

    }

}
