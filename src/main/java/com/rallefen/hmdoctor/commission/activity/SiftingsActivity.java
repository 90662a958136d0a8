/*
 * Commission filter screen offering three ways into the results screens. On create it posts the
 * doctor id to queryTagsUrl and shows the returned tags in a grid. Tapping a tag or picking a year
 * and month opens CommSiftingsResultActivity2 with extra.from.goodsTypeId and
 * extra.from.goodsTypeName. The month route also sends extra.from.goodsType 2 and uses the same
 * year-month string as both id and name. Tapping the search box opens CommSiftingsResultActivity1
 * with no extras.
 */
package com.rallefen.hmdoctor.commission.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.commission.adapter.SiftingsFilterAdapter;
import com.rallefen.hmdoctor.commission.bean.FlagsBean;
import com.rallefen.hmdoctor.commission.bean.ShowFlag;
import com.rallefen.hmdoctor.common.dialog.YearMonthPickerDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.Calendar;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 佣金筛选
 */
@ContentView(R.layout.activity_com_his_siftings)
public class SiftingsActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;

    @ViewInject(R.id.gridview_search_item)
    private GridView searchGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText("筛选");

        // The tag request starts once per creation; the grid stays empty until its response
        // arrives.
        requestFlags();
    }

    /**
     * 返回
     */
    @Event(R.id.bt_titlebar_back)
    private void onClickBack(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * Builds a new adapter on every call. The click listener reads the tag from that adapter's
     * list at the tapped position, so the id and name always match the displayed cell.
     */
    public void showFilters(List<ShowFlag> showFlags) {
        final SiftingsFilterAdapter adapter = new SiftingsFilterAdapter(this);
        searchGrid.setAdapter(adapter);
        adapter.setList(showFlags);
        adapter.notifyDataSetChanged();

        searchGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SiftingsActivity.this, CommSiftingsResultActivity2.class);
                // For tag taps the tag id and name go out under the same keys the month route
                // uses, without extra.from.goodsType.
                intent.putExtra("extra.from.goodsTypeId", adapter.getList().get(position).getTagId());
                intent.putExtra("extra.from.goodsTypeName", adapter.getList().get(position).getTagName());
                CommonUtils.startActivity(SiftingsActivity.this, intent);
                DateUtils2.playBackTransition(SiftingsActivity.this);
            }
        });
    }

    /**
     * 获取筛选标签
     */
    private void requestFlags() {
        RallefenParams params = new RallefenParams(
                ApiUrls.Endpoints.queryTagsUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        RequestUtils.sendPost(this, params, new MRequestListener<FlagsBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(FlagsBean response) {
                // A false status only toasts, and the grid keeps whatever it showed before.
                if (response.status) {
                    showFilters(response.getTags()); // 佣金筛选标签
                } else {
                    ToastUtils.toast(SiftingsActivity.this, response.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * 佣金完成时间
     */
    @Event(R.id.ll_comTime)
    private void llComTimeClick(View v) {
        // Ignores rapid repeated taps so only one picker dialog opens.
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        Calendar.getInstance();
        YearMonthPickerDialog yearMonthPickerDialog = new YearMonthPickerDialog(
                this, new YearMonthPickerDialog.OnYearMonthSelectedListener() {
            @Override
            public void onYearMonthSelected(int year, int month) {
                // Rejects months after the current one; Calendar.MONTH is zero-based, hence the
                // +1, while the picker's month is treated as 1-based. For example, in June (MONTH
                // 5) this year's month 7 is refused and month 6 is accepted.
                Calendar calendar = Calendar.getInstance();
                if (year > calendar.get(Calendar.YEAR)
                        || (year == calendar.get(Calendar.YEAR) && month > calendar.get(Calendar.MONTH) + 1)) {
                    ToastUtils.toast(SiftingsActivity.this, "选择日期不可以大于当前时间，请重新选择");
                    return;
                }
                // Zero-pads single-digit months, so month 3 becomes "03" and month 11 stays "11",
                // joined to the year with a hyphen.
                String time = year + "-" + ((month < 10) ? "0" + month : month);
                Intent intent = new Intent(SiftingsActivity.this, CommSiftingsResultActivity2.class);
                intent.putExtra("extra.from.goodsTypeId", time);
                // goodsType 2 marks the id as a year-month string rather than a tag id.
                intent.putExtra("extra.from.goodsType", 2);
                intent.putExtra("extra.from.goodsTypeName", time);
                CommonUtils.startActivity(SiftingsActivity.this, intent);
                DateUtils2.playBackTransition(SiftingsActivity.this);
            }

        });
        yearMonthPickerDialog.show();
    }


    /**
     * 搜索
     */
    @Event(R.id.et_search)
    private void editSearchClick(View v) {
        // Opens the text search results screen with no extras; the search field itself only acts
        // as a button here.
        CommonUtils.startActivity(this, new Intent(this, CommSiftingsResultActivity1.class));
        DateUtils2.playBackTransition(this);
    }
}
