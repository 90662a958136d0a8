/*
 * ArrayAdapter for contact rows built from SearchRosterItem. getView inflates the given layout
 * once per row view and caches its child views in a ViewHolder stored as the view's tag. It then
 * fills in the name, message, time and avatar.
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
import com.rallefen.hmdoctor.common.utils.ComUtils;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.main.bean.SearchRosterItem;

import java.util.List;

/**
 * desc: 联系人适配器
 */

public class RosterAdapter extends ArrayAdapter<SearchRosterItem> {
    private int resourceId;
    /**
     * view and viewHolder are fields rather than locals, so every getView call overwrites them
     * with the row being bound.
     */
    private View view;
    private ViewHolder viewHolder;
    private ImageLodUtil lodUtil;

    public RosterAdapter(Context context, int textViewResourceId,
                         List<SearchRosterItem> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        lodUtil = new ImageLodUtil(context, 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.ivFace = view.findViewById(R.id.img_face_tabmessage);
            viewHolder.tvTitle = view.findViewById(R.id.text_name_tabmessage);
            viewHolder.tvDetail = view.findViewById(R.id.text_content_tabmessage);
            viewHolder.tvTime = view.findViewById(R.id.text_time_tabmessage);
            viewHolder.tvUnRead = view.findViewById(R.id.text_msgcount_tabmessage);
            view.setTag(viewHolder);
        }
        SearchRosterItem controller = getItem(position);
        viewHolder.tvTitle.setText(controller.getName());
        // The identifiers "adadmin" and "sysadmin" always get the fixed default face. Any other
        // identifier loads its face by getFaceId.
        if(controller.getIdentify().equals("adadmin") || controller.getIdentify().equals("sysadmin")){//系统消息
            viewHolder.ivFace.setImageResource(R.mipmap.imgbg_default_face_yxjk);
        }else {//护工消息
            lodUtil.loadFaceImg(viewHolder.ivFace, controller.getFaceId());
        }
        viewHolder.tvDetail.setText(controller.getMsg());
        // getTime is multiplied by 1000L before formatting, which treats it as seconds; for
        // example, 60 becomes 60000. The long literal keeps the product in long arithmetic.
        viewHolder.tvTime.setText(ComUtils.getTimeString(controller.getTime() * 1000L));
        return view;
    }

    public class ViewHolder {
        public ImageView ivFace;
        public TextView tvTitle;
        public TextView tvDetail;
        public TextView tvTime;
        public TextView tvUnRead;
    }
}
