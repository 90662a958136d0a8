/*
 * Shows the doctor's bills by hosting MyBillListFragment in the fl_bill_list container, and the
 * fragment does the loading. The title-bar back icon and the system back key both finish the
 * screen and play the same transition.
 */
package com.rallefen.hmdoctor.main.activity;

import android.os.Bundle;
import android.view.View;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.main.fragment.MyBillListFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 我的账单 (Me tab): the doctor's bills, newest pages loaded as the list scrolls.
 */
@ContentView(R.layout.activity_bill_list)
public class BillListActivity extends PermissionBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a configuration change or a restore, the fragment manager already holds the
        // fragment, so adding it again would stack a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_bill_list) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_bill_list, MyBillListFragment.newInstance())
                    .commit();
        }
    }

    @Event(R.id.iv_titlebar_back)
    private void back(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
