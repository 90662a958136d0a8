/*
 * Shows one doctor's profile page. onCreate reads the doctor id from the launching intent and
 * calls request, which posts that id to the doctor main-page endpoint and fills the bound views
 * from the reply. Both the title-bar back button and the system back key close the screen the same
 * way.
 */
package com.rallefen.hmdoctor.clinic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.bean.DoctorDetailBean;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_docdetail)
public class DocDetailActivity extends PermissionBaseActivity {
	@ViewInject(R.id.tv_titlebar_title)
	private TextView tvTitle;
	@ViewInject(R.id.layout_root)
	private LinearLayout layoutRoot;
	@ViewInject(R.id.img_face_doctorintro)
	private ImageView imgFace;
	@ViewInject(R.id.tv_sex_doctorintro)
	private TextView tvSex;
	@ViewInject(R.id.tv_doctorname_doctorintro)
	private TextView tvDoctorName;
	@ViewInject(R.id.tv_job_doctorintro)
	private TextView tvJob;
	@ViewInject(R.id.tv_hospital_doctorintro)
	private TextView tvHospital;
	@ViewInject(R.id.tv_depart_doctorintro)
	private TextView tvDepart;
	@ViewInject(R.id.tv_goodat)
	private TextView tvGoodAt;
	@ViewInject(R.id.tv_message)
	private TextView tvMessage;

	private ImageLodUtil imageLoader;
	/**
	 * Id of the doctor to show, read from the "docId" intent extra; request sends it as both the
	 * mid and the docId parameters.
	 */
	private String docId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        tvTitle.setText("医生主页");
		docId = getIntent().getStringExtra("docId");
		// Created before request runs, because the success callback loads the face image through
		// it.
		imageLoader = new ImageLodUtil(this, 0);
		request();
	}

	private void request() {
		RallefenParams rallefenParams = new RallefenParams(
				ApiUrls.Endpoints.queryDocMainpageUrl, new RallefenParamsBuilder(
						DocDetailActivity.this));
		rallefenParams.addStr("mid", docId);
		rallefenParams.addStr("docId", docId);
		RequestUtils.sendPost(this, rallefenParams,
				new MRequestListener<DoctorDetailBean>(this) {
					@Override
					public void onSuccessed(DoctorDetailBean result) {
						// The root layout is made visible only when the response status is true.
						// On a false status the views are left as they are and the server's error
						// message is shown as a toast.
						if (result.isStatus()) {
							layoutRoot.setVisibility(View.VISIBLE);
							imageLoader.loadImage(imgFace, result.getDoc()
									.getFileId());
							DoctorDetailBean.DocBean docBean = result.getDoc();
							tvDoctorName.setText(docBean.getDoctorName());
							tvSex.setText(docBean.getSex());
							tvJob.setText(docBean.getTitleName());
							tvHospital.setText(MyTextUtils.maxEms(
									docBean.getOrgName(), 10));
							tvDepart.setText(docBean.getDeptName());
							// The specialty and profile texts pass through DateUtils2.disposeStr
							// before display instead of being set straight from the bean.
							tvGoodAt.setText(DateUtils2.disposeStr(docBean.getGoodAt()));
							tvMessage.setText(DateUtils2.disposeStr(docBean.getDocProfile()));
						} else {
							ToastUtils.toast(DocDetailActivity.this,
									result.getErrMsg());
						}
					}

					@Override
					public void finished() {
					}
				});
	}

	/**
	 * The title-bar back button and onBackPressed run the same close sequence, finish and then the
	 * forward transition, so both exits look alike.
	 */
	@Event(value = R.id.iv_titlebar_back)
	private void back(View view) {
		finish();
		DateUtils2.playForwardTransition(this);
	}

	@Override
	public void onBackPressed() {
		finish();
		DateUtils2.playForwardTransition(this);
	}
}
