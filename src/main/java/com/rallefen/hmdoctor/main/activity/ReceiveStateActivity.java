/*
 * Edits the reception state for one schedule slot: whether the doctor receives, how many, and
 * which service types (ids 1, 2 and 3 from three checkboxes). The isLot extra picks the mode. In
 * batch mode it checks the input and returns a DocSetsBean to the caller without any request.
 * Otherwise it saves through submitState, directly when there is no docsetId, or after
 * checkAndSubmitRecos has checked for existing records. When a docsetId is given, the server's
 * current state is loaded by request() at start and again after returning from
 * ReceiveTimeActivity. collectRecoServices rebuilds the shared recoServices list from the
 * checkboxes before either kind of submit.
 */
package com.rallefen.hmdoctor.main.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.main.bean.DocReceiveBean;
import com.rallefen.hmdoctor.main.bean.DocSetRecoBean;
import com.rallefen.hmdoctor.main.bean.DocSetSaveBean;
import com.rallefen.hmdoctor.main.bean.DocSetsBean;
import com.rallefen.hmdoctor.main.dialog.RecoListDialog;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 描述：接诊状态
 */
@ContentView(R.layout.activity_receivestate)
public class ReceiveStateActivity extends PermissionBaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Holds the count and service-type inputs; shown only while receiving is checked.
     */
    @ViewInject(R.id.layout_receive)
    private LinearLayout receiveLayout;
    @ViewInject(R.id.btn_tl)
    private Button confirmButton;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.ck_receive)
    private CheckBox receiveCheck;
    @ViewInject(R.id.ck_pic)
    private CheckBox picCheck;
    @ViewInject(R.id.ck_vedio)
    private CheckBox videoCheck;
    @ViewInject(R.id.ck_phone)
    private CheckBox phoneCheck;
    @ViewInject(R.id.tv_num)
    private EditText numEdit;
    @ViewInject(R.id.tv_recover)
    private TextView recoverView;
    @ViewInject(R.id.layout_tip)
    private LinearLayout tipLayout;

    /**
     * Rebuilt by collectRecoServices before each submit. In batch mode this same list is placed in
     * the returned bean.
     */
    private List<DocSetsBean.RecoServicesBean> recoServices = new ArrayList<>();

    /**
     * Null when the slot has no server record. Decides whether request() runs and which save path
     * bottomClick takes.
     */
    private String docsetId;
    /**
     * Sent unchanged as docSet.receTime by submitState.
     */
    private String receTime;
    /**
     * True when launched from the batch weekday screen, which expects a result instead of a save.
     */
    private boolean isLot;

    /**
     * Weekday 1 to 7, echoed back in the batch result so the caller can find its row.
     */
    private int weekNum;
    /**
     * "1" shows the tip and the link to ReceiveTimeActivity.
     */
    private String flag;
    /**
     * Earlier batch result for this weekday, passed back in for re-editing; null on the first
     * edit.
     */
    private DocSetsBean docSet;
    private int maxReceNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView.setText("接诊状态");
        ButtonStyleUtils.setThemeButton(this, confirmButton, "确定");
        docsetId = getIntent().getStringExtra("docsetId");
        receTime = getIntent().getStringExtra("receTime");
        isLot = getIntent().getBooleanExtra("isLot", false);
        weekNum = getIntent().getIntExtra("weekNum", 0);
        maxReceNum = getIntent().getIntExtra("maxReceNum", 0);
        docSet = (DocSetsBean) getIntent().getSerializableExtra("docSetsBean");
        flag = getIntent().getStringExtra("flag");
        // Starting count is maxReceNum, replaced below by docSet or later by request().
        numEdit.setText(maxReceNum+"");
        receiveLayout.setVisibility(View.GONE);
        if ("1".equals(flag)) {
            tipLayout.setVisibility(View.VISIBLE);
            recoverView.setVisibility(View.VISIBLE);
        }
        if(docSet != null){
            // The change listener is attached only later, so this setChecked does not toggle the
            // layout. Its visibility is set on the next lines instead.
            receiveCheck.setChecked(docSet.getReceStatus() == 1);
            numEdit.setText(docSet.getReceNum());
            receiveLayout.setVisibility(View.VISIBLE);

            // Each known service id ticks its checkbox; ids other than 1 to 3 match no case and
            // are ignored.
            for (DocSetsBean.RecoServicesBean recoServicesBean : docSet.getRecoServices()){
                switch (recoServicesBean.getInhosServicetypeId()){
                    case 1:
                        picCheck.setChecked(true);
                        break;
                    case 2:
                        videoCheck.setChecked(true);
                        break;
                    case 3:
                        phoneCheck.setChecked(true);
                        break;
                }
            }
        }

        // Puts the cursor after whichever count text was filled in.
        numEdit.setSelection(numEdit.getText().toString().length());

        // Attached after the initial state is set so that setup does not fire it.
        receiveCheck.setOnCheckedChangeListener(this);

        if (docsetId != null) {
            request();
        }
    }

    /**
     * 点击确定
     */
    @Event(R.id.btn_tl)
    private void bottomClick(View v) {
        // All three checks apply only while receiving, so a not-receiving state skips validation
        // entirely.
        if(receiveCheck.isChecked() && MyTextUtils.isEmpty(numEdit.getText().toString()) ){
            ToastUtils.toast(this, "请输入接诊数量");
            return;
        }
        // Zero is rejected only when receiving.
        if (receiveCheck.isChecked() && !MyTextUtils.isEmpty(numEdit.getText().toString()) && Integer.parseInt(numEdit.getText().toString()) == 0) {
            ToastUtils.toast(this, "接诊数量不能为0");
            return;
        }
        // Receiving needs at least one of the three service types.
        if(receiveCheck.isChecked() && !picCheck.isChecked() && !videoCheck.isChecked() && !phoneCheck.isChecked()){
            ToastUtils.toast(this, "请选择接诊类型");
            return;
        }

        // Batch mode builds the result from the form only; nothing is sent to the server here.
        if(isLot){
            collectRecoServices();
            Intent intent = new Intent();
            DocSetsBean docSetsBean = new DocSetsBean();
            // The count is passed as typed text. The service list comes from the checkboxes
            // whether or not receiving is checked.
            docSetsBean.setReceNum(numEdit.getText().toString());
            docSetsBean.setReceStatus(receiveCheck.isChecked()?1:0);
            docSetsBean.setWeekNum(weekNum);
            docSetsBean.setRecoServices(recoServices);
            intent.putExtra("docSetsBean", docSetsBean);
            setResult(RESULT_OK, intent);
            finish();
            DateUtils2.playForwardTransition(this);
        }else{
            // Without a record id it saves at once; with one it first checks for existing records.
            if (docsetId == null) {
                submitState();
            } else {
                checkAndSubmitRecos();
            }
        }
    }

    /**
     * 获取接诊状态
     */
    private void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryRecoDocSetUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("docsetId", docsetId);

        RequestUtils.sendPost(this, params, new MRequestListener<DocReceiveBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(DocReceiveBean docReceiveBean) {
                if (docReceiveBean.isStatus()) {
                    DocSetsBean docSet = docReceiveBean.getDocSet();
                    // Only a receiving state carries count and services, so only then are the
                    // inputs filled.
                    if (docSet.getReceStatus() == 1) { // 如果为接诊则设置类型编辑框等
                        numEdit.setText(docSet.getReceNum());
                        numEdit.setSelection(docSet.getReceNum().length());
                        List<DocSetsBean.RecoServicesBean> servicesBeen = docSet.getRecoServices();
                        // All three boxes are cleared first so checks from onCreate or an earlier
                        // load do not survive a reload.
                        picCheck.setChecked(false);
                        videoCheck.setChecked(false);
                        phoneCheck.setChecked(false);
                        if (servicesBeen != null) {
                            for (DocSetsBean.RecoServicesBean recoServicesBean : servicesBeen) {
                                switch (recoServicesBean.getInhosServicetypeId()) {
                                    case 1:
                                        picCheck.setChecked(true);
                                        break;
                                    case 2:
                                        videoCheck.setChecked(true);
                                        break;
                                    case 3:
                                        phoneCheck.setChecked(true);
                                        break;
                                }
                            }
                        }
                        // Checking the box also fires onCheckedChanged; the explicit visibility
                        // keeps the layout right even when the box was already checked and no
                        // change event fires.
                        receiveCheck.setChecked(true);
                        receiveLayout.setVisibility(View.VISIBLE);
                    } else {
                        receiveCheck.setChecked(false);
                        receiveLayout.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtils.toast(ReceiveStateActivity.this, docReceiveBean.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * 提交接诊状态
     */
    private void submitState() {
        // Reads the checkboxes right before building the request, so the sent services match the
        // screen.
        collectRecoServices();
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveRecoDocSetUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("docSet.docsetId", docsetId);
        params.addStr("docSet.receNum", numEdit.getText().toString());
        params.addStr("docSet.receStatus", receiveCheck.isChecked() ? "1" : "0");
        params.addStr("docSet.receTime", receTime);
        // Indices follow checkbox order, e.g. video and phone only sends [0] = 2 and [1] = 3.
        for (int i = 0; i<recoServices.size(); i++){
            params.addStr("docSet.recoServices[" + i + "].inhosServicetypeId", recoServices.get(i).getInhosServicetypeId()+"");
        }

        RequestUtils.sendPost(this, params, new MRequestListener<DocSetSaveBean>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(DocSetSaveBean docSetSaveBean) {
                if (docSetSaveBean.isStatus()) {
                    ToastUtils.toast(ReceiveStateActivity.this, "设置成功");
                    // RESULT_OK tells the caller the slot was saved so it can refresh.
                    setResult(RESULT_OK);
                    finish();
                    DateUtils2.playForwardTransition(ReceiveStateActivity.this);
                } else {
                    ToastUtils.toast(ReceiveStateActivity.this, docSetSaveBean.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * 查询已有记录后提交
     */
    private void checkAndSubmitRecos(){
        // Asks whether records already exist for this slot. Only the first page (start 1, limit
        // 15) is requested, and only totalCount is read.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryDocsetRecoGuidsUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("docsetId", docsetId);
        params.addStr("start", "1");
        params.addStr("limit", "15");

        RequestUtils.sendPost(this, params, new MRequestListener<DocSetRecoBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(DocSetRecoBean docSetRecoBean) {
                if (docSetRecoBean.isStatus()) {
                    // With existing records, submitState runs only from the dialog's onConfirm;
                    // the dialog cannot be cancelled with the back key.
                    if (docSetRecoBean.getTotalCount() > 0) {
                        RecoListDialog recoDialog = new RecoListDialog(ReceiveStateActivity.this, docsetId) {
                            @Override
                            public void onConfirm() {
                                submitState();
                            }
                        };
                        recoDialog.setCancelable(false);
                        recoDialog.show();
                    } else {
                        submitState();
                    }
                } else {
                    ToastUtils.toast(ReceiveStateActivity.this, docSetRecoBean.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * 收集选中接诊项目
     */
    private void collectRecoServices(){
        // Clearing first stops repeated calls, such as a second confirm tap, from adding duplicate
        // services.
        recoServices.clear();

        if(picCheck.isChecked()){
            DocSetsBean.RecoServicesBean recoServicesBean = new DocSetsBean.RecoServicesBean();
            recoServicesBean.setInhosServicetypeId(1);
            recoServices.add(recoServicesBean);
        }

        if(videoCheck.isChecked()){
            DocSetsBean.RecoServicesBean recoServicesBean = new DocSetsBean.RecoServicesBean();
            recoServicesBean.setInhosServicetypeId(2);
            recoServices.add(recoServicesBean);
        }

        if(phoneCheck.isChecked()){
            DocSetsBean.RecoServicesBean recoServicesBean = new DocSetsBean.RecoServicesBean();
            recoServicesBean.setInhosServicetypeId(3);
            recoServices.add(recoServicesBean);
        }
    }

    /**
     * 去设置循环时间
     */
    @Event(R.id.tv_recover)
    private void tosetRecover(View v) {
        // Uses request code 100, which onActivityResult checks before reloading.
        if(!CommonUtils.isFastDoubleClick()) {
            Intent intent = new Intent(this, ReceiveTimeActivity.class);
            CommonUtils.startActivityForResult(this, intent, 100);
            DateUtils2.playBackTransition(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the slot only when it is tied to a server record; with no docsetId there is
        // nothing to fetch.
        if(requestCode == 100 && resultCode == RESULT_OK && docsetId != null){
            request();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * 返回
     */
    @Event(R.id.ib_back)
    private void onClickBack(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the count and service inputs visible only while receiving is checked.
        if(isChecked){
            receiveLayout.setVisibility(View.VISIBLE);
        }else{
            receiveLayout.setVisibility(View.GONE);
        }
    }
}
