/*
 * Records how the user feels before an ECG measurement: twelve symptom check boxes, a free-text
 * field capped at 100 characters, and a three-way pacemaker choice. onCreate reads the previous
 * answers from the launching intent, binds the widgets through initViews and then restores their
 * state. onClick keeps check box 1 exclusive with the other eleven. submit calls buildCondition,
 * which rebuilds conditionString and conditionEditText from the widgets, and returns them under
 * the same extra keys onCreate reads, with result code 151, so the caller can pass them back on
 * the next visit.
 */
package com.symetia.ecg.axd.lib.upload.userInterface;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symetia.ecg.axd.lib.R;

/*
*
* 做心电数据检测选择身体情况的界面。
* 输入框带计数功能，最多输入100个字
*
*/

public class SelectBodyConditionActivity extends Activity implements View.OnClickListener {

    //初始化布局控件
    private RelativeLayout backLayout;
    private RelativeLayout physicalConditionLayout;
    private TextView physicalStateText;
    private Button startCollectingButton;

    private EditText otherEditText;
    private RadioButton yesRadio, noRadio, notKnowRadio;
    private CheckBox heartRateCheckBox1, heartRateCheckBox2, heartRateCheckBox3, heartRateCheckBox4, heartRateCheckBox5, heartRateCheckBox6,
            heartRateCheckBox7, heartRateCheckBox8, heartRateCheckBox9, heartRateCheckBox10, heartRateCheckBox11, heartRateCheckBox12;

    /**
     * Shows the character count as "（n/100）"; textCountWatcher updates it after each edit of
     * otherEditText.
     */
    private TextView numberText;

    /**
     * Symptom labels, each followed by the full-width "；", e.g. "乏力；咳血；". onCreate replaces the
     * initial "" with the intent extra, which is null when absent; TextUtils.isEmpty covers that
     * case. buildCondition overwrites it before submit sends it back.
     */
    private String conditionString = "";//此次检测身体情况
    /**
     * Trimmed free text. It stays null when the intent has no such extra, until buildCondition
     * sets it to at least "".
     */
    private String conditionEditText;  //此次检测其他身体情况
    /**
     * "1" means yes, "0" no and "-1" not known, matching yesRadio, noRadio and notKnowRadio in
     * onCreate and submit. onCreate overwrites the initializer, possibly with null.
     */
    private String pacemakerInd = "-1";//此次检测起搏器使用情况
    private String defaultPacemakerInd = "1";//默认起搏器使用情况

