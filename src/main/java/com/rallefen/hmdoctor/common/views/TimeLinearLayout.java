/*
 * A filter row for picking a time range, with three preset buttons (tv_today…, tv_week…,
 * tv_mouth…) and start and end date fields opened through CalendarDialog. The choice lives in the
 * SearchBean as an itemSelect flag plus selectIndex. Indices 0 to 2 are the presets, 3 is a start
 * date alone, 4 an end date alone and 5 both; the dates are stored in the bean's list entry at the
 * same index. Click handlers check the input and call setSelect, which writes the bean and then
 * calls select to restyle every button and field; deselect turns all of them back to plain. A new
 * instance built on an already-selected bean restores that choice in init.
 */
package com.rallefen.hmdoctor.common.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dialog.CalendarDialog;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.consultation.bean.SearchBean;
import com.rallefen.hmdoctor.consultation.bean.SearchItem;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 时间筛选条目
 */
public class TimeLinearLayout extends LinearLayout {
    /**
     * Bound by xUtils injection in init and null before it.
     */
    @ViewInject(R.id.tv_today_searchgriditem)
    private TextView mTvTodaySearchgriditem;
    @ViewInject(R.id.tv_week_searchgriditem)
    private TextView mTvWeekSearchgriditem;
    @ViewInject(R.id.tv_mouth_searchgriditem)
    private TextView mTvMouthSearchgriditem;
    @ViewInject(R.id.tv_title_search_item)
    private TextView mTvTitleSearchItem;
    @ViewInject(R.id.ll_title_search_item)
    private LinearLayout mLlTitleSearchItem;
    @ViewInject(R.id.tv_start_time)
    private TextView tv_start_time;
    @ViewInject(R.id.tv_end_time)
    private TextView tv_end_time;
    /**
     * Holds the selection state. Its list needs an entry at every index passed to setSelect, up to
     * 5 for a start and end pair.
     */
    private final SearchBean mSearchBean;
    private boolean isSelect = false;
    private Context mContext;

    public TimeLinearLayout(Context context, SearchBean bean) {
        super(context);
        mContext = context;
        mSearchBean = bean;
        init();
    }

    public TimeLinearLayout(Context context, SearchBean bean, String time) {
        super(context);
        mContext = context;
        mSearchBean = bean;
        init();
    }

