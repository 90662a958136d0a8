/*
 * Lets a clinician view and replace two proof photos for an appointment record: the service form
 * photo, sent as "fwd", and the completion photo, sent as "fwwc". On creation it shows an HTML
 * notice, sizes both image views, and queries the server for existing evidence, keeping each
 * photo's file id. Tapping an image asks for permission and opens a single-image gallery picker.
 * The picked local path is stored and previewed, with request code 100 for the form photo and 200
 * for the completion photo. The confirm button checks these ids and paths and uploads both paths
 * in one multipart request.
 */
package com.rallefen.hmdoctor.healthcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.healthcare.bean.UploadDataBean;
import com.rallefen.hmdoctor.healthcare.bean.UploadDataItem;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.DeviceUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**   
 * 功能说明：上传资料
 */
@ContentView(R.layout.activity_uploaddata)
public class UploadDataActivity extends PermissionBaseActivity {

	@ViewInject(R.id.tv_titlebar_title)
	private TextView titleView;
	@ViewInject(R.id.tv_desc_uploaddata)
	private TextView descView;
	@ViewInject(R.id.iv_fwd_uploaddata)
	private ImageView forwardImage;
	@ViewInject(R.id.iv_fwwc_uploaddata)
	private ImageView finishImage;
	@ViewInject(R.id.btn_tl)
	private Button confirmButton;

	/**
	 * The appointment record id from the intent. It is sent with both the query and the upload.
	 */
	private String recId;// appointRecId
	private ImageLodUtil imageLoader;

	/**
	 * Server file ids, set only by loadEvidences, mark photos already on the server. The two paths
	 * below are set only by the picker results. btnUpload uses the two kinds together to decide
	 * what to do.
	 */
	private String forwardFileId;// 服务单文件id
	private String finishFileId;// 服务完成文件id
	private String forwardPath;// 服务单文件地址
	private String finishPath;// 服务完成文件地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText("上传证明材料");

		// A color resource read as a string comes out as #aarrggbb. Removing an opaque "ff" alpha
		// leaves the #rrggbb form the font tag uses. The m10 color gets the same treatment for the
		// highlighted phrase.
		String color = getResources().getString(R.color.t20).replace("#ff", "#");
		String str = "<font color=\"" + color + "\">证明文件上传须知：<br>" + "1、医护人员上门需携带服务单，医疗服务完成后，</font><font color=\""
				+ getResources().getString(R.color.m10).replace("#ff", "#") + "\">患者签字确认</font><font color=\""
				+ color + "\">，医护人员须将服务单上传；<br><br>"
				+ "2、服务单内容须包含：患者信息，服务项目，服务人员，服务时间，服务和完成情况；<br><br>" + "3、文件要求文字清晰可见。</font>";
		descView.setText(Html.fromHtml(str));

