/*
 * Displays the consultation price list screen. Its only logic sets the title and closes the
 * screen: both the title-bar back icon and the system back button finish the activity and play the
 * transition from DateUtils2.
 */
package com.rallefen.hmdoctor.consultation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_conpricelist)
public class ConPriceListActivity extends PermissionBaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("");
    }

    /**
     * Bound to the title-bar back icon. It closes the screen without setting a result.
     */
    @Event(R.id.iv_titlebar_back)
    private void toback(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
