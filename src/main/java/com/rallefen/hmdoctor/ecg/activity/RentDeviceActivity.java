/*
 * Builds a device rental order on one screen. The renter, the device and the service package each
 * come back from a child screen through onActivityResult under request codes 1010, 100 and 200,
 * and the lease length and unit are entered in dialogs that recompute the expiry date. The pay
 * button label shows the deposit, the package price, or their sum, depending on which are known.
 * For first-time renters, request() fetches a free package whose id is saved as the gift fee.
 * Tapping pay checks the required fields and posts the record through saveRentRecord; on success
 * it opens the payment screen under code 300, and an OK result from that screen closes this one
 * with OK.
 */
package com.rallefen.hmdoctor.ecg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.activity.WebBrowserActivity;
import com.rallefen.hmdoctor.common.dialog.BasicDataChoiceDialog;
import com.rallefen.hmdoctor.common.dialog.WriteMsgDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.consultation.activity.SelectPhoneActivity;
import com.rallefen.hmdoctor.consultation.bean.SelectPhoneBean;
import com.rallefen.hmdoctor.ecg.bean.DeviceListBean;
import com.rallefen.hmdoctor.ecg.bean.FeeListBean;
import com.rallefen.hmdoctor.ecg.bean.RentDeviceBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 租赁单
 */
@ContentView(R.layout.activity_rentdevice)
public class RentDeviceActivity extends PermissionBaseActivity {
	/**
	 * Renter returned by the phone screen. It is null when that screen returned no member, and
	 * then mid and pid are left out of the saved record.
	 */
	private SelectPhoneBean selectedMember;

	@ViewInject(R.id.tv_phone)
	private TextView phoneText;
	@ViewInject(R.id.tv_name)
	private TextView nameText;
	@ViewInject(R.id.tv_sex)
	private TextView sexText;
	@ViewInject(R.id.tv_age)
	private TextView ageText;
	@ViewInject(R.id.tv_birth)
	private TextView birthText;
	@ViewInject(R.id.tv_no_rd)
	private TextView serialNoText;
	@ViewInject(R.id.tv_devicename_rd)
	private TextView deviceNameText;
	@ViewInject(R.id.tv_time_rd)
	private TextView leaseTimeText;
	@ViewInject(R.id.tv_length_unit)
	private TextView lengthUnitText;
	@ViewInject(R.id.tv_length_rd)
	private TextView lengthText;
	@ViewInject(R.id.tv_expire_rd)
	private TextView expireText;
	@ViewInject(R.id.tv_cash_rd)
	private TextView cashText;
	@ViewInject(R.id.tv_service_rd)
	private TextView serviceText;
	@ViewInject(R.id.tv_first_rd)
	private TextView firstText;
	@ViewInject(R.id.cb_protocol)
	private CheckBox protocolCheckBox;
	@ViewInject(R.id.btn_tl)
	private Button payButton;
	@ViewInject(R.id.tv_titlebar_title)
	private TextView titleText;

	@ViewInject(R.id.layout_give)
	private LinearLayout giveLayout;
	@ViewInject(R.id.tv_give_rd)
	private TextView giveText;

	/**
	 * Sent as rentRec.firstFlag. It starts at "1" and changes only when a non-null member is
	 * returned, so a null-member return keeps whatever value it had before.
	 */
	private String firstFlag = "1";
	/**
	 * Id of the free package from request(). It is reset to "" on every renter selection, so a
	 * package from an earlier renter is not sent when no new one arrives.
	 */
	private String giveFeeId;
	private String deviceId;
	private String feeId;
	private String feeName;
	private String sexId;
	/**
	 * Code of the lease-length unit. It is parsed to an int together with the length for
	 * DateUtils2.getEndOfDayString, and it is replaced by the code picked in the unit dialog.
	 */
	private String leaseLengthUnit = "1";
	/**
	 * Deposit of the chosen device, null until a device is picked. saveRentRecord and the payment
	 * intent both use deductAmount.add(realPrice), so both values are expected to be set by then.
	 */
	private BigDecimal deductAmount;
	/**
	 * Price of the service package chosen under request code 200, null until one is chosen.
	 */
	private BigDecimal realPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleText.setText("租赁单");

		// The lease time is fixed to the minute at which the screen opens, and this shown text is
		// sent as rentDate's leaseDate.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String date = sdf.format(new Date());

		leaseTimeText.setText(date);

