/*
 * Registers a patient for a clinic visit. The room, receiving doctor and fee arrive as a RecItem,
 * and the registration is then paid for or confirmed. Patient details come from the optional
 * "bean" extra or from a SelectPhoneActivity lookup. A known member locks those details, and an
 * unknown one unlocks them for entry; age, unit and birth date are recomputed from each other.
 * queryCoupon checks a coupon code and shows the reduced fee. Submit validates the form and
 * request() saves it; a non-zero fee opens the payment screen, while a zero fee calls
 * requestRegister for the result dialog.
 */
package com.rallefen.hmdoctor.clinic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.BaseActivity;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.bean.ClinicRegBean;
import com.rallefen.hmdoctor.clinic.bean.ClinicRegCouponBean;
import com.rallefen.hmdoctor.clinic.bean.ClinicRegCouponItem;
import com.rallefen.hmdoctor.clinic.bean.ClinicRegDetailResultBean;
import com.rallefen.hmdoctor.clinic.bean.PaientBean;
import com.rallefen.hmdoctor.common.activity.PayCodeCommonActivity;
import com.rallefen.hmdoctor.common.dao.BasicDataDao;
import com.rallefen.hmdoctor.common.dao.beans.BasicDataItem;
import com.rallefen.hmdoctor.common.dialog.ChoiceDialog;
import com.rallefen.hmdoctor.common.dialog.DateChooseDialog;
import com.rallefen.hmdoctor.common.dialog.PaySuccessDialog;
import com.rallefen.hmdoctor.common.dialog.WriteMsgDialog;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ComUtils;
import com.rallefen.hmdoctor.common.utils.Constant;
import com.rallefen.hmdoctor.consultation.activity.SelectPhoneActivity;
import com.rallefen.hmdoctor.consultation.bean.SelectPhoneBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_clinicreg)
public class ClinicRegActivity extends BaseActivity {
    // 就诊人电话号码
    @ViewInject(R.id.tv_phone_clinicreg)
    private TextView tvPhone;
    // 就诊人姓名
    @ViewInject(R.id.tv_name_clinicreg)
    private TextView tvName;
    // 就诊人性别
    @ViewInject(R.id.tv_sex_clinicreg)
    private TextView tvSex;
    /**
     * Arrow beside the sex row. It is visible only while the row is editable and hidden when the
     * patient's data come from a known member.
     */
    @ViewInject(R.id.img_more_sex_clinicreg)
    private ImageView moreSex;
    // 就诊人年龄
    @ViewInject(R.id.tv_age_clinicreg)
    private TextView tvAge;
    // 就诊人年龄单位
    @ViewInject(R.id.tv_ageunit_clinicreg)
    private TextView tvAgeUnit;
    /**
     * Arrow beside the age unit. It is also a click target for the age unit dialog, and it is
     * hidden with the other arrows when the fields are locked.
     */
    @ViewInject(R.id.img_more_age_clinicreg)
    private ImageView ivAgeMore;
    // 就诊人出生日期
    @ViewInject(R.id.tv_birth_clinicreg)
    private TextView tvBirth;
    @ViewInject(R.id.img_more_birth_clinicreg)
    private ImageView moreBirth;
    // 挂号时使用的优惠券
    @ViewInject(R.id.tv_voucher_clinicreg)
    private TextView tvVoucher;
    /**
     * Checking this reveals the coupon code field. Unchecking it discards any validated coupon and
     * restores the full fee display, so submit then sends no coupon.
     */
    @ViewInject(R.id.rbtn_voucher_clinicreg)
    private CheckBox cbVoucher;
    // 挂号的科室+接诊医生
    @ViewInject(R.id.tv_seation_clinicreg)
    private TextView tvSeation;
    // 挂号的主治医生
    @ViewInject(R.id.tv_docname_clinicreg)
    private TextView tvDocName;
    // 挂号金额
    @ViewInject(R.id.tv_money_clinicreg)
    private TextView tvMoney;
    // 使用优惠券优惠金额
    @ViewInject(R.id.tv_couponamount_clinicreg)
    private TextView tvCouponAmount;
    // 提交
    @ViewInject(R.id.btn_submit_clinicreg)
    private Button btnSubmit;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView title;