    private void init() {
        // The layout is inflated and added as this view's child. Injection then binds the
        // annotated fields and @Event click handlers to views inside it.
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.view_rehabili_filter_time_item, null);
        addView(inflate);
        x.view().inject(this, inflate);
        // Restoring must come after injection because select writes to the injected views. For
        // example, a bean left at index 5 refills both date fields from list entry 5.
        if (mSearchBean.isItemSelect()) {
            select(mSearchBean.getSelectIndex());
        }
    }

    /**
     * Returns this view so the call can be chained.
     */
    public View setTitle(String title) {
        mTvTitleSearchItem.setText(title);
        return this;
    }

    @Event(R.id.tv_today_searchgriditem)
    private void tvTodaySearchgriditemClick(TextView textView) {
        // Tapping the preset that is already chosen clears the whole filter. Tapping it while
        // another choice is active replaces that choice and empties the date fields.
        if (mSearchBean.isItemSelect()) {
            if (mSearchBean.getSelectIndex() == 0) {
                deselect();
            } else {
                tv_end_time.setText("");
                tv_start_time.setText("");
                setSelect(0, textView.getText().toString(), "");
            }
        } else {
            setSelect(0, textView.getText().toString(), "");
        }
    }

    @Event(R.id.tv_week_searchgriditem)
    private void tvWeekSearchgriditemClick(TextView textView) {
        // Same toggle rule as the today button, for index 1.
        if (mSearchBean.isItemSelect()) {
            if (mSearchBean.getSelectIndex() == 1) {
                deselect();
            } else {
                tv_end_time.setText("");
                tv_start_time.setText("");
                setSelect(1, textView.getText().toString(), "");
            }
        } else {
            setSelect(1, textView.getText().toString(), "");
        }
    }

    @Event(R.id.tv_mouth_searchgriditem)
    private void tvMouthSearchgriditemClick(TextView textView) {
        // Same toggle rule, for index 2.
        if (mSearchBean.isItemSelect()) {
            if (mSearchBean.getSelectIndex() == 2) {
                deselect();
            } else {
                tv_end_time.setText("");
                tv_start_time.setText("");
                setSelect(2, textView.getText().toString(), "");
            }
        } else {
            setSelect(2, textView.getText().toString(), "");
        }
    }

    @Event(R.id.tv_start_time)
    private void tvStartTime(TextView textView) {
        // The dialog opens at the current start text, which is empty if none is set. A picked date
        // is stored only if it passes the checks below.
        CalendarDialog calendarDialog = new CalendarDialog(mContext, new CalendarDialog.OnDateSetListener() {
            @Override
            public void onDateSet(String dateStr, int type) {
                // Type 1 is refused with a toast saying the date cannot be after the current time,
                // and nothing changes.
                if (type == 1) {
                    ToastUtils.toast(mContext, "选择时间不能大于当前时间");
                } else {
                    // With no end date, the pick becomes a start-only filter (index 3). Otherwise
                    // compareDates returning 1 refuses it with a start-after-end toast, and any
                    // other result stores the pair under index 5.
                    if ("".equals(tv_end_time.getText().toString())) {
                        tv_start_time.setText(dateStr);
                        setSelect(3, dateStr, "");
                    } else {
                        if (DateUtils2.compareDates(dateStr, tv_end_time.getText().toString()) == 1) {
                            ToastUtils.toast(mContext, "开始时间不能大于结束时间");
                        } else {
                            tv_start_time.setText(dateStr);
                            setSelect(5, dateStr, tv_end_time.getText().toString());
                        }
                    }
                }
            }
        }, String.valueOf(tv_start_time.getText()));
        calendarDialog.show();
    }

    @Event(R.id.tv_end_time)
    private void tvEndTime(TextView textView) {
        // Mirrors the start-date flow, opening at the current end text.
        CalendarDialog calendarDialog = new CalendarDialog(mContext, new CalendarDialog.OnDateSetListener() {
            @Override
            public void onDateSet(String dateStr, int type) {
                if (type == 1) {
                    ToastUtils.toast(mContext, "选择时间不能大于当前时间");
                } else {
                    // With no start date, the pick becomes an end-only filter (index 4). Otherwise
                    // compareDates(start, picked end) returning 1 is refused, and any other result
                    // stores the pair under index 5.
                    if ("".equals(tv_start_time.getText().toString())) {
                        tv_end_time.setText(dateStr);
                        setSelect(4, "", dateStr);
                    } else {
                        if (DateUtils2.compareDates(tv_start_time.getText().toString(), dateStr) == 1) {
                            ToastUtils.toast(mContext, "开始时间不能大于结束时间");
                        } else {
                            tv_end_time.setText(dateStr);
                            setSelect(5, tv_start_time.getText().toString(), dateStr);
                        }
                    }
                }
            }
        }, String.valueOf(tv_end_time.getText()));
        calendarDialog.show();
    }

    /**
     * Writes the choice into the bean and then restyles. index must be a valid position in the
     * bean's list, because get(index) runs before any check. For example, setSelect(5, a, b)
     * stores a as entry 5's name and b as its next time.
     */
    public void setSelect(int index, String startTime, String endTime) {
        SearchItem searchItem = mSearchBean.getList().get(index);
        mSearchBean.setSelectIndex(index);
        searchItem.setIndex(index);
        // Indices 3 and 5 keep the start in the name and indices 4 and 5 keep the end in nextTime;
        // select reads them back from there.
        if (index == 3) {
            //开始时间
            searchItem.setName(startTime);
        } else if (index == 4) {
            //结束时间
            searchItem.setNextTime(endTime);
        } else if (index == 5) {
            //开始结束时间
            searchItem.setName(startTime);
            searchItem.setNextTime(endTime);
        } else {
            // Presets keep the entry's existing name, so startTime is not stored for indices 0 to
            // 2.
            searchItem.setName(searchItem.getName());
        }
        select(index);
    }

    /**
     * Public way to run deselect from outside the view.
     */
    public void clear() {
        deselect();
    }

    /**
     * Sets itemSelect, then styles one choice as active. A chosen preset gets t11 text and
     * bg_search_down, a chosen date field gets bg_search_down2, and everything else gets t10 and
     * bg_search_up. An index outside 0 to 5 only sets the flag.
     */
    private void select(int selectIndex) {
        mSearchBean.setItemSelect(true);
        if (selectIndex == 0) {
            mTvTodaySearchgriditem.setTextColor(mContext.getResources().getColor(R.color.t11));
            mTvWeekSearchgriditem.setTextColor(mContext.getResources().getColor(R.color.t10));
            mTvMouthSearchgriditem.setTextColor(mContext.getResources().getColor(R.color.t10));
            tv_start_time.setTextColor(mContext.getResources().getColor(R.color.t10));
            tv_end_time.setTextColor(mContext.getResources().getColor(R.color.t10));

            // Choosing a preset empties both date fields.
            tv_start_time.setText("");
            tv_end_time.setText("");
            mTvTodaySearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_down));
            mTvWeekSearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            mTvMouthSearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            tv_start_time.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            tv_end_time.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
        } else if (selectIndex == 1) {
            mTvTodaySearchgriditem.setTextColor(mContext.getResources().getColor(R.color.t10));
            mTvWeekSearchgriditem.setTextColor(mContext.getResources().getColor(R.color.t11));
            mTvMouthSearchgriditem.setTextColor(mContext.getResources().getColor(R.color.t10));
            tv_start_time.setTextColor(mContext.getResources().getColor(R.color.t10));
            tv_end_time.setTextColor(mContext.getResources().getColor(R.color.t10));

            tv_start_time.setText("");
            tv_end_time.setText("");
            mTvTodaySearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            mTvWeekSearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_down));
            mTvMouthSearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            tv_start_time.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            tv_end_time.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
        } else if (selectIndex == 2) {
            mTvTodaySearchgriditem.setTextColor(mContext.getResources().getColor(R.color.t10));
            mTvWeekSearchgriditem.setTextColor(mContext.getResources().getColor(R.color.t10));
            mTvMouthSearchgriditem.setTextColor(mContext.getResources().getColor(R.color.t11));
            tv_start_time.setTextColor(mContext.getResources().getColor(R.color.t10));
            tv_end_time.setTextColor(mContext.getResources().getColor(R.color.t10));

            tv_start_time.setText("");
            tv_end_time.setText("");
            mTvTodaySearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            mTvWeekSearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            mTvMouthSearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_down));
            tv_start_time.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            tv_end_time.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
        } else if (selectIndex == 3) {
            //开始时间
            mTvTodaySearchgriditem.setTextColor(mContext.getResources().getColor(R.color.t10));
            mTvWeekSearchgriditem.setTextColor(mContext.getResources().getColor(R.color.t10));
            mTvMouthSearchgriditem.setTextColor(mContext.getResources().getColor(R.color.t10));
            tv_start_time.setTextColor(mContext.getResources().getColor(R.color.t11));
            tv_end_time.setTextColor(mContext.getResources().getColor(R.color.t10));

            // A start-only choice shows list entry 3's name and empties the end field.
            tv_start_time.setText(mSearchBean.getList().get(3).getName());
            tv_end_time.setText("");
            mTvTodaySearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            mTvWeekSearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            mTvMouthSearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            tv_start_time.setBackground(getResources().getDrawable(R.drawable.bg_search_down2));
            tv_end_time.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
        } else if (selectIndex == 4) {
            //结束时间
            mTvTodaySearchgriditem.setTextColor(mContext.getResources().getColor(R.color.t10));
            mTvWeekSearchgriditem.setTextColor(mContext.getResources().getColor(R.color.t10));
            mTvMouthSearchgriditem.setTextColor(mContext.getResources().getColor(R.color.t10));
            tv_start_time.setTextColor(mContext.getResources().getColor(R.color.t10));
            tv_end_time.setTextColor(mContext.getResources().getColor(R.color.t11));

            tv_start_time.setText("");
            // An end-only choice reads the date from entry 4's nextTime.
            tv_end_time.setText(mSearchBean.getList().get(4).getNextTime());
            mTvTodaySearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            mTvWeekSearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            mTvMouthSearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            tv_start_time.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            tv_end_time.setBackground(getResources().getDrawable(R.drawable.bg_search_down2));
        } else if (selectIndex == 5) {
            //开始结束时间
            mTvTodaySearchgriditem.setTextColor(mContext.getResources().getColor(R.color.t10));
            mTvWeekSearchgriditem.setTextColor(mContext.getResources().getColor(R.color.t10));
            mTvMouthSearchgriditem.setTextColor(mContext.getResources().getColor(R.color.t10));
            tv_start_time.setTextColor(mContext.getResources().getColor(R.color.t11));
            tv_end_time.setTextColor(mContext.getResources().getColor(R.color.t11));

            // The pair is read from entry 5 alone, because setSelect(5, …) writes both values
            // there.
            tv_start_time.setText(mSearchBean.getList().get(5).getName());
            tv_end_time.setText(mSearchBean.getList().get(5).getNextTime());
            mTvTodaySearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            mTvWeekSearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            mTvMouthSearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            tv_start_time.setBackground(getResources().getDrawable(R.drawable.bg_search_down2));
            tv_end_time.setBackground(getResources().getDrawable(R.drawable.bg_search_down2));
        }
    }

    /**
     * Resets every button and field to the plain look, clears itemSelect and sets selectIndex to
     * -1. Names and times already written into the list entries are left as they are.
     */
    private void deselect() {
        mTvTodaySearchgriditem.setTextColor(mContext.getResources().getColor(R.color.t10));
        mTvWeekSearchgriditem.setTextColor(mContext.getResources().getColor(R.color.t10));
        mTvMouthSearchgriditem.setTextColor(mContext.getResources().getColor(R.color.t10));
        tv_start_time.setTextColor(mContext.getResources().getColor(R.color.t10));
        tv_end_time.setTextColor(mContext.getResources().getColor(R.color.t10));

        mSearchBean.setItemSelect(false);
        mSearchBean.setSelectIndex(-1);
        tv_end_time.setText("");
        tv_start_time.setText("");
        mTvTodaySearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
        mTvWeekSearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
        mTvMouthSearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
        tv_start_time.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
        tv_end_time.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
    }
}
