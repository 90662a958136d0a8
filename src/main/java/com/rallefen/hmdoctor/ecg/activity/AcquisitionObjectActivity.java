/*
 * Collects the person whose ECG is to be recorded and decides whether recording can start. On
 * every resume the screen asks the server for the doctor's usable devices. Only after that reply
 * does it ask for the remaining collection count, and the two counters gate the Next button and a
 * spoken hint dialog that closes the screen. Picking a phone number returns a member. A known
 * member (non-empty mid) locks and fills the form, while an unknown one is typed in by hand and
 * registered through request(). Collect mode 2 then opens collection directly, while mode 1 first
 * saves pay info and goes through a payment screen whose result starts collection.
 */
package com.rallefen.hmdoctor.ecg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cloud.SpeechSynthesizer;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.bean.PaientClinicBean;
import com.rallefen.hmdoctor.common.dao.BasicDataDao;
import com.rallefen.hmdoctor.common.dao.beans.BasicDataItem;
import com.rallefen.hmdoctor.common.dialog.BasicDataChoiceDialog;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.dialog.YmdPickerDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.PhoneCallUtil;
import com.rallefen.hmdoctor.common.utils.TtsPlayer;
import com.rallefen.hmdoctor.consultation.activity.SelectPhoneActivity;
import com.rallefen.hmdoctor.consultation.bean.SelectPhoneBean;
import com.rallefen.hmdoctor.ecg.bean.DeviceListBean;
import com.rallefen.hmdoctor.ecg.bean.QueryRezidueECGBean;
import com.rallefen.hmdoctor.ecg.bean.SaveSinglePayInfoBean;
import com.rallefen.hmdoctor.main.activity.PreferentialActivity;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 采集对象
 */
@ContentView(R.layout.activity_acquisition_object)
public class AcquisitionObjectActivity extends PermissionBaseActivity {

    @ViewInject(R.id.ll_sex_clinicreg)
    private LinearLayout sexLayout;

    @ViewInject(R.id.ll_birth_clinicreg)
    private LinearLayout birthLayout;

    @ViewInject(R.id.img_more_sex_clinicreg)
    private ImageView sexMoreIcon;

    @ViewInject(R.id.img_more_birth_clinicreg)
    private ImageView birthMoreIcon;

    @ViewInject(R.id.img_more_age_clinicreg)
    private ImageView ageMoreIcon;

    @ViewInject(R.id.ll_name_clinicreg)
    private LinearLayout nameLayout;

    @ViewInject(R.id.btn_tl)
    private Button actionButton;

    @ViewInject(R.id.tv_titlebar_title)
    private TextView title;

    @ViewInject(R.id.tv_sex_clinicreg)
    private TextView tvSex;

    @ViewInject(R.id.tv_phone_clinicreg)
    private TextView tvPhone;

    @ViewInject(R.id.tv_birth_clinicreg)
    private TextView tvBirth;

    @ViewInject(R.id.tv_ageunit_clinicreg)
    private TextView tvAgeUnit;

    @ViewInject(R.id.tv_count)
    private TextView tvCount;

    @ViewInject(R.id.btn_titlebar_right)
    private TextView tvhelp;

    //-----------------必填符号--------------------
    @ViewInject(R.id.tv_name_must)
    private TextView nameMust;
    @ViewInject(R.id.tv_sex_must)
    private TextView sexMust;
    @ViewInject(R.id.tv_age_must)
    private TextView ageMust;
    @ViewInject(R.id.tv_birth_must)
    private TextView birthMust;

    //----------------输入框--------------------
    @ViewInject(R.id.tv_name_clinicreg)
    private EditText edtName;
    @ViewInject(R.id.tv_age_clinicreg)
    private EditText edtAge;
    @ViewInject(R.id.et_emercontact)
    private EditText emergencyContactET;
    @ViewInject(R.id.et_emtelno)
    private EditText emTelNoET;



