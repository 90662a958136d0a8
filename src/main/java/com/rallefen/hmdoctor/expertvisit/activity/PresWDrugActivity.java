/*
 * Screen for writing a Western-drug prescription tied to a consultation record, or for editing a
 * saved prescription template when the launch flag is 2. Drugs are kept in groups inside
 * PresWDrugAdapter. Drugs chosen in PresWDrugSearchActivity return under request code 0x1000,
 * templates picked in PresTemplateActivity return under 0x2000 and are fetched by loadTemplate,
 * and edited groups return under 0x3000. A save button sets saveWay, confirmSave shows the
 * matching dialogs, and savePrescription flattens every group into indexed request parameters and
 * posts them. Template ids picked while a consultation record is present collect in useTrpiIds and
 * go out with that save.
 */
package com.rallefen.hmdoctor.expertvisit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.dialog.WriteMsgDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.FloatDragView;
import com.rallefen.hmdoctor.expertvisit.adapter.PresWDrugAdapter;
import com.rallefen.hmdoctor.expertvisit.bean.PresWDrugBeans;
import com.rallefen.hmdoctor.expertvisit.bean.PresWDrugItem;
import com.rallefen.hmdoctor.expertvisit.bean.PresWDrugTrpiBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 本类作用：======= 西药处方、处方模板
 *
 */
