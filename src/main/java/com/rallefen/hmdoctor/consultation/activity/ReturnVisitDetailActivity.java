/*
 * Shows one return visit passed in the intent as "extra.item": the visitor's name shortened by
 * MyTextUtils.maxEms with 4, the visit time, and the content, which scrolls inside its own
 * TextView. The title-bar back button and the back key both finish with the forward transition.
 */
package com.rallefen.hmdoctor.consultation.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.consultation.bean.ReturnVisitItem;
import com.rallefen.xutils.otherutils.MyTextUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_returnvisitdetail)
public class ReturnVisitDetailActivity extends PermissionBaseActivity {
	
	@ViewInject(R.id.tv_titlebar_title)
	private TextView titleText;
	@ViewInject(R.id.tv_name_retde)
	private TextView doctorNameText;
	@ViewInject(R.id.tv_content_retde)
	private TextView contentText;
	@ViewInject(R.id.tv_time_retde)
	private TextView visitTimeText;
	
	private ReturnVisitItem visitItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText.setText("回访详情");

		visitItem = (ReturnVisitItem) getIntent().getSerializableExtra("extra.item");
		doctorNameText.setText("回访人：" + MyTextUtils.maxEms(visitItem.doctorName, 4));
		visitTimeText.setText(visitItem.rvisitTime);
		contentText.setText(visitItem.rvisitContent);
		contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	@Event({ R.id.iv_titlebar_back })
	private void onClickBack(View v) {
		finish();
		DateUtils2.playForwardTransition(this);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called; finish is called directly so the forward transition
		// follows it, as in onClickBack.
		finish();
		DateUtils2.playForwardTransition(this);
	}
}
