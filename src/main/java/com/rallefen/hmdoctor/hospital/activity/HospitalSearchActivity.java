/*
 * Search screen for finding patients by name. A text watcher shows the clear icon only while the
 * trimmed input is non-empty, and tapping the icon empties the field. The first non-blank search
 * adds a PatientListFragment for that name into fragment_container. Later searches reuse that
 * fragment and call its search method instead of adding another one.
 */
package com.rallefen.hmdoctor.hospital.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.hospital.fragment.PatientListFragment;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_hospitalsearch)
public class HospitalSearchActivity extends PermissionBaseActivity {

    @ViewInject(R.id.et_hospitalsearch)
    private EditText editText_search;
    @ViewInject(R.id.iv_clear_hospitalsearch)
    private ImageView img_clear;
    
    /**
     * Null until the first search; after that it holds the one fragment reused for every later
     * query.
     */
    private PatientListFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        editText_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    // INVISIBLE keeps the icon's space reserved in the layout.
                    img_clear.setVisibility(View.INVISIBLE);
                } else {
                    img_clear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Event(value = R.id.iv_clear_hospitalsearch)
    private void clear(View v) {
        editText_search.setText("");
    }

    @Event(R.id.btn_search)
    private void search(View v) {
        final String search = editText_search.getText().toString().trim();
        // A blank or whitespace-only query only shows a toast.
        if (TextUtils.isEmpty(search)) {
            ToastUtils.toast(this, "");
        } else {
        	
        	if (searchFragment == null) {
        		// The fragment's first request uses the name given here.
        		searchFragment = PatientListFragment.newInstance("", search);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragment_container, searchFragment)
                        .commit();
            } else {
            	// Reuses the existing fragment, which resets to page 1 and reloads with the new
            	// name.
            	searchFragment.search(search);
            }
        }
    }

    @Event(value = R.id.btn_back_hospitalsearch)
    private void back(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
