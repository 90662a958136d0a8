/*
 * Binds each CouponBean to a coupon card row and decides what the card's use button does.
 * onBindViewHolder fills in the name, model, description, validity period and face value, then
 * picks a left background: green for per-use coupons and red otherwise, with gray replacing both
 * once the coupon is used or expired. Tapping the use button on a scope 1 coupon opens a hint
 * dialog that leads back to MainActivity. For other coupons it passes serviceTypeId to
 * ServiceNavigator. A tap on the whole row goes to the base adapter as the click listener.
 */
package com.rallefen.hmdoctor.coupon.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.dialog.HintDialog;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.coupon.utils.ServiceNavigator;
import com.rallefen.hmdoctor.main.activity.MainActivity;
import com.rallefen.hmdoctor.main.bean.CouponBean;
import com.rallefen.xutils.otherutils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CouponAdapter extends BaseRecyclerAdapter {
	private Context mContext;
	/**
	 * The same list object is handed to the base adapter; onBindViewHolder reads rows from it by
	 * position.
	 */
	private List<CouponBean> mList;
	class ViewHolder extends RecyclerView.ViewHolder {
		@ViewInject(R.id.layout_left)//优惠券左边颜色背景
		private LinearLayout layoutLeft;
		@ViewInject(R.id.tv_time)//优惠券时限
		private TextView timeText;
		@ViewInject(R.id.tv_name)//优惠券名称
		private TextView nameText;
		@ViewInject(R.id.tv_rmb)//优惠券是否取消符号显示
		private TextView rmbText;
		@ViewInject(R.id.tv_num_price)//优惠券num
		private TextView numPriceText;
		@ViewInject(R.id.tv_count)//优惠券次数
		private TextView countText;
		@ViewInject(R.id.tv_use)//立即使用
		private TextView useText;
		@ViewInject(R.id.tv_describe)//优惠券描述
		private TextView describeText;
		@ViewInject(R.id.tv_model)//优惠券型号
		private TextView modelText;
		
		public ViewHolder(View itemView) {
			super(itemView);
			x.view().inject(this, itemView);
		}
	}
	
    /**
     * The context must be an Activity, because both button paths cast it to Activity to play a
     * transition.
     */
    public CouponAdapter(RecyclerView pRrecyclerView, ArrayList mList,Context context) {
        super(pRrecyclerView, mList);
        this.mList = mList;
        this.mContext=context;
    }
    
    @Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_couponlist_item, parent,
				false);
		itemView.setOnClickListener(this);
		return new ViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder vholder, int position) {
		ViewHolder holder = (ViewHolder) vholder;
		final CouponBean bean = mList.get(position);
		
		holder.nameText.setText(bean.getCouponName());
		// A null description gives empty model text; otherwise it is wrapped in brackets, so "A1"
		// shows as "【A1】".
		if(bean.getCouponDesc()==null){
			holder.modelText.setText("");
		}else{
			holder.modelText.setText("【"+bean.getCouponDesc()+"】");
		}
		holder.describeText.setText(bean.getCouponTypeDesc());
		// An end time whose text before the first dash is 9999 marks a coupon with no expiry.
		// Otherwise both times are needed, and each dash is shown as a dot.
		if(bean.getUseEndTime()!=null&&"9999".equals(bean.getUseEndTime().split("-")[0])){
			holder.timeText.setText("长期有效");
		}else{
			if(bean.getUseStartTime()!=null&&bean.getUseEndTime()!=null){
				String startTimeString = bean.getUseStartTime().replace("-", ".");
				String endTimeString = bean.getUseEndTime().replace("-", ".");
				holder.timeText.setText(startTimeString+" - "+endTimeString);
			}else{
				holder.timeText.setText("");
			}
		}
		//优惠券种类 3：按次
		if(bean.getCouponTypeId()==3){
			holder.rmbText.setVisibility(View.GONE);
			holder.countText.setVisibility(View.VISIBLE);
			holder.numPriceText.setText("1");
			holder.layoutLeft.setBackgroundResource(R.drawable.bg_coupon_green);
		}else{
			holder.rmbText.setVisibility(View.VISIBLE);
			holder.countText.setVisibility(View.GONE);
			holder.numPriceText.setText(bean.getAmount().toString());
			holder.layoutLeft.setBackgroundResource(R.drawable.bg_coupon_red);
		}
		//使用状态： 0未使用  1已使用 2已失效
		switch (bean.getUseFlag()) {
		case 0:
			holder.useText.setText("立即使用");
			holder.useText.setBackgroundResource(R.drawable.bg_orangered_text);
			holder.useText.setEnabled(true);
			break;
		case 1:
		case 2:
			if(bean.getUseFlag()==2){
				holder.useText.setText("已失效");
			}else{
				holder.useText.setText("已使用");
			}
			holder.useText.setBackgroundResource(R.drawable.bg_deepgray_shape);
			holder.useText.setEnabled(false);
			holder.layoutLeft.setBackgroundResource(R.drawable.bg_coupon_gray);
			break;
		default:
			break;
		}
		
		// A new listener is set on each bind and captures this row's bean, so a recycled view acts
		// on the coupon it now shows. A disabled button gets no clicks.
		holder.useText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Scope 1 coupons apply to any order on the platform. The dialog therefore sends
				// the user to the main screen instead of a single service.
				if(bean.getCouponScope()==1){
					HintDialog messageDialog=new HintDialog(mContext){
						@Override
						public void onOkClicked() {
							Intent intent = new Intent(mContext, MainActivity.class);
							// CLEAR_TOP returns to an existing MainActivity and removes the
							// activities above it; the extra selects page 0.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("extra.pagechange", 0);
							CommonUtils.startActivity(mContext, intent);
							DateUtils2.playBackTransition((Activity) mContext);
						}
					};
					messageDialog.setMessage("该券可用于平台内任意订单支付使用，请选择您需要的服务");
					messageDialog.show();
				}else{
					ServiceNavigator.openService(mContext, bean.getServiceTypeId());
				}
			}
		});
	}
    
}
