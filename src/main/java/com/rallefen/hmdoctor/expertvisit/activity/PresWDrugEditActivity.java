/*
 * Edits one western-drug prescription group that the caller passes as a serialized PresWDrugBeans
 * under "extra.drugs". The group's drugList is shown through PresWDrugAdapter2, with an "添加药品"
 * footer row at the end. The footer opens PresWDrugSearchActivity under request code 100, and
 * editDrug opens PresWDrugAddActivity under 103. onActivityResult merges each returned
 * PresWDrugItem into drugList and sets modified. complete hands the whole group back under
 * PresWDrugActivity.groupBeanExtra, while back and close both go through confirmExit.
 */
package com.rallefen.hmdoctor.expertvisit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.expertvisit.adapter.PresWDrugAdapter2;
import com.rallefen.hmdoctor.expertvisit.bean.PresWDrugBeans;
import com.rallefen.hmdoctor.expertvisit.bean.PresWDrugItem;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MathUtil;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 类描述: 西药处方组编辑
 * 功能详细描述: 西药处方组编辑
 *
 */
@ContentView(R.layout.activity_preswdrugedit)
public class PresWDrugEditActivity extends PermissionBaseActivity {

    @ViewInject(R.id.btn_tl)
    private Button titleButton;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.lv_preswdrugedit)
    private ListView drugListView;
    /**
     * Rows, the count checked by the footer and getItem(0) all come from this adapter, which is
     * built over drugBeans.drugList.
     */
    private PresWDrugAdapter2 adapter;
    private View footerView;
    /**
     * drugs参数
     */
    private PresWDrugBeans drugBeans;
    /**
     * Set true when a returned drug changes drugList, and never reset in this class. confirmExit
     * reads it to decide whether leaving needs a confirmation.
     */
    public boolean modified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("西药处方组编辑");
        // The caller must put the group under "extra.drugs". The lines below dereference drugBeans
        // and its drugList with no null check.
        drugBeans = (PresWDrugBeans) getIntent().getSerializableExtra("extra.drugs");
        ButtonStyleUtils.setThemeButton(this, titleButton, "完成");
        adapter = new PresWDrugAdapter2(this, drugBeans.drugList);
        footerView = LayoutInflater.from(this).inflate(R.layout.view_diagnosis_footer_item, null);
        ((TextView) footerView.findViewById(R.id.text_diagnosis_footer)).setText("添加药品");
        // The footer is added before setAdapter runs, which is the order older ListView versions
        // require for footer views.
        drugListView.addFooterView(footerView);
        // 添加药品点击事件
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //双击判断
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(PresWDrugEditActivity.this, PresWDrugSearchActivity.class);
                if (adapter.getCount() > 0) {
                    // The group's first drug goes along as "extra.upgroupitem" only when the group
                    // already has one; an empty group sends nothing.
                    intent.putExtra("extra.upgroupitem", (PresWDrugItem) adapter.getItem(0));
                }
                //1-其他页面 2-编辑页面
                intent.putExtra("extra.flag", 2);
                // Request code 100 is answered by the first branch of onActivityResult.
                CommonUtils.startActivityForResult(PresWDrugEditActivity.this, intent, 100);
                DateUtils2.playBackTransition(PresWDrugEditActivity.this);
            }
        });
        drugListView.setAdapter(adapter);
    }

    /**
     * Opens PresWDrugAddActivity in edit mode for one drug of the group, passing its drugId, route
     * and the item itself. The result returns under request code 103 and is merged by the second
     * branch of onActivityResult.
     */
    public void editDrug(PresWDrugItem item) {
        Intent intent = new Intent(this, PresWDrugAddActivity.class);
        intent.putExtra("extra.drugid", item.drugId);
        intent.putExtra("extra.medrouteId", item.medrouteId);
        intent.putExtra("extra.upgroupitem", item);
        intent.putExtra("extra.isedit", true);
        CommonUtils.startActivityForResult(this, intent, 103);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A drug was picked from search. If a drug with the same drugId is already in the group,
        // the group is left as it is. Otherwise every drug takes the new item's route, days,
        // frequency and dosage, its quantity is recomputed from its own unitNum, firstNum and
        // saleUnitNum, and the item is appended.
        if (resultCode == RESULT_OK && 100 == requestCode) {
            if (null != data) {
                PresWDrugItem item = (PresWDrugItem) data.getSerializableExtra(PresWDrugActivity.presWDrugItemExtra);
                boolean isNeedAdd = true;
                for (int i = 0; i < drugBeans.drugList.size(); i++) {
                    // The drugIds are compared null-safely, so a null id on the picked item
                    // matches a null id in the group.
                    if (item.drugId == null ? drugBeans.drugList.get(i).drugId == null : item.drugId.equals(drugBeans.drugList.get(i).drugId)) {
                        isNeedAdd = false;
                    }
                }
                // 药品已在组内时不改动，否则组内药品同步用法信息
                for (int i = 0; isNeedAdd && i < drugBeans.drugList.size(); i++) {
                    drugBeans.drugList.get(i).medrouteId = item.medrouteId;
                    drugBeans.drugList.get(i).medrouteName = item.medrouteName;
                    drugBeans.drugList.get(i).days = item.days;
                    drugBeans.drugList.get(i).treateRateId = item.treateRateId;
                    drugBeans.drugList.get(i).treateRateName = item.treateRateName;
                    drugBeans.drugList.get(i).treate = item.treate;
                    // Each row's quantity is recomputed from its own unitNum, firstNum and
                    // saleUnitNum, using the treate and days it was just given. Every drug thus
                    // keeps its own unit sizes while sharing the group's schedule.
                    drugBeans.drugList.get(i).quanlity = String.valueOf(PresWDrugAddActivity.calculateQuantity(drugBeans.drugList.get(i).treate, MathUtil.stringTodouble(drugBeans.drugList.get(i).unitNum), MathUtil.stringTodouble(drugBeans.drugList.get(i).firstNum), MathUtil.stringTodouble(drugBeans.drugList.get(i).days), drugBeans.drugList.get(i).saleUnitNum));
                }
                // modified is set only when a drug is appended, the only case that syncs the
                // usage fields.
                if (isNeedAdd) {
                    drugBeans.drugList.add(item);
                    modified = true;
                }
                // The list is redrawn even when the picked drug was already in the group and
                // nothing changed.
                adapter.notifyDataSetChanged();
            }
        } else if (resultCode == RESULT_OK && 103 == requestCode) {
            if (null != data) {
                PresWDrugItem item = (PresWDrugItem) data.getSerializableExtra(PresWDrugActivity.presWDrugItemExtra);
                for (int i = 0; i < drugBeans.drugList.size(); i++) {
                    // The returned item's drugId is dereferenced directly here, so this branch
                    // needs it to be non-null.
                    if (item.drugId.equals(drugBeans.drugList.get(i).drugId)) {
                        drugBeans.drugList.get(i).medrouteId = item.medrouteId;
                        drugBeans.drugList.get(i).medrouteName = item.medrouteName;
                        drugBeans.drugList.get(i).unitNum = item.unitNum;
                        // The matched row's quantity is copied as returned rather than recomputed.
                        drugBeans.drugList.get(i).quanlity = item.quanlity;
                        drugBeans.drugList.get(i).days = item.days;
                        drugBeans.drugList.get(i).treateRateId = item.treateRateId;
                        drugBeans.drugList.get(i).treateRateName = item.treateRateName;
                        drugBeans.drugList.get(i).treate = item.treate;
                        drugBeans.drugList.get(i).unitId = item.unitId;
                        drugBeans.drugList.get(i).unitName = item.unitName;
                        drugBeans.drugList.get(i).basicUnitId = item.basicUnitId;
                        drugBeans.drugList.get(i).basicUnit = item.basicUnit;
                        drugBeans.drugList.get(i).firstNum = item.firstNum;
                        drugBeans.drugList.get(i).spec = item.spec;
                        drugBeans.drugList.get(i).production = item.production;
                    } else {
                        drugBeans.drugList.get(i).medrouteId = item.medrouteId;
                        drugBeans.drugList.get(i).medrouteName = item.medrouteName;
                        drugBeans.drugList.get(i).days = item.days;
                        drugBeans.drugList.get(i).treateRateId = item.treateRateId;
                        drugBeans.drugList.get(i).treateRateName = item.treateRateName;
                        drugBeans.drugList.get(i).treate = item.treate;
                        // This is the same recomputation as in the search branch: the row's own
                        // units combined with the edited schedule.
                        drugBeans.drugList.get(i).quanlity = String.valueOf(PresWDrugAddActivity.calculateQuantity(drugBeans.drugList.get(i).treate, MathUtil.stringTodouble(drugBeans.drugList.get(i).unitNum), MathUtil.stringTodouble(drugBeans.drugList.get(i).firstNum), MathUtil.stringTodouble(drugBeans.drugList.get(i).days), drugBeans.drugList.get(i).saleUnitNum));
                    }
                    LogUtil.i("drugItem:" + drugBeans.drugList.get(i).toString());
                }
                // Set whenever the edit screen returns data, even if no row matched the returned
                // drugId.
                modified = true;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Event(R.id.btn_tl)
    private void complete(View v) {
        // A group that still has drugs is returned at once with RESULT_OK under groupBeanExtra.
        if (drugBeans.drugList.size() > 0) {
            Intent i = new Intent();
            i.putExtra(PresWDrugActivity.groupBeanExtra, drugBeans);
            setResult(RESULT_OK, i);
            finish();
            DateUtils2.playForwardTransition(this);
        } else {
            // An empty group needs confirmation. OK still returns the group, now with no drugs,
            // under RESULT_OK; the dialog text tells the user this deletes the group. Cancel keeps
            // the screen open.
            HintDialog2 dialog = new HintDialog2(this) {
                @Override
                public void onOkClicked() {
                    dismiss();
                    ToastUtils.toast(PresWDrugEditActivity.this, "删除成功");
                    Intent i = new Intent();
                    i.putExtra(PresWDrugActivity.groupBeanExtra, drugBeans);
                    setResult(RESULT_OK, i);
                    finish();
                    DateUtils2.playForwardTransition(PresWDrugEditActivity.this);
                }

                @Override
                public void onCancelClicked() {
                    dismiss();
                }
            };
            dialog.setMessage("当前组内无药品点击完成将删除本组");
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back uses the same unsaved-changes check as the close icon.
        confirmExit();
    }

    /**
     * 点击返回
     */
    @Event(R.id.iv_close)
    private void onClickClose(View v) {
        confirmExit();
    }

    /**
     * Finishes without calling setResult, so the caller gets Android's default RESULT_CANCELED and
     * none of the edits. When modified is set, the user must confirm first.
     */
    private void confirmExit() {
        if (modified) {
            HintDialog2 dialog = new HintDialog2(this) {
                @Override
                public void onOkClicked() {
                    dismiss();
                    finish();
                    DateUtils2.playForwardTransition(PresWDrugEditActivity.this);
                }

                @Override
                public void onCancelClicked() {
                    dismiss();
                }
            };
            dialog.setMessage("处方组未保存完成，确定要离开吗？");
            dialog.show();
        } else {
            finish();
            DateUtils2.playForwardTransition(this);
        }
    }

}
