/*
 * Maps a coupon's service type id to the screen where that service is used. Ids 2, 6, 8, 14, 15
 * and 16 each start an activity and then play the back transition. Ids 7 and 20 show a dialog
 * saying no service is available. Any other id does nothing. The caller is CouponAdapter's use
 * button, which passes the coupon's serviceTypeId.
 */
package com.rallefen.hmdoctor.coupon.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.rallefen.hmdoctor.clinic.activity.ClinicWaitingActivity;
import com.rallefen.hmdoctor.common.dialog.HintDialog;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.consultation.activity.ConsultaionActivity;
import com.rallefen.hmdoctor.ecg.activity.AcquisitionObjectActivity;
import com.rallefen.hmdoctor.healthcare.activity.HealthCareActivity;
import com.rallefen.hmdoctor.remotebtype.activity.RemoteListActivity;
import com.rallefen.hmdoctor.remoteroom.activity.RoomListActivity;
import com.rallefen.xutils.otherutils.CommonUtils;

public class ServiceNavigator {
	/**
	 * 开通相应服务
	 * @param serviceTypeId 服务ID
	 */
	public static void openService(Context context, int serviceTypeId){
		// Ids 7 and 20 show the same dialog, and OK only dismisses it.
		if (serviceTypeId==7) {
			HintDialog messageDialog=new HintDialog(context){
				@Override
				public void onOkClicked() {
					dismiss();
				}
				
			};
			messageDialog.setMessage("暂无可用服务");
			messageDialog.show();
		} else if (serviceTypeId==8) {
			//健康管理
			CommonUtils.startActivity(context,new Intent(context, HealthCareActivity.class));
			// The cast needs an Activity context; any other Context throws ClassCastException
			// after the activity has been started.
			DateUtils2.playBackTransition((Activity) context);
		} else if (serviceTypeId==6) {
			//云诊所
			CommonUtils.startActivity(context,new Intent(context, ClinicWaitingActivity.class));
			DateUtils2.playBackTransition((Activity) context);
		}else if (serviceTypeId==14) {
			CommonUtils.startActivity(context,new Intent(context, RemoteListActivity.class));
			DateUtils2.playBackTransition((Activity) context);
		}else if (serviceTypeId==15) {
			CommonUtils.startActivity(context,new Intent(context, RoomListActivity.class));
			DateUtils2.playBackTransition((Activity) context);
		}else if (serviceTypeId==16) {
			CommonUtils.startActivity(context,new Intent(context, AcquisitionObjectActivity.class));
			DateUtils2.playBackTransition((Activity) context);
		} else if (serviceTypeId==20) {
			HintDialog messageDialog=new HintDialog(context){
				@Override
				public void onOkClicked() {
					dismiss();
				}
				
			};
			messageDialog.setMessage("暂无可用服务");
			messageDialog.show();
		} else if (serviceTypeId==2) {
			CommonUtils.startActivity(context,new Intent(context, ConsultaionActivity.class));
			DateUtils2.playBackTransition((Activity) context);
		}
	}
}
