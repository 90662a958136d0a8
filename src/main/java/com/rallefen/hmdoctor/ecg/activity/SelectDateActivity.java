/*
 * Lets the user pick either a single year-month or a start/end day range, and hands the choice
 * back to the caller through the same three intent extras it reads on start. Two tabs switch
 * between a year and month picker pair and a year, month and day picker trio. The day trio is
 * shared by the start and end fields, and endSelecting decides which text a scroll writes to.
 * Month and day lists are rebuilt on each year or month change, so the current year stops at the
 * current month and the current month stops at today.
 */
package com.rallefen.hmdoctor.ecg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.scrollpickerview.util.CalendarUtils;
import com.rallefen.hmdoctor.common.scrollpickerview.view.ScrollPickerView;
import com.rallefen.hmdoctor.common.scrollpickerview.view.StringScrollPicker;
import com.rallefen.hmdoctor.common.utils.DateUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_select_date)
public class SelectDateActivity extends PermissionBaseActivity {

	/**
	 * Sixteen year strings, oldest first: from fifteen years before the current year up to the
	 * current year, filled by the static block below. yearOptionsYmd holds the same range for the
	 * day tab and is filled by the second static block.
	 */
	private final static String[] yearOptionsYm; // 年选项
	private final static String[] yearOptionsYmd; // 年选项
	static {
		List<String> options = new ArrayList<>();
		int year = CalendarUtils.getYear();
		for (int i = year - 15; i <= year; i++) {
			options.add(i + "");
		}
		yearOptionsYm = options.toArray(new String[options.size()]);
	}
	@ViewInject(R.id.view_start)
	private View startView;
	@ViewInject(R.id.view_end)
	private View endView;
	@ViewInject(R.id.tv_titlebar_title)
	private TextView titleView;
	@ViewInject(R.id.btn_titlebar_right)
	private TextView rightButton;
	@ViewInject(R.id.btn_month)
	private TextView monthTab;
	@ViewInject(R.id.btn_day)
	private TextView dayTab; // 日选项
	@ViewInject(R.id.ll_ym_isvisable)
	private LinearLayout ymLayout;
	@ViewInject(R.id.tv_ym_time)
	private TextView ymText;
	@ViewInject(R.id.ym_view_year)
	private StringScrollPicker yearPickerYm; // 年份选择
	@ViewInject(R.id.ym_view_mon)
	private StringScrollPicker monthPickerYm; // 月份选择
	@ViewInject(R.id.ll_ymd_isvisable)
	private LinearLayout ymdLayout;
	@ViewInject(R.id.tv_ymd_time_start)
	private TextView ymdStartText;
	@ViewInject(R.id.tv_ymd_time_end)
	private TextView ymdEndText;
	@ViewInject(R.id.ymd_view_year)
	private StringScrollPicker yearPickerYmd; // 年份选择
	@ViewInject(R.id.ymd_view_mon)
	private StringScrollPicker monthPickerYmd; // 月份选择
	@ViewInject(R.id.ymd_view_day)
	private StringScrollPicker dayPickerYmd; // 日期选择
	/**
	 * Backing lists for the two month pickers; they are cleared and refilled in place whenever the
	 * year changes, then passed to setData again.
	 */
	private List<String> monthOptionsYm = new ArrayList<>(); // 月选项
	private List<String> monthOptionsYmd = new ArrayList<>(); // 月选项
	private int currentYear = 0;
	private int currentMonth = 0;
	private int currentDay = 0;
	/**
	 * 0 while the start field is active and 1 while the end field is; every day-tab listener
	 * writes the picked date into the matching text.
	 */
	private int endSelecting = 0; // 标记是否选择结束选项
	private String ymTime;
	private String startTime;
	private String endTime;
	/**
	 * 0 for the year-month tab and 1 for the day-range tab; btnTitlebarRight uses it to decide
	 * which extras to fill.
	 */
	private int selectedTab = 0;

