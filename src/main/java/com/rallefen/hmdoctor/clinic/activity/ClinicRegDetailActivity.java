/*
 * Shows one registration record, fetched by the id in the intent, with an option to cancel it.
 * request() loads the record on create and again from the retry button. A failure of any kind
 * hides the content and shows the no-network view. requestCancel() sends the cancel and uses
 * isRequest so only one cancel is in flight. A successful cancel sets RESULT_OK and finishes,
 * which lets the caller reload.
 */
package com.rallefen.hmdoctor.clinic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.BaseActivity;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.bean.ClinicRegDetailBean;
import com.rallefen.hmdoctor.clinic.bean.ClinicRegDetailResultBean;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.Constant;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 挂号详情
 *
 */
@ContentView(R.layout.activity_reg_detail)
public class ClinicRegDetailActivity extends BaseActivity{

	public static final String EXTRA_REG_ID = "extra.reg.id";
	/**
	 * Request code that callers compare against; ClinicDepartWaitingActivity reloads when it sees
	 * 110 with RESULT_OK.
	 */
	public static final int EXTRA_REFRESH = 110;

	@ViewInject(R.id.tv_code_reg_detail)
	private TextView mTvCodeRegDetail;
	@ViewInject(R.id.tv_fuzhen_reg_detail)
	private TextView mTvFuzhenRegDetail;
	@ViewInject(R.id.tv_name_reg_detail)
	private TextView mTvNameRegDetail;
	@ViewInject(R.id.iv_sex_reg_detail)
	private ImageView mIvSexRegDetail;
	@ViewInject(R.id.tv_sex_reg_detail)
	private TextView mTvSexRegDetail;
	@ViewInject(R.id.tv_age_reg_detail)
	private TextView mTvAgeRegDetail;
	@ViewInject(R.id.tv_line_num_reg_detail)
	private TextView mTvLineNumRegDetail;
	@ViewInject(R.id.iv_keshi_reg_detail)
	private ImageView mIvKeshiRegDetail;
	@ViewInject(R.id.tv_keshi_reg_detail)
	private TextView mTvKeshiRegDetail;
	@ViewInject(R.id.ll_container_reg_detail)
	private LinearLayout mLlContainerRegDetail;
	@ViewInject(R.id.btn_commit_reg_detail)
	private Button mBtnCommitRegDetail;
	@ViewInject(R.id.include_nonetwork)
	private View viewNonetwork;
	
	/**
	 * True while a cancel request is in flight; every callback except onStart clears it, so extra
	 * taps during a request are ignored.
	 */
	private boolean isRequest;
	
	private String regRecId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		regRecId = getIntent().getStringExtra(EXTRA_REG_ID);
		
