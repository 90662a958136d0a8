/*
 * Hosts a NewPatientFragment in fragment_container under a fixed title, and returns result code
 * 201 whenever the user leaves through the title-bar button or the back key.
 */
package com.rallefen.hmdoctor.hospitalnew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.hospitalnew.fragment.NewPatientFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_newpatient)
public class NewPatientActivity extends PermissionBaseActivity {

	@ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;

	private NewPatientFragment fragment;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("新患者");
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up instead of added again; adding it would put a second copy in the container.
        if (savedInstanceState != null) {
        	fragment = (NewPatientFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else if (fragment == null) {
    		fragment = NewPatientFragment.newInstance("0", "");
    		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
    	}
        else fragment.refresh2();
	}

	@Event(R.id.ib_titlebar_left)
	private void onClickBack(View v) {
		// Both exits set 201 before finish, so the caller sees the same code either way.
		Intent intent = new Intent();
    	setResult(201, intent);
    	finish();
        DateUtils2.playForwardTransition(this);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
    	setResult(201, intent);
    	finish();
        DateUtils2.playForwardTransition(this);
	}
}