    /**
     * Member returned by the phone picker. It stays null until request code 1010 brings one back,
     * and it is the object later filled with form values, mid, pid and ecgRecId and passed as
     * "userInfo" to the collection screen.
     */
    private SelectPhoneBean selectPhone;               //注册信息
    /**
     * Filled by getCount. Because it starts at zero, btnNext ignores taps until a count query has
     * succeeded.
     */
    private int rezidueECGCount = 0;             //采集次数
    /**
     * Size of the device list from getDeviceCount. It keeps its old value when the list comes back
     * null, and zero makes getCount open the closing hint dialog.
     */
    private int ecgDevicesCount = 0;             //从设备库获取
    /**
     * Database id of the chosen sex, which request() sends as pat.sex. It starts as null, and
     * TextUtils.isEmpty treats that the same as the empty string resetLayoutView writes.
     */
    private String sexId;
    /**
     * Both age handlers run this through Integer.parseInt. A value that fails to parse is only
     * logged, and the birth date then stays unchanged.
     */
    private String ageUnitId = "1";             //1:岁

    private BasicDataDao basicDataDao;
    /**
     * Holds the synthesizer from the last showHintDialog call so onDestroy can stop speech that is
     * still playing.
     */
    private SpeechSynthesizer mTts; //讯飞语音播报


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        title.setText("采集对象");
        tvhelp.setText("帮助");
        tvhelp.setVisibility(View.VISIBLE);

