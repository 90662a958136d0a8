/*
 * Shows an image list by hosting a MedVideoFragment in the fragment container under a fixed title,
 * built from the "recId" and "serviceTypeId" extras of the launching intent. The title-bar back
 * button and the system back key behave the same: each finishes the activity and plays the forward
 * transition.
 */
package com.rallefen.hmdoctor.expertvisit.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.fragment.MedVideoFragment;
import com.rallefen.hmdoctor.common.utils.DateUtils2;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_dataimagelist)
public class DataImageListActivity extends PermissionBaseActivity {
	@ViewInject(R.id.tv_titlebar_title)
	private TextView titleView;
	private String recId;
	private String serviceTypeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleView.setText("影像列表");
		// getStringExtra gives null for a missing extra, and that null is passed to the fragment
		// unchanged.
		recId = getIntent().getStringExtra("recId");
		serviceTypeId = getIntent().getStringExtra("serviceTypeId");

		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, MedVideoFragment.newInstance(recId, serviceTypeId, false, false)).commit();
	}

	/** 点击返回 */
	@Event(R.id.btn_titlebar_left)
	private void onClickBack(View v) {
		this.finish();
		DateUtils2.playForwardTransition(this);
	}

	@Override
	public void onBackPressed() {
		this.finish();
		DateUtils2.playForwardTransition(this);
	}

}
