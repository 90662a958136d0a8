/*
 * Hosts a rehabilitation list fragment under a fixed title and reloads the list when a screen it
 * launched reports success. The fragment is created and attached in onCreate and kept in a field,
 * so it already exists when onActivityResult calls refresh on it. Both ways out, the system back
 * key and the back icon, finish the activity and play the same transition.
 */
package com.rallefen.hmdoctor.recover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.recover.report.RehabilitationListFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_to_be_cancelled)
public class TobeCancelledActivity extends PermissionBaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;

    private RehabilitationListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView.setText("待取消指导");
        // The "3" and empty-string arguments go to the fragment's factory as they are.
        fragment = RehabilitationListFragment.newInstance("3", "");
        getSupportFragmentManager().beginTransaction().add(R.id.layout_content, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 200 with RESULT_OK triggers a reload; any other result, including a
        // cancelled child screen, leaves the list as it is.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            fragment.refresh();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * xUtils binds this handler to the back icon, and it closes the screen the way onBackPressed
     * does, but without calling super.
     */
    @Event(value = R.id.iv_back)
    private void back(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
