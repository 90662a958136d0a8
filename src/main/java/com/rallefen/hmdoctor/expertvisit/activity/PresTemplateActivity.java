/*
 * Hosts TemplateSelectFragment to list prescription templates and filter them with a search box.
 * Each edit trims the box's text, passes it to the fragment and asks the fragment to reload; the
 * clear icon is visible only while the box has text. The fragment is created once from prestypeid
 * and regRecId and found again through the fragment manager after recreation. A RESULT_OK for
 * request 100 reloads the list. One for request 200 is passed to this screen's caller, and the
 * screen closes.
 */
package com.rallefen.hmdoctor.expertvisit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.expertvisit.fragment.TemplateSelectFragment;
import com.rallefen.xutils.otherutils.CommonUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_prestemplate)
public class PresTemplateActivity extends PermissionBaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;

    @ViewInject(R.id.iv_clear_patientsearch)
    private ImageView clearButton;

    @ViewInject(R.id.et_patientsearch)
    private EditText searchEdit;

    private TemplateSelectFragment listFragment;

    private String prestypeId;

    /**
     * Public key name for a template id extra.
     */
    public static String extraTrpiId = "extra.trpiid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText("处方模板");
        prestypeId = getIntent().getStringExtra("extra.prestypeid");
        String regRecId = getIntent().getStringExtra("presselect.regRecId");

        // After recreation the fragment manager already holds the fragment, so this lookup avoids
        // adding a second copy on top of it.
        listFragment = (TemplateSelectFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (listFragment == null) {
            listFragment = TemplateSelectFragment.newInstance(prestypeId, regRecId);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, listFragment).commit();
        }

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the icon's space, so the search box does not
                // shift while typing.
                if (searchEdit.getText().toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
                applySearchText();
            }
        });
    }

    private void applySearchText() {
        // Trimmed, so text made only of spaces filters as an empty search.
        listFragment.setSearchStr(searchEdit.getText().toString().trim());
        listFragment.refresh();
    }

    @Event(R.id.iv_clear_patientsearch)
    private void clear(View view) {
        if(CommonUtils.isFastDoubleClick())return;
        // Clearing the box also runs the watcher, which hides the clear icon.
        searchEdit.setText("");
        applySearchText();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 returning OK only reloads the list; the screen stays open.
        if(resultCode == RESULT_OK && requestCode == 100) {
            listFragment.refresh();
        } else if (resultCode == RESULT_OK && requestCode == 200) { // 流程回来
            setResult(RESULT_OK, data);
            finish();
            DateUtils2.playForwardTransition(this);
        }
    }

    /**
     * 手机返回键
     */
    @Override
    public void onBackPressed() {
        // Returns RESULT_OK with no data, so PresSelectActivity, which opened this screen with
        // request 300, closes as well without passing a result.
        setResult(RESULT_OK);
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * 返回 自己点击所走
     */
    @Event(R.id.iv_titlebar_backicon)
    private void onClickClose(View view) {
        setResult(RESULT_OK);
        finish();
        DateUtils2.playForwardTransition(this);
    }

}
