/*
 * Hosts a patient search screen: a PatientSearchFragment created with an empty query fills the
 * container fl_expertrecords, and the search button passes the typed text to that fragment's
 * search method. A text watcher shows the clear icon only while the field holds text. Clearing
 * empties the field, which fires the watcher and hides the icon again. Back, by the system key or
 * the title arrow, finishes and runs DateUtils2's transition.
 */
package com.rallefen.hmdoctor.ecg.activity;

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
import com.rallefen.hmdoctor.ecg.list.PatientSearchFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ecg_patient)
public class EcgPatientActivity extends PermissionBaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView tvTitle;
    @ViewInject(R.id.iv_clear_patientsearch)
    private ImageView ivClearSearch;
    @ViewInject(R.id.et_patientsearch)
    private EditText etSearch;

    private PatientSearchFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("心电患者");
        fragment = PatientSearchFragment.newInstance("");
        getSupportFragmentManager().beginTransaction().add(R.id.fl_expertrecords, fragment).commit();
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift
            // while typing.
            @Override
            public void afterTextChanged(Editable s) {
                if (etSearch.getText().toString().length() > 0) {
                    ivClearSearch.setVisibility(View.VISIBLE);
                } else {
                    ivClearSearch.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event({R.id.iv_back})
    private void onClickClose(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.btn_search_ecgpatient)
    private void search(View v) {
        // A search runs only from this button, not on each keystroke.
        if (fragment != null) {
            fragment.search(etSearch.getText().toString());
        }
    }

    @Event({R.id.iv_clear_patientsearch})
    private void clear(View v) {
        etSearch.setText("");
    }
}
