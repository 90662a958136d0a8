/*
 * Lets the user build an ECG report filter from a report-date choice and a multi-select grid of
 * doctors in the user's department, then hands both back to the caller as activity result extras.
 * onCreate reads the earlier filter from the launching intent, seeds a six-slot date list,
 * restores the earlier date choice and starts the doctor request, whose callback re-checks the
 * doctors chosen before. Click handlers and the calendar dialogs route each date change through
 * setSelect, which writes the slot and calls select to restyle the buttons, while deselect and
 * reset undo a choice. commit gathers the checked doctors and the selected date slot into the
 * result intent.
 */
package com.rallefen.hmdoctor.ecg.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.rallefen.hmdoctor.common.views.NoScrollGridView;
import com.rallefen.hmdoctor.consultation.bean.SearchBean;
import com.rallefen.hmdoctor.consultation.bean.SearchItem;
import com.rallefen.hmdoctor.ecg.adapter.EcgFilterAdapter;
import com.rallefen.hmdoctor.ecg.bean.QueryDeptDoctorsBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ecg_filter)
public class EcgFilterActivity extends PermissionBaseActivity {

    /**
     * Launch mode from the "whereFrom" extra, default 0: the date section is shown only for 0; for
     * 1 commit may finish with no criterion at all, while any other value still demands one.
     */
    private int whereFrom;

    @ViewInject(R.id.tv_titlebar_title)
    private TextView tvTitle;
    @ViewInject(R.id.tv_title_search_item)
    private TextView tvTitleSearchItem;
    @ViewInject(R.id.gridview_search_item)
    private NoScrollGridView gridSearchItem;
    @ViewInject(R.id.btn_left)
    private Button btnLeft;
    @ViewInject(R.id.btn_right)
    private Button btnRight;
    @ViewInject(R.id.ll_date)
    private LinearLayout llDate;

    /**
     * Holds the doctor rows; their checked flags are the doctor selection that commit reads.
     */
    private EcgFilterAdapter adapter;
    /**
     * Date filter state: a fixed list of six slots (0 today, 1 this week, 2 this month, 3 start
     * date only, 4 end date only, 5 start and end), a flag telling whether a slot is chosen, and
     * the chosen index, which deselect sets to -1.
     */
    private SearchBean mSearchBean;
    @ViewInject(R.id.tv_mouth_searchgriditem)
    private TextView mTvMouthSearchgriditem;
    @ViewInject(R.id.tv_today_searchgriditem)
    private TextView mTvTodaySearchgriditem;
    @ViewInject(R.id.tv_week_searchgriditem)
    private TextView mTvWeekSearchgriditem;
    @ViewInject(R.id.tv_end_time)
    private TextView tv_end_time;
    @ViewInject(R.id.tv_start_time)
    private TextView tv_start_time;
    /**
     * From the "isRecover" extra; it only changes the heading above the doctor grid.
     */
    private boolean isRecover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("筛选");
        ButtonStyleUtils.setLeftButton(this, btnLeft, "重置");
        ButtonStyleUtils.setRightButton(this, btnRight, "确定");
        whereFrom = getIntent().getIntExtra("whereFrom", 0);
        isRecover = getIntent().getBooleanExtra("isRecover", false);
        if (isRecover) {
            tvTitleSearchItem.setText("请选择指导医生");
        }
        if (whereFrom == 0) {
            llDate.setVisibility(View.VISIBLE);
        } else {
            llDate.setVisibility(View.GONE);
        }
        adapter = new EcgFilterAdapter(this);
        gridSearchItem.setAdapter(adapter);
        // The request runs asynchronously and its callback touches only the adapter, which is
        // already attached, so building the date state after starting it is fine.
        loadDeptDoctors();


        //日期部分数据初始化
        mSearchBean = new SearchBean();
        mSearchBean.setTitle("请选择报告时间");
        ArrayList<SearchItem> mList = new ArrayList<>();

        SearchItem items1 = new SearchItem();
        items1.setName("今日");
        items1.setId("1");
        mList.add(items1);
        SearchItem items2 = new SearchItem();
        items2.setName("本周");
        items2.setId("2");
        mList.add(items2);
        SearchItem items3 = new SearchItem();
        items3.setName("本月");
        items3.setId("3");
        mList.add(items3);

