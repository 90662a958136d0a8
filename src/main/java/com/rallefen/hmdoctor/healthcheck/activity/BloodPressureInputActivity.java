/*
 * Shows a ruler picker whose selected number is mirrored into a text label, with arrow buttons
 * that move the ruler one step each way. The ruler is set up once in onCreate, and from then on
 * its listener keeps the label in sync.
 */
package com.rallefen.hmdoctor.healthcheck.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.common.views.RulerView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bloodpressureinput)
public class BloodPressureInputActivity extends PermissionBaseActivity {
	@ViewInject(R.id.tv_titlebar_title)
	private TextView tvTitleBarTitle;
	@ViewInject(R.id.rulerView)
	private RulerView rulerView;
	@ViewInject(R.id.tv_num)
	private TextView tvNum;
	@ViewInject(R.id.btn_tl)
	private Button btnSave;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvTitleBarTitle.setText("血压");
		initRuler();
		ButtonStyleUtils.setThemeButton(this,btnSave,"保存");
	}

	private void initRuler() {
		rulerView.setUnitNum(0.1f);
		rulerView.setDefaultNum(10);
		rulerView.setEndNum(100);
		// The listener receives the number already formatted as a string and shows it as-is.
		rulerView.setOnNumSelectListener(new RulerView.OnNumSelectListener() {
			@Override
			public void onNumSelect(String num) {
				tvNum.setText(num);
			}
		});
	}

	@Event(R.id.img_left)
	private void toLeft(View view) {
		// Each arrow tap moves the ruler by one step. The resulting value reaches tvNum through
		// the select listener.
		rulerView.toLeft(1);
	}

	@Event(R.id.img_right)
	private void toRight(View view) {
		rulerView.toRight(1);
	}

	@Event(R.id.img_titlebar_back)
	private void onClickBack(View view) {
		finish();
		// Both the back arrow and the system back key close the screen with the same transition.
		DateUtils2.playForwardTransition(BloodPressureInputActivity.this);
	}

	@Override
	public void onBackPressed() {
		finish();
		DateUtils2.playForwardTransition(BloodPressureInputActivity.this);
	}
}
