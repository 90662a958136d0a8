/*
 * Lets the user pick a blood-sugar value on a ruler, from 10 up to 100 in steps of 0.1, while a
 * text view mirrors the current pick.
 */
package com.rallefen.hmdoctor.healthcheck.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.RulerView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bloodsugarinput)
public class BloodSugarInputActivity extends PermissionBaseActivity {
	@ViewInject(R.id.rulerView)
	private RulerView ruler;
	@ViewInject(R.id.tv_titlebar_title)
	private TextView titleView;
	@ViewInject(R.id.tv_num)
	private TextView numView;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleView.setText("血糖");

		setupRuler();

		ButtonStyleUtils.styleButton(this, saveButton, "保存");
	}

	/**
	 * Each ruler value that is picked is shown at once in numView.
	 */
	private void setupRuler()
	{
		ruler.setUnitNum(0.1f);
		ruler.setDefaultNum(10);
		ruler.setEndNum(100);
		ruler.setOnNumSelectListener(new RulerView.OnNumSelectListener() {
			@Override
			public void onNumSelect(String value) {
				numView.setText(value);
			}
		});
	}

	/**
	 * Both minus and plus move the ruler one step, so each tap changes the value by 0.1.
	 */
	@Event(value = R.id.iv_minus)
	private void toLeft(View view)
	{
		ruler.toLeft(1);
	}

	@Event(value = R.id.iv_plus)
	private void toRight(View view)
	{
		ruler.toRight(1);
	}

	@ViewInject(R.id.btn_tl)
	private Button saveButton;

	/**
	 * The title-bar back button and the system back key both close the screen with the same
	 * transition.
	 */
	@Event(value = R.id.layout_back)
	private void onClickBack(View view)
	{
		finish();
		DateUtils2.finishTransition(this);
	}

	@Override public void onBackPressed() {
		finish();
		DateUtils2.finishTransition(this);
	}
}
