/*
 * Collects rehabilitation guidance for the record whose guidRecId arrives in the Intent and posts
 * it to the save endpoint. The advice text can be typed or extended by a speech result. Library
 * items arrive from other screens through onActivityResult and are held in the adapter's list, and
 * a checkbox reveals an optional next date. btnBettom validates, and submitGuide sends everything,
 * returning RESULT_OK and finishing on success. Both back paths go through back, which may ask for
 * confirmation before leaving.
 */
package com.rallefen.hmdoctor.recover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.CalendarDialog;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MyScrollViewListView;
import com.rallefen.hmdoctor.recover.adapter.RecoLibraryAdapter;
import com.rallefen.hmdoctor.reguidlib.activity.ReGuidLibActivity;
import com.rallefen.hmdoctor.reguidlib.bean.RecoLibraryBean;
import com.rallefen.shinowviewutils.activity.RallefenSpeechActivity;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 指导建议活动页
 */
@ContentView(R.layout.activity_rehabili_guide)
public class RehabiliGuideActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;

    @ViewInject(R.id.et_notice)
    private EditText noticeEdit;

    @ViewInject(R.id.tv_num)
    private TextView countText;

    @ViewInject(R.id.cb_notifysound)
    private CheckBox notifyCheckBox;

    @ViewInject(R.id.ll_select_date)
    private LinearLayout dateLayout;

    @ViewInject(R.id.tv_time)
    private TextView dateText;

    @ViewInject(R.id.lv_medata)
    private MyScrollViewListView libraryListView;

    @ViewInject(R.id.btn_tl)
    private Button bottomButton;

    /**
     * Record the guidance belongs to; sent as recoGuid.guidRecId, and null if the launching Intent
     * lacked the extra.
     */
    private String guidRecId;

    /**
     * Its library list is the single store of chosen items: onActivityResult adds and removes
     * entries in place, and back and submitGuide read it.
     */
    private RecoLibraryAdapter libraryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("填写指导建议");
        guidRecId = getIntent().getStringExtra("guidRecId");

        libraryAdapter = new RecoLibraryAdapter(this);
        libraryListView.setAdapter(libraryAdapter);

        ButtonStyleUtils.setThemeButton(this, bottomButton, "确定");

        notifyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only toggles visibility; the date text is kept when the box is unchecked, but
                // submitGuide sends nextTime only while the box is checked.
                if (isChecked) {
                    dateLayout.setVisibility(View.VISIBLE);
                } else {
                    dateLayout.setVisibility(View.GONE);
                }

            }
        });

        noticeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter updates only while the length is at most 240; past that it keeps its
                // last value, for example 240/240.
                if (s.length() <= 240)
                    countText.setText(s.length() + "/240");
            }
        });
    }

    @Event(R.id.iv_speech)
    private void speech(View view) {
        // Asks for permission under request code 1002; once granted it opens the speech screen
        // with request code 100, whose result onActivityResult appends to the advice.
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                Intent intent =new Intent(RehabiliGuideActivity.this, RallefenSpeechActivity.class);
                CommonUtils.startActivityForResult(RehabiliGuideActivity.this, intent, 100);
                DateUtils2.playBackTransition(RehabiliGuideActivity.this);
            }
        }, 1002);
    }

    /**
     * 医学文库
     *
     * @param view
     */
    @Event(R.id.tv_add_lib)
    private void selectGuide(View view) {

        Intent intent = new Intent(RehabiliGuideActivity.this, ReGuidLibActivity.class);
        // Opens the library screen with flag 2 and request code 200; the item it returns is added
        // in onActivityResult.
        intent.putExtra("flag", 2);
        CommonUtils.startActivityForResult(RehabiliGuideActivity.this, intent, 200);
        DateUtils2.playBackTransition(this);
    }

    /**
     * 选择下次康复日期
     *
     * @param view
     */
    @Event(R.id.ll_select_date)
    private void selectDate(View view) {
        // The current date text is handed to the dialog as its starting value.
        String date = dateText.getText().toString();
        new CalendarDialog(this, new CalendarDialog.OnDateSetListener() {
            @Override
            public void onDateSet(String date, int calendarType) {
                // Only calendarType 1 is accepted; any other type shows a toast and leaves the
                // previous date in place.
                if (calendarType == 1) {
                    dateText.setText(date);
                } else {
                    ToastUtils.toast(RehabiliGuideActivity.this, "康复日期必须大于当前日期");
                }
            }
        }, date).show();
    }

    /**
     * 底部确定按钮
     *
     * @param view
     */
    @Event(R.id.btn_tl)
    private void btnBettom(View view) {

        // Checks run in order: the trimmed advice must be non-blank, then a date is required only
        // when the checkbox is checked.
        if (TextUtils.isEmpty(noticeEdit.getText().toString().trim())) {
            ToastUtils.toast(RehabiliGuideActivity.this, "请输入康复指导");
            return;
        }

        if (notifyCheckBox.isChecked() && TextUtils.isEmpty(dateText.getText().toString().trim())) {
            ToastUtils.toast(RehabiliGuideActivity.this, "请选择下次康复日期");
            return;
        }

        submitGuide();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String txt = noticeEdit.getText().toString().trim();
            // The speech text is appended directly after the trimmed existing advice with no
            // separator, then the cursor moves to the end.
            noticeEdit.setText(txt + data.getStringExtra("RallefenSpeechResult"));
            noticeEdit.setSelection(noticeEdit.getText().toString().length());

        } else if (requestCode == 200 && resultCode == RESULT_OK) {

            // Request 200 adds the returned item only if no chosen item has the same libraryId.
            // The loop does not stop early, so a match anywhere in the list blocks the add.
            boolean isExisted = false;
            RecoLibraryBean.RecoLibrary library = (RecoLibraryBean.RecoLibrary) data.getSerializableExtra("result.item");
            if (libraryAdapter.getLibraries().size() > 0) {
                for (int i = 0; i < libraryAdapter.getLibraries().size(); i++) {
                    if (libraryAdapter.getLibraries().get(i).getLibraryId()
                            .equals(library.getLibraryId())) {
                        isExisted = true;
                    }
                }
            }
            if (!isExisted) {
                libraryAdapter.getLibraries().add(library);
                libraryAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 300 && resultCode == RESULT_OK) {
            // Request 300 removes the chosen item whose libraryId matches the returned one; if
            // several match, the last index wins, and no match leaves the list unchanged.
            int index = -1;
            RecoLibraryBean.RecoLibrary library = (RecoLibraryBean.RecoLibrary) data.getSerializableExtra("result.item");
            if (libraryAdapter.getLibraries().size() > 0) {
                for (int i = 0; i < libraryAdapter.getLibraries().size(); i++) {
                    if (libraryAdapter.getLibraries().get(i).getLibraryId()
                            .equals(library.getLibraryId())) {
                        index = i;
                    }
                }
                if (index != -1) {
                    libraryAdapter.getLibraries().remove(index);
                    libraryAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Event(R.id.iv_titlebar_back)
    private void onClickBack(View view) {
        back();
    }

    private void back() {

        // Finishes at once only when the advice is blank, no library item is chosen, the checkbox
        // is checked and the date is blank. Every other state, including an unchecked box with
        // nothing entered, shows the confirm dialog.
        if (TextUtils.isEmpty(noticeEdit.getText().toString().trim())
                && (libraryAdapter == null || libraryAdapter.getLibraries().size() <= 0)
                && !(notifyCheckBox.isChecked() && !TextUtils.isEmpty(dateText.getText().toString().trim()))
                && notifyCheckBox.isChecked()) {// 没有填 什么 直接退出
            finish();
            DateUtils2.playForwardTransition(this);
        } else {
            // The OK button finishes with the forward transition, and cancel only closes the
            // dialog and stays on the form.
            HintDialog2 dialog = new HintDialog2(this) {
                @Override
                public void onOkClicked() {
                    RehabiliGuideActivity.this.finish();
                    DateUtils2.playForwardTransition(RehabiliGuideActivity.this);
                    dismiss();
                }

                @Override
                public void onCancelClicked() {
                    dismiss();
                }
            };
            dialog.setMessage("操作未完成，是否继续退出？");
            dialog.setCancelText("暂不退出");
            dialog.setOkText("退出");
            dialog.show();
        }
    }

    private void submitGuide() {

        // Builds the save request from the signed-in doctor's id, the trimmed advice and the
        // record id.
        RallefenParams guid =
                new RallefenParams(ApiUrls.Endpoints.saveRecoGuidInfoUrl, new RallefenParamsBuilder(this));
        guid.addStr("docId", HmApplication.getUserInfo().getDocId());
        guid.addStr("recoGuid.expertSuggest", noticeEdit.getText().toString().trim());
        guid.addStr("recoGuid.guidRecId", guidRecId);
        if (notifyCheckBox.isChecked()) {
            guid.addStr("recoGuid.nextTime", dateText.getText().toString());
        }
        // Chosen items are sent in list order as indexed fields; two items give
        // recoFiles[0].libraryId and recoFiles[1].libraryId.
        if (libraryAdapter != null && libraryAdapter.getLibraries().size() > 0) {
            for (int i = 0; i < libraryAdapter.getLibraries().size(); i++) {
                guid.addStr("recoGuid.recoFiles[" + i + "].libraryId",
                        libraryAdapter.getLibraries().get(i).getLibraryId());
            }
        }
        // onStart shows the loading view, and both onSuccessed and finished dismiss it. A true
        // status sets RESULT_OK and closes the form, while a false status shows the server's
        // errMsg and keeps the form open for another try.
        RequestUtils.sendPost(this, guid, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                RehabiliGuideActivity.this.showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase result) {
                RehabiliGuideActivity.this.dismissLoading();
                if (result.status) {
                    RehabiliGuideActivity.this.setResult(RESULT_OK);
                    RehabiliGuideActivity.this.finish();
                    DateUtils2.playForwardTransition(RehabiliGuideActivity.this);
                } else {
                    ToastUtils.toast(RehabiliGuideActivity.this, result.errMsg);
                }
            }

            @Override
            public void finished() {
                RehabiliGuideActivity.this.dismissLoading();
            }
        });
    }
}
