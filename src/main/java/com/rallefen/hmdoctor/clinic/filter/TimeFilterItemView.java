/*
 * Filter row for choosing a time range: three fixed choices, a calendar pick and a label showing
 * the current pick. All state lives in the SearchBean passed in. A tap writes the chosen index,
 * then showSelected raises the selected flag and swaps the choice grid for the label. clear or a
 * tap on the label resets both and brings the grid back. Because init reads the bean's flag and
 * index, a view rebuilt from the same bean reopens showing the earlier pick.
 */
package com.rallefen.hmdoctor.clinic.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dialog.CalendarDialog;
import com.rallefen.hmdoctor.consultation.bean.SearchBean;
import com.rallefen.hmdoctor.consultation.bean.SearchItem;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 时间筛选项
 *
 */
public class TimeFilterItemView extends LinearLayout {

    /**
     * Shared with the caller, who reads the pick from it; this view writes selectIndex, the
     * selected flag and, for a date pick, the name at position 3.
     */
    private final SearchBean mSearchBean;
    private Context mContext;
    @ViewInject(R.id.tv_today_searchgriditem)
    private TextView mTvTodaySearchgriditem;
    @ViewInject(R.id.tv_week_searchgriditem)
    private TextView mTvWeekSearchgriditem;
    @ViewInject(R.id.tv_mouth_searchgriditem)
    private TextView mTvMouthSearchgriditem;
    @ViewInject(R.id.tv_date_searchgriditem)
    private TextView dateText;
    @ViewInject(R.id.ll_container_searchgriditem)
    private LinearLayout gridContainer;
    @ViewInject(R.id.tv_select_searchgriditem)
    private TextView selectedText;
    @ViewInject(R.id.tv_title_search_item)
    private TextView mTvTitleSearchItem;

    private boolean isSelect = false;

    public TimeFilterItemView(Context context, SearchBean searchBean, String type) {
        super(context);
        mContext = context;
        mSearchBean = searchBean;
        init();
        // Must follow init, because dateText stays null until the injection there fills it.
        dateText.setText(type);
    }

    public TimeFilterItemView(Context context, SearchBean searchBean) {
        super(context);
        mContext = context;
        mSearchBean = searchBean;
        init();
    }

    private void init() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.view_filter_time_item, null);
        addView(contentView);
        // Fills the @ViewInject fields and binds the private @Event handlers below; before this
        // call every view field is null.
        x.view().inject(this, contentView);
        // Restores an earlier pick, relying on selectIndex being a valid position whenever the
        // flag is true. deselect clears both together, and every click path sets the index before
        // showSelected raises the flag.
        if (mSearchBean.isItemSelect()) {
            showSelected(mSearchBean.getList().get(mSearchBean.getSelectIndex()).getName());
        }

        // Reads positions 0 to 2 with no check, and the date handler writes position 3, so the
        // bean's list needs at least four entries.
        mTvTodaySearchgriditem.setText(mSearchBean.getList().get(0).getName());
        mTvWeekSearchgriditem.setText(mSearchBean.getList().get(1).getName());
        mTvMouthSearchgriditem.setText(mSearchBean.getList().get(2).getName());


    }

    /**
     * Returns this, typed as View, so the caller can add the row in the same expression.
     */
    public View setTitle(String title) {
        mTvTitleSearchItem.setText(title);
        return this;
    }

    @Event(R.id.tv_today_searchgriditem)
    private void tvTodaySearchgriditemClick(TextView view) {
        // Index goes first so the bean is already consistent when showSelected sets the flag.
        mSearchBean.setSelectIndex(0);
        showSelected(view.getText().toString());
    }

    @Event(R.id.tv_week_searchgriditem)
    private void tvWeekSearchgriditemClick(TextView view) {
        mSearchBean.setSelectIndex(1);
        showSelected(view.getText().toString());
    }

    @Event(R.id.tv_mouth_searchgriditem)
    private void tvMouthSearchgriditemClick(TextView view) {
        mSearchBean.setSelectIndex(2);
        showSelected(view.getText().toString());
    }

    @Event(R.id.tv_date_searchgriditem)
    private void tvDateSearchgriditemClick(TextView view) {
        CalendarDialog calendarDialog = new CalendarDialog(mContext, new CalendarDialog.OnDateSetListener() {
            @Override
            public void onDateSet(String chooseTime, int typeId) {
                // Position 3 stores the date pick by overwriting its name, so a view rebuilt later
                // shows the chosen date text, for example a picked day, instead of the label it
                // started with.
                mSearchBean.getList().get(3).setName(chooseTime);
                mSearchBean.setSelectIndex(3);
                showSelected(chooseTime);
            }
        }, "");
        calendarDialog.show();
    }

    /**
     * 重置时间选择
     */
    public void clear() {
        deselect();
    }

    @Event(R.id.tv_select_searchgriditem)
    private void tvSelectSearchgriditemClick(View view) {
        deselect();
    }

    /**
     * Raises the selected flag but leaves selectIndex to the caller, then hides the grid and shows
     * the chosen text in its place.
     */
    private void showSelected(String text) {
        mSearchBean.setItemSelect(true);
        LogUtil.i("Searchgriditem" + selectedText.getWidth() + "++++++" + selectedText.getHeight());
        selectedText.setText(text);
        gridContainer.setVisibility(GONE);
        selectedText.setVisibility(VISIBLE);
    }

    private void deselect() {
        mSearchBean.setItemSelect(false);
        // -1 marks "no pick"; init reads the index only while the flag is true, so this value is
        // never used as a list position there.
        mSearchBean.setSelectIndex(-1);
        selectedText.setText("");
        gridContainer.setVisibility(VISIBLE);
        selectedText.setVisibility(GONE);
    }

}
