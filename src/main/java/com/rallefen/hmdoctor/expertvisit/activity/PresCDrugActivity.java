/*
 * Edits a herbal prescription, or a saved prescription template, as a grid of drugs. Each drug
 * carries a dose and an optional footnote, and the whole prescription has a usage, a decoction
 * method, a frequency and a dose count. The "extra.flag" extra picks the mode in onCreate: 2 edits
 * a template given by its id, and any other value writes a prescription for a consultation record.
 * Drugs come from the starting intent, from the add-drug screen (request code 1) or from a chosen
 * template (request code 2, through loadTemplate). Tapping a drug opens an edit bar whose
 * on-screen keypads write into two radio buttons until complete or next copies them back into the
 * adapter's list. The save buttons set saveWay, validateAndSave checks every field in turn, and
 * savePrescription posts the list as indexed form fields.
 */
package com.rallefen.hmdoctor.expertvisit.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dao.BasicDataDao;
import com.rallefen.hmdoctor.common.dialog.BasicDataChoiceDialog;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.dialog.TreatRateChoiceDialog;
import com.rallefen.hmdoctor.common.dialog.WriteMsgDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.FloatDragView;
import com.rallefen.hmdoctor.expertvisit.adapter.PresCDrugAdapter;
import com.rallefen.hmdoctor.expertvisit.bean.PresCDrugItem;
import com.rallefen.hmdoctor.expertvisit.bean.PresCDrugTrpiBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 中药处方
 */
@ContentView(R.layout.activity_prescdrug)
public class PresCDrugActivity extends PermissionBaseActivity {
    /**
     * Screen mode. onCreate always replaces this with the "extra.flag" extra, defaulting to 1, so
     * only the value 2 (template editing) changes behaviour in onCreate and onClickSave.
     */
    private int flag = 0;
    /**
     * Extra key for a drug's name, read both from the starting intent in onCreate and from the
     * add-drug screen's result in onActivityResult.
     */
    public static String extraDrugName = "result.extra.drugname";
    /**
     * Extra key for a drug's id, read from the same two places as extraDrugName.
     */
    public static String extraDrugId = "result.extra.drugid";

    /**
     * Footnote keypad. It and numKeyPad are toggled so that only one of them is visible while a
     * drug is being edited.
     */
    @ViewInject(R.id.include_key_ch_prescdrug)
    private View chKeyPad;
    @ViewInject(R.id.include_key_num_prescdrug)
    private View numKeyPad;
    /**
     * Bottom bar with usage, decoction, frequency and dose count. It is shown whenever the edit
     * bar (editDrugLayout) is hidden, and the other way round.
     */
    @ViewInject(R.id.inculde_bottom)
    private View bottomLayout;
    @ViewInject(R.id.linear_editdrug_prescdrug)
    private LinearLayout editDrugLayout;
    @ViewInject(R.id.mgridview_prescdrug)
    private GridView drugGrid;

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    /**
     * Title bar action, shown only in template mode, where tapping it deletes the template.
     */
    @ViewInject(R.id.btn_titlebar_right)
    private TextView rightText;

    /**
     * Template name row, shown only in template mode. Its field's hint text also serves as the
     * missing-name toast in validateAndSave.
     */
    @ViewInject(R.id.ll_trpi_name)
    private LinearLayout trpiNameLayout;

    /**
     * Name of the drug being edited. A grid tap shows at most two characters plus an ellipsis.
     */
    @ViewInject(R.id.text_drug_name_key_edit_prescdrug)
    private TextView drugNameText;

    @ViewInject(R.id.text_usage_prescdrug_bottom)
    private TextView usageText;
    @ViewInject(R.id.text_meddecoc_prescdrug_bottom)
    private TextView medDecocText;
    @ViewInject(R.id.text_treaterate_prescdrug_bottom)
    private TextView treatRateText;
    @ViewInject(R.id.btn_left)
    private Button leftButton;
    @ViewInject(R.id.btn_right)
    private Button rightButton;

    /**
     * Dose count for the whole prescription. complete and loadTemplate enable it only when
     * isAllUnitFilled holds, and saving needs it non-empty and not "0".
     */
    @ViewInject(R.id.edit_precdrug_bottom)
    private EditText chmedNumEdit;

    /**
     * Its text is the working copy of the selected drug's dose. The digit keys edit it, and
     * storeEditedDrug copies it back into the list.
     */
    @ViewInject(R.id.edit_weight_prescdrug)
    private RadioButton weightRadio;
    /**
     * Working copy of the selected drug's footnote name. The footnote keys set it, and
     * storeEditedDrug copies it back.
     */
    @ViewInject(R.id.edit_label_prescdrug)
    private RadioButton labelRadio;

    /**
     * Container that hosts the floating template button added in onCreate.
     */
    @ViewInject(R.id.rl_content)
    private RelativeLayout contentLayout;
    @ViewInject(R.id.et_trpi_name)
    private EditText trpiNameEdit;

