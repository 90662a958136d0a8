/*
 * Switches between two fragments with a radio group, replacing the content with a fresh fragment
 * on each switch. currentTab records which one is shown and decides the slide direction. Tab 1 is
 * RehabilitationReportFragment and tab 2 is RehabilitativeGuidanceFragment. contentLayout, which
 * holds the floating button that opens TobeCancelledActivity, is visible only on tab 2. onRestart
 * refreshes whichever fragment is shown.
 */
package com.rallefen.hmdoctor.recover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.FloatDragView;
import com.rallefen.hmdoctor.recover.report.RehabilitationReportFragment;
import com.rallefen.hmdoctor.recover.report.RehabilitativeGuidanceFragment;
import com.rallefen.xutils.otherutils.CommonUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 远程康复
 */
@ContentView(R.layout.activity_tele_rehabilitation)
public class TeleRehabilitationActivity extends PermissionBaseActivity {
    @ViewInject(R.id.group_tele_rehabilitation)
    private RadioGroup tabGroup;
    @ViewInject(R.id.rbtn_kfbd)
    private RadioButton bdRadio;
    @ViewInject(R.id.rbtn_kfzd)
    private RadioButton zdRadio;

    @ViewInject(R.id.rl_content)
    private RelativeLayout contentLayout;

    private FragmentManager fragmentManager;
    /**
     * Starts at 1 and changes only in switchTab.
     */
    private int currentTab = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FloatDragView.addFloatDragView(this, false, 20,contentLayout, R.mipmap.icon_reha_refuse, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeleRehabilitationActivity.this, TobeCancelledActivity.class);
                CommonUtils.startActivity(TeleRehabilitationActivity.this, intent);
                DateUtils2.playBackTransition(TeleRehabilitationActivity.this);
            }
        });
        contentLayout.setVisibility(View.GONE);
        fragmentManager = getSupportFragmentManager();
        // The radio is checked before the listener is attached, so this initial check does not run
        // switchTab or replace the fragment twice.
        switch (currentTab) {
            case 1:
                bdRadio.setChecked(true);
                break;
            case 2:
                zdRadio.setChecked(true);
                break;
            default:
                bdRadio.setChecked(true);
                break;
        }
        fragmentManager.beginTransaction().replace(R.id.layout_content, createFragment(currentTab)).commit();
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup radioGroup, int i) {
                // Each tab change also sets contentLayout visibility: hidden for tab 1, shown for
                // tab 2.
                switch (i) {
                    case R.id.rbtn_kfbd:
                        contentLayout.setVisibility(View.GONE);
                        switchTab(1);
                        break;
                    case R.id.rbtn_kfzd:
                        contentLayout.setVisibility(View.VISIBLE);
                        switchTab(2);
                        break;
                }
            }
        });
    }

    /**
     * Any position other than 2 yields the report fragment.
     */
    private Fragment createFragment(int position) {
        Fragment fragment = null;
        switch (position) {
            case 1:
                fragment = new RehabilitationReportFragment();
                break;
            case 2:
                fragment = new RehabilitativeGuidanceFragment();
                break;
            default:
                fragment = new RehabilitationReportFragment();
                break;
        }
        return fragment;
    }

    private void switchTab(int newCurrentTab) {
        // Re-selecting the shown tab does nothing, so the fragment is not rebuilt.
        if (currentTab == newCurrentTab) {
            return;
        }
        int startAnim, endAnim;
        // Moving to a higher tab slides in from the right; for example, 1 to 2 uses in_form_right
        // and out_of_left, and 2 to 1 uses the mirrored pair.
        if (newCurrentTab > currentTab) {
            startAnim = R.anim.in_form_right;
            endAnim = R.anim.out_of_left;
        } else {
            startAnim = R.anim.in_form_left;
            endAnim = R.anim.out_of_right;
        }
        fragmentManager.beginTransaction().setCustomAnimations(startAnim, endAnim).replace(R.id.layout_content, createFragment(newCurrentTab)).commit();
        // Updated after the transaction is committed, so the next comparison and slide direction
        // use the tab now shown.
        currentTab = newCurrentTab;
    }

    @Override
    public void onBackPressed() {
        // Closes without setting a result.
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.iv_titlebar_back)
    private void onClickClose(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //刷新当前页面
        Fragment fragment = fragmentManager.getFragments().get(0);
        if(fragment instanceof RehabilitationReportFragment){
            ((RehabilitationReportFragment)fragment).refresh();
        }else if(fragment instanceof RehabilitativeGuidanceFragment){
            ((RehabilitativeGuidanceFragment)fragment).refresh();
        }
    }
}
