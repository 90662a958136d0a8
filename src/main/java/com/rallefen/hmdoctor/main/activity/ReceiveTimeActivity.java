/*
 * Shows one week of a doctor's remote-rehabilitation reception settings, one row per day returned
 * by the server, and lets the doctor move between weeks, jump to a week from a calendar, or open a
 * day or the batch-add screen to edit. The startTime field holds the week to request.
 * loadReceiveTimes consumes it and advances it by one day per row it builds. The date field keeps
 * the week's first day, so week navigation, the calendar and reloads start from it. Both child
 * screens are launched with request code 100, and an OK result from either reloads the week held
 * in date.
 */
package com.rallefen.hmdoctor.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dialog.CalendarDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.main.bean.DocReceiveBean;
import com.rallefen.hmdoctor.main.bean.DocSetsBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_receivetime)
public class ReceiveTimeActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_time)
    private TextView tvTime;

    @ViewInject(R.id.tv_titlebar_title)
    private TextView tvTitle;
    /**
     * Formats dates as yyyy/MM/dd; because every field is zero-padded, string compareTo on two
     * formatted dates matches calendar order, which the past/today/future check in onSuccessed
     * relies on.
     */
    private SimpleDateFormat dateFormat;
    // 一星期的时间
    private String startTime, date;
    /**
     * Row labels picked by row position, so row 0 is the week's first day, which the calendar code
     * below treats as Monday.
     */
    private String[] weekNames;
    @ViewInject(R.id.layout_receive)
    private LinearLayout layoutReceive;
    @ViewInject(R.id.btn_tl)
    private Button btnAddAll;
    /**
     * Copied from the last response that had a non-null list and forwarded to both child screens;
     * it is 0 until such a response arrives.
     */
    private int maxReceNum; // 最大可接诊数量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tvTitle.setText("远程康复接诊设置");
        ButtonStyleUtils.setThemeButton(this, btnAddAll, "批量添加接诊时间");

        dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        weekNames = new String[]{"周一","周二","周三","周四","周五","周六","周日"};
        // Start on the current week's first day; loadReceiveTimes reads startTime as the week to
        // request.
        startTime = dateFormat.format(DateUtils2.getStartOfWeek(new Date()));
        loadReceiveTimes();
    }

    /**
     * Clears the rows and requests the seven days from startTime to startTime plus 6, sending
     * dashes instead of slashes. The row loop advances startTime one day per row, so after a load
     * it no longer holds the week start; callers that reload must first restore it from date.
     */
    private void loadReceiveTimes() {
        layoutReceive.removeAllViews(); // 移除之前的view
        date = startTime; // 记录请求的本周起始日期
        // The request uses yyyy-MM-dd while the header text keeps the slashed form, so the two
        // strings differ only in separators.
        final String startDate = startTime.replaceAll("/", "-");
        String endDate = DateUtils2.addDays(startTime, 6).replaceAll("/", "-"); // 本周最后一天
        tvTime.setText(startTime + " 至 " + DateUtils2.addDays(startTime, 6));
        // 获取接诊设置列表
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryRecoDocSetsUrl, new RallefenParamsBuilder(this)); // 提交的url
        params.addStr("docId", HmApplication.getUserInfo().getDocId()); // 医生ID
        params.addStr("startDate", startDate);
        params.addStr("endDate", endDate);
        // showLoadingIfHidden runs at start and dismissLoading runs in finished.
        RequestUtils.sendPost(this, params, new MRequestListener<DocReceiveBean>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccessed(DocReceiveBean result) {
                // When status is false or the list is null, no rows are added, and maxReceNum
                // keeps its previous value.
                if (result.status) {
                    if(result.getDocSets() != null){
                        maxReceNum = result.getMaxReceNum();
                        for(int i = 0; i < result.getDocSets().size(); i++){
                            // Inflated without a parent and later inserted at index i, so rows
                            // appear in the same order as the returned list.
                            View view = LayoutInflater.from(ReceiveTimeActivity.this).inflate(R.layout.view_receive_time_item,null, false );
                            final LinearLayout layoutItem = (LinearLayout) view.findViewById(R.id.layout_item); // 内容layout
                            TextView tvWeek = (TextView) view.findViewById(R.id.tv_week);
                            TextView tvDay = (TextView) view.findViewById(R.id.tv_day);
                            TextView tvContent = (TextView) view.findViewById(R.id.tv_content);

                            tvWeek.setText(weekNames[i]);
                            // startTime here is this row's own day, because it is advanced at the
                            // end of every iteration; split on "/" gives year, month, day, so a
                            // day field of 07 shows as "/07".
                            tvDay.setText("/"+startTime.split("/")[2]);  // 取出日期中的“日”
                            final DocSetsBean bean = result.getDocSets().get(i);
                            // Status 0 shows only the status name; any other status appends the
                            // count in full-width brackets, for example a name followed by "（3）".
                            if(bean.getReceStatus() == 0){
                                tvContent.setText(bean.getReceStatusName()); //接诊状态名称
                            }else{
                                tvContent.setText(bean.getReceStatusName()+"（"+bean.getReceNum()+"）");
                            }

                            Date date  = new Date(System.currentTimeMillis()); // 获取当前系统时间
                            // 早于今天的不能点击
                            layoutItem.setTag(1); // 默认点击
                            layoutItem.setEnabled(true);

                            if(bean.getDutyFlag() == 1){
                                layoutItem.setTag(0); // 不允许点击
                            }

                            // Today's row gets the highlighted background and later days the
                            // selector. Earlier days are disabled, so a tap on them runs no click
                            // listener, not even the on-duty toast.
                            if(startTime.compareTo(dateFormat.format(date)) == 0){
                                layoutItem.setBackgroundResource(R.drawable.bg_grayin_side); // 当前天的背景
                            }else if(startTime.compareTo(dateFormat.format(date)) > 0){
                                layoutItem.setBackgroundResource(R.drawable.bg_week_selector);
                            }else{
                                layoutItem.setEnabled(false);
                                layoutItem.setBackgroundResource(R.drawable.bg_week_selector);
                            }

                            if (i == 0) { // 只在第一项时记录本周起始日期
                                ReceiveTimeActivity.this.date = ReceiveTimeActivity.this.startTime;
                            }


                            // The tag is read into a final local once, so the listener keeps the
                            // value set for this row.
                            final int tag = (int) layoutItem.getTag();
                            layoutItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if(tag == 0){
                                        ToastUtils.toast(ReceiveTimeActivity.this,"您当天值班，不能修改");
                                    }else{
                                        if (!CommonUtils.isFastDoubleClick()) {
                                            Intent intent = new Intent(ReceiveTimeActivity.this, ReceiveStateActivity.class);
                                            intent.putExtra("docsetId", bean.getDocsetId());
                                            intent.putExtra("maxReceNum", maxReceNum);
                                            intent.putExtra("receTime", DateUtils2.toDateString(bean.getReceTime())); //接诊时间
                                            // Request code 100 routes the result to
                                            // onActivityResult, which reloads the week.
                                            CommonUtils.startActivityForResult(ReceiveTimeActivity.this, intent, 100);
                                            DateUtils2.playBackTransition(ReceiveTimeActivity.this);
                                        }
                                    }

                                }
                            });

                            // 向前顺推一天
                            startTime = DateUtils2.addDays(startTime, 1);
                            // startTime was moved forward one day just above, so the next
                            // iteration labels and compares the following day.
                            layoutReceive.addView(view, i);
                        }
                    }

                } else {
                    // On a false status no rows are built and the view stays cleared.
                    ToastUtils.toast(ReceiveTimeActivity.this, result.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from request 100 reloads. startTime is reset to date because the last
        // load left it past the end of the week.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            startTime = date;
            loadReceiveTimes();
        }
    }

    @Event(R.id.btn_last)
    private void previousWeek(View view) { // 上一周
        // Uses date rather than startTime because startTime no longer holds the week start after a
        // load.
        startTime = DateUtils2.subtractDays(date , 7); // 减一周
        loadReceiveTimes();
    }

    @Event(R.id.btn_next)
    private void nextWeek(View view) { // 下一周
        startTime = DateUtils2.addDays(date , 7); // 加一周
        loadReceiveTimes();
    }

    @Event(R.id.btn_calendar)
    private void chooseDate(View view) { // 弹出日历
        // The dialog opens on date, the first day of the week being shown.
        new CalendarDialog(this, new CalendarDialog.OnDateSetListener() {
            @Override
            public void onDateSet(String view, int dayOfYear) {
                try {
                    view = view.replace("-", "/"); // 日历控件获取的是yyyy-MM-dd格式
                    Date d = dateFormat.parse(view);
                    // Any picked day snaps to the first day of its week; if parsing fails, only
                    // the stack trace is printed and nothing reloads.
                    startTime = dateFormat.format(DateUtils2.getStartOfWeek(d)); // 返回本周一
                    loadReceiveTimes();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }, date).show();
    }

    @Event(R.id.btn_tl)
    private void addTime(View view) {
        if (!CommonUtils.isFastDoubleClick()) {
            Intent intent = new Intent(ReceiveTimeActivity.this, ReceiveAddTimeActivity.class);
            // The batch-add screen gets the same daily limit as the single-day screen.
            intent.putExtra("maxReceNum", maxReceNum);
            CommonUtils.startActivityForResult(ReceiveTimeActivity.this, intent, 100);
            DateUtils2.playBackTransition(this);
        }
    }

    @Override
    public void onBackPressed() {
        // The caller receives RESULT_OK on every exit, whether or not anything changed.
        setResult(RESULT_OK);
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.top_back)
    private void onClickBack(View v) {
        onBackPressed();
    }
}
