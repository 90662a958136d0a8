/*
 * A filter tile that lets the user pick a time option and writes the choice into a
 * SearchFilterBean owned by the caller. The constructor inflates the layout and lets xUtils bind
 * the fields and click handlers. The today, week and month buttons set indexes 0, 1 and 2, and the
 * date button opens a calendar whose result goes into list entry 3. Any pick hides the button row
 * and shows the chosen text; tapping that text, or calling clear, resets both the bean and the
 * view.
 */
package com.rallefen.hmdoctor.hospitalnew.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dialog.CalendarDialog;
import com.rallefen.hmdoctor.hospitalnew.bean.SearchFilterBean;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SearchGridItemView extends LinearLayout {
    @ViewInject(R.id.tv_date_searchgriditem)
    private TextView dateText;
    @ViewInject(R.id.tv_select_searchgriditem)
    private TextView selectedText;
    @ViewInject(R.id.ll_container_searchgriditem)
    private LinearLayout containerLayout;
    private Context mContext;
    private final SearchFilterBean filterBean;
    @ViewInject(R.id.tv_title_search_item)
    private TextView mTvTitleSearchItem;
    private boolean isSelect = false;

    public SearchGridItemView(Context context, SearchFilterBean filterBean, String title) {
        super(context);
        this.mContext = context;
        this.filterBean = filterBean;
        // init must run first, because the injected TextViews stay null until x.view().inject has
        // run. The title goes to the date button; setTitle writes the separate title view.
        init();
        dateText.setText(title);
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_filter_time_item, null);
        this.addView(view);
        x.view().inject(this, view);
        // Restores an earlier pick. This relies on selectIndex being a valid index whenever
        // itemSelect is true, which showSelected and deselect keep in step.
        if (filterBean.isItemSelect()) {
            showSelected(filterBean.getList().get(filterBean.getSelectIndex()).getName());
        }
    }

    public View setTitle(String title) {
        mTvTitleSearchItem.setText(title);
        return this;
    }


    @Event(R.id.tv_today_searchgriditem)
    private void tvTodaySearchgriditemClick(TextView view) {
        filterBean.setSelectIndex(0);
        showSelected(view.getText().toString());
    }

    @Event(R.id.tv_week_searchgriditem)
    private void tvWeekSearchgriditemClick(TextView view) {
        filterBean.setSelectIndex(1);
        showSelected(view.getText().toString());
    }

    @Event(R.id.tv_mouth_searchgriditem)
    private void tvMouthSearchgriditemClick(TextView view) {
        filterBean.setSelectIndex(2);
        showSelected(view.getText().toString());
    }

    @Event(R.id.tv_date_searchgriditem)
    private void tvDateSearchgriditemClick(TextView view) {
        CalendarDialog cd = new CalendarDialog(mContext, new CalendarDialog.OnDateSetListener() {
            @Override
            public void onDateSet(String date, int operator) {
                // Overwrites entry 3's name so that a later rebuild shows the picked date; the
                // bean's list needs at least four entries.
                filterBean.getList().get(3).setName(date);
                filterBean.setSelectIndex(3);
                showSelected(date);
            }
        }, "");
        cd.show();
    }

    public void clear() {
        deselect();
    }


    @Event(R.id.tv_select_searchgriditem)
    private void tvSelectSearchgriditemClick(View view) {
        deselect();
    }

    private void showSelected(String text) {
        filterBean.setItemSelect(true);
        LogUtil.i("Searchgriditem" + selectedText.getWidth() + "++++++" + selectedText.getHeight());
        selectedText.setText(text);
        containerLayout.setVisibility(GONE);
        selectedText.setVisibility(VISIBLE);
    }

    private void deselect() {
        filterBean.setItemSelect(false);
        // -1 marks that nothing is picked. It never reaches the lookup in init because itemSelect
        // is cleared at the same time.
        filterBean.setSelectIndex(-1);
        selectedText.setText("");
        containerLayout.setVisibility(VISIBLE);
        selectedText.setVisibility(GONE);
    }
}
