/*
 * Hosts a RehabilitationListFragment and feeds it a keyword plus five filter values. Every text
 * change re-applies the filters with the trimmed input. The filter button opens
 * RehabiliGuideFilterActivity with the current filters under request code 100; its OK result
 * replaces all five filters, recolours the button and re-applies them. All five filters start null
 * until that screen returns.
 */
package com.rallefen.hmdoctor.recover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.consultation.bean.SearchItem;
import com.rallefen.hmdoctor.recover.report.RehabilitationListFragment;
import com.rallefen.xutils.otherutils.CommonUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 搜索
 */
@ContentView(R.layout.activity_rehabilitation_report_search)
public class RehabilitationReportSearchActivity extends PermissionBaseActivity {
    @ViewInject(R.id.imgbtn_titlebar_right)
    private Button rightButton;
    @ViewInject(R.id.et_patientsearch)
    private EditText searchInput;
    @ViewInject(R.id.iv_clear_patientsearch)
    private ImageView clearIcon;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    /**
     * Receives every search through setFilters; the filter fields and keyword live here, not in
     * the fragment.
     */
    private RehabilitationListFragment searchFragment;

    private SearchItem dateFilter;//日期
    private SearchItem statusFilter;//状态
    private SearchItem hospitalStatusFilter;//住院状态
    private SearchItem sexFilter;//性别
    private SearchItem typeFilter;//类型
    private String tabFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("搜索");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setTextColor(ContextCompat.getColor(this,R.color.t10));
        tabFlag = getIntent().getStringExtra("tabFlag");
        // Reuses a fragment the manager restored after recreation; adding only when it is absent
        // avoids stacking a second copy in layout_content.
        searchFragment = (RehabilitationListFragment) getSupportFragmentManager().findFragmentById(R.id.layout_content);
        if (searchFragment == null) {
            searchFragment = RehabilitationListFragment.newInstance(tabFlag, "");
            getSupportFragmentManager().beginTransaction().add(R.id.layout_content, searchFragment).commit();
        }


        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the icon's space, so the input does not shift
                // as text appears.
                if (searchInput.getText().toString().length() > 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.INVISIBLE);
                }
                // Runs on each keystroke. Before the first filter result, the five filters passed
                // here are still null.
                if (searchFragment != null) {
                    searchFragment.setFilters(dateFilter, statusFilter,hospitalStatusFilter,sexFilter,typeFilter,
                            searchInput.getText().toString().trim());
                }
            }
        });
    }

    @Event(R.id.imgbtn_titlebar_right)
    private void btnRight(View view){
        // Sends the current filters so the filter screen can start from them; unset ones go as
        // null extras.
        Intent intent = new Intent(this, RehabiliGuideFilterActivity.class);
        intent.putExtra("tabFlag", tabFlag);
        intent.putExtra("filterdate",dateFilter);
        intent.putExtra("filterstatus",statusFilter);
        intent.putExtra("filtersex",sexFilter);
        intent.putExtra("filterinHosStatus",hospitalStatusFilter);
        intent.putExtra("filtertype",typeFilter);
        CommonUtils.startActivityForResult(this, intent,100);
        DateUtils2.playBackTransition(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==100&&resultCode==RESULT_OK){
            dateFilter = (SearchItem) data.getSerializableExtra("filterdate");
            statusFilter = (SearchItem) data.getSerializableExtra("filterstatus");
            hospitalStatusFilter = (SearchItem) data.getSerializableExtra("filterinHosStatus");
            sexFilter = (SearchItem) data.getSerializableExtra("filtersex");
            typeFilter = (SearchItem) data.getSerializableExtra("filtertype");
            // Every filter must come back non-null, because getId is called on each. All five ids
            // null means nothing is selected and the button takes t10; for example, choosing only
            // a sex gives t50.
            if (dateFilter.getId() == null &&
                    statusFilter.getId() == null&&
                    hospitalStatusFilter.getId() == null&&
                    sexFilter.getId() == null&&
                    typeFilter.getId() == null) {
                rightButton.setTextColor(ContextCompat.getColor(this,R.color.t10));
            }else
                rightButton.setTextColor(ContextCompat.getColor(this,R.color.t50));

            if (searchFragment != null) {
                searchFragment.setFilters(dateFilter, statusFilter,hospitalStatusFilter,sexFilter,typeFilter,
                        searchInput.getText().toString().trim());
            }
        }else if(requestCode==200&&resultCode==RESULT_OK){
            if (searchFragment != null) {
                searchFragment.setFilters(dateFilter, statusFilter,hospitalStatusFilter,sexFilter,typeFilter,
                        searchInput.getText().toString().trim());
            }
        }
    }

    @Event(value = R.id.iv_clear_patientsearch)
    private void clear(View view) {
        // Setting empty text fires afterTextChanged, which hides the icon and re-runs the search
        // with an empty keyword.
        searchInput.setText("");
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK to the caller on every exit.
        setResult(RESULT_OK);
        super.onBackPressed();
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.iv_titlebar_back)
    private void back(View view){
        setResult(RESULT_OK);
        finish();
        DateUtils2.playForwardTransition(this);
    }

}
