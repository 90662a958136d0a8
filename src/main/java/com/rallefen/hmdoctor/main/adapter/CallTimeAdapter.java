/*
 * Backs a ListView of phone-reminder time slots, taken from the callTimes list of a
 * QueryCallStatusInfoBean. Each row shows the time range, the days it applies to and a checkbox
 * for its reminder status. Row views are reused through a holder stored in the view tag. A user
 * toggle is only reported to OnCallTimeChangedListener as a position and the new state; the
 * adapter never changes the bean, so the listener must update the data and refresh the list.
 */
package com.rallefen.hmdoctor.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.main.activity.MainMsgSetActivity;
import com.rallefen.hmdoctor.main.bean.QueryCallStatusInfoBean;

public class CallTimeAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private MainMsgSetActivity activity;
    private QueryCallStatusInfoBean callStatusInfo;  //电话提醒配置
    /**
     * It may be null, in which case toggles change only the checkbox and are not reported.
     */
    private OnCallTimeChangedListener listener;

    public CallTimeAdapter(MainMsgSetActivity activity, QueryCallStatusInfoBean callStatusInfo) {
        this.activity = activity;
        this.mInflater = LayoutInflater.from(activity);
        this.callStatusInfo = callStatusInfo;
    }

    public void setListener(OnCallTimeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The count is read from the bean on every call, so getCallTimes() must return a non-null
        // list and edits to it show after notifyDataSetChanged().
        return this.callStatusInfo.getCallTimes().size();
    }

    @Override
    public Object getItem(int position) {
        return this.callStatusInfo.getCallTimes().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CallTimeViewHolder holder;
        // The row is inflated and its child views looked up only once; later calls reuse the
        // holder cached in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.myscrollviewlistview_item, parent, false);
            holder = new CallTimeViewHolder();
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_on);
            convertView.setTag(holder);
        } else {
            holder = (CallTimeViewHolder) convertView.getTag();
        }

        QueryCallStatusInfoBean.CallTimesBean bean = this.callStatusInfo.getCallTimes().get(position);
        // The range is joined with a hyphen, e.g. start "08:00" and end "12:00" show as
        // "08:00-12:00".
        holder.timeText.setText(bean.getStartTime() + "-" + bean.getEndTime());
        // isEveryday 1 shows "每天"; any other value shows the slot's own day names.
        if (bean.getIsEveryday() == 1) {
            holder.dateText.setText("每天");
        } else {
            holder.dateText.setText(bean.getDayNames());
        }

        // The old listener is detached before setChecked so that restoring state on a recycled row
        // does not report a change for this or its former position.
        holder.checkBox.setOnCheckedChangeListener(null);

        // Only statuses 1 and 0 set the checkbox; any other value leaves whatever state the
        // recycled row already had.
        if (bean.getRemesStatus() == 1) {
            holder.checkBox.setChecked(true);
        } else if (bean.getRemesStatus() == 0) {
            holder.checkBox.setChecked(false);
        }

        // A new listener is attached on each bind so it reports the position this row currently
        // represents.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onTimeEnabledChanged(position, isChecked);
                }
            }
        });
        return convertView;
    }

    private class CallTimeViewHolder {
        TextView timeText;
        TextView dateText;  //自定义时间或每天
        CheckBox checkBox;
    }

    public interface OnCallTimeChangedListener {
        void onTimeEnabledChanged(int position, boolean enabled);
    }
}
