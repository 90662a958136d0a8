/*
 * Shows the template list through an OutpatRepSearchFragment placed in layout_content and filters
 * it from the search field. onCreate reuses a fragment restored into that container, otherwise it
 * adds a new one with an empty keyword, so one instance sits there. Each text change toggles the
 * clear icon and reruns the fragment search. A result for request code 200 with RESULT_OK reruns
 * the same search.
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
import com.rallefen.hmdoctor.expertvisit.fragment.OutpatRepSearchFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的模板
 */

@ContentView(R.layout.activity_outpat_repmodel)
public class OutpatRepModelActivity extends PermissionBaseActivity{
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;

    @ViewInject(R.id.et_patientsearch)
    private EditText searchEdit;

    @ViewInject(R.id.iv_clear_patientsearch)
    private ImageView clearButton;

    /**
     * Kept so text changes and returning results can call searchByKeyword; after recreation it is
     * found again by container id.
     */
    private OutpatRepSearchFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("我的模板");

        // After recreation the fragment manager has already restored the fragment, so looking it
        // up avoids adding a second one.
        if (savedInstanceState != null) {
            searchFragment = (OutpatRepSearchFragment) getSupportFragmentManager().findFragmentById(R.id.layout_content);
        }
        if (searchFragment == null) {
            searchFragment = OutpatRepSearchFragment.newInstance("");
            getSupportFragmentManager().beginTransaction().add(R.id.layout_content, searchFragment).commit();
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
                // The icon check uses the untrimmed length while the search uses trimmed text, so
                // spaces alone show the icon yet search with an empty keyword. INVISIBLE keeps the
                // icon's space.
                if(searchEdit.getText().toString().length()>0){
                    clearButton.setVisibility(View.VISIBLE);
                }else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
                if (searchFragment != null) {
                    searchFragment.searchByKeyword(searchEdit.getText().toString().trim());//开始搜索
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 200 && resultCode == RESULT_OK){
            if (searchFragment != null) {
                searchFragment.searchByKeyword(searchEdit.getText().toString().trim());
            }
        }
    }

    @Event(R.id.iv_clear_patientsearch)
    private void clear(View v) {
        // Setting empty text fires afterTextChanged, which hides the icon and searches with an
        // empty keyword.
        searchEdit.setText("");
    }

    @Override
    public void onBackPressed() {
        // The superclass back handling runs first, then finish and the forward transition, as with
        // the title-bar back button.
        super.onBackPressed();
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.iv_title_left)
    private void back(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