@ContentView(R.layout.activity_preswdrug)
public class PresWDrugActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title) private TextView titleText;
    @ViewInject(R.id.ll_trpi_name) private LinearLayout trpiNameLayout;
    @ViewInject(R.id.et_trpi_name) private EditText trpiNameEdit;

    @ViewInject(R.id.mlistview_preswdrug) private ListView drugListView;
    @ViewInject(R.id.btn_titlebar_right) private TextView rightTitleText;
    @ViewInject(R.id.btn_left) private Button leftButton;
    @ViewInject(R.id.btn_right) private Button rightButton;
    @ViewInject(R.id.rl_content) private RelativeLayout contentLayout;
    private PresWDrugAdapter adapter;
    private View footerView;

    /**
     * Holds the drug item read from the current intent by applyIntentItem; it is overwritten on
     * every call and may be null when no item was passed.
     */
    PresWDrugItem selectedItem;
    // extra
    public static String groupBeanExtra = "result.extra.groupbean";
    // 传入单个处方项目
    public static String presWDrugItemExtra = "result.extra.pwd";
    // 是否为一个组内新增加的item
    public static String isGroupExtra = "result.extra.isgroup";
    // 页面类型, 2 为处方模板
    private int flag = 0;
    // 保存方式: 1-保存处方, 2-保存模板, 3-保存并存为模板
    private String saveWay;
    // 咨询记录ID
    private String regRecId;
    // 处方模板ID
    private String trpiId;
    // 使用过的模板ID列表
    private ArrayList<String> useTrpiIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag defaults to 1 when the extra is absent, so any value other than 2 opens the
        // prescription mode.
        flag = getIntent().getIntExtra("extra.flag", 1);
        trpiId = getIntent().getStringExtra(PresTemplateActivity.extraTrpiId);
        regRecId = getIntent().getStringExtra("presselect.regRecId");
        // Template mode hides the left button, so saveWay "3" can only come from prescription
        // mode. The title-bar text becomes the delete action, and the template-name row is shown.
        if (flag == 2) {
            // 模板界面
            titleText.setText("西药处方模板");
            leftButton.setVisibility(View.GONE);
            ButtonStyleUtils.setThemeButton(this, rightButton, "保存");
            rightTitleText.setVisibility(View.VISIBLE);
            rightTitleText.setText("删除");
            trpiNameLayout.setVisibility(View.VISIBLE);
        } else {
            // A missing consultation record id only shows a toast; the screen stays open and
            // savePrescription later sends the empty value as hamp.regRecId.
            if (TextUtils.isEmpty(regRecId)) {
                ToastUtils.toast(this, "请传入咨询记录ID");
            }
            titleText.setText("西药处方");
            ButtonStyleUtils.setThemeButton(this, leftButton, "保存并存为模板");
            ButtonStyleUtils.setThemeButton(this, rightButton, "保存处方");
            rightTitleText.setVisibility(View.GONE);
            trpiNameLayout.setVisibility(View.GONE);
            // The floating button opens the template picker with request code 0x2000. The chosen
            // template id is handled in onActivityResult.
            FloatDragView.addFloatDragView(this, false,
                    72, contentLayout, R.mipmap.icon_pres_template,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Repeated taps within the double-click window are dropped so the
                            // picker is not opened twice.
                            if (CommonUtils.isFastDoubleClick())
                                return;
                            Intent intent = new Intent(PresWDrugActivity.this,
                                    PresTemplateActivity.class);
                            // 西药类型
                            intent.putExtra("extra.prestypeid", "1");
                            CommonUtils.startActivityForResult(PresWDrugActivity.this, intent, 0x2000);
                            DateUtils2.playBackTransition(PresWDrugActivity.this);
                        }
                    });
        }
        adapter = new PresWDrugAdapter(this);
        drugListView.setAdapter(adapter);
        footerView = LayoutInflater.from(this).inflate(
                R.layout.view_diagnosis_footer_item, null);
        // The footer row acts as the "add drug" button and stays below the last drug group.
        TextView footerText = (TextView) footerView
                .findViewById(R.id.text_diagnosis_footer);
        footerText.setText("添加药品");
        drugListView.addFooterView(footerView);
        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(PresWDrugActivity.this,
                        PresWDrugSearchActivity.class);
                // The search screen receives the adapter's last group. Its result carries
                // isGroupExtra, which tells applyIntentItem whether to append to that group or
                // start a new one.
                intent.putExtra("extra.upgroup", adapter.getLastGroup());
                intent.putExtra("extra.flag", 2);
                CommonUtils.startActivityForResult(PresWDrugActivity.this, intent, 0x1000);
                DateUtils2.playBackTransition(PresWDrugActivity.this);
            }
        });
        // The adapter is set again after the footer has been added, so the list is bound with the
        // footer in place.
        drugListView.setAdapter(adapter);
        // An item passed in the launching intent is applied once here, in the same way as items
        // that come back from the search screen.
        applyIntentItem();
        // The template id from the launch is always loaded, but it is recorded as used only when a
        // consultation record exists. useTrpiIds is sent only in that case.
        if (!TextUtils.isEmpty(trpiId)) {
            // 如果有模板ID
            if (!TextUtils.isEmpty(regRecId)) {
                // 如果有咨询记录
                useTrpiIds.add(trpiId);
            }
            loadTemplate(trpiId);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For 0x1000, setIntent swaps the activity's intent for the returned data so that
        // applyIntentItem reads the returned extras. From then on, any getIntent call sees this
        // result rather than the launching intent.
        if (resultCode == RESULT_OK && requestCode == 0x1000) {
            if (data == null) {
                return;
            }
            setIntent(data);
            applyIntentItem();
        } else if (resultCode == RESULT_OK && requestCode == 0x2000) {
            if (data == null) {
                return;
            }
            // Each picked template replaces trpiId and is appended to useTrpiIds. Picking the same
            // template twice records its id twice and loads its groups again.
            trpiId = data.getStringExtra(PresTemplateActivity.extraTrpiId);
            if (!TextUtils.isEmpty(trpiId)) {
                useTrpiIds.add(trpiId);
                loadTemplate(trpiId);
            }
        } else if (resultCode == RESULT_OK && requestCode == 0x3000) {
            if (data != null) {
                // For 0x3000, the returned bean carries an edited group together with its position
                // in the adapter's group list.
                PresWDrugBeans drugBean = (PresWDrugBeans) data
                        .getSerializableExtra(groupBeanExtra);
                LogUtil.i("groupPosition:" + drugBean.getGroupPosition());
                if (drugBean.drugList.size() > 0) {
                    // The group's own list is cleared and refilled rather than replaced, so the
                    // adapter keeps the same list object.
                    adapter.getDrugGroups().get(drugBean.getGroupPosition()).drugList.clear();
                    adapter.getDrugGroups().get(drugBean.getGroupPosition()).drugList
                            .addAll(drugBean.drugList);
                } else {
                    // An empty returned group removes the whole group. Every later group shifts
                    // down one place, which changes the groupNo each one gets on save. For
                    // example, removing the first of three groups makes the old third group number
                    // 2.
                    adapter.getDrugGroups().remove(drugBean.getGroupPosition());
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Event(R.id.btn_back)
    private void onClickBack(View view) {
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        // Leaving with any rows in the list asks for confirmation, because nothing in the list has
        // been saved. Both paths still finish with RESULT_OK.
        if (adapter != null && adapter.getCount() > 0) {
            HintDialog2 dialog = new HintDialog2(this) {
                @Override
                public void onOkClicked() {
                    dismiss();
                    setResult(RESULT_OK);
                    finish();
                    DateUtils2.playForwardTransition(PresWDrugActivity.this);
                }

                @Override
                public void onCancelClicked() {
                    dismiss();
                }
            };

            dialog.setMessage("处方未保存，确定退出吗？");
            dialog.show();
        } else {
            setResult(RESULT_OK);
            finish();
            DateUtils2.playForwardTransition(PresWDrugActivity.this);
        }
    }

    private void applyIntentItem() {
        Intent intent = getIntent();
        // When isGroup is true, the item joins the adapter's last group; otherwise it starts a new
        // group of its own.
        boolean isGroup = intent.getBooleanExtra(isGroupExtra, false);
        selectedItem = (PresWDrugItem) intent
                .getSerializableExtra(presWDrugItemExtra);
        if (selectedItem != null) {
            LogUtil.i("presWDrugItem:" + selectedItem.toString());
            if (isGroup) {
                adapter.addDrugToLastGroup(selectedItem);
            } else {
                adapter.addGroup(selectedItem);
            }
        }
    }

    // 删除模板
    @Event(R.id.btn_titlebar_right)
    private void deleteTemplate(View v) {
        // The delete action is visible only in template mode. It deletes the template held in
        // trpiId, which may have been replaced by a later template pick.
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        HintDialog2 dialog = new HintDialog2(this) {
            @Override
            public void onOkClicked() {
                dismiss();
                removeTemplate(trpiId);
            }

            @Override
            public void onCancelClicked() {
                dismiss();
            }
        };
        dialog.setMessage("确定删除本处方模板吗？");
        dialog.show();
    }

    // 保存并存为模板
    @Event(R.id.btn_left)
    private void onClickSaveTemp(View v) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        // "3" saves the prescription and also stores it as a new template under a name that the
        // user types in.
        saveWay = "3";
        confirmSave();
    }

    // 保存处方或模板
    @Event(R.id.btn_right)
    private void onClickSave(View v) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }

        // The right button saves a template ("2") in template mode and a plain prescription ("1")
        // otherwise.
        if (flag == 2) {
            saveWay = "2";
        } else {
            saveWay = "1";
        }
        confirmSave();
    }

    private void confirmSave() {
        // Saving an empty prescription is refused before any dialog is shown.
        if (adapter.getDrugGroups().size() <= 0) {
            ToastUtils.toast(this, "请添加药品");
            return;
        }

        // A template save takes its name from the name field. When the field is blank, its hint is
        // shown as the toast message and nothing is sent.
        if (saveWay.equals("2")) {
            // 点击保存
            if (TextUtils.isEmpty(trpiNameEdit.getText().toString().trim())) {
                ToastUtils.toast(this, trpiNameEdit.getHint().toString());
            } else {
                savePrescription(trpiNameEdit.getText().toString().trim());
            }
        } else if (saveWay.equals("3")) {
            // 点击存为模板, 先确认处方，然后输入模板名称
            HintDialog2 dialog = new HintDialog2(this) {

                @Override
                public void onOkClicked() {
                    dismiss();
                    // The name dialog stays open on empty input, so savePrescription only ever
                    // receives a non-empty name from it.
                    final WriteMsgDialog writeDialog = new WriteMsgDialog(PresWDrugActivity.this,
                            "", 25, "请输入模板名称",
                            InputType.TYPE_TEXT_FLAG_MULTI_LINE) {

                        @Override
                        public void onSubmit(String msg) {
                            if (TextUtils.isEmpty(msg)) {
                                ToastUtils.toast(PresWDrugActivity.this, "请输入模板名称");
                            } else {
                                dismiss();
                                savePrescription(msg);
                            }
                        }

                        @Override
                        public void onCancelClicked() {
                            dismiss();
                        }
                    };
                    writeDialog.setInputGravity(Gravity.LEFT);
                    writeDialog.setSingleLine(false);

                    writeDialog.show();
                }

                @Override
                public void onCancelClicked() {
                    dismiss();
                }
            };

            dialog.setMessage("处方确定后将无法修改，\n您确定处方无误，开具处方吗");
            dialog.show();
        } else {
            // A plain prescription save asks for confirmation and sends a null template name.
            HintDialog2 dialog = new HintDialog2(this) {

                @Override
                public void onOkClicked() {
                    dismiss();
                    savePrescription(null);
                }

                @Override
                public void onCancelClicked() {
                    dismiss();
                }
            };

            dialog.setMessage("处方确定后将无法修改，\n您确定处方无误，开具处方吗");
            dialog.show();
        }
    }

    /**
     * 保存处方或模板
     */
    private void savePrescription(String trpiName) {
        RallefenParams sParams = new RallefenParams(ApiUrls.Endpoints.saveWmpUrl, new RallefenParamsBuilder(this));
        sParams.addStr("docId", HmApplication.getUserInfo().getDocId());
        sParams.addStr("hamp.regRecId", regRecId);
        // drugListIndex is the running offset into the flat hamprList, so every drug across all
        // groups gets a unique index. The group's position supplies groupNo and the drug's
        // position inside its group supplies rownr, both counted from 1. For example, with groups
        // of 2 and 3 drugs, indices 0–1 get groupNo 1 with rownr 1–2, and indices 2–4 get groupNo
        // 2 with rownr 1–3.
        int drugListIndex = 0;
        for (int i = 0; i < adapter.getDrugGroups().size(); i++) {
            for (int j = 0; j < adapter.getDrugGroups().get(i).drugList
                    .size(); j++) {
                LogUtil.i("组号：" + (drugListIndex + j));
                PresWDrugItem item = adapter.getDrugGroups().get(i).drugList
                        .get(j);

                sParams.addStr("hamp.hamprList[" + (drugListIndex + j) + "].drugId", item.drugId);
                sParams.addStr("hamp.hamprList[" + (drugListIndex + j) + "].medrouteId", item.medrouteId);
                sParams.addStr("hamp.hamprList[" + (drugListIndex + j) + "].unitNum", item.unitNum);
                sParams.addStr("hamp.hamprList[" + (drugListIndex + j) + "].quanlity", item.quanlity);
                sParams.addStr("hamp.hamprList[" + (drugListIndex + j) + "].days", item.days);
                sParams.addStr("hamp.hamprList[" + (drugListIndex + j) + "].treateRateId", item.treateRateId);
                sParams.addStr("hamp.hamprList[" + (drugListIndex + j) + "].unitId", item.unitId);
                sParams.addStr("hamp.hamprList[" + (drugListIndex + j) + "].firstNum", item.firstNum);
                sParams.addStr("hamp.hamprList[" + (drugListIndex + j) + "].groupNo", String.valueOf(i + 1));
                sParams.addStr("hamp.hamprList[" + (drugListIndex + j) + "].rownr", String.valueOf(j + 1));
                // usageId is filled from the same medrouteId as medrouteId above.
                sParams.addStr("hamp.hamprList[" + (drugListIndex + j) + "].usageId", item.medrouteId);
            }
            // The offset advances only after a group is finished, which is why each index inside
            // the loop is drugListIndex plus j.
            drugListIndex += adapter.getDrugGroups().get(i).drugList.size();
        }

        sParams.addStr("saveWay", saveWay);
        sParams.addStr("trpiName", trpiName);
        // 无咨询记录时按模板ID保存, 否则上传使用过的模板ID
        if (TextUtils.isEmpty(regRecId)) {
            sParams.addStr("trpiId", trpiId);
        } else {
            for (int i = 0; i < useTrpiIds.size(); i++) {
                sParams.addStr("useTrpiList[" + i + "]", useTrpiIds.get(i));
            }
        }
        RequestUtils.sendPost(this, sParams, new MRequestListener<ReturnBase>(this) {

            @Override
            public void onSuccessed(ReturnBase result) {
                if (result.status) {
                    ToastUtils.toast(PresWDrugActivity.this, "保存成功");

                    // Prescription saves ("1" and "3") hand the consultation record id back to the
                    // caller, while template saves return RESULT_OK with no data. A failed status
                    // only shows the server message and keeps the screen open.
                    if (!saveWay.equals("2")) {
                        // 非模板保存时回传咨询记录ID
                        Intent data = new Intent();
                        data.putExtra("regRecId", regRecId);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    ToastUtils.toast(PresWDrugActivity.this, result.getErrMsg());
                }
            }

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * 加载模板
     */
    private void loadTemplate(String trpiId) {
        RallefenParams sParams = new RallefenParams(ApiUrls.Endpoints.queryXyTrpiUrl, new RallefenParamsBuilder(this));
        sParams.addStr("docId", HmApplication.getUserInfo().getDocId());
        sParams.addStr("trpiId", trpiId);
        RequestUtils.sendPost(this, sParams, new MRequestListener<PresWDrugTrpiBean>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void finished() {
                dismissLoading();
            }

            @Override
            public void onSuccessed(PresWDrugTrpiBean bean) {
                if (bean.status) {
                    try {
                        // save model name
                        trpiNameEdit.setText(bean.getTrpi().getTrpiName());
                        trpiNameEdit.setSelection(trpiNameEdit.getText().length());
                        // 大组列表
                        ArrayList<PresWDrugBeans> groups = new ArrayList<>();
                        // Each template group becomes one adapter group. Route, days and frequency
                        // are stored once per group in the template and are copied onto every drug
                        // item of that group, while unit, quantity and spec come from each drug.
                        for (int i = 0; i < bean.getTrpi().getGroups().size(); i++) {
                            // group
                            PresWDrugTrpiBean.PresWDrugTrpi.TrpiGroup modelGroup = bean.getTrpi().getGroups().get(i);
                            PresWDrugBeans group = new PresWDrugBeans();
                            // drug
                            ArrayList<PresWDrugItem> groupDrugs = new ArrayList<>();
                            for (int j = 0; j < modelGroup.getDrugs().size(); j++) {
                                PresWDrugTrpiBean.PresWDrugTrpi.TrpiGroup.Drug modelDrug = modelGroup.getDrugs().get(j);
                                // presWDrugItem
                                PresWDrugItem item = new PresWDrugItem();
                                item.drugId = modelDrug.getDrugId();
                                item.drugName = modelDrug.getDrugName();
                                item.medrouteId = modelGroup.getMedrouteId();
                                item.medrouteName = modelGroup.getMedrouteName();
                                item.unitNum = modelDrug.getUnitNum();
                                item.quanlity = modelDrug.getQuanlity();
                                item.days = modelGroup.getDays();
                                item.treateRateId = modelGroup.getTreateRateId();
                                item.treateRateName = modelGroup.getTreateRateName();
                                item.treate = modelGroup.getFrequency();
                                item.unitId = modelDrug.getUnitId();
                                item.unitName = modelDrug.getUnitName();
                                item.basicUnitId = modelDrug.getBasicUnitId();
                                item.basicUnit = modelDrug.getBasicUnitName();
                                item.firstNum = modelDrug.getFirstNum();
                                item.spec = modelDrug.getSpec();
                                groupDrugs.add(item);
                            }
                            group.drugList = groupDrugs;
                            groups.add(group);

                        }
                        // Groups are handed to the adapter only after the whole template has been
                        // converted. An exception partway through therefore leaves the list as it
                        // was, and the exception is only printed.
                        adapter.addDrugGroups(groups);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A false status shows the server's error message and adds nothing to the
                    // list.
                    ToastUtils.toast(PresWDrugActivity.this, bean.errMsg);
                }
            }
        });
    }

    /**
     * 删除模板
     */
    private void removeTemplate(String trpiId) {
        // Deletion uses the id passed in, which deleteTemplate takes from the trpiId field.
        RallefenParams sParams = new RallefenParams(ApiUrls.Endpoints.deleteTrpiUrl, new RallefenParamsBuilder(this));
        sParams.addStr("docId", HmApplication.getUserInfo().getDocId());
        sParams.addStr("trpiId", trpiId);
        RequestUtils.sendPost(this, sParams, new MRequestListener<ReturnBase>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void finished() {
                dismissLoading();
            }

            @Override
            public void onSuccessed(ReturnBase returnBean) {
                // On success the screen closes with RESULT_OK. On failure the server message is
                // shown and the template screen stays open.
                if (returnBean.status) {
                    ToastUtils.toast(PresWDrugActivity.this, "删除成功");
                    setResult(RESULT_OK);
                    finish();
                    DateUtils2.playForwardTransition(PresWDrugActivity.this);
                } else {
                    ToastUtils.toast(PresWDrugActivity.this, returnBean.errMsg);
                }
            }
        });
    }
}