	static {
		List<String> options = new ArrayList<>();
		int year = CalendarUtils.getYear();
		for (int i = year - 15; i <= year; i++) {
			options.add(i + "");
		}
		yearOptionsYmd = options.toArray(new String[options.size()]);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText("选择时间");
		rightButton.setText("确定");
		rightButton.setVisibility(View.VISIBLE);

		Intent i = getIntent();
		ymTime = i.getStringExtra("SelectDateActivity.YM");
		startTime = i.getStringExtra("SelectDateActivity.start");
		endTime = i.getStringExtra("SelectDateActivity.end");

		// With no incoming value, or with any year-month, the month tab opens; only a start date
		// without a year-month opens the day tab.
		if (TextUtils.isEmpty(ymTime) && TextUtils.isEmpty(startTime)) {
			selectedTab = 0;
			monthTab.setTextColor(getResources().getColor(R.color.m10));
			dayTab.setTextColor(getResources().getColor(R.color.t10));
			ymLayout.setVisibility(View.VISIBLE);
			ymdLayout.setVisibility(View.INVISIBLE);
		} else if (TextUtils.isEmpty(ymTime)) {
			selectedTab = 1;
			monthTab.setTextColor(getResources().getColor(R.color.t10));
			dayTab.setTextColor(getResources().getColor(R.color.m10));
			ymLayout.setVisibility(View.INVISIBLE);
			ymdLayout.setVisibility(View.VISIBLE);
		} else {
			selectedTab = 0;
			monthTab.setTextColor(getResources().getColor(R.color.m10));
			dayTab.setTextColor(getResources().getColor(R.color.t10));
			ymLayout.setVisibility(View.VISIBLE);
			ymdLayout.setVisibility(View.INVISIBLE);
		}

		Calendar calendar = Calendar.getInstance();
		// Both month lists start as 01 up to the current month, because the default selection is
		// in the current year; a past year later widens them to twelve entries.
		for (int j = 1; j <= CalendarUtils.getMonth(); j++) {
			monthOptionsYmd.add(j < 10 ? "0" + j : "" + j);
			monthOptionsYm.add(j < 10 ? "0" + j : "" + j);
		}
		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH) + 1;
		currentDay = calendar.get(Calendar.DATE);
		// Runs after currentYear, currentMonth and currentDay are set, since both methods use them
		// for the default selection.
		initYearMonth(ymTime);
		initYmdRange(startTime, endTime);
	}

	private void initYearMonth(String yearMon) {
		yearPickerYm.setData(Arrays.asList(yearOptionsYm));
		if (TextUtils.isEmpty(yearMon)) {
			// Circular scrolling is turned on only when the list holds all twelve months, which
			// happens when the current month is December.
			if (CalendarUtils.getMonth() == 12) {
				monthPickerYm.setIsCirculation(true);
			} else {
				monthPickerYm.setIsCirculation(false);
			}
			monthPickerYm.setData(monthOptionsYm);
			ymText.setText(currentYear + "-" + (currentMonth < 10 ? ("0" + currentMonth) : currentMonth));
			yearPickerYm.setSelectedPosition(yearPickerYm.getData().indexOf(currentYear + ""));
			monthPickerYm.setSelectedPosition(currentMonth - 1);
		} else {
			ymText.setText(yearMon);
			// Expects yyyy-MM. The month part is parsed as an int, so 07 becomes 7 and selects
			// position 6.
			String[] ymonList = yearMon.split("-");
			int year = Integer.parseInt(ymonList[0]);
			int month = Integer.parseInt(ymonList[1]);

			if (year == CalendarUtils.getYear()) {
				monthOptionsYm.clear();
				for (int j = 1; j <= CalendarUtils.getMonth(); j++) {
					monthOptionsYm.add(j < 10 ? "0" + j : "" + j);
				}
				if (CalendarUtils.getMonth() == 12) {
					monthPickerYm.setIsCirculation(true);
				} else {
					monthPickerYm.setIsCirculation(false);
				}
			} else {
				monthOptionsYm.clear();
				for (int j = 1; j <= 12; j++) {
					monthOptionsYm.add(j < 10 ? "0" + j : "" + j);
				}
				monthPickerYm.setIsCirculation(true);
			}
			monthPickerYm.setData(monthOptionsYm);
			// The year position is looked up by value; a year outside the sixteen listed ones
			// gives indexOf -1.
			yearPickerYm.setSelectedPosition(yearPickerYm.getData().indexOf(year + ""));
			monthPickerYm.setSelectedPosition(month - 1);
		}

		yearPickerYm.setOnSelectedListener(new ScrollPickerView.OnItemSelectedListener() {
			@Override
			public void onSelected(ScrollPickerView host, int position) {
				// refreshYmMonths runs first so the text shows the month after any clamping to the
				// current month.
				refreshYmMonths();
				ymText.setText(yearPickerYm.getSelectedItem() + "-" + monthPickerYm.getSelectedItem());
			}
		});
		monthPickerYm.setOnSelectedListener(new ScrollPickerView.OnItemSelectedListener() {
			@Override
			public void onSelected(ScrollPickerView host, int position) {
				ymText.setText(yearPickerYm.getSelectedItem() + "-" + monthPickerYm.getSelectedItem());
			}
		});
	}

	private void initYmdRange(String start, String end) {
		yearPickerYmd.setData(Arrays.asList(yearOptionsYmd));

		// With no start date, today is preselected; the month list ends at the current month and
		// the day list ends at today.
		if (TextUtils.isEmpty(start)) {
			monthPickerYmd.setData(monthOptionsYmd);
			if (CalendarUtils.getMonth() == 12) {
				monthPickerYmd.setIsCirculation(true);
			} else {
				monthPickerYmd.setIsCirculation(false);
			}

			List<String> dayOptions = new ArrayList<>();
			for (int i = 1; i <= CalendarUtils.getDay(); i++) {
				if (i < 10) {
					dayOptions.add("0" + i);
				} else {
					dayOptions.add(i + "");
				}
			}
			// Day scrolling wraps only when today is the last day of its month, that is, when the
			// list already holds the full month.
			if (CalendarUtils.getDay() == CalendarUtils.getDaysOfMonth(CalendarUtils.getYear(), CalendarUtils.getMonth())) {
				dayPickerYmd.setIsCirculation(true);
			} else {
				dayPickerYmd.setIsCirculation(false);
			}
			dayPickerYmd.setData(dayOptions);

			ymdStartText.setText(currentYear + "-" + (currentMonth < 10 ? ("0" + currentMonth) : currentMonth) + "-"
					+ (currentDay < 10 ? ("0" + currentDay) : currentDay));

			yearPickerYmd.setSelectedPosition(yearPickerYmd.getData().indexOf(currentYear + ""));
			monthPickerYmd.setSelectedPosition(currentMonth - 1);
			dayPickerYmd.setSelectedPosition(currentDay - 1);
		} else {
			ymdStartText.setText(start);
			ymdEndText.setText(end);
			endSelecting = 0;
			startView.setBackgroundColor(getResources().getColor(R.color.m10));
			endView.setBackgroundColor(getResources().getColor(R.color.l10));
			ymdEndText.setTextColor(getResources().getColor(R.color.t10));
			ymdStartText.setTextColor(getResources().getColor(R.color.m10));

			// The pickers are positioned from the start date because the start field is the active
			// one at this point.
			String[] ymdIndex = ymdStartText.getText().toString().split("-");
			restoreSelection(ymdIndex);
		}

		yearPickerYmd.setOnSelectedListener(new ScrollPickerView.OnItemSelectedListener() {
			@Override
			public void onSelected(ScrollPickerView host, int position) {
				refreshYmdMonths();
				// After a year change, the month may be clamped and the day limit may change, so the
				// days are always rebuilt.
				int currMon = Integer.parseInt(monthPickerYmd.getSelectedItem() + "");
				// Reads the month picker after refreshYmdMonths has clamped it, so the days match
				// the month actually shown.
				refreshYmdDays();
				// The same picked date goes to the start or the end text, depending on which field
				// is active.
				if (endSelecting == 0) {
					ymdStartText.setText(yearPickerYmd.getSelectedItem() + "-" + monthPickerYmd.getSelectedItem() + "-"
							+ dayPickerYmd.getSelectedItem());
				} else {
					ymdEndText.setText(yearPickerYmd.getSelectedItem() + "-" + monthPickerYmd.getSelectedItem() + "-"
							+ dayPickerYmd.getSelectedItem());
				}
			}
		});
		monthPickerYmd.setOnSelectedListener(new ScrollPickerView.OnItemSelectedListener() {
			@Override
			public void onSelected(ScrollPickerView host, int position) {
				// A month change can shorten or lengthen the day list, so the days are rebuilt
				// before the text is composed.
				refreshYmdDays();
				if (endSelecting == 0) {
					ymdStartText.setText(yearPickerYmd.getSelectedItem() + "-" + monthPickerYmd.getSelectedItem() + "-"
							+ dayPickerYmd.getSelectedItem());
				} else {
					ymdEndText.setText(yearPickerYmd.getSelectedItem() + "-" + monthPickerYmd.getSelectedItem() + "-"
							+ dayPickerYmd.getSelectedItem());
				}
			}
		});
		dayPickerYmd.setOnSelectedListener(new ScrollPickerView.OnItemSelectedListener() {
			@Override
			public void onSelected(ScrollPickerView host, int position) {
				if (endSelecting == 0) {
					ymdStartText.setText(yearPickerYmd.getSelectedItem() + "-" + monthPickerYmd.getSelectedItem() + "-"
							+ dayPickerYmd.getSelectedItem());
				} else {
					ymdEndText.setText(yearPickerYmd.getSelectedItem() + "-" + monthPickerYmd.getSelectedItem() + "-"
							+ dayPickerYmd.getSelectedItem());
				}
			}
		});
	}

	/**
	 * 重置月份列表，主要针对最大月份变化
	 */
	private void refreshYmMonths() {
		// The year and month are read before setData replaces the list, so the previous month
		// survives as a number for the clamp below.
		int year = Integer.parseInt(yearPickerYm.getSelectedItem() + "");
		int currMon = Integer.parseInt(monthPickerYm.getSelectedItem() + "");
		if (year == CalendarUtils.getYear()) {
			monthOptionsYm.clear();
			for (int j = 1; j <= CalendarUtils.getMonth(); j++) {
				monthOptionsYm.add(j < 10 ? "0" + j : "" + j);
			}
			if (CalendarUtils.getMonth() == 12) {
				monthPickerYm.setIsCirculation(true);
			} else {
				monthPickerYm.setIsCirculation(false);
			}
		} else {
			monthOptionsYm.clear();
			for (int j = 1; j <= 12; j++) {
				monthOptionsYm.add(j < 10 ? "0" + j : "" + j);
			}
			monthPickerYm.setIsCirculation(true);
		}
		monthPickerYm.setData(monthOptionsYm);
		// Keeps the month's position, or clamps it to the last entry. For example, if the current
		// month is 6 and 09 was selected in a past year, moving to the current year shrinks the
		// list to 01..06; since 9 > 6, position 5 (06) is selected.
		monthPickerYm.setSelectedPosition(currMon > monthOptionsYm.size() ? monthOptionsYm.size() - 1 : currMon - 1);
	}

	/**
	 * 重置月份列表，主要针对最大月份变化
	 */
	private void refreshYmdMonths() {
		int year = Integer.parseInt(yearPickerYmd.getSelectedItem() + "");
		int currMon = Integer.parseInt(monthPickerYmd.getSelectedItem() + "");
		if (year == CalendarUtils.getYear()) {
			monthOptionsYmd.clear();
			for (int j = 1; j <= CalendarUtils.getMonth(); j++) {
				monthOptionsYmd.add(j < 10 ? "0" + j : "" + j);
			}
			if (CalendarUtils.getMonth() == 12) {
				monthPickerYmd.setIsCirculation(true);
			} else {
				monthPickerYmd.setIsCirculation(false);
			}
		} else {
			monthOptionsYmd.clear();
			for (int j = 1; j <= 12; j++) {
				monthOptionsYmd.add(j < 10 ? "0" + j : "" + j);
			}
			monthPickerYmd.setIsCirculation(true);
		}
		monthPickerYmd.setData(monthOptionsYmd);
		// Same clamp as refreshYmMonths: a month beyond the shortened list lands on its last
		// entry, otherwise it keeps its position.
		monthPickerYmd.setSelectedPosition(currMon > monthOptionsYmd.size() ? monthOptionsYmd.size() - 1 : currMon - 1);
	}

	/**
	 * 重置天列表，主要针对最大天数变化
	 */
	private void refreshYmdDays() {
		int year = Integer.parseInt(yearPickerYmd.getSelectedItem() + "");
		int currMon = Integer.parseInt(monthPickerYmd.getSelectedItem() + "");
		int currDay = Integer.parseInt(dayPickerYmd.getSelectedItem() + "");

		List<String> days = null;
		// Any year-month other than the current one gets its full day list from
		// CalendarUtils.getDayList with wrapping on. The current month stops at today.
		if (year != CalendarUtils.getYear() || currMon != CalendarUtils.getMonth()) {
			days = new ArrayList<>(CalendarUtils.getDayList(year, currMon));
			dayPickerYmd.setIsCirculation(true);
		} else {
			days = new ArrayList<>();
			for (int i = 1; i <= CalendarUtils.getDay(); i++) {
				if (i < 10) {
					days.add("0" + i);
				} else {
					days.add(i + "");
				}
			}
			if (CalendarUtils.getDay() == CalendarUtils.getDaysOfMonth(CalendarUtils.getYear(), CalendarUtils.getMonth())) {
				dayPickerYmd.setIsCirculation(true);
			} else {
				dayPickerYmd.setIsCirculation(false);
			}
		}
		dayPickerYmd.setData(days);
		// A day past the end of the new list is clamped to its last entry. For example, day 31
		// moving into a month whose list has 30 entries selects position 29.
		dayPickerYmd.setSelectedPosition(currDay > days.size() ? days.size() - 1 : currDay - 1);
	}

	@Event(R.id.btn_back_activity)
	private void onClickBack(View v) { // 取消
		// No setResult is called, so the caller receives the default cancelled result.
		finish();
		DateUtils2.playForwardTransition(SelectDateActivity.this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		DateUtils2.playForwardTransition(SelectDateActivity.this);
	}

	@Event(R.id.ll_ymd_start)
	private void llYmdStart(View v) {
		endSelecting = 0;
		startView.setBackgroundColor(getResources().getColor(R.color.m10));
		endView.setBackgroundColor(getResources().getColor(R.color.l10));
		ymdEndText.setTextColor(getResources().getColor(R.color.t10));
		ymdStartText.setTextColor(getResources().getColor(R.color.m10));

		// An empty start text leaves the pickers where they are.
		if (!TextUtils.isEmpty(ymdStartText.getText())) {
			String[] ymdIndex = ymdStartText.getText().toString().split("-");
			restoreSelection(ymdIndex);
		}
	}

	@Event(R.id.ll_ymd_end)
	private void llYmdEnd(View v) {
		endSelecting = 1;
		startView.setBackgroundColor(getResources().getColor(R.color.l10));
		endView.setBackgroundColor(getResources().getColor(R.color.m10));
		ymdEndText.setTextColor(getResources().getColor(R.color.m10));
		ymdStartText.setTextColor(getResources().getColor(R.color.t10));

		// The end date defaults to the start date without moving the pickers. Otherwise the
		// pickers jump to the stored end date.
		if (!TextUtils.isEmpty(ymdStartText.getText()) && TextUtils.isEmpty(ymdEndText.getText())) { // start非空，end空
			ymdEndText.setText(ymdStartText.getText());
		} else {
			// If both texts are empty, splitting "" yields one element, so restoreSelection
			// changes nothing.
			String[] ymdIndex = ymdEndText.getText().toString().split("-");
			restoreSelection(ymdIndex);
		}
	}

	private void restoreSelection(String[] ymdIndex) {
		// Acts only on a value that splits into exactly three parts (yyyy-MM-dd); anything else
		// leaves the pickers unchanged.
		if (ymdIndex.length == 3) {
			int year = Integer.parseInt(ymdIndex[0]);
			int month = Integer.parseInt(ymdIndex[1]);
			int day = Integer.parseInt(ymdIndex[2]);

			if (year == CalendarUtils.getYear()) {
				monthOptionsYmd.clear();
				for (int j = 1; j <= CalendarUtils.getMonth(); j++) {
					monthOptionsYmd.add(j < 10 ? "0" + j : "" + j);
				}
				if (CalendarUtils.getMonth() == 12) {
					monthPickerYmd.setIsCirculation(true);
				} else {
					monthPickerYmd.setIsCirculation(false);
				}
			} else {
				monthOptionsYmd.clear();
				for (int j = 1; j <= 12; j++) {
					monthOptionsYmd.add(j < 10 ? "0" + j : "" + j);
				}
				monthPickerYmd.setIsCirculation(true);
			}
			monthPickerYmd.setData(monthOptionsYmd);

			List<String> dayOptions = null;
			// For the current month the list ends at today and wrapping is off; any other month
			// gets its full list with wrapping.
			if (year != CalendarUtils.getYear() || month != CalendarUtils.getMonth()) {
				dayOptions = new ArrayList<>(CalendarUtils.getDayList(year, month));
				dayPickerYmd.setIsCirculation(true);
			} else {
				dayOptions = new ArrayList<>();
				for (int i = 1; i <= CalendarUtils.getDay(); i++) {
					if (i < 10) {
						dayOptions.add("0" + i);
					} else {
						dayOptions.add(i + "");
					}
				}
				dayPickerYmd.setIsCirculation(false);
			}
			dayPickerYmd.setData(dayOptions);

			// The lists are set before the positions so each index refers to the new data. Year,
			// month and day are parsed numbers, so month 03 selects position 2.
			yearPickerYmd.setSelectedPosition(yearPickerYmd.getData().indexOf(year + ""));
			monthPickerYmd.setSelectedPosition(month - 1);
			dayPickerYmd.setSelectedPosition(day - 1);
		}
	}

	@Event(R.id.btn_titlebar_right)
	private void btnTitlebarRight(View v) {
		String start = null;
		String end = null;
		if (selectedTab == 0) {
			start = ymText.getText().toString().trim();
		} else {
			start = ymdStartText.getText().toString().trim();
			end = ymdEndText.getText().toString().trim();
		}
		// The month tab returns only the YM extra; the day tab returns start and end, and the
		// unused keys are put as null. The keys match those read in onCreate, so passing the
		// result back reopens the same choice.
		Intent i = new Intent();
		i.putExtra("SelectDateActivity.YM", selectedTab == 0 ? start : null);
		i.putExtra("SelectDateActivity.start", selectedTab == 1 ? start : null);
		i.putExtra("SelectDateActivity.end", selectedTab == 1 ? end : null);
		setResult(RESULT_OK, i);
		finish();
	}

	@Event(R.id.btn_month)
	private void btnMonth(View v) {
		// Switching tabs changes only visibility and colours; the picker state on both tabs is
		// kept.
		selectedTab = 0;
		monthTab.setTextColor(getResources().getColor(R.color.m10));
		dayTab.setTextColor(getResources().getColor(R.color.t10));
		ymLayout.setVisibility(View.VISIBLE);
		ymdLayout.setVisibility(View.INVISIBLE);
	}

	@Event(R.id.btn_day)
	private void btnDay(View v) {
		selectedTab = 1;
		monthTab.setTextColor(getResources().getColor(R.color.t10));
		dayTab.setTextColor(getResources().getColor(R.color.m10));
		ymLayout.setVisibility(View.INVISIBLE);
		ymdLayout.setVisibility(View.VISIBLE);
	}
}