        // Slots 3, 4 and 5 all carry id "4", so the id only marks a custom range and the slot is
        // told apart by the item's index; in these slots name holds the start date and nextTime
        // the end date, replacing the placeholder labels.
        SearchItem items4 = new SearchItem();
        items4.setName("开始时间");
        items4.setId("4");
        mList.add(items4);

        SearchItem items5 = new SearchItem();
        items5.setName("结束时间");
        items5.setId("4");
        mList.add(items5);

        SearchItem items6 = new SearchItem();
        items6.setName("开始和结束时间");
        items6.setId("4");
        mList.add(items6);

        // Earlier filter passed in by the caller: the date item returned by a previous commit and
        // the doctors checked then.
        SearchItem date = (SearchItem) getIntent().getSerializableExtra("serchDate");
        ArrayList<QueryDeptDoctorsBean.DocsBean> docs = (ArrayList<QueryDeptDoctorsBean.DocsBean>) getIntent().getSerializableExtra("serchDocs");
        mSearchBean.setList(mList);
        // Restore the earlier date choice. A custom range (id "4") is copied into the slot named
        // by its stored index: 3 restores only the start into name, 4 only the end into nextTime,
        // 5 both. Other ids are looked up with the list's indexOf, which relies on SearchItem
        // equality.
        if (date != null && date.getId() != null) {
            mSearchBean.setItemSelect(true);
            if (date.getId().equals("4")) {
                if (date.getIndex() == 3) {
                    mSearchBean.getList().get(3).setName(date.getName());
                    mSearchBean.getList().get(3).setIndex(3);
                    mSearchBean.setSelectIndex(3);
                }
                if (date.getIndex() == 4) {
                    mSearchBean.getList().get(4).setNextTime(date.getNextTime());
                    mSearchBean.getList().get(4).setIndex(4);
                    mSearchBean.setSelectIndex(4);
                }if (date.getIndex() == 5) {
                    mSearchBean.getList().get(5).setName(date.getName());
                    mSearchBean.getList().get(5).setNextTime(date.getNextTime());
                    mSearchBean.getList().get(5).setIndex(5);
                    mSearchBean.setSelectIndex(5);
                }
            } else {
                mSearchBean.setSelectIndex(mSearchBean.getList().indexOf(date));
            }
        } else {
            // No earlier date: leave dates unselected when doctors were chosen before, otherwise
            // fall back to today (slot 0), so a screen opened with no earlier filter starts with a
            // date selected.
            mSearchBean.setItemSelect(false);
            if (docs == null || (docs != null && docs.size() == 0)) {
                mSearchBean.setItemSelect(true);
                mSearchBean.setSelectIndex(0);
            }
        }
        // Apply the restored or default choice to the buttons; select sets the flag again as well.
        if (mSearchBean.isItemSelect()) {
            select(mSearchBean.getSelectIndex());
        }
    }

    /**
     * 获取医生列表
     */
    private void loadDeptDoctors() {
        // POSTs the logged-in user's department id and doctor id to the department-doctors
        // endpoint.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryDeptDoctorsUrl, new RallefenParamsBuilder(this));
        params.addStr("deptId", HmApplication.getUserInfo().getDeptId());
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        RequestUtils.sendPost(this, params, new MRequestListener<QueryDeptDoctorsBean>(this) {
            @Override
            public void onSuccessed(QueryDeptDoctorsBean response) {
                dismissLoading();
                // Each returned doctor whose doctorId matches one in the "serchDocs" extra is
                // pre-checked by a nested scan (passed-in count times returned count comparisons),
                // then the whole returned list replaces the adapter contents.
                if (response.status) {
                    ArrayList<QueryDeptDoctorsBean.DocsBean> docs = response.getDocs();
                    ArrayList<QueryDeptDoctorsBean.DocsBean> serchDocs = (ArrayList<QueryDeptDoctorsBean.DocsBean>) getIntent().getSerializableExtra("serchDocs");
                    if (serchDocs != null && serchDocs.size() > 0) {
                        for (int i = 0; i < serchDocs.size(); i++) {
                            for (int j = 0; j < docs.size(); j++) {
                                if (serchDocs.get(i).getDoctorId().equals(docs.get(j).getDoctorId())) {
                                    docs.get(j).setChecked(true);
                                }
                            }
                        }
                    }
                    adapter.setList(docs);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.toast(EcgFilterActivity.this, response.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }
        });
    }


    /**
     * Today, week and month act as toggles: tapping the slot already selected clears the date
     * choice; tapping another empties the start and end fields and selects that slot. The button
     * text passed along is not stored for slots 0 to 2 (see setSelect).
     */
    @Event({R.id.tv_today_searchgriditem})
    private void tvTodaySearchgriditemClick(TextView view) {
        if (mSearchBean.isItemSelect()) {
            if (mSearchBean.getSelectIndex() == 0) {
                deselect();
            } else {
                tv_end_time.setText("");
                tv_start_time.setText("");
                setSelect(0, view.getText().toString(), "");
            }
        } else {
            setSelect(0, view.getText().toString(), "");
        }

    }

    /**
     * Same toggle as today, for slot 1.
     */
    @Event({R.id.tv_week_searchgriditem})
    private void tvWeekSearchgriditemClick(TextView view) {
        if (mSearchBean.isItemSelect()) {
            if (mSearchBean.getSelectIndex() == 1) {
                deselect();
            } else {
                tv_end_time.setText("");
                tv_start_time.setText("");
                setSelect(1, view.getText().toString(), "");
            }
        } else {
            setSelect(1, view.getText().toString(), "");
        }
    }

    /**
     * Same toggle as today, for slot 2.
     */
    @Event({R.id.tv_mouth_searchgriditem})
    private void tvMouthSearchgriditemClick(TextView view) {
        if (mSearchBean.isItemSelect()) {
            if (mSearchBean.getSelectIndex() == 2) {
                deselect();
            } else {
                tv_end_time.setText("");
                tv_start_time.setText("");
                setSelect(2, view.getText().toString(), "");
            }
        } else {
            setSelect(2, view.getText().toString(), "");
        }
    }

    /**
     * 选择开始时间
     */
    @Event({R.id.tv_start_time})
    private void tvStartTime(final TextView view) {
        // The dialog opens on the current start text. Flag 1 comes with the not-later-than-now
        // message and changes nothing. With no end date the pick becomes a start-only choice in
        // slot 3; otherwise compareDates returning 1 (start after end) rejects it with a toast and
        // leaves the fields as they were, and any other result stores a full range in slot 5
        // together with the existing end.
        new CalendarDialog(EcgFilterActivity.this, new CalendarDialog.OnDateSetListener() {
            @Override
            public void onDateSet(String s, int i) {
                if (i == 1) {
                    ToastUtils.toast(EcgFilterActivity.this, "选择时间不能大于当前时间");
                } else if ("".equals(tv_end_time.getText().toString())) {
                    tv_start_time.setText(s);
                    setSelect(3, s, "");
                } else if (DateUtils2.compareDates(s, tv_end_time.getText().toString()) == 1) {
                    ToastUtils.toast(EcgFilterActivity.this, "开始时间不能大于结束时间");
                } else {
                    tv_start_time.setText(s);
                    setSelect(5, s, tv_end_time.getText().toString());
                }

            }
        }, String.valueOf(tv_start_time.getText())).show();

    }

    @Event({R.id.tv_end_time})
    private void tvEndTime(TextView view) {
        // Mirror of the start picker: with no start date the pick becomes an end-only choice in
        // slot 4; otherwise it is rejected when the existing start compares as later (compareDates
        // returns 1), else slot 5 is stored with both dates.
        new CalendarDialog(EcgFilterActivity.this, new CalendarDialog.OnDateSetListener() {
            @Override
            public void onDateSet(String s, int i) {
                if (i == 1) {
                    ToastUtils.toast(EcgFilterActivity.this, "选择时间不能大于当前时间");
                } else if ("".equals(tv_start_time.getText().toString())) {
                    tv_end_time.setText(s);
                    setSelect(4, "", s);
                } else if (DateUtils2.compareDates(tv_start_time.getText().toString(), s) == 1) {
                    ToastUtils.toast(EcgFilterActivity.this, "开始时间不能大于结束时间");
                } else {
                    tv_end_time.setText(s);
                    setSelect(5, tv_start_time.getText().toString(), s);
                }
            }
        }, String.valueOf(tv_end_time.getText())).show();
    }


    /**
     * Records a date choice. The dates are written into the slot (start into name for 3 and 5, end
     * into nextTime for 4 and 5), the slot becomes the selected index, and the index is also
     * stored on the item itself so onCreate can place it again when the item comes back through
     * the intent. Then select restyles the buttons. Slots 0 to 2 keep their fixed labels and
     * ignore s and e.
     */
    public void setSelect(int index, String s, String e) {
        SearchItem mitem = mSearchBean.getList().get(index);
        mSearchBean.setSelectIndex(index);
        mitem.setIndex(index);
        if (index == 3) {
            mitem.setName(s);
        } else if (index == 4) {
            mitem.setNextTime(e);
        } else if (index == 5) {
            mitem.setName(s);
            mitem.setNextTime(e);
        } else {
            mitem.setName(mitem.getName());
        }
        select(index);
    }

    /**
     * Restyles the date controls for one slot and marks a choice as present. The chosen control
     * gets colour t11 and a pressed background, the others t10 and bg_search_up. Slots 0 to 2
     * empty both date fields; slots 3 to 5 fill them from the slot's name and nextTime, leaving
     * the other field's text as it is. Any other index, such as -1, only resets the three period
     * buttons.
     */
    private void select(int index) {
        mSearchBean.setItemSelect(true);
        if (index == 0) {
            mTvTodaySearchgriditem.setTextColor(getResources().getColor(R.color.t11));
            mTvWeekSearchgriditem.setTextColor(getResources().getColor(R.color.t10));
            mTvMouthSearchgriditem.setTextColor(getResources().getColor(R.color.t10));
            tv_start_time.setTextColor(getResources().getColor(R.color.t10));
            tv_end_time.setTextColor(getResources().getColor(R.color.t10));
            tv_start_time.setText("");
            tv_end_time.setText("");
            mTvTodaySearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_down));
            mTvWeekSearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            mTvMouthSearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            tv_start_time.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            tv_end_time.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
        } else if (index == 1) {
            mTvTodaySearchgriditem.setTextColor(getResources().getColor(R.color.t10));
            mTvWeekSearchgriditem.setTextColor(getResources().getColor(R.color.t11));
            mTvMouthSearchgriditem.setTextColor(getResources().getColor(R.color.t10));
            tv_start_time.setTextColor(getResources().getColor(R.color.t10));
            tv_end_time.setTextColor(getResources().getColor(R.color.t10));
            tv_start_time.setText("");
            tv_end_time.setText("");
            mTvTodaySearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            mTvWeekSearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_down));
            mTvMouthSearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            tv_start_time.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            tv_end_time.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
        } else if (index == 2) {
            mTvTodaySearchgriditem.setTextColor(getResources().getColor(R.color.t10));
            mTvWeekSearchgriditem.setTextColor(getResources().getColor(R.color.t10));
            mTvMouthSearchgriditem.setTextColor(getResources().getColor(R.color.t11));
            tv_start_time.setTextColor(getResources().getColor(R.color.t10));
            tv_end_time.setTextColor(getResources().getColor(R.color.t10));
            tv_start_time.setText("");
            tv_end_time.setText("");
            mTvTodaySearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            mTvWeekSearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            mTvMouthSearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_down));
            tv_start_time.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            tv_end_time.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
        } else {
            if (index == 3) {
                tv_start_time.setTextColor(getResources().getColor(R.color.t11));
                tv_end_time.setTextColor(getResources().getColor(R.color.t10));
                tv_start_time.setText(mSearchBean.getList().get(3).getName());
                tv_start_time.setBackground(getResources().getDrawable(R.drawable.bg_search_down2));
                tv_end_time.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            }
            if (index == 4) {
                tv_start_time.setTextColor(getResources().getColor(R.color.t10));
                tv_end_time.setTextColor(getResources().getColor(R.color.t11));
                tv_end_time.setText(mSearchBean.getList().get(4).getNextTime());
                tv_start_time.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
                tv_end_time.setBackground(getResources().getDrawable(R.drawable.bg_search_down2));
            }
            if (index == 5) {
                tv_start_time.setTextColor(getResources().getColor(R.color.t11));
                tv_end_time.setTextColor(getResources().getColor(R.color.t11));
                tv_start_time.setText(mSearchBean.getList().get(5).getName());
                tv_end_time.setText(mSearchBean.getList().get(5).getNextTime());
                tv_start_time.setBackground(getResources().getDrawable(R.drawable.bg_search_down2));
                tv_end_time.setBackground(getResources().getDrawable(R.drawable.bg_search_down2));
            }
            mTvTodaySearchgriditem.setTextColor(getResources().getColor(R.color.t10));
            mTvWeekSearchgriditem.setTextColor(getResources().getColor(R.color.t10));
            mTvMouthSearchgriditem.setTextColor(getResources().getColor(R.color.t10));
            mTvTodaySearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            mTvWeekSearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
            mTvMouthSearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
        }
    }

    /**
     * Clears the date choice: flag false, index -1, both date fields emptied and all five controls
     * set to colour t10, with the backgrounds of the three period buttons reset.
     */
    private void deselect() {
        mTvTodaySearchgriditem.setTextColor(getResources().getColor(R.color.t10));
        mTvWeekSearchgriditem.setTextColor(getResources().getColor(R.color.t10));
        mTvMouthSearchgriditem.setTextColor(getResources().getColor(R.color.t10));
        tv_start_time.setTextColor(getResources().getColor(R.color.t10));
        tv_end_time.setTextColor(getResources().getColor(R.color.t10));
        mSearchBean.setItemSelect(false);
        mSearchBean.setSelectIndex(-1);
        tv_end_time.setText("");
        tv_start_time.setText("");
        mTvTodaySearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
        mTvWeekSearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
        mTvMouthSearchgriditem.setBackground(getResources().getDrawable(R.drawable.bg_search_up));
    }

    @Event({R.id.btn_left})
    private void reset(View view) {
        //重置日期
        deselect();
        // Flag and index are set before select, so mSearchBean matches the highlighted button; the
        // result is the default of a fresh screen, today.
        mSearchBean.setItemSelect(true);
        mSearchBean.setSelectIndex(0);
        select(mSearchBean.getSelectIndex());
        //重置医生
        adapter.reset();
    }

    @Event({R.id.btn_right})
    private void commit(View view) {
        // Collects the checked doctors in adapter order.
        ArrayList<QueryDeptDoctorsBean.DocsBean> list1 = new ArrayList<>();
        for (int i = 0; i < adapter.getList().size(); i++) {
            if (adapter.getList().get(i).isChecked()) {
                list1.add(adapter.getList().get(i));
            }
        }

        ArrayList<QueryDeptDoctorsBean.DocsBean> list;
        // For whereFrom 1 the screen may close with no criterion; otherwise at least a date slot
        // or one doctor is needed, else a toast appears and the screen stays open.
        if (whereFrom == 1) {
            // An empty doctor selection is sent as null rather than as an empty list.
            list = list1.size() == 0 ? null : list1;
        } else {
            if (mSearchBean.isItemSelect() == false && list1.size() == 0) {
                ToastUtils.toast(this, "请选择筛选条件");
                return;
            }
            list = list1.size() == 0 ? null : list1;

        }
        Intent intent = new Intent();
        // The selected slot item is returned whenever a date choice is set, even while the date
        // section is hidden; it uses the same "serchDate" key that onCreate reads.
        if (mSearchBean.isItemSelect()) {
            intent.putExtra("serchDate", mSearchBean.getList().get(mSearchBean.getSelectIndex()));
        }
        intent.putExtra("serchDocs", list);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The title-bar arrow finishes and then runs DateUtils2's transition.
     */
    @Event({R.id.iv_back})
    private void onClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        // On an activity, super normally finishes already; finish and the transition follow it.
        super.onBackPressed();
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
