/*
 * Shows support-center rooms from a list of SupportCenterItem, one row each, with a cover image
 * sized from the screen width, a status area and two action buttons. The list starts empty and is
 * replaced whole by setmList, which does not notify the adapter, so the caller must do that.
 * getView inflates view_supportcenter_item on first use, lets xUtils fill the holder's @ViewInject
 * fields, then picks one of three status layouts. It also wires the video and chat buttons to the
 * row's item. The context must be a SupportCenterActivity, which also runs the permission request.
 */
package com.rallefen.hmdoctor.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.call.VideoCallHelper;
import com.rallefen.hmdoctor.common.actions.ChatLauncher;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.main.activity.SupportCenterActivity;
import com.rallefen.hmdoctor.main.bean.SupportCenterItem;
import com.rallefen.hmdoctor.PermissionBaseActivity.PermissionCallback;
import com.rallefen.xutils.otherutils.DeviceUtils;

import java.util.ArrayList;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SupportCenterAdapter extends BaseAdapter{

	private ArrayList<SupportCenterItem> mList;
	private Context mContext;
	private SupportCenterActivity supportCenterActivity;
	private ImageLodUtil imageLoader;

	/**
	 * Takes the activity itself, because the video button needs its requestPermission and getView
	 * casts the context to Activity to read the screen width.
	 */
	public SupportCenterAdapter(SupportCenterActivity context) {
		mContext = context;
		supportCenterActivity = context;
		mList = new ArrayList<>();
		imageLoader = new ImageLodUtil(mContext, 5);
	}

	/**
	 * Keeps the caller's list by reference, so later changes to it show up in getCount and
	 * getView.
	 */
	public void setmList(ArrayList<SupportCenterItem> mList) {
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
		// Row ids are just positions, so they do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SupportCenterViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_supportcenter_item, null);
			holder = new SupportCenterViewHolder();
			// x.view().inject fills every @ViewInject field of the holder, private ones included,
			// by looking up each id inside convertView.
			x.view().inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (SupportCenterViewHolder) convertView.getTag();
		}
		final SupportCenterItem item = mList.get(position);
		int screenWidth = DeviceUtils.getScreenWidth((Activity)this.mContext);
		// The cover is three eighths of the screen width after 24dp of margins. On a 1080px screen
		// at density 3: (1080-72)/8 = 126, 126*3 = 378px wide, and the height is 378*3/4 = 283px.
		// The integer division truncates before the multiplication.
		int width = (screenWidth - DensityUtil.dip2px(24)) / 8 * 3;
		int height = width * 3 / 4;//高宽比为3:4
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		holder.backgroundImage.setLayoutParams(params);
		holder.numberText.setText("编号："+item.getRoomNo());
		/*
		 * 根据状态显示：0-无人；1-空闲；2-显示在线咨询人数
		 */
		if(item.getStatus()==0){
			holder.onlineCount.setVisibility(View.GONE);
			holder.onlineLabel.setVisibility(View.GONE);
			holder.onlineTip.setVisibility(View.GONE);
			holder.statusIcon.setVisibility(View.VISIBLE);
			holder.statusIcon.setBackgroundResource(R.mipmap.icon_support_nobody);
			String imgurl = "" ;
			imageLoader.loadImage(holder.backgroundImage, imgurl);
		}else if(item.getStatus()==1){
			holder.onlineCount.setVisibility(View.GONE);
			holder.onlineLabel.setVisibility(View.GONE);
			holder.onlineTip.setVisibility(View.GONE);
			holder.statusIcon.setVisibility(View.VISIBLE);
			holder.statusIcon.setBackgroundResource(R.mipmap.icon_support_isfree);
			// Statuses 1 and 2 both load the item's file id with thumb flag "0".
			imageLoader.loadImageWithThumbFlag(holder.backgroundImage, item.getFileId(), "0");
		}else if(item.getStatus() == 2){
			holder.onlineCount.setVisibility(View.VISIBLE);
			holder.onlineLabel.setVisibility(View.VISIBLE);
			holder.onlineTip.setVisibility(View.VISIBLE);
			holder.statusIcon.setVisibility(View.GONE);
			// The wait count is capped: 120 shows "99+", while 7 shows "7".
			String text = item.getWaitNum()>99 ? "99+" : Integer.toString(item.getWaitNum());
			holder.onlineCount.setText(text);
			imageLoader.loadImageWithThumbFlag(holder.backgroundImage, item.getFileId(), "0");
		}
		// Listeners are replaced on each bind, so a recycled row's buttons always act on the item
		// captured as final above.
		holder.videoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The call starts only inside granted(), after the activity's permission flow
				// succeeds for request code 1005; this callback defines nothing for denial.
				supportCenterActivity.requestPermission(new PermissionCallback() {
					@Override
					public void granted() {
						//视频会诊
						VideoCallHelper.startVideoCall(mContext,item.getMeetingNo(),item.getMeetingPwd(), null,
                            1,false, false, false, HmApplication.getUserInfo().getMeetingType(), null);
					}
				}, 1005);
			}
		});
		// Opens a chat with the customer's IM account, nickname and avatar file id, with no
		// permission step.
		holder.picButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//图文咨询
				ChatLauncher.startChat(mContext, item.getImAccount(),item.getCustomerNikname(),item.getCustomerFileId());
			}
		});
		holder.nameText.setText(item.getCustomerNikname());
		// This line shows the raw wait count with no 99+ cap, wrapped in a colored font tag for
		// Html.fromHtml.
		String text = "当前有<font color='#e2604e'>"+item.getWaitNum()+"</font>人在线咨询";
		holder.consultText.setText(Html.fromHtml(text));
		return convertView;
	}
	/**
	 * The fields are matched to the row's ids by the xUtils injection in getView, not by
	 * findViewById.
	 */
	class SupportCenterViewHolder{
		@ViewInject(R.id.iv_bg_supportcenter)
		ImageView backgroundImage;
		@ViewInject(R.id.iv_isfree_supportcenter)
		ImageView statusIcon;
		@ViewInject(R.id.tv_number_supportcenter)
		TextView numberText;
		@ViewInject(R.id.tv_online_supportcenter)
		TextView onlineCount;
		@ViewInject(R.id.tv_online1_supportcenter)
		TextView onlineLabel;
		@ViewInject(R.id.tv_online2_supportcenter)
		TextView onlineTip;
		@ViewInject(R.id.tv_video_item)
		private TextView videoButton;
		@ViewInject(R.id.tv_pic_item)
		private TextView picButton;
		@ViewInject(R.id.tv_name_item)
		private TextView nameText;
		@ViewInject(R.id.tv_num_item)
		private TextView consultText;
	}

}
