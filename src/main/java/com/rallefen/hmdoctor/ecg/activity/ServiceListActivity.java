/*
 * Shows the ECG service package list by adding EcgServiceListFragment into the fl_expertrecords
 * container under a titled bar. Leaving by the title-bar button or by the back key gives the same
 * result.
 */
package com.rallefen.hmdoctor.ecg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.ecg.list.EcgServiceListFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_service_list)
public class ServiceListActivity extends PermissionBaseActivity {

	@ViewInject(R.id.tv_titlebar_title)
	private TextView titleView;
	private EcgServiceListFragment serviceFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText("服务包列表");
		serviceFragment = EcgServiceListFragment.newInstance();
		getSupportFragmentManager().beginTransaction().add(R.id.fl_expertrecords, serviceFragment).commit();
	}

	@Event(R.id.btn_back_activity)
	private void onClickClose(View v) {
		// Both exits report RESULT_OK, so the caller sees the same result whichever way the screen
		// is closed.
		setResult(RESULT_OK);
		finish();
		DateUtils2.playForwardTransition(ServiceListActivity.this);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
		DateUtils2.playForwardTransition(ServiceListActivity.this);
	}
}