		// Two images share the screen width minus 60dp of margins, and their height is 1.3 times
		// their width. For example, on a 1080px screen at density 3: 60dp is 180px, so each image
		// is 450px wide and 585px tall, using integer division.
		int width = (DeviceUtils.getScreenWidth(this) - DensityUtil.dip2px(60)) / 2;
		int height = width * 13 / 10;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);

		forwardImage.setLayoutParams(params);
		finishImage.setLayoutParams(params);

		imageLoader = new ImageLodUtil(this, 7);

		recId = getIntent().getStringExtra("appointRecId");

		ButtonStyleUtils.setThemeButton(this, confirmButton, "确定");

		// Runs after the image views are sized and imageLoader exists, because the response draws
		// into both.
		loadEvidences(recId);
	}

	@Event(value = { R.id.iv_fwd_uploaddata })
	private void ivFwd(View v) {
		requestPermission(new PermissionCallback() {
			@Override
			public void granted() {
				// The picker allows one image only and no camera. Its result comes back with code
				// 100, which onActivityResult maps to forwardPath and the form photo view.
				PictureSelector.create(UploadDataActivity.this).openGallery(PictureMimeType.ofImage()).maxSelectNum(9)
						.isShowYt(false).minSelectNum(1).imageSpanCount(3).selectionMode(PictureConfig.SINGLE)
						.previewImage(true).previewVideo(true).isCamera(false).isZoomAnim(true).sizeMultiplier(0.5f)
						.setOutputCameraPath("/CustomPath").enableCrop(false).compress(false).recordVideoSecond(60)
						.isVideoSingleSelect(true).isVideoCompress(true).minVideoLengthCompress(20)
						.maxVideoLengthCompress(200).forResult(100);
			}
		}, 1008);
	}

	@Event(value = { R.id.iv_fwwc_uploaddata })
	private void ivFwwc(View v) {
		requestPermission(new PermissionCallback() {
			@Override
			public void granted() {
				PictureSelector.create(UploadDataActivity.this).openGallery(PictureMimeType.ofImage()).maxSelectNum(9)
						.isShowYt(false).minSelectNum(1).imageSpanCount(3).selectionMode(PictureConfig.SINGLE)
						.previewImage(true).previewVideo(true).isCamera(false).isZoomAnim(true).sizeMultiplier(0.5f)
						.setOutputCameraPath("/CustomPath").enableCrop(false).compress(false).recordVideoSecond(60)
						.isVideoSingleSelect(true).isVideoCompress(true).minVideoLengthCompress(20)
						.maxVideoLengthCompress(200).forResult(200);
			}
		}, 1008);
	}

	@Event(value = { R.id.btn_tl })
	private void btnUpload(View v) {
		if (!CommonUtils.isFastDoubleClick()) {
			// A form photo is required, either already on the server or newly picked. If nothing
			// new was picked, a success toast is shown and nothing is sent. Any new pick uploads
			// both paths together.
			if (TextUtils.isEmpty(forwardFileId) && TextUtils.isEmpty(forwardPath)) {
				ToastUtils.toast(this, "请上传服务单照片");
			} else if (TextUtils.isEmpty(forwardPath) && TextUtils.isEmpty(finishPath)) {
				ToastUtils.toast(this, "修改成功");
			} else {
				uploadEvidences(recId);
			}
		}
	}

	// 获取资料
	private void loadEvidences(String table) {
		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryTdEvidencesUrl, new RallefenParamsBuilder(this));
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		params.addStr("appointRecId", table);
		RequestUtils.sendPost(this, params, new MRequestListener<UploadDataBean>(this) {
			@Override
			public void onStart() {
				UploadDataActivity.this.showLoadingIfHidden();
			}

			@Override
			public void onSuccessed(UploadDataBean bean) {
				UploadDataActivity.this.dismissLoading();
				if (bean.status) {
					if (bean.getEvidences() != null && !bean.getEvidences().isEmpty()) {
						for (UploadDataItem item : bean.getEvidences()) {
							// Evidence type "1" fills the form photo and "2" the completion photo;
							// other types are ignored. The loader is called with mode 1 and a
							// server file id here, and with mode 0 and a local path after picking.
							if (item.getRereqType().equals("1")) {
								// 服务单照片
								forwardFileId = item.getFileId();
								imageLoader.loadOriginalByType(1, forwardImage,
										forwardFileId);
							} else if (item.getRereqType().equals("2")) {
								// 完成情况照片
								finishFileId = item.getFileId();
								imageLoader.loadOriginalByType(1, finishImage,
										finishFileId);
							}
						}
					}
				} else {
					ToastUtils.toast(UploadDataActivity.this, bean.errMsg);
				}
			}

			@Override
			public void finished() {
				UploadDataActivity.this.dismissLoading();
			}
		});
	}

	// 批量上传资料图片
	private void uploadEvidences(String table) {
		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveTdEvidencesUrl, new RallefenParamsBuilder(this));
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		params.addStr("appointRecId", table);
		// Both paths go in every upload, including one that was never picked in this session.
		params.addFile("fwd", forwardPath);
		params.addFile("fwwc", finishPath);
		RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
			@Override
			public void onStart() {
				UploadDataActivity.this.showLoadingIfHidden();
			}

			@Override
			public void onSuccessed(ReturnBase bean) {
				UploadDataActivity.this.dismissLoading();
				if (bean.status) {
					// A form photo id from the initial query means this upload replaced existing
					// evidence, so the toast says it was modified rather than uploaded.
					if (TextUtils.isEmpty(forwardFileId)) {
						ToastUtils.toast(UploadDataActivity.this, "上传成功");
					} else {
						ToastUtils.toast(UploadDataActivity.this, "修改成功");
					}
					UploadDataActivity.this.finish();
				} else {
					ToastUtils.toast(UploadDataActivity.this, bean.errMsg);
				}
			}

			@Override
			public void finished() {
				UploadDataActivity.this.dismissLoading();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {

			if (requestCode == 100) {
				// Only the first selection is used. The preview below still runs when nothing came
				// back, showing whichever path the field already held.
				List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
				if (selectList != null && selectList.size() > 0) {
					LocalMedia localMedia = selectList.get(0);
					LogUtil.i("压缩::" + localMedia.getCompressPath());
					LogUtil.i("原图::" + localMedia.getPath());
					LogUtil.i("裁剪::" + localMedia.getCutPath());
					LogUtil.i("类型::" + localMedia.getPictureType());
					LogUtil.i("类型::" + localMedia.getDuration());
					forwardPath = localMedia.getPath();
				}
				imageLoader.loadOriginalByType(0, forwardImage, forwardPath);
			} else if (requestCode == 200) {
				List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
				if (selectList != null && selectList.size() > 0) {
					LocalMedia localMedia = selectList.get(0);
					LogUtil.i("压缩::" + localMedia.getCompressPath());
					LogUtil.i("原图::" + localMedia.getPath());
					LogUtil.i("裁剪::" + localMedia.getCutPath());
					LogUtil.i("类型::" + localMedia.getPictureType());
					LogUtil.i("类型::" + localMedia.getDuration());
					finishPath = localMedia.getPath();
				}
				imageLoader.loadOriginalByType(0, finishImage, finishPath);
			}
		}
	}

	@Event({ R.id.iv_titlebar_back })
	private void back(View view) {
		finish();
		DateUtils2.playForwardTransition(this);
	}

	@Override
	public void onBackPressed() {
		finish();
		DateUtils2.playForwardTransition(this);
	};
}
