/*
 * A time-range filter row: it inflates its layout, binds views and click handlers with xUtils, and
 * keeps its selection in the shared SearchBean. The three fixed options store index 0, 1 or 2 in
 * the bean. The date option opens a date dialog and stores the chosen date as list item 3.
 * Selecting hides the option row and shows one label with the chosen name; tapping that label or
 * calling clear marks the bean unselected with index -1 and shows the options again.
 */
package com.rallefen.hmdoctor.clinic.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dialog.DateChooseDialog;
import com.rallefen.hmdoctor.consultation.bean.SearchBean;
import com.rallefen.hmdoctor.consultation.bean.SearchItem;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 时间类型的选择控件
 */

public class TimeLinearLayout extends LinearLayout {
    @ViewInject(R.id.tv_title_search_item)
    private TextView mTvTitleSearchItem;
    @ViewInject(R.id.ll_title_search_item)
    private LinearLayout mLlTitleSearchItem;
    @ViewInject(R.id.tv_today_searchgriditem)
    private TextView mTvTodaySearchgriditem;
    @ViewInject(R.id.tv_week_searchgriditem)
    private TextView mTvWeekSearchgriditem;
    @ViewInject(R.id.tv_mouth_searchgriditem)
    private TextView mTvMouthSearchgriditem;
    @ViewInject(R.id.tv_date_searchgriditem)
    private TextView mTvDateSearchgriditem;
    @ViewInject(R.id.ll_container_searchgriditem)
    private LinearLayout mLlContainerSearchgriditem;
    @ViewInject(R.id.tv_select_searchgriditem)
    private TextView mTvSelectSearchgriditem;

    private Context mContext;
    private boolean isSelect = false;
    /**
     * Every click handler, select and deselect write the selection here, and init reads it back to
     * restore the view.
     */
    private final SearchBean mSearchBean;

    public TimeLinearLayout(Context context, SearchBean searchBean) {
        super(context);
        mContext = context;
        mSearchBean = searchBean;
        init();
    }

    /**
     * The text is set after init, so it replaces the date option's label from the layout.
     */
    public TimeLinearLayout(Context context, SearchBean searchBean,String text) {
        super(context);
        mContext = context;
        mSearchBean = searchBean;
        init();
        //日期条目显示的文字
        mTvDateSearchgriditem.setText(text);
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_filter_time_item, null);
        addView(view);
        // Injection must come after inflation and before select, since select uses the injected
        // fields; it also wires the @Event methods as click listeners.
        x.view().inject(this, view);
        // Restores a saved selection: a bean marked selected with index 1 starts with list item
        // 1's name shown in the label.
        if (mSearchBean.isItemSelect()) {
            SearchItem searchItem = mSearchBean.getList().get(mSearchBean.getSelectIndex());
            select(searchItem.getName());
        }
    }

    public View setTitle(String strTitle) {
        mTvTitleSearchItem.setText(strTitle);
        return this;
    }

    @Event(R.id.tv_today_searchgriditem)
    private void tvTodaySearchgriditemClick(TextView view) {
        // The index matches the item's position in the bean's list.
        mSearchBean.setSelectIndex(0);
        select(view.getText().toString());
    }

    @Event(R.id.tv_week_searchgriditem)
    private void tvWeekSearchgriditemClick(TextView view) {
        mSearchBean.setSelectIndex(1);
        select(view.getText().toString());
    }

    @Event(R.id.tv_mouth_searchgriditem)
    private void tvMouthSearchgriditemClick(TextView view) {
        mSearchBean.setSelectIndex(2);
        select(view.getText().toString());
    }

    @Event(R.id.tv_date_searchgriditem)
    private void tvDateSearchgriditemClick(TextView view) {
        DateChooseDialog dateDialog = new DateChooseDialog(mContext, new DateChooseDialog.OnDateSetListener() {

            @Override
            public void onDateSet(String date, int dateLong) {
                // Needs a list of at least four items; renaming item 3 lets a later init show the
                // picked date.
                SearchItem searchItem = mSearchBean.getList().get(3);
                searchItem.setName(date);
                mSearchBean.setSelectIndex(3);
                select(date);
            }
        }, "");
        dateDialog.show();
    }

    /**
     * 清除时间的选中状态
     */
    public void clear() {
        //时间的局部间的控件view解除选中
        deselect();
    }

    @Event(R.id.tv_select_searchgriditem)
    private void tvSelectSearchgriditemClick(View view) {
        // Tapping the shown selection clears it, the same as clear.
        deselect();
    }

    private void select(String name) {
        //在bean中标记已选中
        mSearchBean.setItemSelect(true);
        // Only logs the label's current size.
        LogUtil.i("Searchgriditem" + mTvSelectSearchgriditem.getWidth() + "++++++" + mTvSelectSearchgriditem.getHeight());
        mTvSelectSearchgriditem.setText(name);
        mLlContainerSearchgriditem.setVisibility(View.GONE);
        mTvSelectSearchgriditem.setVisibility(View.VISIBLE);
    }

    private void deselect() {
        mSearchBean.setItemSelect(false);
        // -1 marks that no item is chosen.
        mSearchBean.setSelectIndex(-1);
        mTvSelectSearchgriditem.setText("");
        mLlContainerSearchgriditem.setVisibility(View.VISIBLE);
        mTvSelectSearchgriditem.setVisibility(View.GONE);
    }

}