    /**
     * Locked after a successful save, together with the name, sex and birth rows, so the saved
     * patient cannot be changed before the result query.
     */
    @ViewInject(R.id.ll_phone_clinicreg)
    private LinearLayout llPhone;
    @ViewInject(R.id.ll_name_clinicreg)
    private LinearLayout llName;
    @ViewInject(R.id.ll_sex_clinicreg)
    private LinearLayout llSex;
    @ViewInject(R.id.ll_birth_clinicreg)
    private LinearLayout llBirth;

    /**
     * Age unit id used with the age to derive the birth date. "1" is the default, and
     * onActivityResult restores it together with the default unit text.
     */
    private String ageUnitId = "1";
    /**
     * Sex id sent as rec.sexId. It stays null until the patient bean, a member lookup or the sex
     * dialog sets it.
     */
    private String sexId;
    private BasicDataDao basicDataDao;
    /**
     * Coupon returned by queryCoupon. Null means there is no validated coupon: submit rejects that
     * while the voucher box is checked, and request() then charges the full fee.
     */
    private ClinicRegCouponItem regCouponItem = null;
    private PaientBean bean;
    /**
     * Amount actually charged. request() sets it before the save is sent, and the success callback
     * reads it to choose between payment and the direct result query.
     */
    private String money;
    /**
     * Source of the member ids and phone number that request() sends. It is filled from the "bean"
     * extra in onCreate or from the SelectPhoneActivity result, so one of them must have happened
     * before a save.
     */
    private SelectPhoneBean selectPhoneBean;

    /**
     * Registration target passed in through EXTRA_RECITEM; it is Serializable so it can travel as
     * an intent extra. amount must parse as a BigDecimal for the coupon arithmetic in request()
     * and queryCoupon.
     */
    public static class RecItem implements Serializable {
        String roomId;       // 科室id
        String roomName;     // 科室名称
        String regDocId;     // 接诊医生id
        String regDocName;   // 接诊医生名称
        String titleId;      // 医生职称id
        String titleName;    // 医生职称名称
        String amount;       // 挂号费用
        String feeId;        // 收费主题id
        String ondutyId;     // 坐诊主题id

        public RecItem(String roomId, String roomName,
                       String regDocId, String regDocName,
                       String titleId, String titleName,
                       String amount,
                       String feeId, String ondutyId) {
            this.roomId = roomId;
            this.roomName = roomName;
            this.regDocId = regDocId;
            this.regDocName = regDocName;
            this.titleId = titleId;
            this.titleName = titleName;
            this.amount = amount;
            this.feeId = feeId;
            this.ondutyId = ondutyId;
        }
    }

    /**
     * Intent key for the RecItem. onCreate uses the item without a null check, so every caller
     * must supply it.
     */
    public static final String EXTRA_RECITEM = "extra.recitem";
    private RecItem recItem;
    /**
     * orderId, billType and regRecId are set from the save response. orderId and billType go to
     * the payment screen, and a non-null regRecId switches submit to re-querying the result
     * instead of saving again.
     */
    private String orderId;
    private String billType;
    private String regRecId;
    private View rootView;
    /**
     * Set as soon as a save is attempted, whether or not it succeeds. back() then returns to
     * ClinicActivity instead of simply finishing.
     */
    private boolean isRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Supplies the sex list shown by the sex dialog.
        basicDataDao = new BasicDataDao(this);
        // Read first because the labels set below use its room, doctor and amount.
        recItem = (RecItem) getIntent().getSerializableExtra(EXTRA_RECITEM);

