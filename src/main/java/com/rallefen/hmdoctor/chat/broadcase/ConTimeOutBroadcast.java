/*
 * Reacts to the connection-error broadcast: when the state extra is 0 or missing, it opens the
 * hint screen. Any other state only logs.
 */
package com.rallefen.hmdoctor.chat.broadcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallefen.hmdoctor.common.activity.HintActivity;

import org.xutils.common.util.LogUtil;

public class  ConTimeOutBroadcast extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.i("服务器连接异常");
		int state = intent.getIntExtra("com.xmpp.conerror.extra", 0);
		if (state == 0) {
			Intent broadcast = new Intent(context, HintActivity.class);
			// NEW_TASK is needed because a receiver's context is not an Activity.
			broadcast.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(broadcast);
		}
	}
}