        // The sex options in onClickSex are read from this DAO.
        basicDataDao = new BasicDataDao(this);
        limitNameLength();
        ageEditListener();
        ButtonStyleUtils.setThemeButton(this, actionButton, "下一步");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs again after every return from another screen. The device query chains into the
        // count query, so both counters are refreshed together.
        getDeviceCount();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to this existing instance starts a fresh entry, so the previous
        // member and form are cleared.
        resetLayoutView();
    }

    /**
     * 清空布局
     */
    private void resetLayoutView(){
        // Clearing selectPhone together with tvPhone keeps the rule that a non-empty phone field
        // means a member was picked, which request() relies on.
        selectPhone = null;
        tvPhone.setText("");
        edtName.setText("");
        tvSex.setText("");
        // Empty text makes the age watcher skip the birth-date recalculation.
        edtAge.setText("");
        tvAgeUnit.setText("岁");
        tvBirth.setText("");
        emergencyContactET.setText("");
        emTelNoET.setText("");
        sexId = "";
        ageUnitId = "1";

        // Only markers and arrows are restored here. Whether the fields are enabled is set per
        // member in onActivityResult.
        nameMust.setVisibility(View.VISIBLE);
        sexMust.setVisibility(View.VISIBLE);
        ageMust.setVisibility(View.VISIBLE);
        birthMust.setVisibility(View.VISIBLE);

        sexMoreIcon.setVisibility(View.VISIBLE);
        ageMoreIcon.setVisibility(View.VISIBLE);
        birthMoreIcon.setVisibility(View.VISIBLE);
    }

    /**
     * 查询次数
     */
    private void getCount() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints
                .queryRezidueECGUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());

        RequestUtils.sendPost(this, params, new MRequestListener<QueryRezidueECGBean>(this) {
            @Override
            public void onStart() {
                // The loading view left open by getDeviceCount carries through this chained
                // request and is closed in finished() below.
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(final QueryRezidueECGBean info) {
                if (info.status) {
                    tvCount.setText(info.getDesc());
                    rezidueECGCount = info.getRezidueCount();

                    // Zero remaining collections disables the button and changes its text to point
                    // to the service number.
                    if(rezidueECGCount == 0){
                        actionButton.setText("联系96519获取服务");
                        actionButton.setEnabled(false);
                    } else {
                        actionButton.setText("下一步");
                        actionButton.setEnabled(true);
                    }
                    // The device shortage is checked first, so with no devices only that message
                    // is spoken, even when the count is also zero. Either message ends in
                    // showHintDialog, which closes the screen whichever button is pressed.
                    if(ecgDevicesCount == 0){
                        showHintDialog("尚无心电采集设备，拨打96519获取设备");
                    } else if(rezidueECGCount == 0 && ecgDevicesCount >0){
                        showHintDialog("当前无采集次数，拨打96519获取采集次数");
                    }
                } else {
                    ToastUtils.toast(AcquisitionObjectActivity.this, info.getErrMsg());
                }
            }
            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * 获取可用设备数量
     */
    private void getDeviceCount() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints
                .queryEcgUsableDevicesUrl, new RallefenParamsBuilder(this));
        // The start and limit values bound the list, and ecgDevicesCount counts only the devices
        // in this reply.
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("start", "1");
        params.addStr("limit", "100");
        RequestUtils.sendPost(this, params, new MRequestListener<DeviceListBean>(this) {
                    @Override
                    public void onStart() {
                        showLoadingIfHidden();
                    }

                    @Override
                    public void onSuccessed(final DeviceListBean info) {
                        if (info.status) {
                            // A null list leaves both the counter and the button as they were, yet
                            // the count query below still runs.
                            if (info.getDevices() != null) {
                                ecgDevicesCount = info.getDevices().size();
                                if (info.getDevices().size() == 0) {
                                    actionButton.setText("联系96519获取心电仪");
                                    actionButton.setEnabled(false);
                                } else {
                                    actionButton.setText("下一步");
                                    actionButton.setEnabled(true);
                                }
                            }
                            // Issued only after a successful device reply, so getCount reads the
                            // updated ecgDevicesCount.
                            getCount();
                        } else {
                            // The chain stops on failure, so the loading view is closed here; this
                            // listener's finished() does not close it.
                            dismissLoading();
                            ToastUtils.toast(AcquisitionObjectActivity.this, info.getErrMsg());
                        }
                    }
                    // Left empty so the loading view stays up while getCount runs; getCount's own
                    // finished() closes it.
                    @Override
                    public void finished() {
                    }
                });
    }

    /**
     * 登记信息
     */
    private void request() {
        // Registers a hand-entered member. Age itself is not sent, only the birth date that the
        // age fields keep in step.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.insertPatientUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("pat.telNo", tvPhone.getText().toString());
        params.addStr("pat.memberName", edtName.getText().toString());
        params.addStr("pat.sex", sexId);
        params.addStr("pat.birthDate", tvBirth.getText().toString());
        RequestUtils.sendPost(this, params, new MRequestListener<PaientClinicBean>(this) {

            @Override
            public void onSuccessed(PaientClinicBean data) {
                dismissLoading();
                if (data.status) {
                    // selectPhone is non-null here because btnNext calls request() only with a
                    // non-empty tvPhone, and tvPhone is filled only after a member came back from
                    // the picker.
                    selectPhone.setTelNo(tvPhone.getText().toString());
                    selectPhone.setMemberName(edtName.getText().toString());
                    selectPhone.setSexId(sexId);
                    selectPhone.setBirthDate(tvBirth.getText().toString());
                    selectPhone.setAge(edtAge.getText().toString());
                    selectPhone.setAgeUnit(tvAgeUnit.getText().toString());
                    selectPhone.setSex(tvSex.getText().toString());
                    // The mid and pid from the reply turn the typed person into a known member,
                    // which savePayInfo and collection need.
                    selectPhone.setMid(data.getPat().getMid());
                    selectPhone.setPid(data.getPat().getPid());

                    selectPhone.setEmerContact(emergencyContactET.getText().toString().trim());
                    selectPhone.setEmTelNo(emTelNoET.getText().toString().trim());

                    // Mode 2 goes straight to collection with request code 888, and mode 1 first
                    // saves pay info. Any other mode leaves the user on this screen.
                    if(HmApplication.getUserInfo().getCollectMode() == 2){
                        Intent intent = new Intent(AcquisitionObjectActivity.this, CollectionActivity.class);
                        intent.putExtra("userInfo", selectPhone);
                        CommonUtils.startActivityForResult(AcquisitionObjectActivity.this, intent, 888);
                        DateUtils2.playBackTransition(AcquisitionObjectActivity.this);
                    } else if(HmApplication.getUserInfo().getCollectMode() == 1){
                        savePayInfo();
                    }
                } else {
                    ToastUtils.toast(AcquisitionObjectActivity.this, data.errMsg);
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
     * 保存单次采集支付信息
     */
    private void savePayInfo() {
        // Expects selectPhone to carry a mid. request() sets it, and btnNext reaches this method
        // only for a member whose mid is non-empty.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveSinglePayInfoUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("ecgInfo.ecgMode", "0");
        params.addStr("ecgInfo.mid", selectPhone.getMid());
        params.addStr("ecgInfo.pid", selectPhone.getPid());
        params.addStr("ecgInfo.emTelNo", selectPhone.getEmTelNo());
        params.addStr("ecgInfo.emerContact", selectPhone.getEmerContact());

        RequestUtils.sendPost(this, params, new MRequestListener<SaveSinglePayInfoBean>(this) {
            @Override
            public void onSuccessed(final SaveSinglePayInfoBean info) {
                dismissLoading();
                if (info.status) {
                    // The record id rides along in selectPhone, so the collection screen started
                    // after payment receives it.
                    selectPhone.setEcgRecId(info.getEcgRecId());

                    // This screen's result comes back as request code 10010 and decides whether
                    // collection starts.
                    Intent intent = new Intent(AcquisitionObjectActivity.this, PreferentialActivity.class);
                    intent.putExtra("extra_orderId", info.getSaleOrderId());
                    intent.putExtra("extra_serviceTypeId", "17");
                    intent.putExtra("extra_money", String.valueOf(info.getAmount()));
                    intent.putExtra("extra_billId", info.getBillId());
                    CommonUtils.startActivityForResult(AcquisitionObjectActivity.this, intent, 10010);
                    DateUtils2.playBackTransition(AcquisitionObjectActivity.this);
                } else {
                    ToastUtils.toast(AcquisitionObjectActivity.this, info.errMsg);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the member picker. A null member leaves the form untouched.
        if (requestCode == 1010 && resultCode == Activity.RESULT_OK) {
            selectPhone = (SelectPhoneBean) data.getSerializableExtra("extra.member");
            if (selectPhone == null) {
                return;
            }
            tvPhone.setText(selectPhone.getTelNo());

            // An empty mid means an unregistered person. The fields stay editable and required
            // markers show, and btnNext will go through request().
            if(TextUtils.isEmpty(selectPhone.getMid())){
                nameLayout.setEnabled(true);
                sexLayout.setEnabled(true);
                birthLayout.setEnabled(true);
                edtAge.setEnabled(true);
                edtName.setEnabled(true);
                tvAgeUnit.setEnabled(true);

                sexMoreIcon.setVisibility(View.VISIBLE);
                ageMoreIcon.setVisibility(View.VISIBLE);
                birthMoreIcon.setVisibility(View.VISIBLE);

                nameMust.setVisibility(View.VISIBLE);
                sexMust.setVisibility(View.VISIBLE);
                ageMust.setVisibility(View.VISIBLE);
                birthMust.setVisibility(View.VISIBLE);
            } else {
                // A known member is shown read-only. INVISIBLE rather than GONE hides the arrows
                // but keeps the row layout unchanged.
                nameLayout.setEnabled(false);
                sexLayout.setEnabled(false);
                edtAge.setEnabled(false);
                tvAgeUnit.setEnabled(false);
                edtName.setEnabled(false);
                birthLayout.setEnabled(false);

                sexMoreIcon.setVisibility(View.INVISIBLE);
                ageMoreIcon.setVisibility(View.INVISIBLE);
                birthMoreIcon.setVisibility(View.INVISIBLE);

                edtName.setText(selectPhone.getMemberName());
                tvSex.setText(selectPhone.getSex());
                // Setting edtAge fires the age watcher, which rewrites tvBirth from the age and
                // the previous ageUnitId. Writing tvBirth afterwards restores the member's stored
                // birth date.
                edtAge.setText(selectPhone.getAgeNum());
                tvAgeUnit.setText(selectPhone.getAgeUnit());
                tvBirth.setText(selectPhone.getBirthDate());
                sexId = selectPhone.getSexId();
                ageUnitId = selectPhone.getAgeUnitId();

                nameMust.setVisibility(View.INVISIBLE);
                sexMust.setVisibility(View.INVISIBLE);
                ageMust.setVisibility(View.INVISIBLE);
                birthMust.setVisibility(View.INVISIBLE);
            }
        } else if(requestCode == 888 && resultCode == Activity.RESULT_OK){
            // The collection screen returned OK, so the form is cleared for the next person.
            resetLayoutView();
        } else if(resultCode == Activity.RESULT_OK && requestCode == 10010){
            // Collection starts only when the payment screen returns a flag above zero. A missing
            // flag reads as 0 and does nothing.
            if (data != null) {
                if(data.getIntExtra("flag", 0) > 0){
                    Intent intent = new Intent(AcquisitionObjectActivity.this, CollectionActivity.class);
                    intent.putExtra("userInfo", selectPhone);
                    CommonUtils.startActivityForResult(AcquisitionObjectActivity.this, intent, 888);
                    DateUtils2.playBackTransition(AcquisitionObjectActivity.this);
                }
            }
        } else if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            // onResume, which runs after this, also re-queries both counters.
            getCount();
        }
    }

    @Event(R.id.btn_servicelist_acquisition)
    private void btnVisit(View view) {
        Intent intent = new Intent(AcquisitionObjectActivity.this, ServiceListActivity.class);
        CommonUtils.startActivityForResult(this, intent, 999);
        DateUtils2.playBackTransition(this);
    }

    @Event(R.id.ll_phone_clinicreg)
    private void onClickPhone(View view) {
        Intent intent = new Intent(AcquisitionObjectActivity.this, SelectPhoneActivity.class);
        intent.putExtra("extra.phone.num", tvPhone.getText().toString());
        intent.putExtra("extra.flag", 1);
        // Uses the platform startActivityForResult directly, without the transition helper that
        // the other launches use.
        startActivityForResult(intent, 1010);
    }

    private void limitNameLength() {
        // Caps names at 20 characters as they are typed.
        InputFilter filter = new InputFilter.LengthFilter(20);
        edtName.setFilters(new InputFilter[]{filter});
    }

    /*性别*/
    @Event(R.id.ll_sex_clinicreg)
    private void onClickSex(View v) {
        // Rapid repeat taps are ignored so only one dialog opens.
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        BasicDataChoiceDialog dialog = new BasicDataChoiceDialog(this, new BasicDataChoiceDialog.OnItemChosenListener() {
            @Override
            public void onItemChosen(String code, String name, String dbId) {
                tvSex.setText(name);
                // Only the db id is kept for sending; the name is just displayed.
                sexId = dbId;
            }
        }, basicDataDao.getSexList());
        // Preselects the current choice. sexId may be null or empty on first open.
        dialog.selectById(sexId);
        dialog.show();
    }

    /** 年龄控制 */
    private void ageEditListener() {
        //年龄
        edtAge.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        // Age is capped at three digits (999). Each keystroke recomputes the birth date. Example:
        // typing "45" with unit id "1" calls getDateBefore(4, 1) and then getDateBefore(45, 1),
        // and the last result is shown.
        edtAge.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Clearing the age leaves the birth date as it was.
                    if (!TextUtils.isEmpty(s.toString())) {
                        tvBirth.setText(DateUtils2.getDateBefore(Integer.parseInt(s.toString()),  Integer.parseInt(ageUnitId)));
                    }
                } catch (Exception e) {
                    // A non-numeric age or unit id is only logged, and the birth date stays
                    // unchanged.
                    LogUtil.i(e.getMessage());
                }
            }
        });
    }

    /*年龄单位*/
    @Event({R.id.fl_ageunit_acquisition, R.id.fl_ageunit_more_acquisition})
    private void onClickAgeUnit(View view) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        BasicDataChoiceDialog dialog = new BasicDataChoiceDialog(this, new BasicDataChoiceDialog.OnItemChosenListener() {
            @Override
            public void onItemChosen(String code, String name, String dbId) {
                try {
                    tvAgeUnit.setText(name);
                    ageUnitId = dbId;

                    // Changing the unit while an age is present recomputes the birth date. For
                    // example, age 3 goes from getDateBefore(3, old id) to getDateBefore(3, new
                    // id).
                    if (!TextUtils.isEmpty(edtAge.getText())) {
                        tvBirth.setText(DateUtils2.getDateBefore(Integer.parseInt(edtAge.getText().toString()), Integer.parseInt(ageUnitId)));
                    }
                } catch (Exception ex) {
                    LogUtil.i(ex.getMessage());
                }
            }
        }, DateUtils2.getAgeUnitItems());
        dialog.selectById(ageUnitId);
        dialog.show();
    }

    @Event(R.id.ll_choosebirth_acquisition)
    private void onClickBirth(View view) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        // The current birth date, possibly empty, seeds the picker.
        String defaultDate = tvBirth.getText().toString();
        YmdPickerDialog.OnDateSetListener listener = new YmdPickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(String time, int msg) {
                // Per its toast, msg 1 marks a date later than today. The field is then cleared,
                // while age and unit keep their values.
                if (msg == 1) {
                    ToastUtils.toast(AcquisitionObjectActivity.this, "出生日期不可以大于当前时间，请重新选择");
                    tvBirth.setText("");
                } else {
                    tvBirth.setText(time);
                    try {
                        // The picked text is parsed as yyyy-MM-dd to derive the age. A parse
                        // failure lands in the catch, and only the date is kept.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = sdf.parse(tvBirth.getText().toString());
                        // The item's dic_name, dic_id and dic_code are used as the unit label, the
                        // unit id and the age number.
                        BasicDataItem dataItem = DateUtils2.calculateAgeItem(date);
                        tvAgeUnit.setText(dataItem.dic_name);
                        ageUnitId = dataItem.dic_id;
                        // This fires the age watcher, which rewrites tvBirth. ageUnitId was set
                        // just before, so the watcher uses the new unit.
                        edtAge.setText(dataItem.dic_code);
                        // Puts the exact picked date back over the one the watcher computed.
                        tvBirth.setText(time);
                    } catch (Exception e) {
                        LogUtil.e(e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        };
        YmdPickerDialog dialog = new YmdPickerDialog(this, listener, defaultDate);
        dialog.show();
    }

    @Event(R.id.btn_tl)
    private void btnNext(View view) {
        // Both counters must be non-zero; otherwise the tap is ignored without a message.
        if(rezidueECGCount == 0){
            return;
        }
        if(ecgDevicesCount == 0){
            return;
        }
        // A known member skips registration and only needs a valid emergency phone, if one was
        // typed.
        if (selectPhone != null && !TextUtils.isEmpty(selectPhone.getMid())) {
            // The emergency number is optional; only a non-empty value is checked with
            // isPhoneNumber.
            if(!TextUtils.isEmpty(emTelNoET.getText().toString().trim()) && !DateUtils2.isPhoneNumber(emTelNoET.getText().toString().trim())){
                ToastUtils.toast(AcquisitionObjectActivity.this, "请输入正确的手机号码");
                return;
            }

            selectPhone.setEmerContact(emergencyContactET.getText().toString().trim());
            selectPhone.setEmTelNo(emTelNoET.getText().toString().trim());

            if(HmApplication.getUserInfo().getCollectMode() == 2){
                Intent intent = new Intent(AcquisitionObjectActivity.this, CollectionActivity.class);
                intent.putExtra("userInfo", selectPhone);
                CommonUtils.startActivityForResult(AcquisitionObjectActivity.this, intent, 888);
                DateUtils2.playBackTransition(AcquisitionObjectActivity.this);
            } else if(HmApplication.getUserInfo().getCollectMode() == 1){
                savePayInfo();
            }
        } else {
            // Checks run in screen order and stop at the first missing field. Age is not checked
            // because the birth date, which age fills, is required.
            if (TextUtils.isEmpty(tvPhone.getText().toString())) {
                ToastUtils.toast(this, "请输入就诊人的手机号码");
                return;
            }
            if (TextUtils.isEmpty(edtName.getText().toString())) {
                ToastUtils.toast(this, "请输入就诊人姓名");
                return;
            }
            if (TextUtils.isEmpty(sexId)) {
                ToastUtils.toast(this, "请选择性别");
                return;
            }
            if (TextUtils.isEmpty(tvBirth.getText().toString())) {
                ToastUtils.toast(this, "请选择出生日期");
                return;
            }

            if(!TextUtils.isEmpty(emTelNoET.getText().toString().trim()) && !DateUtils2.isPhoneNumber(emTelNoET.getText().toString().trim())){
                ToastUtils.toast(AcquisitionObjectActivity.this, "请输入正确的手机号码");
                return;
            }

            request();
        }
    }

    @Event(R.id.iv_titlebar_back)
    private void onClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        // The system back press is followed by finish and the same exit transition that the
        // title-bar back uses.
        super.onBackPressed();
        finish();
        DateUtils2.playForwardTransition(this);
    }


    @Event(R.id.btn_titlebar_right)
    private void help(View view) {
        Intent intent = new Intent(AcquisitionObjectActivity.this, HelpActivity.class);
        intent.putExtra("extra.title", "帮助");
        // The docId is added to the help page URL as a plain query parameter, without encoding.
        intent.putExtra("extra.url", ApiUrls.Endpoints.queryNoDeviceFtlUrl + "?typeId=4&" + "docId=" + HmApplication.getUserInfo().getDocId() + "&version=14");
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mTts is null when no hint dialog was shown.
        if(mTts!=null) mTts.stopSpeaking();
    }

    @Event(R.id.tv_problem_collection)
    private void tvProblemCollection(View view){
        CommonUtils.startActivity(this, new Intent(AcquisitionObjectActivity.this, ToBeCollectedActivity.class));
        DateUtils2.playBackTransition(this);
    }

    private void showHintDialog(String message){
        // The message is both spoken and shown in the dialog.
        mTts = TtsPlayer.speak(this, message);
        HintDialog2 dialog = new HintDialog2(this) {
            @Override
            public void onOkClicked() {
                // Dialing waits for granted(), while dismiss and finish below run right away
                // without waiting for the permission result.
                AcquisitionObjectActivity.this.requestPermission(new PermissionCallback() {
                    @Override
                    public void granted() {
                        PhoneCallUtil.dialPhone(getContext(), "96519", null);
                    }
                }, 1009);
                dismiss();
                finish();
                DateUtils2.playForwardTransition(AcquisitionObjectActivity.this);
            }
            @Override
            public void onCancelClicked() {
                dismiss();
                finish();
                DateUtils2.playForwardTransition(AcquisitionObjectActivity.this);
            }
        };
        // Touch outside and back cannot close the dialog, so the user must press one of its two
        // buttons, and both close this screen.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        dialog.setCancelText("关闭");
        dialog.setOkText("立即拨打");
        dialog.show();
    }
}