        // Optional patient passed by the caller. When present, the screen starts in the locked,
        // known-member state.
        bean = (PaientBean) getIntent().getSerializableExtra("bean");
        if (bean != null) {
            // Mirrors the bean into a SelectPhoneBean so request() reads mid, pid and phone the
            // same way for both sources.
            selectPhoneBean = new SelectPhoneBean();
            selectPhoneBean.setAge(bean.getAge());
            selectPhoneBean.setSexId(bean.getSexId());
            selectPhoneBean.setSex(bean.getSex());
            selectPhoneBean.setAgeNum(bean.getAge());
            selectPhoneBean.setAgeUnit(bean.getAgeUnit());
            selectPhoneBean.setBirthDate(bean.getBirthDay());
            selectPhoneBean.setMemberName(bean.getName());
            selectPhoneBean.setMid(bean.getMid());
            selectPhoneBean.setPid(bean.getPid());
            selectPhoneBean.setTelNo(bean.getPhone());
            tvPhone.setText(bean.getPhone());// 电话号码
            tvName.setText(bean.getName());// 姓名
            tvSex.setText(bean.getSex());// 性别
            tvAge.setText(bean.getAge());// 年龄
            tvAgeUnit.setText(bean.getAgeUnit());// 年龄单位
            tvBirth.setText(bean.getBirthDay());// 出生日期
            sexId = bean.getSexId();// 性别id
            // Locks the rows and hides their arrows, like the known-member branch of
            // onActivityResult. The age text and unit are disabled directly because they have
            // their own click handlers.
            llName.setEnabled(false);
            llSex.setEnabled(false);
            tvAge.setEnabled(false);
            tvAgeUnit.setEnabled(false);
            llBirth.setEnabled(false);
            moreSex.setVisibility(View.GONE);
            ivAgeMore.setVisibility(View.GONE);
            moreBirth.setVisibility(View.GONE);
        }
        title.setText("远程挂号");
        tvSeation.setText(recItem.roomName + " " + recItem.regDocName + "医生");
        tvDocName.setText(HmApplication.getUserInfo().getDocName());// 主治医生
        // The full fee is shown as received; only a validated coupon reformats the price to two
        // decimals.
        tvMoney.setText("¥" + recItem.amount);