		request();
	}

	private void request() {
		RallefenParams params=new RallefenParams(Constant.UrlAction.QUERY_REGISTER,new RallefenParamsBuilder(this));
		params.addStr("typeId", "4");
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		params.addStr("regRecId", regRecId);
		
		RequestUtils.sendPost(this, params, new RequestUtils.RequestListener<ClinicRegDetailResultBean>() {

			@Override
			public void onStart() {
			}
			
			@Override
			public void onNoNetwork() {
				// No network and a failed request both show the same retry view and hide the
				// record.
				viewNonetwork.setVisibility(View.VISIBLE);
				mLlContainerRegDetail.setVisibility(View.GONE);
			}
			
			@Override
			public void onFailure(String msg) {
				viewNonetwork.setVisibility(View.VISIBLE);
				mLlContainerRegDetail.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
			}
			
			@Override
			public void onSuccess(ClinicRegDetailResultBean result) {
				viewNonetwork.setVisibility(View.GONE);
				if(result.status){
					mLlContainerRegDetail.setVisibility(View.VISIBLE);
					// The cancel button is enabled only once a record has loaded.
					mBtnCommitRegDetail.setEnabled(true);
					ClinicRegDetailBean bean = result.getRec();
					mTvKeshiRegDetail.setText(bean.getRoomName());
					ImageLodUtil imageLodUtil = new ImageLodUtil(ClinicRegDetailActivity.this, 2);
					imageLodUtil.loadImage(mIvKeshiRegDetail, bean.getFileId());
					mTvCodeRegDetail.setText(bean.getRegRecNo());
					// isReturn 1 shows the follow-up label; any other value hides it.
					if(bean.getIsReturn() == 1){
						mTvFuzhenRegDetail.setVisibility(View.VISIBLE);
					}else{
						mTvFuzhenRegDetail.setVisibility(View.GONE);
					}
					mTvNameRegDetail.setText(bean.getMemberName());
					mTvSexRegDetail.setText(bean.getSex());
					// sexId 1 picks the male icon; any other value picks the female icon.
					if(bean.getSexId() == 1){
						mIvSexRegDetail.setImageResource(R.mipmap.icon_man);
					}else{
						mIvSexRegDetail.setImageResource(R.mipmap.icon_woman);
					}
					mTvAgeRegDetail.setText(bean.getAgeStr());
					// patientCount is an int, so it is converted before display.
					mTvLineNumRegDetail.setText(String.valueOf(bean.getPatientCount()));
				}else{
					// A false status also shows the retry view, so the retry button reruns the
					// query.
					viewNonetwork.setVisibility(View.VISIBLE);
					mLlContainerRegDetail.setVisibility(View.GONE);
					ToastUtils.toast(ClinicRegDetailActivity.this, result.errMsg);
				}
			}
		});
		
	}
	
	private void requestCancel() {
		if (!isRequest) {
			isRequest=true;
			loadDialog();
			RallefenParams params=new RallefenParams(Constant.UrlAction.CANCEL_REGISTER,new RallefenParamsBuilder(this));
			params.addStr("typeId", "4");
			params.addStr("docId", HmApplication.getUserInfo().getDocId());
			// String.valueOf turns a null id into the text "null".
			params.addStr("regRecId", String.valueOf(regRecId));
			
			RequestUtils.sendPost(this, params, new RequestUtils.RequestListener<ReturnBase>() {

				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onNoNetwork() {
					isRequest=false;
					ToastUtils.toast(ClinicRegDetailActivity.this, getString(R.string.common_onnonetwork));
					dismDialog();
				}
				
				@Override
				public void onFailure(String msg) {
					isRequest=false;
					ToastUtils.toast(ClinicRegDetailActivity.this, getString(R.string.common_onfailure));
					dismDialog();
				}
				
				@Override
				public void onLoading(long total, long current, boolean isDownloading) {
					
				}
				
				@Override
				public void onSuccess(ReturnBase result) {
					isRequest=false;
					dismDialog();
					if(result.status){
						ToastUtils.toast(ClinicRegDetailActivity.this, "取消挂号成功！");
						// The result carries no data; the result code alone tells the caller to
						// refresh.
						ClinicRegDetailActivity.this.setResult(RESULT_OK);
						finish();
					}else{
						// On a false status the screen stays open, and isRequest is already
						// cleared, so the user can try again.
						ToastUtils.toast(ClinicRegDetailActivity.this, result.errMsg);
					}
				}
			});
		}
	}
	
	@Event(value={R.id.iv_close_reg_detail})
	private void ivCloseRegDetailClick(View view){
		finish();
	}
	
	@Event(value={R.id.btn_commit_reg_detail})
	private void btnCommitRegDetailClick(View view){
		requestCancel();
	}
	
	@Event(value={R.id.btn_cancel_reg_detail})
	private void btnCancelRegDetailClick(View view){
		finish();
	}
	
	/**
	 * A tap on the transparent backdrop closes the screen without cancelling.
	 */
	@Event(value={R.id.ll_main_reg_detail})
	private void llMainRegDetailClick(View view){
		//透明
		finish();
	}
	
	/**
	 * The handler does nothing, but registering it makes the white panel clickable, so its taps
	 * are handled there.
	 */
	@Event(value={R.id.main_reg_detail})
	private void MainRegDetailClick(View view){
		//白色
	}
	
	@Event(value={R.id.btn_request_nonetwork})
	private void btnRequestNonetworkClick(View view){
		// The retry view is hidden before the new query, and the callbacks set the views again
		// when it finishes.
		viewNonetwork.setVisibility(View.GONE);
		request();
	}

}
