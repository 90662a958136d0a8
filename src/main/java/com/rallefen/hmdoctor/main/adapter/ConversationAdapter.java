/*
 * Binds each Conversation in the list to a reusable row view. getView inflates the row layout only
 * when no recycled view is given, caches its child widgets in a ConversationViewHolder kept as the
 * view's tag, then fills in the name, avatar, summary, time and unread badge from the item. The
 * two ImageLodUtil loaders are built once in the constructor and picked per row by the identify's
 * service type code. The fields view and viewHolder are overwritten on every getView call, so they
 * only describe the row being bound.
 */
package com.rallefen.hmdoctor.main.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.beans.Conversation;
import com.rallefen.hmdoctor.chat.call.ChatTimeFormat;
import com.rallefen.hmdoctor.chat.call.ServiceTypeMapper;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.RImageView;

import java.util.List;

// 消息
public class ConversationAdapter extends ArrayAdapter<Conversation> {
	/**
	 * Layout inflated for new rows, taken from the constructor's resource argument.
	 */
	private int resourceId;
	private ConversationViewHolder viewHolder;
	private View view;
	private ImageLodUtil avatarLoader;
	private ImageLodUtil doctorAvatarLoader;

	/**
	 * 构造方法
	 */
	public ConversationAdapter(Context context, int resource, List<Conversation> objects) {
		super(context, resource, objects);
		resourceId = resource;
		avatarLoader = new ImageLodUtil(context, 1);
		// Used only for rows whose identify maps to service type code "6"; it differs from
		// avatarLoader only in the number passed here.
		doctorAvatarLoader = new ImageLodUtil(context, 11);
	}

	/**
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 优化布局显示，convertView不为空，直接使用原来的View，使用viewHolder优化item控件索引过程
		if (convertView != null) {
			view = convertView;
			// A recycled view always carries a holder, because the inflate branch sets the tag
			// before the view is first returned.
			viewHolder = (ConversationViewHolder) view.getTag();
		} else {
			// Inflating with a null parent means the root layout params from the XML are not
			// applied against the list.
			view = LayoutInflater.from(getContext()).inflate(resourceId, null);
			// 缓存的目的在于减少findViewById的次数
			viewHolder = new ConversationViewHolder();
			viewHolder.faceImage = (RImageView) view.findViewById(R.id.img_face_tabmessage);
			viewHolder.nameText = (TextView) view.findViewById(R.id.text_name_tabmessage);
			viewHolder.summaryText = (TextView) view.findViewById(R.id.text_content_tabmessage);
			viewHolder.timeText = (TextView) view.findViewById(R.id.text_time_tabmessage);
			viewHolder.unreadText = (TextView) view.findViewById(R.id.text_msgcount_tabmessage);
			view.setTag(viewHolder);
		}
		final Conversation conversation = getItem(position);
		// Falls back to the identify when the name is null or empty, so the cell never keeps a
		// previous row's text.
		if (!TextUtils.isEmpty(conversation.getName())) {
			viewHolder.nameText.setText(conversation.getName());
		} else {
			viewHolder.nameText.setText(conversation.getIdentify());
		}
		// The fixed identities sysadmin and adadmin get built-in icons instead of a loaded avatar;
		// getIdentify must not be null here, or equals throws.
		if (conversation.getIdentify().equals("sysadmin")) {
			viewHolder.faceImage.setImageResource(R.mipmap.icon_tabmsg_system);
		} else if (conversation.getIdentify().equals("adadmin")) {
			viewHolder.faceImage.setImageResource(R.mipmap.icon_tabmsg_adpic);
		} else {
			// 加载头像
            if ("6".equals(ServiceTypeMapper.toServiceTypeCode(conversation.getIdentify()))) {
                doctorAvatarLoader.loadImage(viewHolder.faceImage, conversation.getAvatar());
            } else {
                avatarLoader.loadImage(viewHolder.faceImage, conversation.getAvatar());
            }
		}
		String summary = conversation.getLastMessageSummary();
		// Only a summary that starts with the draft tag is rewritten. For example, "[草稿]hello"
		// becomes a red-font [草稿] followed by "hello". replace strips every occurrence of the tag,
		// not only the leading one.
		if (summary.indexOf("[草稿]") == 0) {
			summary="<font color=\"#d9021d\">[草稿]</font>" + summary.replace("[草稿]", "");
		}
		// Every summary goes through Html.fromHtml, so any markup characters in ordinary message
		// text are parsed as well.
		viewHolder.summaryText.setText(Html.fromHtml(summary));
		viewHolder.timeText.setText(ChatTimeFormat.formatTime(conversation.getLastMessageTime()));
		long mn;
		// A count of zero or less hides the badge with INVISIBLE, which keeps its space in the
		// layout. Counts above 99 are capped: 150 shows "99+", while 42 shows "42".
		if ((mn = conversation.getUnreadNum()) <= 0) {
			viewHolder.unreadText.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.unreadText.setVisibility(View.VISIBLE);
			String mnstr = String.valueOf(mn);
			if (mn > 99) {
				viewHolder.unreadText.setText("99+");
			} else {
				viewHolder.unreadText.setText(mnstr);
			}
		}
		return view;
	}

	/**
	 * ViewHolder内部类，用于缓存列表项的子控件
	 */
	public class ConversationViewHolder {
		public RImageView faceImage;// 头像
		public TextView nameText;// 名字
		public TextView summaryText;// 内容概要
		public TextView timeText;// 时间
		public TextView unreadText;// 未读消息计数
	}

}
