/*
 * Collects a bank card's holder name, number and bank name, checks them, and posts them with the
 * user's docId to the add-card endpoint. onCreate fills the holder name from the logged-in user's
 * doc name. On success it opens BankCardSuccessActivity and passes type on; when type is 1 it also
 * builds a BankCardManagerItem with the bank name, the card's last four digits and the returned
 * bankInfoId, so the next screen receives the new card.
 */
package com.rallefen.hmdoctor.commission.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.commission.bean.BankCardAddBean;
import com.rallefen.hmdoctor.commission.bean.BankCardManagerItem;
import com.rallefen.hmdoctor.commission.view.IntervalEditText;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_bankcard)
public class BankCardAddActivity extends PermissionBaseActivity {

	@ViewInject(R.id.btn_next)
	private Button nextButton;
	@ViewInject(R.id.et_cardno_bankcard)
	private IntervalEditText cardNoInput;
	@ViewInject(R.id.tv_titlebar_title)
	private TextView titleText;
	@ViewInject(R.id.et_name_bankcard)
	private TextView holderNameText;
	@ViewInject(R.id.et_bankname_bankcard)
	private EditText bankNameInput;
	
	private int type=0;//为1时把新添加的卡信息一并传递
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText.setText("添加银行卡");
		holderNameText.setText(HmApplication.getUserInfo().getDocName());
		type = getIntent().getIntExtra("extra.type", 0);
		ButtonStyleUtils.setThemeButton(this, nextButton, "下一步");
	}
	
	@Event(R.id.btn_next)
	private void onClickNext(View view) {
		// Drops rapid repeat taps so one card is not posted twice.
		if(CommonUtils.isFastDoubleClick()){
			return ;
		}
		String holderName = holderNameText.getText().toString().trim();
		// Strips every space, not just the ends, so "1234 5678 9012 3456" is checked and sent as
		// 16 digits.
		String cardNo = cardNoInput.getText().toString().replaceAll(" ", "");
		String bankName = bankNameInput.getText().toString().trim();
		// Checks run in field order and only the first failure is shown in a toast.
		if(TextUtils.isEmpty(holderName)){
			ToastUtils.toast(this, "请输入持卡人姓名");
		}else if(!isValidCardNo(cardNo)){
			ToastUtils.toast(this, "请输入正确的持卡人卡号");
		}else if(TextUtils.isEmpty(bankName)){
			ToastUtils.toast(this, "请输入开户行名称");
		}else {
			submitBankCard(holderName,cardNo,bankName);
		}
	}

	/**
	 * Only the length is checked: an empty or null value fails, and otherwise 15 to 19 characters
	 * pass, so 14 fails and 19 passes.
	 */
	public boolean isValidCardNo(String cardNo) {
		if(TextUtils.isEmpty(cardNo)){
			return false;
		}else{
			return cardNo.length()>=15&&cardNo.length()<=19;
		}
	}
	
	@Event(R.id.tv_tips)
	private void OnClickTips(View view) {
		ToastUtils.toast(this, "为保证账户资金安全，只能绑定用户本人的银行卡");
	}
	
	@Event(R.id.iv_clean)
	private void OnClickClear(View view) {
	}
	
	/**
	 * The back key and the title-bar back both finish with the same forward transition.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		DateUtils2.playForwardTransition(this);
	}
	
	@Event(R.id.tv_back)
	private void onClickBack(View view) {
		finish();
		DateUtils2.playForwardTransition(this);
	}
	
	/**
	 * Parameters are final because the anonymous listener reads them when the response arrives.
	 */
	private void submitBankCard(final String personName, final String cardNo,final String bankName) {
		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.addBankCardUrl,new RallefenParamsBuilder(this));
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		params.addStr("personName",personName);
		params.addStr("cardNo",cardNo);
		params.addStr("bankName",bankName);
		RequestUtils.sendPost(this, params, new MRequestListener<BankCardAddBean>(this) {

			@Override
			public void onSuccessed(BankCardAddBean t) {
				dismissLoading();
				if (t.status) {
					try{
						Intent intent = new Intent(BankCardAddActivity.this,BankCardSuccessActivity.class);
						intent.putExtra("extra.type", type);
						if(type==1){
							BankCardManagerItem bankCardManagerItem = new BankCardManagerItem();
							bankCardManagerItem.setBankName(bankName);
							// Keeps the last four digits for display; cardNo reached here only
							// after isValidCardNo, so it is at least 15 long and the substring
							// start is never negative.
							bankCardManagerItem.setCardNo(cardNo.substring(cardNo.length()-4));
							bankCardManagerItem.setBankInfoId(t.getBankInfoId());
							intent.putExtra("extra.bankcarditem", bankCardManagerItem);
						}
						CommonUtils.startActivity(
								BankCardAddActivity.this,intent);
						DateUtils2.playBackTransition(BankCardAddActivity.this);
					}catch (Exception e){
						LogUtil.i(e.getMessage());
					}
				} else {
					ToastUtils.toast(BankCardAddActivity.this, t.errMsg);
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
}