    /**
     * Source of the option lists for the usage, decoction and frequency dialogs.
     */
    private BasicDataDao dataDao;
    private PresCDrugAdapter drugAdapter;
    /**
     * Grid position last tapped or stepped to. It can equal the list size, which is the add cell,
     * so code that indexes the list must check it first, as storeEditedDrug does.
     */
    private int selectedPos;

    /**
     * Holds the index into both footnote arrays of the key pressed since the last reset. While it
     * is -1, storeEditedDrug leaves the drug's footnoteId unchanged.
     */
    private int selectedFootnoteIndex = -1;// 当前选中的备注（单选）
    /**
     * Parallel to footnoteIds: entry i is the label whose id is footnoteIds[i]. For example, index
     * 2 pairs footnoteNames[2] with id "3".
     */
    private String[] footnoteNames = {"先煎", "后下", "包煎", "冲服", "兑服", "另炖", "熔化", "打碎", "研细", "捣汁",
            "拌炒", "另煎", "泡服", "煎汤代水"};
    private String[] footnoteIds = {"1", "2", "3", "4", "5", "6", "7", "8",
            "9", "10", "11", "12", "13", "14"};

    /**
     * Keypad digits in button order, so index 9 is "0".
     */
    private String[] digitKeys = {"1", "2", "3", "4", "5", "6", "7", "8", "9",
            "0"};

    /**
     * Ids chosen in the three dialogs or filled in by loadTemplate. Each must be non-empty for
     * validateAndSave to get past its checks.
     */
    private String usageId;
    private String medDecocId;
    private String treatRateId;

