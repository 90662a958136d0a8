/*
 * Collects a Holter user's name, sex and age in a dialog and hands them to a caller-supplied
 * callback. The constructor sets the layout, finds the views, wires the clicks and paints the
 * default sex, in that order, because each step uses what the step before set up. Both radios
 * write the shared sex field, which stays empty until one is clicked. The right button then checks
 * the name and age and forwards them with the sex code. Neither button dismisses the dialog on
 * success, and the back key is swallowed, so the callbacks must close it.
 */
package com.symetia.ecg.axd.lib.collect.controls;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.symetia.ecg.axd.lib.R;

public class HolterUserInfoDialog extends Dialog{

	private EditText nameEditText;
	private EditText ageEditText;
	private RadioButton manRadio;
	private RadioButton womanRadio;
	private TextView leftEventView,rightEventView;

	
	//holter 用户信息
	private String sex = "",defaultSex = "1",age = "0";
	private LeftTvEvent leftEvent;
    private RightTvEvent rightEvent;


	/**
	 * 左侧button监听
	 */
	public interface LeftTvEvent {
        public void leftTvEvent();
	}

	/**
	 * The listener is read at click time, so it can be set or replaced after construction. While
	 * it is null, a left click only logs.
	 */
	public void setLeftTvEvent(LeftTvEvent lievent) {
		leftEvent = lievent;
	}
	
	/**
	 * 右侧button监听，回传输入的用户信息
	 */
	public interface RightTvEvent {
        public void rightTvEvent(String nameStr,String sex,String ageStr);
	}

	/**
	 * While no right listener is set, a right click does nothing, because the checks and the
	 * callback all run inside the null test.
	 */
	public void setRightTvEvent(RightTvEvent miEvent) {
	    rightEvent = miEvent;
	}

	public HolterUserInfoDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.wr_holter_user_info);
		// Outside touches are ignored. Since onKeyDown also swallows back, the dialog closes only
		// by cancel on bad input or through the caller's callbacks.
		setCanceledOnTouchOutside(false);
		initViews();
		bindListeners();
		initSexSelection();
	}

	private void initViews(){
		nameEditText = (EditText) findViewById(R.id.holter_name_info);
		manRadio = (RadioButton) findViewById(R.id.sex_man);
		womanRadio = (RadioButton) findViewById(R.id.sex_women);
		ageEditText = (EditText) findViewById(R.id.holter_age_info);
		leftEventView = (TextView) findViewById(R.id.left_event_tv);
		rightEventView = (TextView) findViewById(R.id.right_event_tv);
	}


	private void bindListeners(){

		leftEventView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("blb", "left click 1");
				if (leftEvent != null) {
					Log.i("blb", "left click");
					leftEvent.leftTvEvent();
				}
			}
		});
		manRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both radios run this same selection. The clicked radio decides the sex: the
				// woman radio gives "2", the man radio gives "1".
				if(v == womanRadio){
					sex = "2";
					manRadio.setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
					womanRadio.setBackgroundResource(R.drawable.paper_speed_bg_selector_selected);
				}else{
					sex = "1";
					manRadio.setBackgroundResource(R.drawable.paper_speed_bg_selector_selected);
					womanRadio.setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
				}

			}
		});
		// Android passes the clicked view, so here v is always womanRadio: a click stores "2" and
		// highlights the woman option.
		womanRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(v == womanRadio){
					sex = "2";
					manRadio.setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
					womanRadio.setBackgroundResource(R.drawable.paper_speed_bg_selector_selected);
				}else{
					sex = "1";
					manRadio.setBackgroundResource(R.drawable.paper_speed_bg_selector_selected);
					womanRadio.setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
				}

			}
		});
		rightEventView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rightEvent != null) {
					Log.i("blb", "right click");
					String name = nameEditText.getText().toString().trim();
					age = ageEditText.getText().toString().trim();
					// The trimmed name must be 1 to 19 characters. For example, "   " trims to
					// empty and fails, and a 20-character name also fails. On failure a toast is
					// shown and the dialog is cancelled, rather than left open for the user to
					// correct.
					if (name != null && name.length() != 0 && name.length() < 20) {
					} else {
						Toast.makeText(getContext(), "用户名不能为空!", Toast.LENGTH_SHORT).show();
						HolterUserInfoDialog.this.cancel();
						return;
					}
					// parseInt only checks that age is a whole number within int range. For
					// example, "" or "3a" throws NumberFormatException, which is caught here. The
					// parsed value is dropped, and the trimmed string is what gets passed on.
					try {
						Integer.parseInt(age);
					} catch (Exception e) {
						Toast.makeText(getContext(), "年龄输入错误!", Toast.LENGTH_SHORT).show();
						HolterUserInfoDialog.this.cancel();
						return;
					}

					// The second argument is the chosen sex, or defaultSex when no option was
					// clicked. The first carries the trimmed name read above.
					rightEvent.rightTvEvent(name,sex.length() == 0 ? defaultSex : sex,age);
				}

			}
		});

	}
	
	/**
	 * Paints the option that matches defaultSex. With "1" the man option looks selected while sex
	 * is still empty, and the right click covers that case by falling back to defaultSex.
	 */
	private void initSexSelection(){
		if(defaultSex.equalsIgnoreCase("1")){
			manRadio.setBackgroundResource(R.drawable.paper_speed_bg_selector_selected);
			womanRadio.setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
		}else{
			manRadio.setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
			womanRadio.setBackgroundResource(R.drawable.paper_speed_bg_selector_selected);
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so it cannot close the dialog. Every other key goes to Dialog's
		// normal handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Log.i("blb", "-----key event back");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