    /*
    * 输入框添加计数监听器
    */
    TextWatcher textCountWatcher = new TextWatcher () {
        // Holds the last sequence passed to onTextChanged. Android calls onTextChanged before
        // afterTextChanged, so it is set by the time afterTextChanged reads it.
        private CharSequence text;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after){

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){
            text = s;
        }
        @Override
        public void afterTextChanged(Editable s){
            // Input is not blocked. At 105 characters the counter reads "（105/100）" and the toast
            // appears on every further edit, so submit has to check the length again.
            numberText.setText("（" + text.length() + "/100）");
            if (text.length() > 100) {
                Toast.makeText(SelectBodyConditionActivity.this,"不能超过100个字",Toast.LENGTH_SHORT).show();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_body_condition);

        // All three extras are null on a first visit with nothing to restore; each use below
        // tolerates null.
        conditionString = getIntent().getStringExtra("heart_physicalConditionString");
        conditionEditText = getIntent().getStringExtra("heart_physicalConditionEditText");
        pacemakerInd = getIntent().getStringExtra("pacemaker_ind");
        // Must run before the restoring steps below, because they use the widget fields that
        // initViews assigns.
        initViews();

        if (conditionEditText!=null&&!"".equals(conditionEditText)){
            // Because initViews has already attached textCountWatcher, this setText also fires it,
            // so the counter shows the restored length straight away.
            otherEditText.setText(conditionEditText);
        }
        // A null or unrecognised value leaves all three radios unchecked. submit then keeps that
        // value unless the user picks one.
        if ("0".equals(pacemakerInd)) {
            noRadio.setChecked(true);
        } else if ("1".equalsIgnoreCase(pacemakerInd)) {
            yesRadio.setChecked(true);
        } else if ("-1".equalsIgnoreCase(pacemakerInd)) {
            notKnowRadio.setChecked(true);
        }

        if(!TextUtils.isEmpty(conditionString)){
            // Splitting on the same "；" that buildCondition appends; trailing empty strings are
            // dropped. For example, "乏力；咳血；" gives ["乏力","咳血"] and checks boxes 6 and 12. Each
            // label must match the string buildCondition writes for the same box, or that box is
            // not restored. Unknown entries are ignored.
            String[] str=conditionString.split("；");
            for(int i=0;i<str.length;i++){
                if(str[i].equals("无明显不适")){
                    heartRateCheckBox1.setChecked(true);
                    // White text marks a checked box and #717171 an unchecked one, the same pair
                    // used in onClick and selectOnly.
                    heartRateCheckBox1.setTextColor(Color.parseColor("#ffffff"));
                }
                if(str[i].equals("肩背不适")){
                    heartRateCheckBox2.setChecked(true);
                    heartRateCheckBox2.setTextColor(Color.parseColor("#ffffff"));
                }

                if(str[i].equals("上腹痛")){
                    heartRateCheckBox3.setChecked(true);
                    heartRateCheckBox3.setTextColor(Color.parseColor("#ffffff"));
                }

                if(str[i].equals("头晕、黑蒙")){
                    heartRateCheckBox4.setChecked(true);
                    heartRateCheckBox4.setTextColor(Color.parseColor("#ffffff"));
                }

                if(str[i].equals("呼吸困难")){
                    heartRateCheckBox5.setChecked(true);
                    heartRateCheckBox5.setTextColor(Color.parseColor("#ffffff"));
                }

                if(str[i].equals("乏力")){
                    heartRateCheckBox6.setChecked(true);
                    heartRateCheckBox6.setTextColor(Color.parseColor("#ffffff"));
                }

                if(str[i].equals("恶心、呕吐")){
                    heartRateCheckBox7.setChecked(true);
                    heartRateCheckBox7.setTextColor(Color.parseColor("#ffffff"));
                }

                if(str[i].equals("咽部不适")){
                    heartRateCheckBox8.setChecked(true);
                    heartRateCheckBox8.setTextColor(Color.parseColor("#ffffff"));
                }

                if(str[i].equals("大汗")){
                    heartRateCheckBox9.setChecked(true);
                    heartRateCheckBox9.setTextColor(Color.parseColor("#ffffff"));
                }

                if(str[i].equals("胸闷、胸痛")){
                    heartRateCheckBox10.setChecked(true);
                    heartRateCheckBox10.setTextColor(Color.parseColor("#ffffff"));
                }

                if(str[i].equals("心悸、心慌")){
                    heartRateCheckBox11.setChecked(true);
                    heartRateCheckBox11.setTextColor(Color.parseColor("#ffffff"));
                }

                if(str[i].equals("咳血")){
                    heartRateCheckBox12.setChecked(true);
                    heartRateCheckBox12.setTextColor(Color.parseColor("#ffffff"));
                }

            }
        }
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        // Every id must exist in R.layout.select_body_condition; a missing one leaves the field
        // null and fails at the listener calls below.
        backLayout = (RelativeLayout) findViewById(R.id.activity_editpassword_return);
        physicalConditionLayout = (RelativeLayout) findViewById(R.id.electrocardiogram_physicalCondition);
        physicalStateText = (TextView) findViewById(R.id.electrocardiogram_physical_state);
        startCollectingButton = (Button) findViewById(R.id.electrocardiogram_startCollecting);

        otherEditText = (EditText) findViewById(R.id.et_other);
        numberText = (TextView) findViewById(R.id.tv_num);
        yesRadio = (RadioButton) findViewById(R.id.yes);
        noRadio = (RadioButton) findViewById(R.id.no);
        notKnowRadio = (RadioButton) findViewById(R.id.not_know);

        heartRateCheckBox1 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox1);
        heartRateCheckBox2 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox2);
        heartRateCheckBox3 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox3);
        heartRateCheckBox4 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox4);
        heartRateCheckBox5 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox5);
        heartRateCheckBox6 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox6);
        heartRateCheckBox7 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox7);
        heartRateCheckBox8 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox8);
        heartRateCheckBox9 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox9);
        heartRateCheckBox10 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox10);
        heartRateCheckBox11 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox11);
        heartRateCheckBox12 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox12);

        otherEditText.addTextChangedListener(textCountWatcher);

        //监听心跳选项
        heartRateCheckBox1.setOnClickListener(this);
        // All twelve boxes share this activity's onClick, which tells them apart by view id.
        heartRateCheckBox2.setOnClickListener(this);
        heartRateCheckBox3.setOnClickListener(this);
        heartRateCheckBox4.setOnClickListener(this);
        heartRateCheckBox5.setOnClickListener(this);
        heartRateCheckBox6.setOnClickListener(this);
        heartRateCheckBox7.setOnClickListener(this);
        heartRateCheckBox8.setOnClickListener(this);
        heartRateCheckBox9.setOnClickListener(this);
        heartRateCheckBox10.setOnClickListener(this);
        heartRateCheckBox11.setOnClickListener(this);
        heartRateCheckBox12.setOnClickListener(this);

        //开始检测
        startCollectingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity stays open if the free text is over 100 characters; see submit.
                submit();
            }
        });
        //返回
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setResult, so the caller gets Android's default RESULT_CANCELED
                // and none of the edited values.
                finish();
            }
        });
        physicalConditionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * 提交选择的身体情况
     */
    private void submit() {
        // Repeats the watcher's limit because the watcher only warns. Here the activity refuses to
        // return until the text is short enough.
        if(otherEditText.getText().toString().length()>100){
            Toast.makeText(this,"不能超过100个字",Toast.LENGTH_SHORT).show();
        }else {

            // If no radio is checked, pacemakerInd keeps whatever onCreate read from the intent.
            if(yesRadio.isChecked()){
                pacemakerInd = "1";
            }else if(noRadio.isChecked()){
                pacemakerInd = "0";
            }else if(notKnowRadio.isChecked()){
                pacemakerInd = "-1";
            }

            //将选择的身体条件通过intent返回给上级页面
            Intent intent = new Intent();
            // buildCondition must run before the two puts below: it refreshes conditionString and
            // conditionEditText, which would otherwise still hold the values from the launching
            // intent. Example: boxes 6 and 12 checked with text " 头痛 " give "乏力；咳血；头痛" here,
            // "乏力；咳血；" as the condition string and "头痛" as the edit text.
            intent.putExtra("select_body_condition", buildCondition());

            intent.putExtra("pacemaker_ind",pacemakerInd);
            intent.putExtra("heart_physicalConditionString",conditionString);
            intent.putExtra("heart_physicalConditionEditText",conditionEditText);

            // The caller has to match result code 151 rather than RESULT_OK to receive these
            // extras.
            setResult(151, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        BluetoothAdapter.getDefaultAdapter();
        int id = v.getId();
        // 库模块中的 R.id 不是常量，不能用于 switch
        if (id == R.id.ecgHeartRate_CheckBox1) {
            // A CheckBox toggles itself before its click listener runs. Clicking an already
            // checked box 1 therefore unchecks it, and selectOnly checks it again, so box 1 cannot
            // be cleared by clicking it. Checking it clears all the other boxes.
            selectOnly(heartRateCheckBox1, heartRateCheckBox2, heartRateCheckBox3, heartRateCheckBox4, heartRateCheckBox5, heartRateCheckBox6,
                    heartRateCheckBox7, heartRateCheckBox8, heartRateCheckBox9, heartRateCheckBox10, heartRateCheckBox11, heartRateCheckBox12);
        } else if (id == R.id.ecgHeartRate_CheckBox2) {
            // Clicking any of boxes 2 to 12 clears box 1, which keeps "no discomfort" exclusive
            // with the symptoms. The clicked box's colour then follows its already toggled state.
            // Boxes 3 to 12 repeat this pattern.
            if(heartRateCheckBox1.isChecked()){
                heartRateCheckBox1.setChecked(false);
                heartRateCheckBox1.setTextColor(Color.parseColor("#717171"));
            }
            if(heartRateCheckBox2.isChecked()){
                heartRateCheckBox2.setTextColor(Color.parseColor("#ffffff"));
            }else{
                heartRateCheckBox2.setTextColor(Color.parseColor("#717171"));
            }
        } else if (id == R.id.ecgHeartRate_CheckBox3) {
            if(heartRateCheckBox1.isChecked()){
                heartRateCheckBox1.setChecked(false);
                heartRateCheckBox1.setTextColor(Color.parseColor("#717171"));
            }
            if (!heartRateCheckBox3.isChecked()) {
                heartRateCheckBox3.setTextColor(Color.parseColor("#717171"));
            }else{
                heartRateCheckBox3.setTextColor(Color.parseColor("#ffffff"));
            }
        } else if (id == R.id.ecgHeartRate_CheckBox4) {
            if(heartRateCheckBox1.isChecked()){
                heartRateCheckBox1.setChecked(false);
                heartRateCheckBox1.setTextColor(Color.parseColor("#717171"));
            }
            if (!heartRateCheckBox4.isChecked()) {
                heartRateCheckBox4.setTextColor(Color.parseColor("#717171"));
            }else{
                heartRateCheckBox4.setTextColor(Color.parseColor("#ffffff"));
            }
        } else if (id == R.id.ecgHeartRate_CheckBox5) {
            if(heartRateCheckBox1.isChecked()){
                heartRateCheckBox1.setChecked(false);
                heartRateCheckBox1.setTextColor(Color.parseColor("#717171"));
            }
            if (!heartRateCheckBox5.isChecked()) {
                heartRateCheckBox5.setTextColor(Color.parseColor("#717171"));
            }else{
                heartRateCheckBox5.setTextColor(Color.parseColor("#ffffff"));
            }
        } else if (id == R.id.ecgHeartRate_CheckBox6) {
            if(heartRateCheckBox1.isChecked()){
                heartRateCheckBox1.setChecked(false);
                heartRateCheckBox1.setTextColor(Color.parseColor("#717171"));
            }
            if (!heartRateCheckBox6.isChecked()) {
                heartRateCheckBox6.setTextColor(Color.parseColor("#717171"));
            }else{
                heartRateCheckBox6.setTextColor(Color.parseColor("#ffffff"));
            }
        } else if (id == R.id.ecgHeartRate_CheckBox7) {
            if(heartRateCheckBox1.isChecked()){
                heartRateCheckBox1.setChecked(false);
                heartRateCheckBox1.setTextColor(Color.parseColor("#717171"));
            }
            if (!heartRateCheckBox7.isChecked()) {
                heartRateCheckBox7.setTextColor(Color.parseColor("#717171"));
            }else{
                heartRateCheckBox7.setTextColor(Color.parseColor("#ffffff"));
            }
        } else if (id == R.id.ecgHeartRate_CheckBox8) {
            if(heartRateCheckBox1.isChecked()){
                heartRateCheckBox1.setChecked(false);
                heartRateCheckBox1.setTextColor(Color.parseColor("#717171"));
            }
            if (!heartRateCheckBox8.isChecked()) {
                heartRateCheckBox8.setTextColor(Color.parseColor("#717171"));
            }else{
                heartRateCheckBox8.setTextColor(Color.parseColor("#ffffff"));
            }
        } else if (id == R.id.ecgHeartRate_CheckBox9) {
            if(heartRateCheckBox1.isChecked()){
                heartRateCheckBox1.setChecked(false);
                heartRateCheckBox1.setTextColor(Color.parseColor("#717171"));
            }
            if (!heartRateCheckBox9.isChecked()) {
                heartRateCheckBox9.setTextColor(Color.parseColor("#717171"));
            }else{
                heartRateCheckBox9.setTextColor(Color.parseColor("#ffffff"));
            }
        } else if (id == R.id.ecgHeartRate_CheckBox10) {
            if(heartRateCheckBox1.isChecked()){
                heartRateCheckBox1.setChecked(false);
                heartRateCheckBox1.setTextColor(Color.parseColor("#717171"));
            }
            if (!heartRateCheckBox10.isChecked()) {
                heartRateCheckBox10.setTextColor(Color.parseColor("#717171"));
            }else{
                heartRateCheckBox10.setTextColor(Color.parseColor("#ffffff"));
            }
        } else if (id == R.id.ecgHeartRate_CheckBox11) {
            if(heartRateCheckBox1.isChecked()){
                heartRateCheckBox1.setChecked(false);
                heartRateCheckBox1.setTextColor(Color.parseColor("#717171"));
            }
            if (!heartRateCheckBox11.isChecked()) {
                heartRateCheckBox11.setTextColor(Color.parseColor("#717171"));
            }else{
                heartRateCheckBox11.setTextColor(Color.parseColor("#ffffff"));
            }
        } else if (id == R.id.ecgHeartRate_CheckBox12) {
            if(heartRateCheckBox1.isChecked()){
                heartRateCheckBox1.setChecked(false);
                heartRateCheckBox1.setTextColor(Color.parseColor("#717171"));
            }
            if (!heartRateCheckBox12.isChecked()) {
                heartRateCheckBox12.setTextColor(Color.parseColor("#717171"));
            }else{
                heartRateCheckBox12.setTextColor(Color.parseColor("#ffffff"));
            }
        }

    }

    /**
     * Title: selectOnly<br>
     * Description:选中一个 <br>
     */
    private void selectOnly(CheckBox heartRateCheckBox1,
                            CheckBox heartRateCheckBox2, CheckBox heartRateCheckBox3, CheckBox heartRateCheckBox4,
                            CheckBox heartRateCheckBox5, CheckBox heartRateCheckBox6, CheckBox heartRateCheckBox7,
                            CheckBox heartRateCheckBox8, CheckBox heartRateCheckBox9, CheckBox heartRateCheckBox10,
                            CheckBox heartRateCheckBox11, CheckBox heartRateCheckBox12) {
        // The parameters shadow the fields of the same names, and the only caller passes the
        // fields in order, so the first argument is the one kept checked. Calling setChecked from
        // code does not fire the OnClickListener, so this does not re-enter onClick.
        heartRateCheckBox1.setChecked(true);
        heartRateCheckBox1.setTextColor(Color.parseColor("#ffffff"));
        heartRateCheckBox2.setChecked(false);
        heartRateCheckBox2.setTextColor(Color.parseColor("#717171"));
        heartRateCheckBox3.setChecked(false);
        heartRateCheckBox3.setTextColor(Color.parseColor("#717171"));
        heartRateCheckBox4.setChecked(false);
        heartRateCheckBox4.setTextColor(Color.parseColor("#717171"));
        heartRateCheckBox5.setChecked(false);
        heartRateCheckBox5.setTextColor(Color.parseColor("#717171"));
        heartRateCheckBox6.setChecked(false);
        heartRateCheckBox6.setTextColor(Color.parseColor("#717171"));
        heartRateCheckBox7.setChecked(false);
        heartRateCheckBox7.setTextColor(Color.parseColor("#717171"));
        heartRateCheckBox8.setChecked(false);
        heartRateCheckBox8.setTextColor(Color.parseColor("#717171"));
        heartRateCheckBox9.setChecked(false);
        heartRateCheckBox9.setTextColor(Color.parseColor("#717171"));
        heartRateCheckBox10.setChecked(false);
        heartRateCheckBox10.setTextColor(Color.parseColor("#717171"));
        heartRateCheckBox11.setChecked(false);
        heartRateCheckBox11.setTextColor(Color.parseColor("#717171"));
        heartRateCheckBox12.setChecked(false);
        heartRateCheckBox12.setTextColor(Color.parseColor("#717171"));
    }


    /**
     * Title: buildCondition<br>
     * Description:根据界面控件选中位置拼接出待提交用户身体情况 <br>
     */
    public String buildCondition() {
        // Labels are appended in box order, not click order, and each ends with "；" so onCreate
        // can split them back apart. No checked box gives "".
        String condition = "";
        if (heartRateCheckBox1.isChecked()) {
            // When box 1 is checked the other boxes are ignored, even if a restored state had left
            // some of them checked.
            condition += "无明显不适；";
        } else {
            if (heartRateCheckBox2.isChecked()) {
                condition += "肩背不适；";
            }
            if (heartRateCheckBox3.isChecked()) {
                condition += "上腹痛；";
            }
            if (heartRateCheckBox4.isChecked()) {
                condition += "头晕、黑蒙；";
            }
            if (heartRateCheckBox5.isChecked()) {
                condition += "呼吸困难；";
            }
            if (heartRateCheckBox6.isChecked()) {
                condition += "乏力；";
            }
            if (heartRateCheckBox7.isChecked()) {
                condition += "恶心、呕吐；";
            }
            if (heartRateCheckBox8.isChecked()) {
                condition += "咽部不适；";
            }
            if (heartRateCheckBox9.isChecked()) {
                condition += "大汗；";
            }
            if (heartRateCheckBox10.isChecked()) {
                condition += "胸闷、胸痛；";
            }
            if (heartRateCheckBox11.isChecked()) {
                condition += "心悸、心慌；";
            }
            if (heartRateCheckBox12.isChecked()) {
                condition += "咳血；";
            }
        }
        // Stores only the symptom labels, without the free text, so the next onCreate split meets
        // labels only.
        conditionString = condition;

        conditionEditText = otherEditText.getText().toString().trim();
        if (TextUtils.isEmpty(conditionEditText)){
            conditionEditText = "";
        }
        // No separator is added between the last "；" and the free text. With no symptoms and no
        // text the result is "".
        return condition + conditionEditText;
    }
}
