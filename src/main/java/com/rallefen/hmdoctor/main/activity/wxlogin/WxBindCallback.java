package com.rallefen.hmdoctor.main.activity.wxlogin;

/**
 * Callback that receives a phone number once it has been checked.
 */
public interface WxBindCallback {

	void onPhoneChecked(String telephone);

}
