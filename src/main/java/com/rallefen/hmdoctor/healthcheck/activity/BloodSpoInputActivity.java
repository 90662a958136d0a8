/*
 * Manual entry screen for a blood oxygen value: a RulerView sets the number, and each selection is
 * copied into numText. The arrow buttons step the ruler left or right. Back, by button or key,
 * closes the screen with the forward transition.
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

/**
 * 血氧的手工录入
 */
@ContentView(R.layout.activity_bloodspoinput)
public class BloodSpoInputActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;

    @ViewInject(R.id.rulerView)
    private RulerView rulerView;

    @ViewInject(R.id.tv_num)
    private TextView numText;

    @ViewInject(R.id.btn_tl)
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText("血氧");

        initRuler();

        ButtonStyleUtils.setThemeButton(this, saveButton, "保存");
    }

    /**
     * Sets the ruler to a unit of 0.1, a default of 10 and an end of 100, and mirrors every
     * selected value string into numText.
     */
    private void initRuler() {
        rulerView.setUnitNum(0.1f);
        rulerView.setDefaultNum(10);
        rulerView.setEndNum(100);
        rulerView.setOnNumSelectListener(new RulerView.OnNumSelectListener() {
            @Override
            public void onNumSelect(String num) {
                numText.setText(num);
            }
        });
    }

    @Event(R.id.img_left)
    private void toLeft(View view) {
        rulerView.toLeft(1);
    }

    @Event(R.id.img_right)
    private void toRight(View view) {
        rulerView.toRight(1);
    }

    @Event(R.id.img_back)
    private void onClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
