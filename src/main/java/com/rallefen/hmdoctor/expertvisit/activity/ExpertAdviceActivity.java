/*
 * Lets a doctor write expert advice for one registration record and post it to the server, either
 * as a plain save or as a save that also stores the text as a named template. Text reaches the
 * edit box in four ways: the intent's "content" extra, typing, speech input (request 600), or a
 * picked template (request 200). Each path after creation sets contentChanged. The text watcher
 * keeps the counter and both save buttons in step with whether the box is empty. A successful save
 * returns regRecId with RESULT_OK, and leaving with changes asks for confirmation first.
 */
package com.rallefen.hmdoctor.expertvisit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.rallefen.hmdoctor.expertvisit.bean.QueryOutpatRepmodelsBean;
import com.rallefen.shinowviewutils.activity.RallefenSpeechActivity;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_expertadvice)
public class ExpertAdviceActivity extends PermissionBaseActivity {

    @ViewInject(R.id.btn_titlebar_right)
    private TextView titleBarRightText;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleBarTitle;
    @ViewInject(R.id.btn_left)
    private Button leftButton;
    @ViewInject(R.id.btn_right)
    private Button rightButton;

    @ViewInject(R.id.et_content_expertadvice)
    private EditText contentEdit;

    @ViewInject(R.id.tv_num_expertaddvice)
    private TextView wordCountText;

    /**
     * Read once from the intent; it is sent with every save and handed back in the result on
     * success.
     */
    private String regRecId;
    /**
     * Templates inserted through request 200, in the order picked; their ids go out as
     * modelList[0], modelList[1] and so on, and picking the same template twice adds it twice.
     */
    private List<QueryOutpatRepmodelsBean.OutRepsBean> list=new ArrayList<>();
    /**
     * Read by back() to decide whether to confirm before closing; edits, speech results and
     * template inserts all set it.
     */
    private boolean contentChanged=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        regRecId = getIntent().getStringExtra("regRecId");
        titleBarTitle.setText("专家指导");
        titleBarRightText.setVisibility(View.VISIBLE);
        titleBarRightText.setText("暂不填写");

        ButtonStyleUtils.setThemeHollowButton(this,leftButton,"保存并存为模板");
        ButtonStyleUtils.setThemeButton(this,rightButton,"保存");

