/*
 * Lets the user pick a number from 1 to 50 and a time unit, then passes both, together with the
 * unit button's label, to the subclass through onDateSelected. The choice lives in two fields.
 * selectedPosition is updated by the radio button the DateAdapter draws in each row, and timeUnit
 * is updated by the RadioGroup listener. The OK button checks both fields before calling
 * onDateSelected and dismissing; cancel only dismisses.
 */
package com.rallefen.hmdoctor.hospitalnew.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.rallefen.hmdoctor.R;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public abstract class DateChoiceDialog extends Dialog {

	private Context mContext;
	private ListView dateList;
	private List list;
	private Button okButton, cancelButton;
	private int timeUnit;
	private int selectedPosition;
	private DateAdapter adapter;
	private RadioGroup dateGroup;
	private RadioButton dateRadio, weekRadio, monthRadio, yearRadio;
	private String date;

	public DateChoiceDialog(Context context, int timeNum, int timeUnit) {
		super(context);
		this.mContext = context;
		// Rows hold 1 to 50 at positions 0 to 49, so a timeNum of 3 preselects position 2. A
		// timeNum of 0 gives -1, which the OK button treats as no number chosen.
		this.selectedPosition = timeNum - 1;
		this.timeUnit = timeUnit;
		init(context);
	}

	private void init(Context context) {
		setContentView(R.layout.dialog_choosedate);
		dateList = (ListView) findViewById(R.id.list_date);
		okButton = (Button) findViewById(R.id.btn_ok);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		dateGroup = (RadioGroup) findViewById(R.id.group_date);
		dateRadio = (RadioButton) findViewById(R.id.rbtn_date);
		weekRadio = (RadioButton) findViewById(R.id.rbtn_week);
		monthRadio = (RadioButton) findViewById(R.id.rbtn_mon);
		yearRadio = (RadioButton) findViewById(R.id.rbtn_year);

		list = new ArrayList();
		for (int i = 1; i <= 50; i++) {
			list.add(Integer.valueOf(i));
		}

		adapter = new DateAdapter();
		dateList.setAdapter(adapter);

		dateList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// selectedPosition is -1 when no number is chosen, and timeUnit is 0 when no unit
				// was passed in or picked. Either case shows a toast and keeps the dialog open.
				if (selectedPosition == -1 || timeUnit == 0) {
					ToastUtils.toast(mContext, "请选择时间");
				} else {
					onDateSelected((Integer) list.get(selectedPosition), date,
							timeUnit);
					dismiss();
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Maps rbtn_date, rbtn_week, rbtn_mon and rbtn_year to unit codes 1 to 4, and stores the
		// checked button's text in date.
		dateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton radioButton = (RadioButton) findViewById(checkedId);
				date = radioButton.getText().toString();
				switch (checkedId) {
				case R.id.rbtn_date:
					timeUnit = 1;
					break;
				case R.id.rbtn_week:
					timeUnit = 2;
					break;
				case R.id.rbtn_mon:
					timeUnit = 3;
					break;
				case R.id.rbtn_year:
					timeUnit = 4;
					break;
				}
			}
		});

		// This runs after the group listener is registered, so checking the button for the
		// incoming timeUnit also fills in date and reassigns the same code. A value outside 1 to 4
		// checks no button and leaves date null.
		switch (timeUnit) {
		case 1:
			dateRadio.setChecked(true);
			break;
		case 2:
			weekRadio.setChecked(true);
			break;
		case 3:
			monthRadio.setChecked(true);
			break;
		case 4:
			yearRadio.setChecked(true);
			break;
		}

	}

	public abstract void onDateSelected(int timeLength, String date, int unit);

	private class DateAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			DateItemHolder holder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.view_date_item, null);
				holder = new DateItemHolder();
				x.view().inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (DateItemHolder) convertView.getTag();
			}
			// The check is set explicitly on every bind, so a recycled view never keeps the
			// previous row's state.
			if (selectedPosition == position) {
				holder.radioButton.setChecked(true);
			}else {
				holder.radioButton.setChecked(false);
			}

			holder.radioButton.setText(list.get(position).toString());
			holder.radioButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Redrawing every row after storing the new position unchecks the radio button
					// that was selected before, which keeps the choice to one row.
					selectedPosition = position;
					adapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		class DateItemHolder {
			@ViewInject(R.id.tv_date_item)
			private RadioButton radioButton;
		}
	}

}