    /**
     * Set by the save buttons just before validateAndSave, and read again in the save callback. It
     * is also sent as the "saveWay" field.
     */
    private String saveWay;
    /**
     * Template id from the intent or the template picker. savePrescription sends it as "trpiId"
     * when regRecId is empty and as "useTrpiId" otherwise.
     */
    private String trpiId;
    /**
     * Consultation record id. In prescription mode an empty value only produces a toast, and the
     * screen stays open.
     */
    private String regRecId;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default of 1 selects prescription mode unless the caller passes 2.
        flag = getIntent().getIntExtra("extra.flag", 1);
        trpiId = getIntent().getStringExtra(PresTemplateActivity.extraTrpiId);
        regRecId = getIntent().getStringExtra("presselect.regRecId");
        // Template mode: a single save button, a delete action and the editable template name.
        if (flag == 2) {
            titleText.setText("中药处方模板");
            leftButton.setVisibility(View.GONE);
            ButtonStyleUtils.setThemeButton(this, rightButton, "保存");
            rightText.setVisibility(View.VISIBLE);
            rightText.setText("删除");
            trpiNameLayout.setVisibility(View.VISIBLE);
        } else {
            // Only a warning; setup continues without the record id.
            if (TextUtils.isEmpty(regRecId)) {
                ToastUtils.toast(this, "请传入咨询记录ID");
            }
            titleText.setText("中药处方");
            ButtonStyleUtils.setThemeButton(this, leftButton,
                    "保存并存为模板");
            ButtonStyleUtils.setThemeButton(this, rightButton, "保存处方");
            rightText.setVisibility(View.GONE);
            trpiNameLayout.setVisibility(View.GONE);
            // Floating button that first ends any edit in progress through complete, so the edit
            // is kept, and then opens the template picker for prescription type "2". Its result
            // comes back under request code 2.
            FloatDragView.addFloatDragView(this, false, 128, contentLayout,
                    R.mipmap.icon_pres_template, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            complete();
                            Intent intent = new Intent(PresCDrugActivity.this,
                                    PresTemplateActivity.class);
                            intent.putExtra("extra.prestypeid", "2");
                            CommonUtils.startActivityForResult(
                                    PresCDrugActivity.this, intent, 2);
                            DateUtils2
                                    .playBackTransition(PresCDrugActivity.this);
                        }
                    });
        }


        dataDao = new BasicDataDao(this);

        drugAdapter = new PresCDrugAdapter(this, drugGrid);
        drugGrid.setAdapter(drugAdapter);
        // Single choice mode lets setItemChecked highlight the drug being edited.
        drugGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        drugGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Ignores a tap that follows the previous one too quickly.
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                // Recorded before branching, so after an add-cell tap selectedPos equals the list
                // size and points at no drug.
                selectedPos = position;
                hideKeyboard();
                // The cell just after the last drug is the add cell.
                if (position == drugAdapter.getmList().size()) {// 点击添加
                    // 取消已选中
                    drugGrid.setItemChecked(selectedPos, false);
                    // Leaves edit mode before opening the add screen, whose pick returns under
                    // request code 1.
                    bottomLayout.setVisibility(View.VISIBLE);
                    editDrugLayout.setVisibility(View.GONE);

                    Intent intent = new Intent(PresCDrugActivity.this,
                            PresCDrugAddActivity.class);
                    intent.putExtra("extra.flag", 2);
                    CommonUtils.startActivityForResult(PresCDrugActivity.this,
                            intent, 1);
                    DateUtils2.playBackTransition(PresCDrugActivity.this);
                } else {// 点击编辑
                    // Switches from the bottom bar to the edit bar and loads the tapped drug's
                    // stored dose and footnote into the two radio buttons.
                    bottomLayout.setVisibility(View.GONE);
                    editDrugLayout.setVisibility(View.VISIBLE);

                    String drugName = drugAdapter.getmList().get(selectedPos).drugName;
                    // For example, a four-character name shows its first two characters followed
                    // by "...".
                    if (drugName.length() > 2) {
                        drugNameText.setText(drugName.substring(0, 2) + "...");
                    } else {
                        drugNameText.setText(drugName);
                    }

                    String unitNum = drugAdapter.getmList().get(selectedPos).unitNum;
                    if (unitNum == null || "".equals(unitNum)) {
                        weightRadio.setText("");
                    } else {
                        weightRadio.setText(unitNum);
                    }

                    String footName = drugAdapter.getmList().get(selectedPos).footnoteName;
                    if (footName == null || "".equals(footName)) {
                        labelRadio.setText("");
                    } else {
                        labelRadio.setText(footName);
                    }
                }

                // Redraws the grid so the changed check state shows.
                drugAdapter.notifyDataSetChanged();
            }
        });

        drugGrid
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, final int position, long id) {
                        // Long-pressing the add cell does nothing. Returning true in every case
                        // consumes the long press, so it does not also trigger the item click.
                        if (position != drugAdapter.getmList().size()) {
                            confirmDeleteDrug("确定删除此药品吗？", position);
                        }
                        return true;
                    }
                });

        // A drug passed in by the caller becomes the initial list, but only if both its id and its
        // name are non-empty.
        String drugId = getIntent().getStringExtra(extraDrugId);
        String drugName = getIntent().getStringExtra(extraDrugName);
        if (!TextUtils.isEmpty(drugName) && !TextUtils.isEmpty(drugId)) {
            ArrayList<PresCDrugItem> list = new ArrayList<PresCDrugItem>();
            PresCDrugItem item = new PresCDrugItem();
            item.drugId = drugId;
            item.drugName = drugName;
            list.add(item);
            drugAdapter.setmList(list);

            drugAdapter.notifyDataSetChanged();
        }

        bindGridTouch();

        // A template id from the caller fills the screen from the server and replaces the list
        // built above once the response arrives.
        if (!TextUtils.isEmpty(trpiId)) {
            loadTemplate(trpiId);
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    private void bindGridTouch() {
        // Hides the soft keyboard at the start of any touch on the grid. Returning false lets the
        // grid still handle taps and long presses.
        drugGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {// 手指按下
                    DateUtils2.hideKeyboard(PresCDrugActivity.this);
                }
                return false;
            }
        });
    }

    @Event(R.id.text_usage_prescdrug_bottom)
    private void onClickUsage(View view) {
        // The usage, decoction and frequency pickers stay closed until the list is non-empty and
        // every drug has a dose.
        if (!isAllUnitFilled()) {
            return;
        }

        if (!CommonUtils.isFastDoubleClick()) {
            // Preselects the current usageId. On a choice it keeps the name for display and the id
            // for saving.
            BasicDataChoiceDialog dialog = new BasicDataChoiceDialog(this,
                    new BasicDataChoiceDialog.OnItemChosenListener() {
                        @Override
                        public void onItemChosen(String code, String name,
                                                 String id) {
                            usageText.setText(name);
                            usageId = id;
                        }
                    }, dataDao.getUsageList());
            dialog.selectById(usageId);
            dialog.show();
        }
    }

    @Event(R.id.text_meddecoc_prescdrug_bottom)
    private void onClikMedDecoc(View view) {
        if (!isAllUnitFilled()) {
            return;
        }

        if (!CommonUtils.isFastDoubleClick()) {
            // Same pattern as the usage picker, for the decoction method.
            BasicDataChoiceDialog dialog = new BasicDataChoiceDialog(this,
                    new BasicDataChoiceDialog.OnItemChosenListener() {
                        @Override
                        public void onItemChosen(String code, String name,
                                                 String id) {
                            medDecocText.setText(name);
                            medDecocId = id;
                        }
                    }, dataDao.getMedDecocList());
            dialog.selectById(medDecocId);
            dialog.show();
        }
    }

    @Event(R.id.text_treaterate_prescdrug_bottom)
    private void onClick(View view) {
        if (!isAllUnitFilled()) {
            return;
        }

        if (!CommonUtils.isFastDoubleClick()) {
            // Only rateId and rateName are kept; the integer argument is not used.
            TreatRateChoiceDialog dialog = new TreatRateChoiceDialog(this,
                    new TreatRateChoiceDialog.OnRateSelectedListener() {
                        @Override
                        public void onRateSelected(String rateId, String rateName,
                                                   int rateId2) {
                            treatRateText.setText(rateName);
                            treatRateId = rateId;
                        }
                    }, dataDao.getTreatRateListType2());
            dialog.selectById(treatRateId);
            dialog.show();
        }
    }

    /**
     * 完成
     */
    @Event(R.id.btn_complete_prescdrug)
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void onClickComplete(View View) {
        complete();
    }

    /**
     * Ends editing in several steps. It writes the edit bar back into the selected drug, then
     * clears the selection and the working radios. It returns to the bottom bar and enables the
     * dose count only when every drug has a dose.
     */
    private void complete() {
        // Unchecks the cell first. selectedPos itself is left unchanged, so storeEditedDrug still
        // writes to that drug.
        drugGrid.setItemChecked(selectedPos, false);
        storeEditedDrug();
        drugAdapter.notifyDataSetChanged();

        // Reset so the next drug's footnoteId is not overwritten by this drug's choice.
        selectedFootnoteIndex = -1;

        weightRadio.setText("");
        labelRadio.setText("");
        bottomLayout.setVisibility(View.VISIBLE);
        editDrugLayout.setVisibility(View.GONE);

        if (isAllUnitFilled()) {
            chmedNumEdit.setEnabled(true);
        } else {
            chmedNumEdit.setEnabled(false);
        }
    }

    /** Writes the edit bar's dose and footnote into the selected drug. */
    private void storeEditedDrug() {
        // 选中位置可能不是药品（列表为空或停在添加按钮上）
        if (selectedPos >= 0 && selectedPos < drugAdapter.getmList().size()) {
            // Both texts are copied even when blank. Clearing the dose here therefore empties the
            // drug's unitNum, and it will then fail the dose checks.
            drugAdapter.getmList().get(selectedPos).unitNum = weightRadio
                    .getText().toString();
            drugAdapter.getmList().get(selectedPos).footnoteName = labelRadio
                    .getText().toString();
            // footnoteId changes only when a footnote key was pressed since the last reset.
            // Otherwise the drug keeps its earlier id, while footnoteName has just been rewritten
            // from the label text.
            if (selectedFootnoteIndex != -1) {
                drugAdapter.getmList().get(selectedPos).footnoteId = footnoteIds[selectedFootnoteIndex];
            }
        }
    }

    /**
     * 下一味
     */
    @Event(R.id.btn_next_prescdrug)
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void onClickNext(View view) {
        // Stepping needs at least two drugs; with one or none the button does nothing.
        if (drugAdapter.getmList().size() <= 1) {
            return;
        }
        storeEditedDrug();
        drugAdapter.notifyDataSetChanged();

        // Wraps around. With three drugs and selectedPos 2, pos becomes 3, which is out of range,
        // so editing moves to position 0. From the add cell, where selectedPos equals the size, it
        // also wraps to 0.
        int pos = selectedPos + 1;
        if (pos >= drugAdapter.getmList().size()) {
            selectedPos = 0;
        } else {
            selectedPos = pos;
        }
        drugGrid.setItemChecked(selectedPos, true);

        drugNameText.setText(drugAdapter.getmList().get(selectedPos).drugName);

        // The newly selected drug starts with no footnote key pressed, so its own footnoteId
        // survives unless a key is pressed.
        selectedFootnoteIndex = -1;

        String unitNum = drugAdapter.getmList().get(selectedPos).unitNum;
        if (unitNum == null || "".equals(unitNum)) {
            weightRadio.setText("");
        } else {
            weightRadio.setText(unitNum);
        }

        String footName = drugAdapter.getmList().get(selectedPos).footnoteName;
        if (footName == null || "".equals(footName)) {
            labelRadio.setText("");
        } else {
            labelRadio.setText(footName);
        }

        // Each step lands on the numeric keypad with the dose radio checked.
        chKeyPad.setVisibility(View.GONE);
        numKeyPad.setVisibility(View.VISIBLE);
        weightRadio.setChecked(true);
    }

    /**
     * 编辑用量
     */
    @Event(R.id.edit_weight_prescdrug)
    private void onClickEditNum(View view) {
        // Only swaps the keypads. The digit keys always write to weightRadio, whichever radio is
        // checked.
        chKeyPad.setVisibility(View.GONE);
        numKeyPad.setVisibility(View.VISIBLE);
    }

    /**
     * 编辑备注
     */
    @Event(R.id.edit_label_prescdrug)
    private void onClickEditLabel(View view) {
        chKeyPad.setVisibility(View.VISIBLE);
        numKeyPad.setVisibility(View.GONE);
    }

    /**
     * The position is captured at long-press time, and that entry is removed from the adapter's
     * list only once the user confirms.
     */
    private void confirmDeleteDrug(String title, final int position) {
        HintDialog2 dialog = new HintDialog2(this) {
            @Override
            public void onOkClicked() {
                dismiss();
                ToastUtils.toast(PresCDrugActivity.this, "删除成功");
                drugAdapter.getmList().remove(position);
                drugAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelClicked() {
                dismiss();
            }
        };
        dialog.setMessage(title);
        dialog.show();
    }

    /**
     * 删除模板
     */
    @Event(R.id.btn_titlebar_right)
    private void deleteTemplate(View view) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        // Asks before deleting. The request uses whatever template id trpiId holds at confirm
        // time.
        HintDialog2 dialog = new HintDialog2(this) {
            @Override
            public void onOkClicked() {
                dismiss();
                requestDeleteTemplate(trpiId);
            }

            @Override
            public void onCancelClicked() {
                dismiss();
            }
        };
        dialog.setMessage("确定删除本处方模板吗？");
        dialog.show();
    }

    /**
     * 保存为模板
     */
    @Event(R.id.btn_left)
    private void onClickSaveTemp(View view) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        // Way 3 saves the prescription and also keeps it as a template. This button is hidden in
        // template mode.
        saveWay = "3";
        validateAndSave();
    }

    /**
     * 保存
     */
    @Event(R.id.btn_right)
    private void onClickSave(View view) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        // Template mode saves the template (way 2); otherwise the prescription is saved and issued
        // (way 1).
        if (flag == 2) {
            saveWay = "2";
        } else {
            saveWay = "1";
        }
        validateAndSave();
    }

    /**
     * 校验并保存
     */
    private void validateAndSave() {
        // The checks run in a fixed order and stop at the first failure with a toast. The order
        // is: drugs present, every dose, usage, decoction, frequency, dose count present, dose
        // count not "0".
        if (drugAdapter.getmList().size() <= 0) {
            ToastUtils.toast(this, "请添加药品");
            return;
        }

        ArrayList<PresCDrugItem> list = drugAdapter.getmList();
        for (int i = 0; i < list.size(); i++) {
            // Names the first drug whose dose is empty.
            if (MyTextUtils.isEmpty(list.get(i).unitNum)) {
                ToastUtils.toast(this, "请填写药品" + list.get(i).drugName
                        + "用量");
                return;
            }
        }

        if (MyTextUtils.isEmpty(usageId)) {
            ToastUtils.toast(this, "请选择用法");
            return;
        }
        if (MyTextUtils.isEmpty(medDecocId)) {
            ToastUtils.toast(this, "请选择煎法");
            return;
        }
        if (MyTextUtils.isEmpty(treatRateId)) {
            ToastUtils.toast(this, "请选择频次");
            return;
        }
        if (MyTextUtils.isEmpty(chmedNumEdit.getText().toString().toString())) {
            ToastUtils.toast(this, "请填写开药付数");
            return;
        }
        // Compared after trimming, so " 0 " is rejected as well.
        if ("0".equals(chmedNumEdit.getText().toString().trim())) {
            ToastUtils.toast(this, "付数不能为0");
            return;
        }

        // Template editing saves at once, without the confirmation that the other two ways show.
        if (saveWay.equals("2")) {// 模板详情
            if (TextUtils.isEmpty(trpiNameEdit.getText().toString().trim())) {
                // The name field's hint text serves as the prompt.
                ToastUtils.toast(this, trpiNameEdit.getHint().toString());
                return;
            }
            savePrescription(trpiNameEdit.getText().toString().trim());
        } else if (saveWay.equals("3")) {// 保存成模板
            // Asks for confirmation, then opens a multi-line dialog for the template name. An
            // empty name keeps the dialog open and shows a toast.
            HintDialog2 hintDialog = new HintDialog2(this) {
                @Override
                public void onOkClicked() {
                    dismiss();
                    WriteMsgDialog msgDialog = new WriteMsgDialog(
                            PresCDrugActivity.this, "", 25, "请输入模板名称",
                            InputType.TYPE_TEXT_FLAG_MULTI_LINE) {
                        @Override
                        public void onSubmit(String content) {
                            if (TextUtils.isEmpty(content)) {
                                ToastUtils.toast(PresCDrugActivity.this,
                                        "请输入模板名称");
                                return;
                            }
                            dismiss();
                            savePrescription(content);
                        }

                        @Override
                        public void onCancelClicked() {
                            dismiss();
                        }
                    };
                    msgDialog.setInputGravity(Gravity.LEFT);
                    msgDialog.setSingleLine(false);
                    msgDialog.show();

                }

                @Override
                public void onCancelClicked() {
                    dismiss();
                }
            };
            hintDialog.setMessage("处方确定后将无法修改，\n您确定处方无误，开具处方吗");
            hintDialog.show();
        } else {// 处方详情
            // Way 1 confirms and then saves without a template name.
            HintDialog2 hintDialog = new HintDialog2(this) {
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
            hintDialog.setMessage("处方确定后将无法修改，\n您确定处方无误，开具处方吗");
            hintDialog.show();
        }
    }

    /**
     * Posts the whole prescription. name is the template name, or null for way 1. On success it
     * finishes with RESULT_OK, adding regRecId to the result unless saveWay is "2".
     */
    private void savePrescription(String name) {
        RallefenParams params = new RallefenParams(
                ApiUrls.Endpoints.saveTcmUrl,
                new RallefenParamsBuilder(this));
        // Header fields go under the "hamp." prefix, and drug rows under "hamp.hamprList[i].".
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("hamp.regRecId", regRecId);
        params.addStr("hamp.usageId", usageId);
        params.addStr("hamp.medDecocId", medDecocId);
        params.addStr("hamp.treateRateId", treatRateId);
        params.addStr("hamp.chmedNum", chmedNumEdit.getText().toString()
                .trim());

        ArrayList<PresCDrugItem> list = drugAdapter.getmList();
        // Sends one indexed group per drug, in grid order. rownr is 1-based, so the third drug (i
        // = 2) gets rownr "3". Every row sends the same unitId.
        for (int i = 0; i < list.size(); i++) {
            params.addStr("hamp.hamprList[" + i + "].drugId",
                    list.get(i).drugId);
            params.addStr("hamp.hamprList[" + i + "].unitNum",
                    list.get(i).unitNum);
            params.addStr("hamp.hamprList[" + i + "].footnoteId",
                    list.get(i).footnoteId);
            params.addStr("hamp.hamprList[" + i + "].rownr",
                    String.valueOf(i + 1));
            params.addStr("hamp.hamprList[" + i + "].unitId", "37");

            String drugName = list.get(i).drugName;
            String unit = list.get(i).unitNum;
            String footNote = list.get(i).footnoteName;
        }

        //保存时的状态:1:保存并开具,2:保存,3:保存成模板
        params.addStr("saveWay", saveWay);
        params.addStr("trpiName", name);
        // The template id goes as trpiId when there is no consultation record id, and as useTrpiId
        // when there is one.
        if (TextUtils.isEmpty(regRecId)) {
            params.addStr("trpiId", trpiId);
        } else {
            params.addStr("useTrpiId", trpiId);
        }

        // onStart shows the loading indicator, and finished hides it again.
        RequestUtils.sendPost(this, params,
                new MRequestListener<ReturnBase>(this) {
                    @Override
                    public void onSuccessed(ReturnBase result) {
                        if (result.status) {
                            ToastUtils.toast(PresCDrugActivity.this, "保存成功");
                            // Ways 1 and 3 hand regRecId back to the caller; way 2 returns no
                            // data.
                            if (!saveWay.equals("2")) {
                                Intent data = new Intent();
                                data.putExtra("regRecId", regRecId);
                                PresCDrugActivity.this.setResult(RESULT_OK, data);
                                PresCDrugActivity.this.finish();
                                DateUtils2.playForwardTransition(PresCDrugActivity.this);
                            } else {
                                PresCDrugActivity.this.setResult(RESULT_OK);
                                PresCDrugActivity.this.finish();
                                DateUtils2.playForwardTransition(PresCDrugActivity.this);
                            }
                        } else {
                            // On a failed status the server's message is shown and the screen
                            // stays open.
                            ToastUtils.toast(PresCDrugActivity.this,
                                    result.getErrMsg());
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
                }
        );
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the add-drug screen.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                // 取消已选中
                drugGrid.setItemChecked(selectedPos, false);

                String drugId = data.getStringExtra(extraDrugId);
                String drugName = data.getStringExtra(extraDrugName);

                ArrayList<PresCDrugItem> list = new ArrayList<PresCDrugItem>();
                PresCDrugItem item = new PresCDrugItem();
                item.drugId = drugId;
                item.drugName = drugName;

                // 判断是否已添加此药品
                int listSize;
                // Maps each listed drugId to its index, so a drug picked again is selected instead
                // of added twice. If ids repeat, the last index wins.
                Map<String, Integer> map = new HashMap<String, Integer>();
                if (drugAdapter.getmList().size() > 0) {
                    listSize = drugAdapter.getmList().size();
                    int index;
                    for (index = 0; index < listSize; index++) {
                        map.put(drugAdapter.getmList().get(index).drugId,
                                index);
                    }
                    // For example, picking a drug already at index 1 sets selectedPos to 1 and
                    // checks that cell, leaving the list unchanged.
                    if (map.containsKey(drugId)) {
                        index = map.get(drugId);
                        selectedPos = index;
                        drugGrid.setItemChecked(index, true);
                    } else {
                        // A new drug is handed to the adapter as a one-item list through setmList.
                        list.add(item);
                        drugAdapter.setmList(list);
                    }
                } else {// 不存在药品item
                    list.add(item);
                    drugAdapter.setmList(list);
                }

                drugAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null) {
                trpiId = data
                        .getStringExtra(PresTemplateActivity.extraTrpiId);
                if (!TextUtils.isEmpty(trpiId)) {
                    loadTemplate(trpiId);
                }
            }
        }
    }

    @Event(R.id.iv_titlebar_back)
    private void onClickBack(View view) {
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        // Asks before leaving when the adapter reports more than one cell. Either way the screen
        // closes with RESULT_OK.
        if (drugAdapter != null && drugAdapter.getCount() > 1) {
            HintDialog2 dialog = new HintDialog2(PresCDrugActivity.this) {
                @Override
                public void onOkClicked() {
                    dismiss();
                    PresCDrugActivity.this.setResult(RESULT_OK);
                    PresCDrugActivity.this.finish();
                    DateUtils2.playForwardTransition(PresCDrugActivity.this);
                }

                @Override
                public void onCancelClicked() {
                    dismiss();
                }
            };
            dialog.setMessage("处方未保存，确定退出吗？");
            dialog.show();
        } else {
            PresCDrugActivity.this.setResult(RESULT_OK);
            PresCDrugActivity.this.finish();
            DateUtils2.playForwardTransition(PresCDrugActivity.this);
        }
    }

    @Event(R.id.btn_xianjian_prescdrug)
    private void onClickXJK(View view) {
        // Each footnote key sets the label and its index. The index, not the label text, decides
        // the footnoteId stored later.
        labelRadio.setText(footnoteNames[0]);
        selectedFootnoteIndex = 0;
    }

    @Event(R.id.btn_houxia_prescdrug)
    private void onClickHXK(View view) {
        labelRadio.setText(footnoteNames[1]);
        selectedFootnoteIndex = 1;
    }

    @Event(R.id.btn_baojian_prescdrug)
    private void onClickBJK(View view) {
        labelRadio.setText(footnoteNames[2]);
        selectedFootnoteIndex = 2;
    }

    @Event(R.id.btn_chongfu_prescdrug)
    private void onClickCFK(View view) {
        labelRadio.setText(footnoteNames[3]);
        selectedFootnoteIndex = 3;
    }

    @Event(R.id.btn_duifu_prescdrug)
    private void onClickDFK(View view) {
        labelRadio.setText(footnoteNames[4]);
        selectedFootnoteIndex = 4;
    }

    @Event(R.id.btn_lingdun_prescdrug)
    private void onClickLDK(View view) {
        labelRadio.setText(footnoteNames[5]);
        selectedFootnoteIndex = 5;
    }

    @Event(R.id.btn_ronghua_prescdrug)
    private void onClickRHK(View view) {
        labelRadio.setText(footnoteNames[6]);
        selectedFootnoteIndex = 6;
    }

    @Event(R.id.btn_dasui_prescdrug)
    private void onClickDSK(View view) {
        labelRadio.setText(footnoteNames[7]);
        selectedFootnoteIndex = 7;
    }

    @Event(R.id.btn_yanxi_prescdrug)
    private void onClickYXK(View view) {
        labelRadio.setText(footnoteNames[8]);
        selectedFootnoteIndex = 8;
    }

    @Event(R.id.btn_daozhi_prescdrug)
    private void onClickDZK(View view) {
        labelRadio.setText(footnoteNames[9]);
        selectedFootnoteIndex = 9;
    }

    @Event(R.id.btn_banchao_prescdrug)
    private void onClickBCK(View view) {
        labelRadio.setText(footnoteNames[10]);
        selectedFootnoteIndex = 10;
    }

    @Event(R.id.btn_lingjian_prescdrug)
    private void onClickLJK(View view) {
        labelRadio.setText(footnoteNames[11]);
        selectedFootnoteIndex = 11;
    }

    @Event(R.id.btn_paofu_prescdrug)
    private void onClickPFK(View view) {
        labelRadio.setText(footnoteNames[12]);
        selectedFootnoteIndex = 12;
    }

    @Event(R.id.btn_jiantangdaishui_prescdrug)
    private void onClickJTDSK(View view) {
        // The last of the fourteen footnote keys, index 13.
        labelRadio.setText(footnoteNames[13]);
        selectedFootnoteIndex = 13;
    }

    @Event(R.id.btn_one_prescdrug)
    private void onClickOneK(View view) {
        // Each digit key appends its digit to the dose text in weightRadio through appendDigit.
        appendDigit(digitKeys[0]);
    }

    @Event(R.id.btn_two_prescdrug)
    private void onClickTwoK(View view) {
        appendDigit(digitKeys[1]);
    }

    @Event(R.id.btn_three_prescdrug)
    private void onClickThreeK(View view) {
        appendDigit(digitKeys[2]);
    }

    @Event(R.id.btn_four_prescdrug)
    private void onClickFourK(View view) {
        appendDigit(digitKeys[3]);
    }

    @Event(R.id.btn_five_prescdrug)
    private void onClickFiveK(View view) {
        appendDigit(digitKeys[4]);
    }

    @Event(R.id.btn_six_prescdrug)
    private void onClickSixK(View view) {
        appendDigit(digitKeys[5]);
    }

    @Event(R.id.btn_seven_prescdrug)
    private void onClickSevenK(View view) {
        appendDigit(digitKeys[6]);
    }

    @Event(R.id.btn_eight_prescdrug)
    private void onClickEightK(View view) {
        appendDigit(digitKeys[7]);
    }

    @Event(R.id.btn_nine_prescdrug)
    private void onClickNineK(View view) {
        appendDigit(digitKeys[8]);
    }

    @Event(R.id.btn_zero_prescdrug)
    private void onClickZeroK(View view) {
        // For example, "" stays "", but "1" becomes "10".
        if (weightRadio.getText().length() == 0) {// 避免输入时首位为0
            return;
        }
        appendDigit(digitKeys[9]);
    }

    @Event(R.id.btn_backspace_prescdrug)
    private void onClickDeleteK(View view) {
        // Backspace drops the last character, so "120" becomes "12". On empty text it does
        // nothing.
        if (weightRadio.getText().length() == 0) {
            return;
        }
        String oldStr = weightRadio.getText().toString();
        String newStr = oldStr.substring(0, oldStr.length() - 1);
        weightRadio.setText(newStr);
    }

    /**
     * Appends one character to the dose text, so "12" plus "5" gives "125".
     */
    private void appendDigit(String str) {
        String oldStr = weightRadio.getText().toString();
        String newStr = oldStr + str;
        weightRadio.setText(newStr);
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        // Clears focus from the dose count field, then asks the input method to hide the keyboard
        // for that field's window. Any exception from this is caught and ignored.
        chmedNumEdit.clearFocus();
        try {
            InputMethodManager inputManager = (InputMethodManager) chmedNumEdit
                    .getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(
                    chmedNumEdit.getWindowToken(), 0);
        } catch (Exception e) {

        }
    }

    /**
     * 是否所有item都填写了用量
     */
    private boolean isAllUnitFilled() {
        // Returns false for an empty list, so the pickers and the dose count stay locked until a
        // drug is added and dosed.
        ArrayList<PresCDrugItem> lists = drugAdapter.getmList();
        if (lists.size() <= 0) {
            return false;
        }
        for (int i = 0; i < lists.size(); i++) {
            if (MyTextUtils.isEmpty(lists.get(i).unitNum)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity hides the keyboard and is then passed on unchanged.
        DateUtils2.hideKeyboard(this);
        return super.onTouchEvent(event);
    }

    /**
     * 加载处方详情
     */
    private void loadTemplate(String trpiId) {
        // Fetches a template and replaces the screen's contents with it. That covers the drug
        // list, the template name, the three option names and ids, and the dose count.
        RallefenParams params = new RallefenParams(
                ApiUrls.Endpoints.queryZyTrpiUrl,
                new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("trpiId", trpiId);
        RequestUtils.sendPost(this, params,
                new MRequestListener<PresCDrugTrpiBean>(this) {
                    @Override
                    public void onStart() {
                        showLoadingIfHidden();
                    }

                    @Override
                    public void onSuccessed(PresCDrugTrpiBean result) {
                        if (result.status) {
                            // Clears the current list before the server's drugs are set, so
                            // nothing from before the load remains.
                            drugAdapter.getmList().clear();
                            trpiNameEdit.setText(result.getTrpi().getTrpiName());
                            // Puts the cursor at the end of the loaded name.
                            trpiNameEdit.setSelection(trpiNameEdit.getText().length());
                            ArrayList<PresCDrugItem> drugs = new ArrayList<PresCDrugItem>();
                            for (PresCDrugTrpiBean.PresCDrugTrpi.Drug item : result
                                    .getTrpi().getDrugs()) {
                                PresCDrugItem drugItem = new PresCDrugItem();
                                drugItem.drugId = item.getDrugId();
                                drugItem.drugName = item.getDrugName();
                                drugItem.unitNum = item.getUnitNum();
                                drugItem.footnoteName = item.getFootnoteName();
                                drugItem.footnoteId = item.getFootnoteId();
                                drugs.add(drugItem);
                            }
                            drugAdapter.setmList(drugs);

                            drugAdapter.notifyDataSetChanged();

                            usageText.setText(result.getTrpi().getUsageName());
                            usageId = result.getTrpi().getUsageId();

                            medDecocText
                                    .setText(result.getTrpi().getMedDecocName());
                            medDecocId = result.getTrpi().getMedDecocId();

                            treatRateText
                                    .setText(result.getTrpi().getTreateRateName());
                            treatRateId = result.getTrpi().getTreateRateId();

                            chmedNumEdit.setText(result.getTrpi().getChmedNum());

                            // Same dose-count rule as in complete.
                            if (isAllUnitFilled()) {
                                chmedNumEdit.setEnabled(true);
                            } else {
                                chmedNumEdit.setEnabled(false);
                            }
                        } else {
                            ToastUtils.toast(PresCDrugActivity.this,
                                    result.errMsg);
                        }
                    }

                    @Override
                    public void finished() {
                        dismissLoading();
                    }
                }
        );
    }

    /**
     * 删除处方模板
     */
    private void requestDeleteTemplate(String trpiId) {
        // Deletes the template on the server. Only on success does it close the screen with
        // RESULT_OK; a failure shows the server's message and the screen stays open.
        RallefenParams params = new RallefenParams(
                ApiUrls.Endpoints.deleteTrpiUrl,
                new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("trpiId", trpiId);// 处方模板ID (模板id)

        RequestUtils.sendPost(this, params,
                new MRequestListener<ReturnBase>(this) {
                    @Override
                    public void onStart() {
                        showLoadingIfHidden();
                    }

                    @Override
                    public void onSuccessed(ReturnBase result) {
                        if (result.status) {
                            ToastUtils.toast(PresCDrugActivity.this, "删除成功");
                            PresCDrugActivity.this.setResult(RESULT_OK);
                            PresCDrugActivity.this.finish();
                            DateUtils2
                                    .playForwardTransition(PresCDrugActivity.this);
                        } else {
                            ToastUtils.toast(PresCDrugActivity.this,
                                    result.errMsg);
                        }
                    }

                    @Override
                    public void finished() {
                        dismissLoading();
                    }
                }
        );
    }

}
