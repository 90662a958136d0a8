/*
 * Lets the doctor fill in or edit one western-drug line of a prescription and returns it to the
 * calling screen as a PresWDrugItem. onCreate reads the intent extras and prefills route,
 * frequency and days from an existing item or from the previous group. loadDrug then fetches the
 * drug's units and sale-unit conversion from the server. Each change to dose, first dose, days or
 * frequency runs refreshQuanlity, which uses calculateQuantity to fill the total unless the doctor
 * typed one; the quanlityEdited and settingQuanlity flags tell a typed total from a computed one.
 * onClickComplete checks the inputs in a fixed order and sets the result.
 */
package com.rallefen.hmdoctor.expertvisit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dao.BasicDataDao;
import com.rallefen.hmdoctor.common.dao.beans.BasicDataItem;
import com.rallefen.hmdoctor.common.dialog.BasicDataChoiceDialog;
import com.rallefen.hmdoctor.common.dialog.TreatRateChoiceDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.expertvisit.bean.PresWDrugAddBeans;
import com.rallefen.hmdoctor.expertvisit.bean.PresWDrugAddItem;
import com.rallefen.hmdoctor.expertvisit.bean.PresWDrugBeans;
import com.rallefen.hmdoctor.expertvisit.bean.PresWDrugItem;
import com.rallefen.hmdoctor.expertvisit.filter.DecimalInputFilter;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MathUtil;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 类描述: 西药处方药品添加/编辑
 * 功能详细描述: 选定一个西药后填写用药途径、每次剂量、首次用量、频次、天数，总量按出售单位自动计算（可修改）。
 * 结果以 PresWDrugActivity.presWDrugItemExtra 回传；勾选“同组”时 PresWDrugActivity.isGroupExtra 为 true。
 * <p>
 * Extras: "extra.drugid" (药品ID), "extra.medrouteId" (搜索结果的给药途径, int or String),
 * "extra.upgroup" (PresWDrugBeans, 处方的最后一组), "extra.upgroupitem" (PresWDrugItem, 所在组的药品或被编辑的药品),
 * "extra.isedit" (编辑已有药品).
 */
