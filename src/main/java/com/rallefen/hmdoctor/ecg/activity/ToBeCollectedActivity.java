/*
 * Hosts an EcgWaitCollectListFragment under the title "to be collected", adding it into
 * fl_expertrecords on first creation only. Both back paths finish the activity and call
 * DateUtils2.playForwardTransition.
 */
package com.rallefen.hmdoctor.ecg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.ecg.list.EcgWaitCollectListFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_tobe_collected)
public class ToBeCollectedActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;

    private EcgWaitCollectListFragment recordsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("待采集");
        // After recreation the FragmentManager restores the fragment itself, so adding it again
        // would stack a second copy. recordsFragment is therefore set only on first creation.
        if (savedInstanceState == null) {
            recordsFragment = EcgWaitCollectListFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_expertrecords, recordsFragment)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.iv_back_titlebar)
    private void onClickClose(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

}
