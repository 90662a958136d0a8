/*
 * Lets the doctor choose between following the system theme, forced light, and forced dark.
 * onCreate first checks the radio button that matches the stored choice and only then installs the
 * listener, so that initial check neither saves nor applies anything. After that, each new choice
 * is stored through AppPreferences and handed to NightModeUtils.
 */
package com.rallefen.hmdoctor.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dao.AppPreferences;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.NightModeUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 深色模式设置: "default" follows the system, "light" and "dark" force a mode. The choice is saved
 * (AppPreferences.setChooseTheme, read again by HmApplication at start) and applied at once.
 */
@ContentView(R.layout.activity_dark_setting)
public class DarkSetting extends PermissionBaseActivity {

    @ViewInject(R.id.rg_dark_setting)
    private RadioGroup themeGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String theme = AppPreferences.getChooseTheme(this);
        if ("light".equals(theme)) {
            themeGroup.check(R.id.rb_dark_light);
        } else if ("dark".equals(theme)) {
            themeGroup.check(R.id.rb_dark_dark);
        } else {
            // Any stored value other than "light" or "dark", including null, falls back to
            // following the system.
            themeGroup.check(R.id.rb_dark_default);
        }
        themeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String chosen;
                if (checkedId == R.id.rb_dark_light) {
                    chosen = "light";
                } else if (checkedId == R.id.rb_dark_dark) {
                    chosen = "dark";
                } else {
                    chosen = "default";
                }
                // Reselecting the mode that is already stored is skipped, so it is not applied
                // again; for example, with "dark" stored, tapping dark changes nothing.
                if (!chosen.equals(AppPreferences.getChooseTheme(DarkSetting.this))) {
                    AppPreferences.setChooseTheme(DarkSetting.this, chosen);
                    NightModeUtils.applyNightMode(chosen);
                }
            }
        });
    }

    /**
     * The title-bar back icon and the back key behave the same way: both finish the screen with
     * the shared transition.
     */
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
