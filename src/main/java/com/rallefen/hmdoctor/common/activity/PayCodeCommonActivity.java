/*
 * Shows a QR code for paying an order, polls until the server reports it paid, then shows the
 * visit details. onCreate reads the order fields from the Intent, asks the server for a QR code
 * with request(), and schedules the first status check five seconds later through mHandler. Each
 * check in queryPayStatus either reschedules itself or, once the order is paid, calls
 * loadOutPatDetail, whose dialog moves on to the waiting screen. The closed flag is set on destroy
 * or on leaving, and it keeps late responses from rescheduling checks or opening the dialog.
 */
package com.rallefen.hmdoctor.common.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.activity.ClinicWaitingActivity;
import com.rallefen.hmdoctor.common.bean.OrderStatus;
import com.rallefen.hmdoctor.common.bean.OutPatDetForRegSuccess;
import com.rallefen.hmdoctor.common.bean.PayCodeBean;
import com.rallefen.hmdoctor.common.dialog.PaySuccessDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.shinowviewutils.qrcode.encoding.QrCodeCreator;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.DensityUtil;
import com.rallefen.xutils.otherutils.HandlerUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 支付界面(扫码支付)
 */
@ContentView(R.layout.activity_paycode)
public class PayCodeCommonActivity extends PermissionBaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	// 二维码
	@ViewInject(R.id.iv_code_paycode)
	private ImageView qrCodeView;
	@ViewInject(R.id.tv_titlebar_title)
	private TextView titleView;
	@ViewInject(R.id.tv_saoyisao_paycode)
	private TextView scanHintView;

	@ViewInject(R.id.group_paycode)
	private RadioGroup payGroup;

	@ViewInject(R.id.rbtn_wxpay_paycode)
	private RadioButton wxPayRadio;
	@ViewInject(R.id.rbtn_alipay_paycode)
	private RadioButton aliPayRadio;

	/**
	 * Order fields are read once in onCreate; only payType changes later, when the user picks the
	 * other pay button.
	 */
	private String orderId;
	private String serviceTypeId;
	private String billType;
	private String payType;
	private String money;
	private String couponType;

	private String promotionId;
	private String preMoney;
	private String regRecId;

	/**
	 * Checked by the poll and detail callbacks, so responses that arrive after leaving neither
	 * schedule another check nor show the dialog.
	 */
	private boolean closed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText("扫码付款");
		closed = false;
		orderId = getIntent().getStringExtra("extra.orderid");
		money = getIntent().getStringExtra("extra.money");
		billType = getIntent().getStringExtra("extra.billtype");
		preMoney = getIntent().getStringExtra("extra.premoney");
		promotionId = getIntent().getStringExtra("extra.promotionid");
		scanHintView.setText("扫一扫，向平台支付费用");

		payType = getIntent().getStringExtra("payType");
		couponType = getIntent().getStringExtra("couponType");

		// "2" checks the WeChat button and any other value, including null, checks Alipay and
		// sends "1".
		if ("2".equals(payType)) {
			wxPayRadio.setChecked(true);
		} else {
			payType = "1";
			aliPayRadio.setChecked(true);
		}
		// The listener is attached after the default button is checked, so that initial setChecked
		// does not fire onCheckedChanged; the first QR request comes from request() below.
		payGroup.setOnCheckedChangeListener(this);

		serviceTypeId = getIntent().getStringExtra("extra.serviceTypeId");
		regRecId = getIntent().getStringExtra("extra.regRecId");
		LogUtil.i("=======" + payType);
		request();
		// mHandler acts only on message what 0; this starts the 5 000 ms poll loop.
		HandlerUtils.sendMsgDelay(mHandler, 0, 5 * 1000);
	}

	/**
	 * Posts the order fields with the current payType and payWay "2". If the response status is
	 * true, the returned QR text becomes a 230 dp square bitmap, converted to pixels for the
	 * screen density. Otherwise the server's errMsg is toasted. A WriterException leaves the
	 * previous image in the view.
	 */
	private void request() {
		RallefenParams params = new RallefenParams(
				ApiUrls.Endpoints.sweepPayUrl,
				new RallefenParamsBuilder(this));
		params.addStr("mid", HmApplication.getUserInfo().getDocId());
		params.addStr("orderId", orderId);
		params.addStr("money", money);
		params.addStr("serviceTypeId", serviceTypeId);
		params.addStr("payType", payType);
		params.addStr("billType", billType);
		params.addStr("disAmount", preMoney);
		params.addStr("promotionId", promotionId);
		params.addStr("couponType", couponType);
		params.addStr("payWay", "2");
		RequestUtils.sendPost(this, params,
				new MRequestListener<PayCodeBean>(this) {

					public void onStart() {
						showLoadingIfHidden();
					}

					@Override
					public void onSuccessed(PayCodeBean info) {
						LogUtil.i("onSuccess" + info.getQrCode());
						dismissLoading();
						if (info.status) {
							try {
								Bitmap qrcode = QrCodeCreator
										.createQrCode(info.getQrCode(), DensityUtil.dip2px(
												PayCodeCommonActivity.this, 230));
								qrCodeView.setImageBitmap(qrcode);
							} catch (WriterException e) {
								e.printStackTrace();
							}
						} else {
							ToastUtils.toast(PayCodeCommonActivity.this,
									info.errMsg);
						}
					}

					@Override
					public void finished() {
						dismissLoading();
					}
				});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Picking a button sets payType ("1" Alipay, "2" WeChat) and fetches a fresh QR code for
		// the same order; any other id is ignored.
		switch (checkedId) {
		case R.id.rbtn_alipay_paycode:
			payType = "1";
			request();
			break;

		case R.id.rbtn_wxpay_paycode:
			payType = "2";
			request();
			break;
		}
	}

	// 查询订单
	private void queryPayStatus() {
		RallefenParams params = new RallefenParams(
				ApiUrls.Endpoints.queryPayStatusUrl,
				new RallefenParamsBuilder(this));
		params.addStr("saleOrderId", orderId);
		params.addStr("billType", billType);
		params.closeConnect(true);
		RequestUtils.sendPost(this, params,
				new MRequestListener<OrderStatus>(this) {

					@Override
					public void onSuccessed(OrderStatus info) {
						if (info.status) {
							boolean payStatus = info.isPayStatus();
							if (payStatus) {
								ToastUtils.toast(PayCodeCommonActivity.this,
										"支付成功");
								if (!closed) {
									loadOutPatDetail(regRecId);
								}
							} else {
								if (!closed) {
									HandlerUtils.sendMsgDelay(mHandler, 0,
											5 * 1000);
								}
							}
						} else {
							ToastUtils.toast(PayCodeCommonActivity.this,
									info.errMsg);
						}
					}

					@Override
					public void finished() {

					}
				});
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that builds the activity; each
	 * message 0 triggers one queryPayStatus.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				LogUtil.i("请求订单支付状态");
				queryPayStatus();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closed = true;
		// Removing a pending message 0 stops a scheduled poll from firing after destroy; requests
		// already in flight are held off by closed.
		HandlerUtils.removeMsg(mHandler, 0);
	}

	/**
	 * The log prints the field while the request sends the parameter; the only caller passes the
	 * field, so both hold the same value.
	 */
	private void loadOutPatDetail(final String regRecId) {

		LogUtil.i("regrecId:" + this.regRecId);
		RallefenParams params = new RallefenParams(
				ApiUrls.Endpoints.queryOutpatDetForRegSuccessUrl,
				new RallefenParamsBuilder(this));
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		params.addStr("regRecId", regRecId);
		RequestUtils.sendPost(this, params,
				new MRequestListener<OutPatDetForRegSuccess>(this) {

					public void onStart() {
						showLoadingIfHidden();
					}

					@Override
					public void onSuccessed(OutPatDetForRegSuccess info) {
						dismissLoading();
						if (info.status) {
							// The dialog cannot be cancelled by back or an outside tap. Its right
							// button opens ClinicWaitingActivity with FLAG_ACTIVITY_CLEAR_TOP,
							// which clears activities above an existing instance in the task, then
							// finishes this screen.
							if (!closed) {
								PaySuccessDialog dialog = new PaySuccessDialog(
										PayCodeCommonActivity.this) {
									@Override
									public void onRightClicked() {
										dismiss();
										Intent intent = new Intent(
												PayCodeCommonActivity.this,
												ClinicWaitingActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										CommonUtils
												.startActivity(
														PayCodeCommonActivity.this,
														intent);
										DateUtils2
												.playBackTransition(PayCodeCommonActivity.this);
										PayCodeCommonActivity.this.finish();
									}
								};
								dialog.setCancelable(false);
								dialog.setVisitInfo(info.getRec().getRegRecNo(),
										info.getRec().getRoomName(),
										info.getRec().getPatientCount() + "");
								dialog.show();
							}
						} else {
							ToastUtils.toast(PayCodeCommonActivity.this,
									info.errMsg);
						}
					}

					@Override
					public void finished() {
						dismissLoading();
					}
				});
	}

	@Event({ R.id.ibtn_back_titlebar })
	private void onClickClose(View v) {
		// Both exits report RESULT_OK whether or not payment went through, and set closed so
		// pending callbacks stop acting.
		setResult(RESULT_OK);
		finish();
		closed = true;
		DateUtils2.playForwardTransition(this);
	}

	/**
	 * Overrides back without calling super, so back finishes with the same result and transition
	 * as the title bar button.
	 */
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
		closed = true;
		DateUtils2.playForwardTransition(this);
	}
}