		ButtonStyleUtils.setRedButton(this, payButton, "立即付款");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// One try wraps every branch, so an exception from an extra or a view is logged and the
		// form keeps the changes made before it.
		try {
			if (requestCode == 1010 && resultCode == RESULT_OK) {
				selectedMember = (SelectPhoneBean) data
						.getSerializableExtra("extra.member");
				giveFeeId = "";
				// When no member comes back, the renter fields are cleared and the renter is
				// treated as first-time: the gift row is shown and the free package is fetched.
				if (selectedMember == null) {
					phoneText.setText("");
					nameText.setText("");
					sexText.setText("");
					ageText.setText("");
					birthText.setText("");

					sexId = "";

					firstText.setText("是");
					giveLayout.setVisibility(View.VISIBLE);
					request();
				} else {
					phoneText.setText(selectedMember.getTelNo());
					nameText.setText(selectedMember.getMemberName());
					sexText.setText(selectedMember.getSex());
					ageText.setText(selectedMember.getAgeNum());
					birthText.setText(selectedMember.getBirthDate());
					firstText.setText(selectedMember.getFirstFlag() == 1 ? "是"
							: "否");
					firstFlag = selectedMember.getFirstFlag() + "";
					
					// Only first-time renters (flag 1) see the gift row and trigger request(). For
					// all others the row is hidden, and giveFeeId stays "" from the reset above.
					if(selectedMember.getFirstFlag() == 1){
						giveLayout.setVisibility(View.VISIBLE);
						request();
					} else {
						giveLayout.setVisibility(View.GONE);
					}
					
					sexId = selectedMember.getSexId();
				}
			} else if (requestCode == 100 && resultCode == RESULT_OK) {
				DeviceListBean.DevicesBean bean = (DeviceListBean.DevicesBean) data
						.getSerializableExtra("devicesBean");

				if (bean != null) {
					String serialNo = bean.getSerialNo();
					String deviceName = bean.getDevicelistName();
					// The deposit alone labels the button until a package price is known; after
					// that the label shows the sum. For example, a deposit of 200 and a price of
					// 99.5 give "立即付款（¥299.50）".
					deductAmount = bean.getDeviceDeposit();
					deviceId = bean.getDeviceId();
					serialNoText.setText(serialNo);
					deviceNameText.setText(deviceName);
					// setScale(2) rounds half up: 200 shows as "200.00", and a deposit of
					// 12.345 shows as "12.35".
					cashText.setText("¥" + deductAmount.setScale(2, RoundingMode.HALF_UP));
					payButton.setText("立即付款"
							+ "（¥" + deductAmount.setScale(2, RoundingMode.HALF_UP) + "）");

					if (realPrice != null) {
						payButton.setText("立即付款"
								+ "（¥" + deductAmount.add(realPrice).setScale(2, RoundingMode.HALF_UP) + "）");
					}
				}
			} else if (requestCode == 200 && resultCode == RESULT_OK) {
				feeId = data.getStringExtra("feeId");
				feeName = data.getStringExtra("feeName");
				// This mirrors the device branch, so the device and the package can be picked in
				// either order and the label still ends with the sum.
				realPrice = (BigDecimal) data.getSerializableExtra("realPrice");
				if (realPrice != null) {
					payButton.setText("立即付款"
							+ "（¥" + realPrice.setScale(2, RoundingMode.HALF_UP) + "）");
					if (deductAmount != null) {
						payButton.setText("立即付款"
								+ "（¥" + realPrice.add(deductAmount).setScale(2, RoundingMode.HALF_UP) + "）");
					}
				}
				serviceText.setText(feeName);
			} else if(requestCode == 300 && resultCode == RESULT_OK){
			    // Code 300 is the payment screen. Its OK result ends this screen with OK, which
			    // makes RentListActivity refresh its current tab.
			    setResult(RESULT_OK);
				finish();
				DateUtils2.playForwardTransition(this);
			}
		} catch (Exception e) {
			LogUtil.i(e.getMessage());
			e.printStackTrace();
		}
	}

	@Event(R.id.tv_phone)
	private void onClickPhone(View v) {
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(this, SelectPhoneActivity.class);
			// The current number is passed so the selection screen can start from it. The chosen
			// member comes back under 1010 as "extra.member".
			intent.putExtra("extra.phone.num", phoneText
					.getText().toString());
			intent.putExtra("extra.flag", 2);
			intent.putExtra("hintText", "请输入租赁人的电话号码");
			startActivityForResult(intent, 1010);
		}
	}

	@Event(R.id.tv_no_rd)
	private void onClickNo(View v) {
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(this, RentChooseActivity.class);
			// The current deviceId is passed, which is null before the first pick. The chosen
			// device returns under 100 as "devicesBean".
			intent.putExtra("deviceId", deviceId);
			CommonUtils.startActivityForResult(this, intent, 100);
			DateUtils2.playBackTransition(this);
		}
	}

	@Event({ R.id.layout_length_unit, R.id.tv_length_unit })
	private void onClickLengthUnit(View v) {
		if (!CommonUtils.isFastDoubleClick()) {
			BasicDataChoiceDialog dialog = new BasicDataChoiceDialog(this,
					new BasicDataChoiceDialog.OnItemChosenListener() {

						@Override
						public void onItemChosen(String selectName, String name,
								String code) {
							try {
								lengthUnitText.setText(name);
								leaseLengthUnit = code;

								// The expiry is recomputed only when a length is already set. If
								// the length or the unit code fails to parse, the failure is only
								// logged and the old expiry stays.
								if (!TextUtils.isEmpty(lengthText.getText())) {
									expireText.setText(DateUtils2.getEndOfDayString(
																	Integer.parseInt(lengthText.getText().toString()),
																	Integer.parseInt(leaseLengthUnit)));
								}

							} catch (Exception e) {
								LogUtil.i(e.getMessage());
							}
						}
					}, DateUtils2.getPeriodUnitItems());
			// Preselects the unit code that is currently in use, so the dialog opens on it.
			dialog.selectById(leaseLengthUnit);
			dialog.show();
		}
	}

	@Event(R.id.layout_length_days)
	private void onClickLength(View v) {
		if (!CommonUtils.isFastDoubleClick()) {
			WriteMsgDialog dialog = new WriteMsgDialog(this, lengthText
					.getText().toString().trim(), 3, "请输入租赁时长",
					InputType.TYPE_CLASS_NUMBER) {

				@Override
				public void onSubmit(String data) {
					try {
						// Empty input and 0 are rejected with a toast. The number is parsed before
						// it is shown, so "007" appears as "7". Input that is not a number is
						// caught and logged, and the dialog closes in every case.
						if (!TextUtils.isEmpty(data) && Integer.parseInt(data) != 0) {
							lengthText.setText(Integer.parseInt(data) + "");
							expireText.setText(DateUtils2.getEndOfDayString(
									Integer.parseInt(lengthText.getText().toString()),
									Integer.parseInt(leaseLengthUnit)));
						} else {
							ToastUtils.toast(RentDeviceActivity.this, "请输入租赁时长");
						}
					} catch (Exception e) {
						LogUtil.i(e.getMessage());
						e.printStackTrace();
					}
					dismiss();
				}

				@Override
				public void onCancelClicked() {
					dismiss();
				}
			};
			dialog.show();
		}

	}

	@Event(R.id.layout_service)
	private void chooseService(View v) {
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(this, ChooseServiceActivity.class);
			// The current choice is passed so the package screen can start from it. The new choice
			// returns under 200 with feeId, feeName and realPrice.
			intent.putExtra("feeId", feeId);
			intent.putExtra("feeName", feeName);
			intent.putExtra("realPrice", realPrice);
			CommonUtils.startActivityForResult(this, intent, 200);
			DateUtils2.playBackTransition(this);
		}
	}

	/**
	 * Posts the doctor's id to the free-package endpoint. On success with a fee, it stores the
	 * fee's id as giveFeeId and shows its count and validity. When no fee comes back, the gift
	 * text and id are left unchanged; when status is false, the server's error is shown as a
	 * toast.
	 */
	private void request() {
		RallefenParams params = new RallefenParams(
				ApiUrls.Endpoints.queryFreeEcgPkgsUrl,
				new RallefenParamsBuilder(this));
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		RequestUtils.sendPost(this, params,
				new MRequestListener<FeeListBean>(this) {

					@Override
					public void onStart() {
						showLoadingIfHidden();
					}

					@Override
					public void onSuccessed(FeeListBean data) {
						if (data.status) {

							if (data.getFee() != null) {
								giveFeeId = data.getFee().getFeeId();
								giveText.setText(data.getFee().getXdNumStr() + "（"
										+ data.getFee().getValidStr() + "）");
							}
						} else {
							ToastUtils.toast(RentDeviceActivity.this, data.getErrMsg());
						}
					}

					@Override
					public void finished() {
						dismissLoading();
					}
				});
	}

	/**
	 * Posts the form as rentRec.* fields, taken mostly from the views' text so the record matches
	 * the screen. The amount is the unrounded BigDecimal sum, e.g. 200 + 99.5 is sent as "299.5",
	 * while the label rounds it to "299.50".
	 */
	private void saveRentRecord() {
		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveEcgRentRecUrl, new RallefenParamsBuilder(this));
		params.addStr("docId", HmApplication.getUserInfo().getDocId());

		params.addStr("rentRec.amount", deductAmount.add(realPrice).toString());
		params.addStr("rentRec.birthDate", birthText.getText().toString());
		params.addStr("rentRec.buyFeeId", feeId);
		params.addStr("rentRec.deviceDeposit", deductAmount.toString());
		params.addStr("rentRec.deviceId", deviceId);
		params.addStr("rentRec.devicelistName", deviceNameText.getText().toString());
		params.addStr("rentRec.givefeeId", giveFeeId);
		params.addStr("rentRec.leaseDate", leaseTimeText.getText().toString());
		params.addStr("rentRec.leaseLength", lengthText.getText().toString());
		params.addStr("rentRec.leaseLengthUnit", leaseLengthUnit);
		params.addStr("rentRec.memberName", nameText.getText().toString());
		params.addStr("rentRec.firstFlag", firstFlag);
		if (selectedMember != null) {
			params.addStr("rentRec.mid", selectedMember.getMid());
			params.addStr("rentRec.pid", selectedMember.getPid());
		}
		params.addStr("rentRec.returnDate", expireText.getText().toString());
		params.addStr("rentRec.sexId", sexId);
		params.addStr("rentRec.telNo", phoneText.getText().toString());

		RequestUtils.sendPost(this, params, new MRequestListener<RentDeviceBean>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(RentDeviceBean result) {
                // On success, opens the payment screen with the returned order, bill and lease ids
                // and the same unrounded sum as needMoney, under code 300.
                if (result.status) {
                    ToastUtils.toast(RentDeviceActivity.this, "保存成功");
                    try {
                        Intent intent = new Intent(RentDeviceActivity.this, RentPayActicity.class);
                        intent.putExtra("orderId", result.getOrderId());
                        intent.putExtra("billId", result.getBillId());
                        intent.putExtra("serviceTypeId", "18");
                        intent.putExtra("leaseRecId", result.getLeaseRecId());
                        intent.putExtra("needMoney", deductAmount.add(realPrice));
                        CommonUtils.startActivityForResult(RentDeviceActivity.this, intent, 300);
                        DateUtils2.playBackTransition(RentDeviceActivity.this);
                    } catch (Exception e) {
                        LogUtil.i(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.toast(RentDeviceActivity.this, result.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
	}

	@Event(R.id.btn_tl)
	private void clickBottom(View v) {
		if(!CommonUtils.isFastDoubleClick()){
			// The checks run in form order and stop at the first failure with a toast. Sex is
			// checked through sexId, which is set only when a member comes back, and the agreement
			// box must be ticked before anything is saved.
			if(TextUtils.isEmpty(phoneText.getText().toString())) {
			    ToastUtils.toast(this, "请输入租赁人的手机号码");
			    return;
            }
			if(TextUtils.isEmpty(nameText.getText().toString())) {
                ToastUtils.toast(this, "请输入租赁人姓名");
                return;
            }
			if(TextUtils.isEmpty(sexId)) {
                ToastUtils.toast(this, "请选择性别");
                return;
            }
			if(TextUtils.isEmpty(birthText.getText().toString())) {
			    ToastUtils.toast(this, "请选择出生日期");
			    return;
            }
			if(TextUtils.isEmpty(serialNoText.getText().toString())) {
			    ToastUtils.toast(this, "请选择设备序列号");
			    return;
            }
			if(TextUtils.isEmpty(lengthText.getText().toString())) {
                ToastUtils.toast(this, "请选择租赁时长");
                return;
            }
			if(TextUtils.isEmpty(serviceText.getText().toString())) {
                ToastUtils.toast(this, "请选择服务");
				return;
			}
			if(!protocolCheckBox.isChecked()) {
                ToastUtils.toast(this, "请同意唐山医疗设备租赁协议");
				return;
			}

			saveRentRecord();
		}
	}

	@Event(R.id.tv_protocol)
	private void clickProtocol(View v){
		Intent intent = new Intent(this, WebBrowserActivity.class);
		intent.putExtra("extra.title", "唐山医疗设备租赁协议");
		// Opens the agreement page in the in-app browser, with the doctor's id added as a query
		// parameter.
		intent.putExtra("extra.url", ApiUrls.Endpoints.selectQRCodeUrl + "?typeId=4&docId=" + HmApplication.getUserInfo().getDocId()
				+ "&version=14");
		CommonUtils.startActivity(this, intent);
		DateUtils2.playBackTransition(this);
	}

	@Event(R.id.btn_nav_back)
	private void back(View v) {
		finish();
		DateUtils2.playForwardTransition(this);
	}

	/**
	 * Back finishes without setting a result, so the list screen does not refresh.
	 */
	@Override
	public void onBackPressed() {
		finish();
		DateUtils2.playForwardTransition(this);
	}
}