        cbVoucher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil.i("isChecked:" + isChecked);
                if (isChecked) {
                    tvVoucher.setVisibility(View.VISIBLE);
                    // Re-enables the code field, which a submitted code disables. Unchecking and
                    // rechecking the box is therefore how a different code is entered after a
                    // successful lookup.
                    tvVoucher.setEnabled(true);
                } else {
                    tvVoucher.setVisibility(View.GONE);
                    tvVoucher.setText("");
                    regCouponItem = null;
                    tvMoney.setText("¥" + recItem.amount);
                    tvCouponAmount.setText("");
                }
            }
        });

    }


    /**
     * 选择就诊人电话号码
     */
    @Event(R.id.btn_selectphone_clinicreg)
    private void onClickPhone(View v) {
        // Request code 1010 is matched in onActivityResult. The current phone text is passed to
        // the lookup screen.
        Intent intent =new Intent(this,SelectPhoneActivity.class);
        intent.putExtra("extra.phone.num",tvPhone.getText().toString());
        startActivityForResult(intent,1010);
    }

    /**
     * 姓名点击事件
     */
    @Event(R.id.ll_name_clinicreg)
    private void onClickName(View v) {
        // Fast double taps are ignored so only one dialog opens. The dialog starts with the
        // current trimmed name and replaces it on submit without further checks.
        if (!CommonUtils.isFastDoubleClick()) {
            WriteMsgDialog dialog = new WriteMsgDialog(this, tvName.getText().toString().trim(), 20, "请输入患者姓名") {
                @Override
                public void onSubmit(String msg) {
                    tvName.setText(msg);
                    dismiss();
                }

                @Override
                public void onCancelClicked() {
                    dismiss();
                }
            };
            dialog.show();
        }
    }

    /**
     * 性别选择点击事件
     */
    @Event(R.id.ll_sex_clinicreg)
    private void onClickSex(View v) {
        if (!CommonUtils.isFastDoubleClick()) {
            // The current sexId preselects an entry. The callback keeps the shown name and the id
            // sent on submit in step.
            ChoiceDialog dialog = new ChoiceDialog(this, new ChoiceDialog.ChoiceDialogListener() {
                @Override
                public void back(String code, String name, String id) {
                    tvSex.setText(name);// 选中的性别
                    sexId = id;// 记录性别的ID
                }
            }, basicDataDao.getSexList());
            dialog.setSelectItemById(sexId);
            dialog.show();
        }
    }

    /**
     * 年龄点击事件
     */
    @Event(R.id.tv_age_clinicreg)
    private void onClickAge(View v) {
        if (!CommonUtils.isFastDoubleClick()) {
            WriteMsgDialog dialog = new WriteMsgDialog(this, tvAge.getText().toString().trim(), 3, "请输入年龄", InputType.TYPE_CLASS_NUMBER) {
                @Override
                public void onSubmit(String msg) {
                    try {
                        if (!TextUtils.isEmpty(msg)) {
                            // Parsing normalizes the text, e.g. "07" shows as "7". The same number
                            // with ageUnitId gives the birth date through ComUtils.getBirthday.
                            // Empty input changes nothing, and a parse failure is only logged.
                            tvAge.setText("" + Integer.parseInt(msg));
                            tvBirth.setText(ComUtils.getBirthday(Integer.parseInt(msg), Integer.parseInt(ageUnitId)));
                        }
                    } catch (Exception e) {
                        LogUtil.i(e.getMessage());
                    }
                    // Dismissed whether or not the input was usable.
                    dismiss();
                }

                @Override
                public void onCancelClicked() {
                    dismiss();
                }
            };
            dialog.show();
        }
    }

    /**
     * 年龄单位点击事件
     */
    @Event({R.id.tv_ageunit_clinicreg, R.id.img_more_age_clinicreg})
    private void onClickAgeUnit(View v) {
        if (!CommonUtils.isFastDoubleClick()) {
            ChoiceDialog dialog = new ChoiceDialog(this, new ChoiceDialog.ChoiceDialogListener() {
                @Override
                public void back(String code, String name, String id) {
                    // Changing the unit recomputes the birth date only when an age is already
                    // entered; with no age, only the unit text and id change.
                    try {
                        tvAgeUnit.setText(name);// 年龄单位
                        ageUnitId = id;
                        // 当年龄和年龄单位都有的时候，才设置出生日期
                        if (!TextUtils.isEmpty(tvAge.getText())) {
                            tvBirth.setText(ComUtils.getBirthday(Integer.parseInt(tvAge.getText().toString()), Integer.parseInt(ageUnitId)));
                        }
                    } catch (Exception e) {
                        LogUtil.i(e.getMessage());
                    }
                }
            }, ComUtils.getAgeUnit());
            // Opens with the current unit preselected, so the dialog reflects any unit set by a
            // lookup or a birth date choice.
            dialog.setSelectItemById(ageUnitId);
            dialog.show();
        }
    }

    /**
     * 出生日期点击事件
     */
    @Event(R.id.ll_birth_clinicreg)
    private void onClickBirth(View v) {
        if (!CommonUtils.isFastDoubleClick()) {
            // 获取出生日期
            String birthDate = tvBirth.getText().toString();
            // 日期选择框
            DateChooseDialog dateDialog = new DateChooseDialog(this, new DateChooseDialog.OnDateSetListener() {
                @Override
                public void onDateSet(String ymd, int val) {
                    // The dialog opens at the current birth text. val 1 is the case the toast
                    // describes as a date later than now, and it clears the field instead of
                    // setting it.
                    if (val == 1) {
                        ToastUtils.toast(ClinicRegActivity.this, "出生日期不可以大于当前时间，请重新选择");
                        tvBirth.setText("");
                    } else {
                        tvBirth.setText(ymd);
                        //填入出生日期的同时，将获取年龄填入
                        try {
                            // The chosen text must be in yyyy-MM-dd form. ComUtils.dateToAgeItem
                            // turns the date into an item whose dic_code is the age, dic_name the
                            // unit text and dic_id the unit id. On a parse failure the birth date
                            // stays set and the age fields are left unchanged.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Date date = sdf.parse(tvBirth.getText().toString());
                            BasicDataItem ageItem = ComUtils.dateToAgeItem(date);
                            tvAge.setText(ageItem.dic_code);
                            tvAgeUnit.setText(ageItem.dic_name);
                            ageUnitId = ageItem.dic_id;
                        } catch (Exception e) {
                            LogUtil.e(e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }, birthDate);
            dateDialog.show();
        }
    }

    /**
     * 优惠券兑换码点击事件
     */
    @Event(R.id.tv_voucher_clinicreg)
    private void onClickVoucher(View v) {
        if (!CommonUtils.isFastDoubleClick()) {
            WriteMsgDialog dialog = new WriteMsgDialog(this, tvVoucher.getText().toString().trim(), 12, "请输入可用兑换劵码", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
                @Override
                public void onSubmit(String msg) {
                    String voucher = msg.trim();
                    // Trimmed codes shorter than six characters get a toast and are never queried.
                    // An accepted code is shown and its field disabled until the lookup fails or
                    // the box is rechecked, so no second code can be entered while one is pending.
                    if (voucher.length() >= 6) {
                        LogUtil.i("afterTextChanged:" + voucher);
                        tvVoucher.setText(voucher);
                        tvVoucher.setEnabled(false);
                        queryCoupon(voucher);
                    } else {
                        ToastUtils.toast(ClinicRegActivity.this, "请输入可用兑换劵码");
                    }
                    // The dialog closes in both cases; a rejected code leaves the previous field
                    // text in place.
                    dismiss();
                }

                @Override
                public void onCancelClicked() {
                    dismiss();
                }
            };
            dialog.show();
        }
    }

    /**
     * 提交数据
     */
    @Event(R.id.btn_submit_clinicreg)
    private void onClickSubmit(View v) {
        if (!CommonUtils.isFastDoubleClick()) {
            // A non-null regRecId means the registration was already saved. A repeat submit then
            // only fetches its result instead of creating a second one.
            if (regRecId != null) {
                requestRegister(regRecId);
            } else {
                // Checks run in this order and only the first failure is toasted. Age is not
                // checked separately because it and the birth date are derived from each other.
                if (tvPhone.getText().toString().trim().equals("")) {// 判断电话号码是否为空
                    ToastUtils.toast(this, "请输入就诊人的电话号码");
                } else if (tvName.getText().toString().trim().equals("")) {// 判断是否输入姓名
                    ToastUtils.toast(this, "请输入就诊人姓名");
                } else if (tvSex.getText().toString().trim().equals("")) {// 判断就诊人性别是否选择
                    ToastUtils.toast(this, "请选择就诊人性别");
                } else if (tvBirth.getText().toString().trim().equals("")) {// 判断就诊人出生日期是否选择
                    ToastUtils.toast(this, "请选择就诊人出生日期");
                } else if (cbVoucher.isChecked() && regCouponItem == null) {
                    ToastUtils.toast(this, "请输入正确的优惠券兑换码");
                } else {
                    request();
                }
            }
        }
    }

    /**
     * 页面跳转回传
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled lookups are ignored; data is read only on RESULT_OK.
        if (requestCode == 1010 && resultCode == RESULT_OK) {
            selectPhoneBean = (SelectPhoneBean) data.getSerializableExtra("extra.member");

            tvPhone.setText(selectPhoneBean.getTelNo());
            // An empty member name is treated as a new patient. The rows are unlocked and cleared,
            // and sexId and ageUnitId return to their defaults so ids from a previous member are
            // not submitted.
            if (TextUtils.isEmpty(selectPhoneBean.getMemberName())) {
                llName.setEnabled(true);
                llSex.setEnabled(true);
                llBirth.setEnabled(true);
                tvAge.setEnabled(true);
                tvAgeUnit.setEnabled(true);
                moreSex.setVisibility(View.VISIBLE);
                ivAgeMore.setVisibility(View.VISIBLE);
                moreBirth.setVisibility(View.VISIBLE);
                tvName.setText("");
                tvSex.setText("");
                tvAge.setText("");
                tvAgeUnit.setText("岁");
                tvBirth.setText("");
                sexId = "";
                ageUnitId = "1";
            } else {
                // A known member fills and locks every patient field, including the sex and unit
                // ids that request() sends.
                llName.setEnabled(false);
                llSex.setEnabled(false);
                tvAge.setEnabled(false);
                tvAgeUnit.setEnabled(false);
                llBirth.setEnabled(false);
                moreSex.setVisibility(View.GONE);
                ivAgeMore.setVisibility(View.GONE);
                moreBirth.setVisibility(View.GONE);
                tvName.setText(selectPhoneBean.getMemberName());// 姓名
                tvSex.setText(selectPhoneBean.getSex());// 性别
                tvAge.setText(selectPhoneBean.getAgeNum());// 年龄
                tvAgeUnit.setText(selectPhoneBean.getAgeUnit());// 年龄单位
                tvBirth.setText(selectPhoneBean.getBirthDate());// 出生日期
                sexId = selectPhoneBean.getSexId();// 性别id
                ageUnitId = selectPhoneBean.getAgeUnitId();// 年龄单位id

            }
        }
    }

    /**
     * 挂号提交
     */
    private void request() {
        // Set before the request goes out, so back navigation changes even if the save then fails.
        isRequest = true;
        RallefenParams params = new RallefenParams(Constant.UrlAction.SAVE_REGISTER, new RallefenParamsBuilder(this));
        params.addStr("typeId", "4");// 服务类型
        params.addStr("docId", HmApplication.getUserInfo().getDocId());

        // Member ids and phone come from selectPhoneBean, while name, sex and birth date come from
        // the screen, because an unknown member's details are typed in here.
        params.addStr("rec.mid", selectPhoneBean.getMid());
        params.addStr("rec.pid", selectPhoneBean.getPid());
        params.addStr("rec.telNo", selectPhoneBean.getTelNo());// 就诊人手机号
        params.addStr("rec.memberName", tvName.getText().toString());// 就诊人姓名
        params.addStr("rec.sexId", sexId);// 就诊人性别ID
        params.addStr("rec.sex", tvSex.getText().toString());// 就诊人性别
        params.addStr("rec.birthDate", tvBirth.getText().toString());// 就诊人出生日期

        params.addStr("rec.roomId", recItem.roomId);// 科室ID
        params.addStr("rec.roomName", recItem.roomName);// 科室名称
        params.addStr("rec.regDocId", recItem.regDocId);// 接诊医生id
        params.addStr("rec.regDocName", recItem.regDocName);// 接诊医生名称
        params.addStr("rec.titleId", recItem.titleId);// 接诊医生职称id
        params.addStr("rec.titleName", recItem.titleName);// 接诊医生职称名称
        params.addStr("rec.applyOrgId", String.valueOf(HmApplication.getUserInfo().getOrgId()));
        params.addStr("rec.applyOrgName", HmApplication.getUserInfo().getOrgName());// 申请机构
        params.addStr("rec.docName", HmApplication.getUserInfo().getDocName());// 申请人姓名

        // Without a coupon, the full fee is charged and empty coupon fields are still sent.
        if (regCouponItem == null) {
            params.addStr("rec.amount", recItem.amount);// 总费用
            money = recItem.amount;
            params.addStr("rec.couponCollectId", "");
            params.addStr("rec.couponAmount", "");
        } else {// 有优惠券的情况
            // 优惠券金额计算实收
            try {
                // The discount is capped at the fee. E.g. fee 30 with a coupon of 50 sends amount
                // "0" and couponAmount "30". Fee 30 with a coupon of 10.5 sends "19.5" and "10.5",
                // unlike the two-decimal display in queryCoupon.
                BigDecimal amount = new BigDecimal(recItem.amount);
                BigDecimal amountAfter = amount.subtract(regCouponItem.getAmount());
                if (amountAfter.compareTo(BigDecimal.ZERO) == -1) {
                    amountAfter = BigDecimal.ZERO;
                    params.addStr("rec.couponAmount", recItem.amount);// 优惠金额
                } else {
                    params.addStr("rec.couponAmount", regCouponItem.getAmount().toString());// 优惠金额
                }
                params.addStr("rec.amount", amountAfter.toString());// 总费用
                // money mirrors the charged amount for the success callback below.
                money = amountAfter.toString();
                params.addStr("rec.couponCollectId", regCouponItem.getCouponCollectId());// 优惠券ID
            } catch (Exception e) {
                LogUtil.i(e.getMessage());
            }
        }

        params.addStr("rec.feeId", recItem.feeId);// 收费主题id
        params.addStr("rec.ondutyId", recItem.ondutyId);// 坐诊主题id
        // 请求接口提交数据
        RequestUtils.sendPost(this, params, new RequestUtils.RequestListener<ClinicRegBean>() {
            @Override
            public void onSuccess(ClinicRegBean result) {
                dismDialog();
                if (result.status) {// 获取数据成功
                    // After a successful save, the patient rows and voucher box are locked. The
                    // returned ids are kept so a later submit re-queries instead of saving again.
                    llPhone.setEnabled(false);
                    llName.setEnabled(false);
                    llSex.setEnabled(false);
                    llBirth.setEnabled(false);
                    cbVoucher.setEnabled(false);
                    orderId = result.getSaleOrderId();
                    billType = result.getBillType();
                    regRecId = result.getRegRecId();
                    LogUtil.i("=======" + money);
                    // 判断费用是等于0，如果等于零就不跳转到支付
                    if (new BigDecimal(money).compareTo(BigDecimal.ZERO) != 0) {
                        Intent intent = new Intent(ClinicRegActivity.this, PayCodeCommonActivity.class);
                        intent.putExtra("extra.orderid", orderId);
                        intent.putExtra("extra.billtype", billType);
                        intent.putExtra("extra.money", money);
                        intent.putExtra("extra.serviceTypeId", "6");// 服务类型
                        intent.putExtra("extra.saoyisao", "扫一扫，向平台支付挂号费");
                        intent.putExtra("extra.regRecId", regRecId);// 挂号ID
                        CommonUtils.startActivity(ClinicRegActivity.this, intent);
                        ComUtils.startTransition(ClinicRegActivity.this);
                        finish();
                    } else {
                        requestRegister(regRecId);
                    }
                } else {
                    // The server's errMsg is shown and regRecId stays null, so the next submit
                    // saves again.
                    ToastUtils.toast(ClinicRegActivity.this, result.errMsg);
                }
            }

            @Override
            public void onStart() {
                loadDialog();
            }

            @Override
            public void onNoNetwork() {
                dismDialog();
                ToastUtils.toast(ClinicRegActivity.this, R.string.common_onnonetwork);
            }

            @Override
            public void onFailure(String msg) {
                dismDialog();
                ToastUtils.toast(ClinicRegActivity.this, R.string.common_onfailure);
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }
        });
    }

    /**
     * 查询优惠券数据
     */
    private void queryCoupon(String couponNo) {
        // Checks a coupon code with the server for this service type and doctor. Success stores
        // the coupon, and failure leaves the field open for another code.
        RallefenParams params = new RallefenParams(Constant.UrlAction.QUERY_COUPON, new RallefenParamsBuilder(this));
        params.addStr("typeId", "4");// 服务类型
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("couponNo", couponNo);// 优惠券号
        // 请求接口提交数据
        RequestUtils.sendPost(this, params, new RequestUtils.RequestListener<ClinicRegCouponBean>() {
            @Override
            public void onStart() {
                loadDialog();
            }

            @Override
            public void onNoNetwork() {
                // Re-enables the code field so another code can be entered after a failed lookup.
                tvVoucher.setEnabled(true);
                ToastUtils.toast(ClinicRegActivity.this, R.string.common_onnonetwork);
            }

            @Override
            public void onFailure(String msg) {
                tvVoucher.setEnabled(true);
                dismDialog();
                ToastUtils.toast(ClinicRegActivity.this, R.string.common_onfailure);
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onSuccess(ClinicRegCouponBean result) {
                dismDialog();
                if (result.status) {// 获取数据成功
                    // Stored before the display arithmetic, so submit can use the coupon even if
                    // the formatting below fails.
                    regCouponItem = result.getRec();
                    // 优惠券金额计算实收
                    try {
                        BigDecimal amount = new BigDecimal(recItem.amount);
                        BigDecimal amountAfter = amount.subtract(regCouponItem.getAmount());
                        if (amountAfter.compareTo(BigDecimal.ZERO) == -1) {
                            amountAfter = BigDecimal.ZERO;
                        }
                        // Amounts round half up to two decimals (12.345 shows as 12.35). E.g. 30 −
                        // 10.5 shows "¥19.50".
                        tvMoney.setText("¥" + amountAfter.setScale(2, RoundingMode.HALF_UP).toString());
                        // When the coupon covers the whole fee, the shown discount is the fee
                        // itself. E.g. fee 30 with a coupon of 50 shows ¥0.00 and a discount of
                        // 30.00.
                        if (amountAfter.compareTo(BigDecimal.ZERO) == 0) {
                            tvCouponAmount.setText("（已优惠" + amount.setScale(2, RoundingMode.HALF_UP).toString() + "元）");
                        } else {
                            tvCouponAmount.setText("（已优惠" + regCouponItem.getAmount().setScale(2, RoundingMode.HALF_UP).toString() + "元）");
                        }
                    } catch (Exception e) {
                        LogUtil.i(e.getMessage());
                    }
                } else {
                    // A rejected code re-enables the field and shows the server message.
                    tvVoucher.setEnabled(true);
                    ToastUtils.toast(ClinicRegActivity.this, result.errMsg);
                }
            }
        });
    }

    /**
     * 查询挂号结果
     */
    private void requestRegister(final String recId) {
        // Fetches the saved registration by id. It is reached after a zero-fee save or after a
        // repeat submit.
        RallefenParams params = new RallefenParams(Constant.UrlAction.QUERY_REGISTER, new RallefenParamsBuilder(this));
        params.addStr("typeId", "4");// 服务类型
        params.addStr("docId", HmApplication.getUserInfo().getDocId());// 发起人ID
        params.addStr("regRecId", recId);// 挂号ID
        // 请求接口提交数据
        RequestUtils.sendPost(ClinicRegActivity.this, params, new RequestUtils.RequestListener<ClinicRegDetailResultBean>() {
            @Override
            public void onStart() {
                loadDialog();
            }

            @Override
            public void onNoNetwork() {
                ToastUtils.toast(ClinicRegActivity.this, R.string.common_onnonetwork);
            }

            @Override
            public void onFailure(String msg) {
                dismDialog();
                ToastUtils.toast(ClinicRegActivity.this, R.string.common_onfailure);
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onSuccess(ClinicRegDetailResultBean result) {
                dismDialog();
                // The result dialog cannot be cancelled, so the user must pick a button. The left
                // one returns to ClinicActivity, clearing the activities above it; the right one
                // opens ClinicWaitingActivity tagged with this screen's name.
                if (result.status) {
                    PaySuccessDialog paySuccessDialog = new PaySuccessDialog(ClinicRegActivity.this) {
                        public void btnLeftClick() {
                            Intent intent = new Intent(ClinicRegActivity.this, ClinicActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            CommonUtils.startActivity(ClinicRegActivity.this, intent);
                            ComUtils.startTransition(ClinicRegActivity.this);
                            dismiss();
                        }

                        @Override
                        public void onRightClicked() {
                            Intent intent = new Intent(ClinicRegActivity.this, ClinicWaitingActivity.class);
                            intent.putExtra("coming", "ClinicRegActivity");
                            CommonUtils.startActivity(ClinicRegActivity.this, intent);
                            ComUtils.startTransition(ClinicRegActivity.this);
                            dismiss();
                        }
                    };
                    paySuccessDialog.setCancelable(false);
                    // Shows the registration number, room name and patient count from the result.
                    paySuccessDialog.setVisitInfo(result.getRec().getRegRecNo(), result.getRec().getRoomName(), String.valueOf(result.getRec().getPatientCount()));
                    paySuccessDialog.show();
                } else {
                    ToastUtils.toast(ClinicRegActivity.this, result.errMsg);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through back() instead of the default finish.
        back();
    }

    @Event(R.id.btn_back_clinicregister)
    private void back(View view) {
        back();
    }

    private void back() {
        // Once a save was attempted, back goes to ClinicActivity with the activities above it
        // cleared instead of returning to the previous screen; otherwise this screen just
        // finishes. The exit transition runs in both cases.
        if (isRequest) {
            Intent intent = new Intent(this, ClinicActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            CommonUtils.startActivity(this, intent);
        } else {
            finish();
        }
        ComUtils.finishTransition(this);
    }
}
