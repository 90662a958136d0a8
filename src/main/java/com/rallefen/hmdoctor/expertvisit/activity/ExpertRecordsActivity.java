/*
 * Shows the consultation record list, with one removable chip per active filter. onCreate adds
 * ExpertRecordListFragment and hides the three chips. The title's right button opens
 * ExpertRecordsFilterActivity with the current sex, date and proxy-doctor items. A RESULT_OK
 * answer for request 100 replaces all three items, shows a chip for each item with a non-empty id
 * and refreshes the list. Tapping a chip clears that item's id and refreshes again. refreshList
 * turns the three items into the fragment's applyFilter arguments.
 */
package com.rallefen.hmdoctor.expertvisit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.consultation.bean.SearchItem;
import com.rallefen.hmdoctor.expertvisit.fragment.ExpertRecordListFragment;
import com.rallefen.xutils.otherutils.CommonUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Description: 专家坐诊约诊记录页
 */
@ContentView(R.layout.activity_expertrecords)
public class ExpertRecordsActivity extends PermissionBaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.imgbtn_titlebar_right)
    private Button rightButton;
    @ViewInject(R.id.tv_sex_expertrecords)
    private TextView sexText;
    @ViewInject(R.id.tv_time_expertrecords)
    private TextView timeText;
    @ViewInject(R.id.tv_isdl_expertrecords)
    private TextView dlText;

    /**
     * Created once in onCreate and reused; every filter change goes through its applyFilter.
     */
    private ExpertRecordListFragment listFragment;

    //保存筛选条件
    private SearchItem sexItem, dateItem, dlItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("看诊记录");
        rightButton.setVisibility(View.VISIBLE);
        sexText.setVisibility(View.GONE);
        timeText.setVisibility(View.GONE);
        dlText.setVisibility(View.GONE);
        listFragment = ExpertRecordListFragment.newInstance();
        // 增加Fragment
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_expertrecords, listFragment).commit();
    }

    @Event(R.id.btn_titlebar_close)
    private void onClickClose(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.imgbtn_titlebar_right)
    private void search(View v) {
        Intent intent = new Intent(this, ExpertRecordsFilterActivity.class);
        intent.putExtra("sex", sexItem);
        intent.putExtra("date", dateItem);
        intent.putExtra("hasDl", dlItem);
        // Request code 100 is the value onActivityResult checks before reading the chosen filters.
        CommonUtils.startActivityForResult(this, intent, 100);
        DateUtils2.playBackTransition(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==100 && resultCode==RESULT_OK) {
            // The filter screen returns a SearchItem under each key even for an unselected group,
            // so all three fields are replaced together.
            sexItem = (SearchItem) data.getSerializableExtra("sex");
            dateItem = (SearchItem) data.getSerializableExtra("date");
            dlItem = (SearchItem) data.getSerializableExtra("hasDl");

            if (!TextUtils.isEmpty(sexItem.getId())) {
                sexText.setVisibility(View.VISIBLE);
                sexText.setText(sexItem.getName());
            } else {
                sexText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(dateItem.getId())) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(dateItem.getName());
            } else {
                timeText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(dlItem.getId())) {
                dlText.setVisibility(View.VISIBLE);
                dlText.setText(dlItem.getName());
            } else {
                dlText.setVisibility(View.GONE);
            }
            refreshList();
        }
    }

    @Event(R.id.tv_sex_expertrecords)
    private void searchSex(View v) {
        // Only the id is cleared and the name stays; refreshList then passes null for sex or proxy
        // doctor, while for the date it falls to the name-based branch.
        sexText.setVisibility(View.GONE);
        sexItem.setId(null);
        refreshList();
    }

    @Event(R.id.tv_time_expertrecords)
    private void searchTime(View v) {
        timeText.setVisibility(View.GONE);
        dateItem.setId(null);
        refreshList();
    }

    @Event(R.id.tv_isdl_expertrecords)
    private void searchIsDL(View v) {
        dlText.setVisibility(View.GONE);
        dlItem.setId(null);
        refreshList();
    }

    // 1-今日2-本周3-本月
    private void refreshList(){
        // Arguments are proxy doctor, sex, date id and date name. For ids "1" to "3" (today, week,
        // month) the id goes third and the name slot is null. For any other id, such as "4" with a
        // picked date as its name, the id slot is null and the name goes fourth.
        if("1".equals(dateItem.getId())||"2".equals(dateItem.getId())||"3".equals(dateItem.getId())){
            listFragment.applyFilter(dlItem.getId(),sexItem.getId(),dateItem.getId(),null);
        }else{
            listFragment.applyFilter(dlItem.getId(),sexItem.getId(),null,dateItem.getName());
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
