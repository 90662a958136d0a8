/*
 * Lets the user pick a daily start and end time on four wheel pickers (hour and minute for each)
 * plus a set of weekdays, and returns them to the calling screen as an activity result. onCreate
 * fills the zero-padded hour and minute lists, initView binds them to the wheels, and onCreate
 * then positions the wheels. In 新增 mode one calendar sets both ends; otherwise the "sta" and "end"
 * extras set them and the "date" extra ticks the day boxes. The finish button reads the wheels
 * back and compares start with end as HH:mm times. It sets a result and finishes only when start
 * is earlier and at least one day is ticked; the mode decides between result code 200 and 201.
 */
package com.rallefen.hmdoctor.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.WheelView;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_set_receive_time)
public class SetReceiveTimeActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView tvTitlebarTitle;
    /**
     * modle keeps the "mesure" extra so the finish button can choose the result code later; the
     * selected* fields are written and read only inside that click handler.
     */
    private String modle,selectedStartHour,selectedStartMinute,selectedEndHour,selectedEndMinute;
    /**
     * wheelview and wheelview1 are the start hour and minute, wheelview2 and wheelview3 the end
     * hour and minute.
     */
    private WheelView wheelview,wheelview1,wheelview2,wheelview3;
    private Calendar calendar;

    @ViewInject(R.id.checkbox1)
    private CheckBox checkbox1;
    @ViewInject(R.id.checkbox2)
    private CheckBox checkbox2;
    @ViewInject(R.id.checkbox3)
    private CheckBox checkbox3;
    @ViewInject(R.id.checkbox4)
    private CheckBox checkbox4;
    @ViewInject(R.id.checkbox5)
    private CheckBox checkbox5;
    @ViewInject(R.id.checkbox6)
    private CheckBox checkbox6;
    @ViewInject(R.id.checkbox7)
    private CheckBox checkbox7;

    @ViewInject(R.id.btn_tl)
    private Button btn_tl;

    /**
     * Indexes into hourItem and minuteItem where each wheel starts, found by findPickerIndex in
     * onCreate.
     */
    private int hourIndex;
    private int minuteIndex;
    private int hourIndex2;
    private int minuteIndex2;

    /**
     * Both hour wheels share hourItem and both minute wheels share minuteItem; the lists are
     * filled once in onCreate before initView hands them to the wheels.
     */
    private final ArrayList<String> hourItem = new ArrayList<>();
    private final ArrayList<String> minuteItem= new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitlebarTitle.setText("自定义时间");
        ButtonStyleUtils.setRedButton(this,btn_tl,"完成");
        //创建item数组
        for(int i = 0;i <= 23; i ++){
            // Padding to two digits keeps each list in ascending numeric order with index equal to
            // value, e.g. 7 becomes "07" at index 7, which the binary search in findPickerIndex
            // relies on.
            if(i < 10){
                hourItem.add("0"+i);
            }else {
            hourItem.add(i+"");
            }
        }
        for(int i = 0;i <= 59; i ++){
            if(i < 10){
                minuteItem.add("0"+i);
            }else {
                minuteItem.add(i+"");
            }
        }
        // Must run after the lists are filled and before any setSeletion call below, because the
        // wheels get their items here.
        initView();

        Intent intent = getIntent();
        modle =intent.getStringExtra("mesure");

        if(intent.getStringExtra("mesure").equals("新增")){
            calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            try {
                calendar.setTime(sdf.parse("HH:mm"));
            } catch (ParseException e) {
                LogUtil.e(e.getMessage());
            }

            // Start and end wheels are both positioned from the same calendar here, so in this
            // mode they open on the same hour and minute.
            hourIndex = findPickerIndex(hourItem, calendar.get(Calendar.HOUR_OF_DAY));
            wheelview.setSeletion(hourIndex);
            minuteIndex = findPickerIndex(minuteItem, calendar.get(Calendar.MINUTE));
            wheelview1.setSeletion(minuteIndex);
            hourIndex2 = findPickerIndex(hourItem, calendar.get(Calendar.HOUR_OF_DAY));
            wheelview2.setSeletion(hourIndex2);
            minuteIndex2 = findPickerIndex(minuteItem, calendar.get(Calendar.MINUTE));
            wheelview3.setSeletion(minuteIndex2);
        }else{
            // This local calendar shadows the field; the field is only set in the 新增 branch.
            Calendar calendar = Calendar.getInstance();
            Calendar calendar1 = Calendar.getInstance();
            SimpleDateFormat format =new SimpleDateFormat("HH:mm");
            try {
                // The extras are read as HH:mm, e.g. "08:30" gives hour 8 and minute 30, so wheel
                // indexes 8 and 30. On a ParseException the failure is only logged and that
                // calendar keeps the current time.
                calendar.setTime(format.parse(intent.getStringExtra("sta")));
                calendar1.setTime(format.parse(intent.getStringExtra("end")));
            } catch(ParseException e) {
                LogUtil.e(e.getMessage());
            }

            hourIndex = findPickerIndex(hourItem, calendar.get(Calendar.HOUR_OF_DAY));
            wheelview.setSeletion(hourIndex);
            minuteIndex = findPickerIndex(minuteItem, calendar.get(Calendar.MINUTE));
            wheelview1.setSeletion(minuteIndex);
            hourIndex2 = findPickerIndex(hourItem, calendar1.get(Calendar.HOUR_OF_DAY));
            wheelview2.setSeletion(hourIndex2);
            minuteIndex2 = findPickerIndex(minuteItem, calendar1.get(Calendar.MINUTE));
            wheelview3.setSeletion(minuteIndex2);

            ArrayList<String> strings =  intent.getStringArrayListExtra("date");
            for(int i = 0;i<strings.size();i++){
                // Each recognised label ticks its box, checkbox1 for Sunday through checkbox7 for
                // Saturday; repeated labels tick the same box again and unknown labels are
                // ignored.
                switch (strings.get(i)){
                    case "周日": checkbox1.setChecked(true);break;
                    case "周一": checkbox2.setChecked(true);break;
                    case "周二": checkbox3.setChecked(true);break;
                    case "周三": checkbox4.setChecked(true);break;
                    case "周四": checkbox5.setChecked(true);break;
                    case "周五": checkbox6.setChecked(true);break;
                    case "周六": checkbox7.setChecked(true);break;
                }
            }
        }

    }

    private void initView() {
        wheelview = (WheelView)findViewById(R.id.wheelview);
        wheelview1 = (WheelView)findViewById(R.id.wheelview1);
        wheelview2 = (WheelView)findViewById(R.id.wheelview2);
        wheelview3 = (WheelView)findViewById(R.id.wheelview3);

//给wheelView赋值
        wheelview.setItems(hourItem);
        wheelview1.setItems(minuteItem);
        wheelview2.setItems(hourItem);
        wheelview3.setItems(minuteItem);

        btn_tl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheels return the padded item strings, so the built times look like "08:05".
                selectedStartHour = wheelview.getSeletedItem();
                selectedStartMinute = wheelview1.getSeletedItem();
                selectedEndHour = wheelview2.getSeletedItem();
                selectedEndMinute = wheelview3.getSeletedItem();


                StringBuffer startime= new StringBuffer(selectedStartHour);
                startime.append(":");
                startime.append(selectedStartMinute);

                StringBuffer endtime=  new StringBuffer(selectedEndHour);
                endtime.append(":");
                endtime.append(selectedEndMinute);

                // Parsing only HH:mm gives both calendars the same date, so before/after below
                // compare the time of day alone.
                Calendar calendar1 = Calendar.getInstance();
                Calendar calendar2 = Calendar.getInstance();
                SimpleDateFormat format1 =new SimpleDateFormat("HH:mm");
                try {
                    calendar1.setTime(format1.parse(startime.toString()));
                    calendar2.setTime(format1.parse(endtime.toString()));
                } catch(ParseException e) {
                    LogUtil.e(e.getMessage());
                }

                // count ends as the number of checked days, because count=++count adds exactly
                // one. Example: Sunday, Tuesday and Saturday give days "1,3,7", dayNames
                // "周日,周二,周六" and count 3.
                int count = 0;
                // days holds numbers 1 (Sunday) to 7 (Saturday), dayNames the matching labels; the
                // isEmpty check puts a comma only between entries, never in front of the first.
                String days = "";
                String dayNames = "";
                if (checkbox1.isChecked()) {
                    count=1;
                    days= TextUtils.isEmpty(days)?"1":days+",1";
                    dayNames= TextUtils.isEmpty(dayNames)?"周日":dayNames+",周日";
                }
                if (checkbox2.isChecked()) {
                    count=++count;
                    days= TextUtils.isEmpty(days)?"2":days+",2";
                    dayNames= TextUtils.isEmpty(dayNames)?"周一":dayNames+",周一";
                }
                if (checkbox3.isChecked()) {
                    count=++count;
                    days= TextUtils.isEmpty(days)?"3":days+",3";
                    dayNames= TextUtils.isEmpty(dayNames)?"周二":dayNames+",周二";
                }
                if (checkbox4.isChecked()) {
                    count=++count;
                    days= TextUtils.isEmpty(days)?"4":days+",4";
                    dayNames= TextUtils.isEmpty(dayNames)?"周三":dayNames+",周三";
                }
                if (checkbox5.isChecked()) {
                    count=++count;
                    days= TextUtils.isEmpty(days)?"5":days+",5";
                    dayNames= TextUtils.isEmpty(dayNames)?"周四":dayNames+",周四";
                }
                if (checkbox6.isChecked()) {
                    count=++count;
                    days= TextUtils.isEmpty(days)?"6":days+",6";
                    dayNames= TextUtils.isEmpty(dayNames)?"周五":dayNames+",周五";
                }
                if (checkbox7.isChecked()) {
                    count=++count;
                    days= TextUtils.isEmpty(days)?"7":days+",7";
                    dayNames= TextUtils.isEmpty(dayNames)?"周六":dayNames+",周六";
                }
                // With all seven days ticked the label becomes 每天, while days still lists
                // "1,2,3,4,5,6,7" and datenum is 7.
                if (count == 7) {
                    dayNames = "每天";
                }

                //开始时间在结束时间之前
                if(calendar1.before(calendar2)) {
                    if(TextUtils.isEmpty(days)){
                        ToastUtils.toast(SetReceiveTimeActivity.this,"请选择星期");
                    }else {
                        // Both branches put the same five extras; only the result code differs,
                        // 200 in 新增 mode and 201 otherwise.
                        if (modle.equals("新增")) {
                            Intent intent = new Intent();
                            intent.putExtra("starttime", startime.toString());
                            intent.putExtra("endtime", endtime.toString());
                            intent.putExtra("datename", dayNames);
                            intent.putExtra("date", days);
                            intent.putExtra("datenum", count + "");
                            SetReceiveTimeActivity.this.setResult(200, intent);
                            finish();
                            DateUtils2.playForwardTransition(SetReceiveTimeActivity.this);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("starttime", startime.toString());
                            intent.putExtra("endtime", endtime.toString());
                            intent.putExtra("datename", dayNames);
                            intent.putExtra("date", days);
                            intent.putExtra("datenum", count + "");
                            SetReceiveTimeActivity.this.setResult(201, intent);
                            finish();
                            DateUtils2.playForwardTransition(SetReceiveTimeActivity.this);
                        }
                    }
                }//如果在结束时间之后
                else if(calendar1.after(calendar2)) {
                    ToastUtils.toast(SetReceiveTimeActivity.this,"开始时间不能大于结束时间");
                }//如果等于结束时间
                else if(calendar1.equals(calendar2)) {
                    ToastUtils.toast(SetReceiveTimeActivity.this,"开始时间不能等于结束时间");
                }
            }
        });
    }


    /**
     * Binary search for an int in a list of zero-padded strings. The comparator strips one leading
     * zero from both sides and compares numerically, so 8 matches "08" at index 8, and "00"
     * becomes "0" (a lone "0" keeps its digit). Values stay within 0–59, so the subtraction cannot
     * overflow.
     */
    private int findPickerIndex(ArrayList<String> ListStr, int time) {
        // Collections.binarySearch passes the list element as o1 and the Integer key as o2, so
        // toString gives e.g. "08" and 8 for the two sides.
        int index = Collections.binarySearch(ListStr, time, new Comparator<Object>() {
            public int compare(Object o1, Object o2) {
                String source = o1.toString(), targetStr = o2.toString();
                if (source.length() > 1 && source.startsWith("0")) {
                    source = source.substring(1);
                }
                if (targetStr.length() > 1 && targetStr.startsWith("0")) {
                    targetStr = targetStr.substring(1);
                }
                int soureInt = Integer.parseInt(source);
                int targetInt = Integer.parseInt(targetStr);
                return soureInt - targetInt;
            }
        });

        // A negative result means no match, so the wheel falls back to index 0, the "00" item.
        return index < 0 ? 0 : index;
    }

    /**
     * The title-bar back icon and the system back key both finish and play the same forward
     * transition.
     */
    @Event(R.id.iv_titlebar_back)
    private void onClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
