/*
 * Hosts a patient search screen: a keyword box above a PatientSearchFragment that does the
 * listing. Pressing Enter or the search button trims the box text and hands it to the fragment's
 * search(), adding the fragment first if none exists. The title-bar filter button opens
 * HospitalCareSearchFilterActivity with request code 100 and passes the three current
 * SearchFilterItem values. On RESULT_OK the returned values replace them and are forwarded to the
 * fragment's filter(). Both exit paths set result code 200 before finishing.
 */
package com.rallefen.hmdoctor.hospitalnew.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.hospitalnew.bean.SearchFilterItem;
import com.rallefen.hmdoctor.hospitalnew.fragment.PatientSearchFragment;
import com.rallefen.xutils.otherutils.CommonUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 病人列表的搜索界面
 */
@ContentView(R.layout.activity_hospitalcare_search)
public class HospitalCareSearchActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.btn_titlebar_right)
    private TextView filterButton;
    @ViewInject(R.id.et_patientsearch)
    private EditText searchEdit;
    @ViewInject(R.id.iv_clear_patientsearch)
    private ImageView clearButton;
    private PatientSearchFragment listFragment;
    /**
     * The three filters start as null and are filled only from the filter screen's result. They
     * are sent back to that screen each time so it can show the current choice.
     */
    private SearchFilterItem statusFilter , sexFilter, dateFilter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText("患者搜索");
        filterButton.setText("筛选");
        filterButton.setVisibility(View.VISIBLE);
        // A fresh start has no fragment, so the first pass adds one with an empty keyword; after a
        // configuration change the restored fragment is reused. Later searches reuse it through search().
        listFragment = (PatientSearchFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (listFragment == null) {
            listFragment = PatientSearchFragment.newInstance("", "");
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, listFragment).commit();
        }
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Because the text is trimmed, a box holding only spaces still hides the clear
                // button.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // One Enter press produces both a down and an up event. Acting only on ACTION_DOWN
                // runs the search once per press.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                    String keyword = searchEdit.getText().toString().trim();
                    if (listFragment == null) {
                        listFragment = PatientSearchFragment.newInstance("",keyword);
                        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, listFragment).commit();
                    } else {
                        listFragment.search(keyword);
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still receives
                // Enter as well.
                return false;
            }
        });
    }

    @Event(R.id.iv_clear_patientsearch)
    private void clear(View v) {
        // Emptying the text fires the TextWatcher set up in onCreate, which hides the clear
        // button. The list is not searched again.
        searchEdit.setText("");
    }

    @Event(R.id.btn_search)
    private void search(View v) {
        String keyword = searchEdit.getText().toString().trim();
        if (listFragment == null) {
            listFragment = PatientSearchFragment.newInstance("", keyword);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, listFragment).commit();
        } else {
            listFragment.search(keyword);
        }
    }

    @Event(R.id.btn_titlebar_finish)
    private void back(View v) {
        // Result code 200 is what the caller receives on this exit and in onBackPressed alike.
        setResult(200, new Intent());
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * 筛选
     */
    @Event(R.id.btn_titlebar_right)
    private void filter(View v) {
        Intent intent = new Intent(this, HospitalCareSearchFilterActivity.class);
        intent.putExtra("inhosStatus", statusFilter);
        intent.putExtra("sex", sexFilter);
        intent.putExtra("date", dateFilter);

        // Request code 100 is the one onActivityResult checks for.
        CommonUtils.startActivityForResult(this, intent, 100);
        DateUtils2.playBackTransition(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // These keys match those the filter screen puts on confirm. Unselected groups come
            // back there as empty items rather than null. Status and sex are reduced to their ids,
            // while the whole date item is passed on, keeping its name.
            statusFilter = (SearchFilterItem) data.getSerializableExtra("inhosStatus");
            dateFilter = (SearchFilterItem) data.getSerializableExtra("date");
            sexFilter = (SearchFilterItem) data.getSerializableExtra("sex");
            listFragment.filter(statusFilter.getId(), sexFilter.getId(), dateFilter);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(200, new Intent());
        finish();
        DateUtils2.playForwardTransition(this);

    }
}