        // Runs before the watcher is attached, so prefilled text does not count as a change; the
        // branch below sets the counter and buttons by hand instead.
        contentEdit.setText(getIntent().getStringExtra("content"));
        if(TextUtils.isEmpty(contentEdit.getText().toString())){
            wordCountText.setText("0/2000");
            leftButton.setEnabled(false);
            rightButton.setEnabled(false);
        }else {
            // The counter shows the character count, e.g. 37 characters gives "37/2000".
            wordCountText.setText(contentEdit.getText().toString().length() + "/2000");
            leftButton.setEnabled(true);
            rightButton.setEnabled(true);
        }

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Set on any edit, including one that empties the box.
                contentChanged=true;
                if(editable.length()>0){
                    wordCountText.setText(editable.length()+"/2000");
                    leftButton.setEnabled(true);
                    rightButton.setEnabled(true);
                }else{
                    wordCountText.setText("0/2000");
                    leftButton.setEnabled(false);
                    rightButton.setEnabled(false);
                }
            }
        });
    }

    @Event(R.id.btn_radio)
    private void btnRadio(View view) {
        // The speech screen opens only once the permission request with code 1002 is granted.
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                Intent intent=new Intent(ExpertAdviceActivity.this,RallefenSpeechActivity.class);
                CommonUtils.startActivityForResult(ExpertAdviceActivity.this,intent,600);
                DateUtils2.playBackTransition(ExpertAdviceActivity.this);
            }
        },1002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==600){
            if(resultCode==RESULT_OK){
                contentChanged=true;
                // The existing text is trimmed and the recognized text appended with no separator,
                // e.g. "头痛 " plus "三天" becomes "头痛三天"; setText also fires the watcher, which
                // updates counter and buttons.
                String before=contentEdit.getText().toString().trim();
                contentEdit.setText(before+data.getStringExtra("RallefenSpeechResult"));
                // Moves the cursor to the end so further typing continues after the inserted text.
                contentEdit.setSelection(contentEdit.getText().toString().length());
            }
        }else if(requestCode==200) {
            if (resultCode == RESULT_OK) {
                QueryOutpatRepmodelsBean.OutRepsBean item = (QueryOutpatRepmodelsBean.OutRepsBean) data.getSerializableExtra("item");
                String before = contentEdit.getText().toString().trim();
                contentChanged = true;
                contentEdit.setText(before + item.getModelTxt());
                contentEdit.setSelection(contentEdit.getText().toString().length());
                // Recorded so the template id is sent on save; deleting the inserted text later
                // does not remove it from the list.
                list.add(item);
            }
        }
    }

    @Event(R.id.tv_select_mb)
    private void tvSelectMb(View view) {
        Intent intent=new Intent(this,OutpatRepModelActivity.class);
        CommonUtils.startActivityForResult(this,intent,200);
        DateUtils2.playBackTransition(this);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Event(R.id.btn_close)
    private void onClickClose(View v){
        back();
    }

    @Event(R.id.btn_cancel)
    private void onClickCancel(View v){
        // Fast repeat taps are dropped so only one title dialog opens.
        if(CommonUtils.isFastDoubleClick()) return;
        WriteMsgDialog dialog = new WriteMsgDialog(this,"",25,"请输入模板标题",InputType.TYPE_TEXT_FLAG_MULTI_LINE) {
            @Override
            public void onSubmit(String msg) {
                // An empty title shows a toast and leaves the dialog open; otherwise the advice is
                // saved with flag "2" and the title as template name.
                if(TextUtils.isEmpty(msg)){
                    ToastUtils.toast(ExpertAdviceActivity.this,"请输入模板标题");
                    return;
                }
                saveAdvice(contentEdit.getText().toString().trim(),"2",msg);
                dismiss();
            }

            @Override
            public void onCancelClicked() {
                    dismiss();
            }
        };
        dialog.setInputGravity(Gravity.LEFT);
        dialog.setSingleLine(false);
        dialog.show();
    }

    @Event(R.id.btn_submit)
    private void submit(View v){
        // Plain save uses flag "2"'s counterpart "1" and an empty template name.
        saveAdvice(contentEdit.getText().toString().trim(),"1","");
    }

    /**
     * Posts the advice with docId, regRecId, every picked template id, the save flag and the
     * template name, which is sent even when empty.
     */
    private void saveAdvice(String adviceContent,String flage,String modelTitle) {
        RallefenParams params=new RallefenParams(ApiUrls.Endpoints.saveExpertSuggestUrl,new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("expertSuggest",adviceContent);
        params.addStr("regRecId",regRecId);
        for(int i=0;i<list.size();i++){
            params.addStr("modelList["+i+"]",list.get(i).getModelId());
        }
        params.addStr("flage",flage);
        params.addStr("outRepModel.modelName",modelTitle);
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase returnBase) {
                dismissLoading();
                // When status is false the server's errMsg is shown and the activity stays open
                // with its text intact.
                if(returnBase.status){
                    ToastUtils.toast(ExpertAdviceActivity.this,"保存成功");
                    Intent intent=new Intent();
                    intent.putExtra("regRecId",regRecId);
                    setResult(RESULT_OK,intent);
                    finish();
                    DateUtils2.playForwardTransition(ExpertAdviceActivity.this);
                }else{
                    ToastUtils.toast(ExpertAdviceActivity.this,returnBase.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    @Event(R.id.btn_titlebar_right)
    private void btnTitlebarRight(View v){
        back();
    }

    /**
     * Shared by system back, the close button and the title-bar "暂不填写" button; with no changes it
     * closes at once, otherwise only the dialog's OK closes it.
     */
    private void back(){
        if(contentChanged) {
            HintDialog2 dialog2 = new HintDialog2(this) {
                @Override
                public void onOkClicked() {
                    finish();
                    DateUtils2.playForwardTransition(ExpertAdviceActivity.this);
                    dismiss();
                }

                @Override
                public void onCancelClicked() {
                    dismiss();
                }
            };
            dialog2.setCancelText("取消");
            dialog2.setOkText("确定");
            dialog2.setMessage("信息未保存，是否继续操作？");
            dialog2.show();
        }else {
            finish();
            DateUtils2.playForwardTransition(this);
        }
    }
}
