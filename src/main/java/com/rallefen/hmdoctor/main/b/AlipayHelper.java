/*
 * Runs an Alipay payment on a new thread and passes the result string to the caller's Handler as a
 * message with what = 1. A null order string only shows a failure toast.
 */
package com.rallefen.hmdoctor.main.b;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

public class AlipayHelper {
	private Handler mHandler;
	private Activity mActivity;
	public AlipayHelper(Handler handler,Activity activity){
		this.mHandler = handler;
		this.mActivity = activity;
	}
	
	/**
	 * 调用支付宝支付，结果通过Handler发送
	 * @param payInfo 支付订单信息
	 */
	public void pay(final String payInfo){
		if (payInfo != null) {
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(mActivity);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(payInfo,true);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};
			// 在子线程中调用
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}else{
			Toast.makeText(mActivity, "支付宝支付调用失败", Toast.LENGTH_SHORT).show();
		}
	}

}
