/*
 * Collects a six-digit withdrawal password from an on-screen keypad and submits the withdrawal as
 * soon as the sixth digit is entered. The amount, bank card id, takeout way, openId and type all
 * arrive as Intent extras in onCreate and are sent unchanged with the password. Each key press
 * goes from onClickPwd to inputDigit, which keeps the entered digits in a list that runs parallel
 * to six indicator images, so the list size is always the index of the next image to fill. A
 * successful submission opens TakeMoneyResultActivity with the same type, and a failed one only
 * shows the server message.
 */
package com.rallefen.hmdoctor.commission.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_takemoneypwd)
public class TakeMoneyPwdActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.img_paypwd1)
    private ImageView payPwdImage1;
    @ViewInject(R.id.img_paypwd2)
    private ImageView payPwdImage2;
    @ViewInject(R.id.img_paypwd3)
    private ImageView payPwdImage3;
    @ViewInject(R.id.img_paypwd4)
    private ImageView payPwdImage4;
    @ViewInject(R.id.img_paypwd5)
    private ImageView payPwdImage5;
    @ViewInject(R.id.img_paypwd6)
    private ImageView payPwdImage6;
    /**
     * Holds the entered digits in order and never more than six; its size is the number of
     * indicator images currently filled.
     */
    private ArrayList<String> pwdDigits;
    /**
     * Indicator images in on-screen order; position i marks whether digit i has been entered.
     */
    private ArrayList<ImageView> pwdImages;
    private String takeoutWay;
    private String openId;
    /**
     * Not used here except to forward to TakeMoneyResultActivity, which uses 1 or 2 to choose the
     * screen to return to.
     */
    private int type;
    private String withdrawAmount = null;
    private String bankInfoId = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra leaves type at 0 and the string fields null, and those nulls go straight
        // into the request parameters.
        type = getIntent().getIntExtra("type", 0);
        takeoutWay = getIntent().getStringExtra("takeoutWay");
        openId = getIntent().getStringExtra("openId");
        titleText.setText("输入提现密码");
        withdrawAmount = getIntent().getStringExtra("extra.money");
        bankInfoId = getIntent().getStringExtra("extra.bankcardid");

        pwdDigits = new ArrayList<>();
        pwdImages = new ArrayList<>();
        // The add order must match the on-screen order, because inputDigit addresses images by
        // digit position.
        pwdImages.add(payPwdImage1);
        pwdImages.add(payPwdImage2);
        pwdImages.add(payPwdImage3);
        pwdImages.add(payPwdImage4);
        pwdImages.add(payPwdImage5);
        pwdImages.add(payPwdImage6);
    }

    @Event(R.id.btn_back)
    private void onClickBack(View view) {

        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.tv_paypwd_forgot)
    private void onClickForgetPwd(View view) {
        Intent intent=new Intent(this, VerifyCodeActivity.class);
        // The value 1 is carried through VerifyCodeActivity to AlterPasswordActivity as its
        // comfromtakemoney extra.
        intent.putExtra("comfromtakemoney", 1);
        CommonUtils.startActivity(this,intent);
        DateUtils2.playBackTransition(this);
    }

    /**
     * 点击数字键盘
     *
     * @param view
     */
    public void onClickPwd(View view) {
        // Ids not listed fall through and are ignored. The delete key sends the string "10", which
        // inputDigit treats as backspace rather than a digit.
        switch (view.getId()) {
            case R.id.btn_paypwd0:
                inputDigit("0");
                break;
            case R.id.btn_paypwd1:
                inputDigit("1");
                break;
            case R.id.btn_paypwd2:
                inputDigit("2");
                break;
            case R.id.btn_paypwd3:
                inputDigit("3");
                break;
            case R.id.btn_paypwd4:
                inputDigit("4");
                break;
            case R.id.btn_paypwd5:
                inputDigit("5");
                break;
            case R.id.btn_paypwd6:
                inputDigit("6");
                break;
            case R.id.btn_paypwd7:
                inputDigit("7");
                break;
            case R.id.btn_paypwd8:
                inputDigit("8");
                break;
            case R.id.btn_paypwd9:
                inputDigit("9");
                break;
            case R.id.btn_paypwd_del:
                inputDigit("10");
                break;
        }
    }

    private void inputDigit(String num) {
        // "10" 表示删除一位
        if (num.equals("10")) {
            // Backspace on an empty entry does nothing. Otherwise it resets the last filled image
            // before removing that digit: with three digits, image index 2 is set to resource 0
            // and the size drops to 2.
            if (pwdDigits.size() > 0) {
                pwdImages.get(pwdDigits.size() - 1).setImageResource(0);
                pwdDigits.remove(pwdDigits.size() - 1);
            }
            return;
        }
        // Digits after the sixth are ignored. The list is not cleared after submission, so a digit
        // must be deleted before a new sixth digit submits again.
        if (pwdDigits.size() == 6) {//最多6位
            return;
        }
        pwdDigits.add(num);
        // The new size minus one is the slot just filled, so the third digit fills image index 2.
        pwdImages.get(pwdDigits.size() - 1).setImageResource(R.mipmap.icon_pwd_alter_cicle);
        if (pwdDigits.size() == 6) {//输入完成
            LogUtil.i("输入完成");
            // Digits are joined in entry order, so pressing 1,2,3,4,5,6 submits "123456".
            String pwd = "";
            for (String digit : pwdDigits) {
                pwd += digit;
            }
            submitWithdraw(pwd, withdrawAmount, bankInfoId);
        }
    }

    /**
     * 提交提现申请
     *
     * @param payPwd         支付密码
     * @param withdrawAmount 提现金额
     * @param bankInfoId     银行id
     */
    private void submitWithdraw(String payPwd, String withdrawAmount, String bankInfoId) {
        RallefenParams p = new RallefenParams(ApiUrls.Endpoints.saveReflectUrl, new RallefenParamsBuilder(this));
        p.addStr("docId", HmApplication.getUserInfo().getDocId());
        p.addStr("payPwd", payPwd);

        p.addStr("takeoutWay", takeoutWay);
        p.addStr("openId", openId);
        p.addStr("withdrawAmount", withdrawAmount);
        //银行卡id
        p.addStr("bankInfoId", bankInfoId);
        // Loading is shown in onStart and dismissed both on success and in finished, so it is
        // hidden whichever of these callbacks runs.
        RequestUtils.sendPost(this, p, new MRequestListener<ReturnBase>(TakeMoneyPwdActivity.this) {
            @Override
            public void onSuccessed(ReturnBase bean) {
                dismissLoading();
                // This activity is not finished on success, so it stays below the result screen in
                // the task.
                if (bean.status) {
                    Intent intent = new Intent(TakeMoneyPwdActivity.this,
                            TakeMoneyResultActivity.class);
                    intent.putExtra("type", type);
                    CommonUtils.startActivity(TakeMoneyPwdActivity.this, intent);
                    DateUtils2.playBackTransition(TakeMoneyPwdActivity.this);
                } else {
                    ToastUtils.toast(TakeMoneyPwdActivity.this, bean.errMsg);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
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

}
