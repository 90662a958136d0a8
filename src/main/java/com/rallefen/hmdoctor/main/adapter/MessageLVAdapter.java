/*
 * List adapter for the chat conversation list, where each TabMessageItem becomes one row showing a
 * name, a time, a content preview, an avatar and an unread badge. getView reuses rows through a
 * ViewHolder that xUtils injects once per inflated view. It then picks the preview text and the
 * avatar loader from the item's msg_type and role_id. sendDeleteItem does not change the list
 * itself; it broadcasts a delete request for a talker, and a receiver acts on it.
 */
package com.rallefen.hmdoctor.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.android.shinowxmpp.beans.ExtensionJson;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.broadcase.MsgBroadcast;
import com.rallefen.hmdoctor.chat.util.MsgStrUtils;
import com.rallefen.hmdoctor.common.utils.ComUtils;
import com.rallefen.hmdoctor.common.utils.GsonUtils;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.utils.ReceiveAction;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.hmdoctor.main.bean.TabMessageItem;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * :聊天列表的适配器
 */

public class MessageLVAdapter extends BaseAdapter {

    private ArrayList<TabMessageItem> mList;
    private Context mContext;
    private Activity mActivity;
    private ImageLodUtil imgLoad;
    private ImageLodUtil imgLoadDoc;
    /**
     * imgLoad is built with 1 and loads faces for role_id 1, while imgLoadDoc is built with 0 and
     * loads faces for every other role.
     */
    public MessageLVAdapter(Context context, Activity activity){
        mContext = context;
        mActivity = activity;
        mList = new ArrayList<TabMessageItem>();
        imgLoad = new ImageLodUtil(mContext, 1);
        imgLoadDoc = new ImageLodUtil(mContext, 0);
    }

    public ArrayList<TabMessageItem> getmList() { return mList; }

    /**
     * Replaces the list reference. As with any BaseAdapter, the new data only appears on screen
     * after notifyDataSetChanged is called.
     */
    public void setmList ( ArrayList<TabMessageItem> mList ) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_tabmessage_item, null);
            holder = new ViewHolder();
            // x.view().inject fills the holder's fields from their ViewInject ids, and the holder
            // is kept in the view's tag so a recycled view skips the lookup.
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        TabMessageItem item = mList.get(position);
        holder.name.setText(item.name);
        holder.time.setText(ComUtils.getTimeString(item.chat_time));
        // Only msg_type 0 and 1 set the content text and the face; rows of any other type leave
        // those views as they were.
        if(item.msg_type == 0){
            String s = item.content;
            // Content that holds the marker string is shown as a draft: the first occurrence of
            // the marker is removed, "[草稿]" is put in front, and the text is drawn in red instead
            // of gray.
            if(s.contains("5k2i0s13!1#4")){
                SpannableStringBuilder style = null;
                s = s.replaceFirst("5k2i0s13!1#4", "");
                s = "[草稿]" + s;
                style = MsgStrUtils.processStatic(s, mContext, mActivity);
                holder.content.setText(style);
                holder.content.setTextColor(mContext.getResources().getColor(R.color.red));
            }else {
                SpannableStringBuilder style = MsgStrUtils.processStatic(s, mContext, mActivity);
                holder.content.setText(style);
                holder.content.setTextColor(mContext.getResources().getColor(R.color.common_gray));
            }
            if(item.role_id == 1){
                imgLoad.loadFaceImg(holder.face, "" + item.img_id);
            }else {
                imgLoadDoc.loadFaceImg(holder.face, "" + item.img_id);
            }
        }else if(item.msg_type == 1){
            // For msg_type 1 the content is JSON. It is parsed into an ExtensionJson and turned
            // into display text, and system messages get the fixed default face instead of a
            // loaded one.
            ExtensionJson jsonItem = GsonUtils.fromJson(item.content, ExtensionJson.class);
            String content = MsgStrUtils.exJsonTStr(jsonItem);
            holder.content.setText(content);
            holder.content.setTextColor(mContext.getResources().getColor(R.color.common_gray));
            if(!MsgBroadcast.isSystemMsg(jsonItem)){
                if(item.role_id == 1){
                    imgLoad.loadFaceImg(holder.face, "" + item.img_id);
                }else {
                    imgLoadDoc.loadFaceImg(holder.face, "" + item.img_id);
                }
            }else {
                holder.face.setImageResource(R.mipmap.imgbg_default_face_yxjk);//系统消息
            }
        }

        // unread_num is a string. A value of "0" hides the badge with INVISIBLE, which keeps its
        // layout space. Counts above 99 are capped, so "150" shows "99+" while "7" shows "7".
        if(item.unread_num.equals("0")){
            holder.msgcount.setVisibility(View.INVISIBLE);
        }else {
            holder.msgcount.setVisibility(View.VISIBLE);
            if(Integer.parseInt(item.unread_num) > 99){
                holder.msgcount.setText("99+");
            }else {
                holder.msgcount.setText(item.unread_num);
            }
        }
        return convertView;
    }

    /**
     * 聊天删除
     * @param talker
     */
    public void sendDeleteItem(String talker){
        Intent intent = new Intent(ReceiveAction.DELETE_DIALOG);
        intent.putExtra("talker", talker);
        mContext.sendBroadcast(intent);
    }

    static class ViewHolder{
        @ViewInject(R.id.text_name_tabmessage)
        TextView name;
        @ViewInject(R.id.text_time_tabmessage)
        TextView time;
        @ViewInject(R.id.text_content_tabmessage)
        TextView content;
        @ViewInject(R.id.text_msgcount_tabmessage)
        TextView msgcount;
        @ViewInject(R.id.img_face_tabmessage)
        RImageView face;
    }
}
