/*
 * Renders chat messages in a ListView, reusing each row's layout through a ChatViewHolder stored
 * as the view tag. getView inflates or recycles the row and lets the Message fill the holder. It
 * then loads the avatars: the left one for messages from others, using one of two loaders chosen
 * by the sender's service type, and the right one always from the current user's image.
 */
package com.rallefen.hmdoctor.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.beans.Message;
import com.rallefen.hmdoctor.chat.call.ServiceTypeMapper;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.tencent.qcloud.ui.CircleImageView;

import java.util.List;

/**
 * 聊天适配器
 */
public class ChatAdapter extends ArrayAdapter<Message> {
	private final String TAG = "ChatAdapter";
	/**
	 * The holder and row view are instance fields reused across getView calls, so they only refer
	 * to the row currently being built.
	 */
	private ChatViewHolder holder;
	private View view;
	private int resourceId;
	private String faceId;
	private ImageLodUtil  peerLoader, doctorLoader, selfLoader;

	/**
	 * One row's views, looked up once at inflation and passed to Message.showMessage to be filled.
	 */
	public class ChatViewHolder {
		public RelativeLayout leftMessage;
		public RelativeLayout rightMessage;
		public RelativeLayout leftPanel;
		public RelativeLayout rightPanel;
		public ProgressBar sendingProgress;
        public ImageView sendErrorIcon;
        public TextView senderName;
        public TextView rightDesc;
        public TextView systemMessage;
        public CircleImageView leftAvatar;
        public CircleImageView rightAvatar;
	}

    public ChatAdapter(Context context, int resource, List<Message> data, String faceId) {
        super(context, resource, data);
        this.resourceId = resource;
        this.faceId = faceId;

        // Three loaders built with different mode values: 1 for other senders, 11 for senders
        // mapped to service code 6, and 0 for the current user.
        peerLoader = new ImageLodUtil(context, 1);
        doctorLoader = new ImageLodUtil(context, 11);
        selfLoader = new ImageLodUtil(context, 0);
    }

	// 编写getView函数用于构造ListView的Item子项视图
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			view = convertView;
			holder = (ChatViewHolder) view.getTag();
		} else {
			// 没有可用的视图进行重用，通过inflate加载行项布局xml文件
			// 这个view对象将作为getView（）函数的返回对象
			view = LayoutInflater.from(getContext()).inflate(resourceId, null);
			// 构造一个ViewHolder对象，保存行项中需要显示的各个视图
			holder = new ChatViewHolder();
			holder.leftMessage = view.findViewById(R.id.leftMessage);
			holder.rightMessage = view.findViewById(R.id.rightMessage);
			holder.leftPanel = view.findViewById(R.id.leftPanel);
			holder.rightPanel = view.findViewById(R.id.rightPanel);
			holder.sendingProgress = view.findViewById(R.id.sending);
			holder.sendErrorIcon = view.findViewById(R.id.sendError);
			holder.senderName = view.findViewById(R.id.sender);
			holder.rightDesc = view.findViewById(R.id.rightDesc);
			holder.systemMessage = view.findViewById(R.id.systemMessage);
			holder.leftAvatar = view.findViewById(R.id.leftAvatar);
			holder.rightAvatar = view.findViewById(R.id.rightAvatar);
			view.setTag(holder);
		}
		// Guards against a position past the list; the right avatar below is still loaded for such
		// a row.
		if (position < getCount()) {
			Message msg = getItem(position);
			msg.showMessage(holder, getContext());
			if (!msg.isSelf()){
				// Senders whose ServiceTypeMapper code is "6" use doctorLoader, and all other
				// senders use peerLoader; both load the single faceId given to the adapter.
				if ("6".equals(ServiceTypeMapper.toServiceTypeCode(msg.getSender()))){
					doctorLoader.loadImage(holder.leftAvatar, faceId);
				}else {
					peerLoader.loadImage(holder.leftAvatar, faceId);
				}
			}
		}
		// The right avatar is set for every row, own message or not, from the logged-in user's
		// image id.
		selfLoader.loadImage(holder.rightAvatar, HmApplication.getUserInfo().getImageId());
        return view;
	}
}