@ContentView(R.layout.activity_preswdrugadd)
public class PresWDrugAddActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.btn_tl)
    private Button titleButton;
    @ViewInject(R.id.tv_drugname_preswdrugadd)
    private TextView drugNameText;
    @ViewInject(R.id.tv_spec_preswdrugadd)
    private TextView specText;
    @ViewInject(R.id.tv_production_preswdrugadd)
    private TextView productionText;
    @ViewInject(R.id.cb_group_preswdrugadd)
    private CheckBox groupCheck;
    @ViewInject(R.id.tv_medroute_preswdrugadd)
    private TextView medrouteText;
    @ViewInject(R.id.et_unitnum_preswdrugadd)
    private EditText unitNumEdit;
    @ViewInject(R.id.tv_basicunit_preswdrugadd)
    private TextView basicUnitText;
    @ViewInject(R.id.et_firstnum_preswdrugadd)
    private EditText firstNumEdit;
    @ViewInject(R.id.tv_firstunit_preswdrugadd)
    private TextView firstUnitText;
    @ViewInject(R.id.tv_treaterate_preswdrugadd)
    private TextView treateRateText;
    @ViewInject(R.id.et_days_preswdrugadd)
    private EditText daysEdit;
    @ViewInject(R.id.et_quanlity_preswdrugadd)
    private EditText quanlityEdit;
    @ViewInject(R.id.tv_saleunit_preswdrugadd)
    private TextView saleUnitText;

    /**
     * Local basic-data lookups: route names by id in setMedroute, and the route and frequency
     * lists offered by the two choice dialogs.
     */
    private BasicDataDao dataDao;
    /**
     * 药品ID
     */
    private String drugId;
    /**
     * 编辑已有药品
     */
    private boolean isEdit;
    /**
     * 上一组（PresWDrugActivity 的最后一组），可为空
     */
    private PresWDrugBeans upGroup;
    /**
     * 所在组的药品（编辑组时）或被编辑的药品，可为空
     */
    private PresWDrugItem upGroupItem;
    /**
     * 服务端返回的药品详情
     */
    private PresWDrugAddItem drug;

    private String medrouteId;
    private String medrouteName;
    private String treateRateId;
    private String treateRateName;
    /**
     * Times per day for the chosen frequency. It stays 0 until a frequency is picked or copied by
     * showItem, and while it is 0 refreshQuanlity leaves the total empty.
     */
    private double treate;
    /**
     * 出售单位转换（一个出售单位含多少基本单位）
     */
    private double saleUnitNum;
    /**
     * 总量已由医生手动修改时，不再随剂量/频次/天数自动计算
     */
    private boolean quanlityEdited = false;
    /**
     * True only while setQuanlity writes the total. The total's watcher skips that write, so
     * quanlityEdited reflects only what the doctor types.
     */
    private boolean settingQuanlity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataDao = new BasicDataDao(this);
        drugId = getIntent().getStringExtra("extra.drugid");
        isEdit = getIntent().getBooleanExtra("extra.isedit", false);
        // Either extra may be missing, which leaves the field null; the branches below check both
        // before use.
        upGroup = (PresWDrugBeans) getIntent().getSerializableExtra("extra.upgroup");
        upGroupItem = (PresWDrugItem) getIntent().getSerializableExtra("extra.upgroupitem");
        titleText.setText(isEdit ? "编辑药品" : "添加药品");
        ButtonStyleUtils.setThemeButton(this, titleButton, "确定");

        // Only the two dose fields get the decimal filter; days and total are not filtered here.
        unitNumEdit.setFilters(new InputFilter[]{new DecimalInputFilter(2)});
        firstNumEdit.setFilters(new InputFilter[]{new DecimalInputFilter(2)});
        // One watcher is shared by dose, first dose and days, so an edit to any of them
        // recalculates the total. The frequency is not an EditText, so its dialog triggers the
        // recalculation instead.
        TextWatcher amountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                refreshQuanlity();
            }
        };
        unitNumEdit.addTextChangedListener(amountWatcher);
        firstNumEdit.addTextChangedListener(amountWatcher);
        daysEdit.addTextChangedListener(amountWatcher);
        quanlityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Programmatic writes are ignored. A typed non-empty total freezes
                // auto-calculation, and clearing the field lifts the freeze: typing 5 keeps the
                // total at 5 while the dose changes, and after deleting it the next dose edit
                // fills it again.
                if (!settingQuanlity) {
                    quanlityEdited = !TextUtils.isEmpty(s.toString());
                }
            }
        });

        // 搜索结果带来的给药途径（搜索页传 int，编辑页传 String）
        Object routeExtra = getIntent().getExtras() == null ? null : getIntent().getExtras().get("extra.medrouteId");
        // get() instead of getStringExtra reads the value whether it was stored as an int or a
        // String. Both are turned into text, and 0 is taken as no route, so the route stays unset.
        if (routeExtra != null && !"0".equals(String.valueOf(routeExtra))) {
            setMedroute(String.valueOf(routeExtra), null);
        }

        // Branch order matters: editing wins over adding to a group. The group checkbox is offered
        // only when no item was passed but the previous group has drugs. In the first two branches
        // the route copied from the item replaces the one set from the extra just above.
        if (isEdit && upGroupItem != null) {
            // 编辑：带出该药品已填写的全部内容
            showItem(upGroupItem, true);
        } else if (upGroupItem != null) {
            // 在已有组内添加：用法（途径、频次、天数）与组内药品一致
            showItem(upGroupItem, false);
        } else if (upGroup != null && upGroup.drugList != null && !upGroup.drugList.isEmpty()) {
            // 处方已有药品组时可选择与上一组同组
            groupCheck.setVisibility(View.VISIBLE);
            // Checking copies route, frequency and days from the first drug of the previous group;
            // unchecking does not undo the copied values.
            groupCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        showItem(upGroup.drugList.get(0), false);
                    }
                }
            });
        }
        // Runs last and answers asynchronously, so the prefilled values above are already on
        // screen when the drug details arrive.
        loadDrug();
    }

    /**
     * 用已有药品的内容填写界面。all 为 false 时只带出组内共用的用法（途径、频次、天数）。
     */
    private void showItem(PresWDrugItem item, boolean all) {
        // Each text write below fires the shared watcher. Setting days while the dose is still
        // empty clears the total, and later writes recalculate it again.
        setMedroute(item.medrouteId, item.medrouteName);
        treateRateId = item.treateRateId;
        treateRateName = item.treateRateName;
        treate = item.treate;
        treateRateText.setText(DateUtils2.defaultIfEmpty(treateRateName, ""));
        daysEdit.setText(DateUtils2.defaultIfEmpty(item.days, ""));
        if (all) {
            drugNameText.setText(DateUtils2.defaultIfEmpty(item.drugName, ""));
            specText.setText(DateUtils2.defaultIfEmpty(item.spec, ""));
            productionText.setText(DateUtils2.defaultIfEmpty(item.production, ""));
            basicUnitText.setText(DateUtils2.defaultIfEmpty(item.basicUnit, ""));
            firstUnitText.setText(DateUtils2.defaultIfEmpty(item.basicUnit, ""));
            saleUnitText.setText(DateUtils2.defaultIfEmpty(item.unitName, ""));
            // Taken from the saved item; a successful loadDrug reply later replaces it with the
            // server's value.
            saleUnitNum = item.saleUnitNum;
            unitNumEdit.setText(DateUtils2.defaultIfEmpty(item.unitNum, ""));
            firstNumEdit.setText(DateUtils2.defaultIfEmpty(item.firstNum, ""));
            // Must stay after the dose writes, because each of those recalculates and this last
            // write restores the saved total. It goes through setQuanlity, so quanlityEdited stays
            // false and a later dose change will recalculate over it.
            setQuanlity(DateUtils2.defaultIfEmpty(item.quanlity, ""));
        } else {
            // Only route, frequency and days were copied, so the total is recalculated from the
            // current dose and the copied frequency.
            refreshQuanlity();
        }
    }

    private void setMedroute(String id, String name) {
        medrouteId = id;
        medrouteName = name;
        // A name is looked up locally only when none was given. If the id is unknown to the local
        // data, the text stays empty while medrouteId still holds the id.
        if (TextUtils.isEmpty(medrouteName) && !TextUtils.isEmpty(medrouteId)) {
            BasicDataItem route = dataDao.getMedRouteById(medrouteId);
            if (route != null) {
                medrouteName = route.dic_name;
            }
        }
        medrouteText.setText(DateUtils2.defaultIfEmpty(medrouteName, ""));
    }

    /**
     * 查询药品详情（单位、规格、出售单位转换）
     */
    private void loadDrug() {
        // Posts the doctor id from HmApplication.getUserInfo() and the drug id to the drug-detail
        // endpoint.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryDrugDetailAltUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("drugId", drugId);
        RequestUtils.sendPost(this, params, new MRequestListener<PresWDrugAddBeans>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(PresWDrugAddBeans result) {
                // Details are used only when the reply has status set and carries a drug.
                // Otherwise drug stays null, and outside edit mode onClickComplete refuses to
                // finish.
                if (result.status && result.drug != null) {
                    drug = result.drug;
                    drugNameText.setText(DateUtils2.defaultIfEmpty(drug.drugName, ""));
                    specText.setText(DateUtils2.defaultIfEmpty(drug.spec, ""));
                    productionText.setText(DateUtils2.defaultIfEmpty(drug.production, ""));
                    basicUnitText.setText(DateUtils2.defaultIfEmpty(drug.basicUnitName, ""));
                    firstUnitText.setText(DateUtils2.defaultIfEmpty(drug.basicUnitName, ""));
                    saleUnitText.setText(DateUtils2.defaultIfEmpty(drug.saleUnitName, ""));
                    // Until this reply sets it, saleUnitNum is 0 and calculateQuantity counts the
                    // total in basic units. The recalculation just below restates the total in
                    // sale units.
                    saleUnitNum = MathUtil.stringTodouble(drug.saleUnitNum);
                    // In edit mode the saved total is kept instead of being recalculated with the
                    // fresh conversion.
                    if (!(isEdit && upGroupItem != null)) {
                        refreshQuanlity();
                    }
                } else {
                    ToastUtils.toast(PresWDrugAddActivity.this, result.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    @Event(R.id.ll_medroute_preswdrugadd)
    private void onClickMedroute(View v) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        BasicDataChoiceDialog dialog = new BasicDataChoiceDialog(this,
                new BasicDataChoiceDialog.OnItemChosenListener() {
                    @Override
                    public void onItemChosen(String code, String nameTitle, String id) {
                        setMedroute(id, nameTitle);
                    }
                }, dataDao.getMedRouteList());
        dialog.selectById(medrouteId);
        dialog.show();
    }

    @Event(R.id.ll_treaterate_preswdrugadd)
    private void onClickTreateRate(View v) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        TreatRateChoiceDialog dialog = new TreatRateChoiceDialog(this,
                new TreatRateChoiceDialog.OnRateSelectedListener() {
                    @Override
                    public void onRateSelected(String id, String name, int frequency) {
                        treateRateId = id;
                        treateRateName = name;
                        // The dialog reports frequency as an int, stored in the double treate that
                        // calculateQuantity uses.
                        treate = frequency;
                        treateRateText.setText(name);
                        // Needed here because the frequency is not one of the watched text fields.
                        refreshQuanlity();
                    }
                }, dataDao.getTreatRateListType1());
        dialog.selectById(treateRateId);
        dialog.show();
    }

    /**
     * 剂量、频次、天数变化时重新计算总量（医生已手动填写总量时不覆盖）
     */
    private void refreshQuanlity() {
        // A total typed by the doctor wins; nothing is recalculated until the field is cleared.
        if (quanlityEdited) {
            return;
        }
        double unitNum = MathUtil.stringTodouble(unitNumEdit.getText().toString());
        double days = MathUtil.stringTodouble(daysEdit.getText().toString());
        // Without a positive dose, days and frequency, the total is cleared rather than left
        // stale. The clearing goes through setQuanlity, so it does not count as a manual edit.
        if (unitNum <= 0 || days <= 0 || treate <= 0) {
            setQuanlity("");
            return;
        }
        // First dose is optional; calculateQuantity treats a value of 0 or less as absent.
        int quantity = calculateQuantity(treate, unitNum, MathUtil.stringTodouble(firstNumEdit.getText().toString()), days, saleUnitNum);
        setQuanlity(String.valueOf(quantity));
    }

    private void setQuanlity(String quanlity) {
        settingQuanlity = true;
        // TextWatcher callbacks run synchronously inside setText, so resetting the flag right
        // after covers exactly this write.
        quanlityEdit.setText(quanlity);
        settingQuanlity = false;
    }

    /**
     * 计算总量（出售单位数）。
     *
     * @param treate      频次：每天用药次数
     * @param unitNum     每次剂量（基本单位）
     * @param firstNum    首次用量（基本单位），不大于 0 时按每次剂量计
     * @param days        天数
     * @param saleUnitNum 一个出售单位含多少基本单位，不大于 0 时按 1 计
     * @return 需要开出的出售单位数，向上取整；用药次数为 0 时为 0
     */
    public static int calculateQuantity(double treate, double unitNum, double firstNum, double days, double saleUnitNum) {
        // The dose count is frequency times days, rounded up: 3 a day for 7 days gives 21, and 1.5
        // a day for 3 days gives ceil(4.5) = 5.
        long times = (long) Math.ceil(treate * days);
        if (times <= 0) {
            return 0;
        }
        double total;
        if (firstNum > 0) {
            // The first dose replaces one regular dose: with first dose 4, dose 2 and 21 times,
            // the total is 4 + 2 × 20 = 44 basic units.
            total = firstNum + unitNum * (times - 1);
        } else {
            // Without a first dose the same case gives 2 × 21 = 42.
            total = unitNum * times;
        }
        double perSaleUnit = saleUnitNum > 0 ? saleUnitNum : 1;
        // The total is rounded up to whole sale units: 44 / 12 = 3.67 gives 4, and 42 / 12 = 3.5
        // also gives 4. A conversion of 0 or less divides by 1.
        return (int) Math.ceil(total / perSaleUnit);
    }

    @Event(R.id.btn_tl)
    private void onClickComplete(View v) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        String unitNum = unitNumEdit.getText().toString().trim();
        String firstNum = firstNumEdit.getText().toString().trim();
        String days = daysEdit.getText().toString().trim();
        String quanlity = quanlityEdit.getText().toString().trim();
        // Without loaded details, only editing an existing item may continue, because its drug
        // identity can come from upGroupItem. In add mode upGroupItem is another drug of the
        // group, so it is never used for identity.
        if (drug == null && !(isEdit && upGroupItem != null)) {
            ToastUtils.toast(this, "药品信息加载失败，请返回重试");
            return;
        }
        // The checks run in this order and stop at the first failure, so one toast names the first
        // missing input. The first dose is not checked because it is optional.
        if (TextUtils.isEmpty(medrouteId)) {
            ToastUtils.toast(this, "请选择用药途径");
            return;
        }
        if (MathUtil.stringTodouble(unitNum) <= 0) {
            ToastUtils.toast(this, "请输入每次剂量");
            return;
        }
        if (TextUtils.isEmpty(treateRateId)) {
            ToastUtils.toast(this, "请选择频次");
            return;
        }
        if (MathUtil.stringTodouble(days) <= 0) {
            ToastUtils.toast(this, "请输入天数");
            return;
        }
        if (MathUtil.stringTodouble(quanlity) <= 0) {
            ToastUtils.toast(this, "请输入总量");
            return;
        }
        PresWDrugItem item = new PresWDrugItem();
        if (drug != null) {
            item.drugId = drug.drugId;
            item.drugName = drug.drugName;
            item.spec = drug.spec;
            item.production = drug.production;
            item.basicUnitId = drug.basicUnitId;
            item.basicUnit = drug.basicUnitName;
            item.unitId = drug.saleUnitId;
            item.unitName = drug.saleUnitName;
        } else {
            // Reached only in edit mode with upGroupItem present, because of the check above.
            item.drugId = upGroupItem.drugId;
            item.drugName = upGroupItem.drugName;
            item.spec = upGroupItem.spec;
            item.production = upGroupItem.production;
            item.basicUnitId = upGroupItem.basicUnitId;
            item.basicUnit = upGroupItem.basicUnit;
            item.unitId = upGroupItem.unitId;
            item.unitName = upGroupItem.unitName;
        }
        // Falls back to the id from the intent when neither source provides one.
        if (TextUtils.isEmpty(item.drugId)) {
            item.drugId = drugId;
        }
        item.saleUnitNum = saleUnitNum;
        item.medrouteId = medrouteId;
        item.medrouteName = medrouteName;
        // The trimmed text of each field is stored as typed, not the parsed numbers.
        item.unitNum = unitNum;
        item.firstNum = firstNum;
        item.treateRateId = treateRateId;
        item.treateRateName = treateRateName;
        item.treate = treate;
        item.days = days;
        item.quanlity = quanlity;

        Intent data = new Intent();
        data.putExtra(PresWDrugActivity.presWDrugItemExtra, item);
        // The group flag is true only when the checkbox is both visible and checked.
        data.putExtra(PresWDrugActivity.isGroupExtra, groupCheck.getVisibility() == View.VISIBLE && groupCheck.isChecked());
        setResult(RESULT_OK, data);
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.iv_close)
    private void onClickClose(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        // Finishes without setResult, so the caller receives RESULT_CANCELED and no item, the same
        // as with the close icon.
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
