/*
 * Opens the system camera as soon as the screen is created, directing the capture into a newly
 * created image file, then shows the result in the zoomable photo view. If the camera is
 * cancelled, or the file is missing, empty or larger than 10 MB, the activity closes instead. The
 * send button returns the file path and the original-picture flag to the caller. The check box
 * state is held in originalPic and read only when sending.
 */
package com.rallefen.hmdoctor.chat.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.miterix.xphotoview.XPhotoView;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.ImageFileUtil;
import com.rallefen.hmdoctor.common.utils.StorageUtils;

import java.io.File;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 使用系统的相机进行拍照
 */
@ContentView(R.layout.activity_takephoto)
public class TakePhotoActivity extends PermissionBaseActivity {
	@ViewInject(R.id.pv_takephoto)
	private XPhotoView photoView;
	@ViewInject(R.id.cb_takephoto)
	private CheckBox checkBox;
	/**
	 * Set in startCamera before the camera is launched; stays null if file creation throws, in
	 * which case onActivityResult and send both just finish.
	 */
	private File photoFile;
	/**
	 * Changed only by the check box listener, so it stays false unless the user ticks the box.
	 */
	private boolean originalPic=false;//是否是原始图

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				originalPic=isChecked;
			}
		});

		startCamera();
	}

	/**
	 * When no photo file exists, no result is set, so the caller receives RESULT_CANCELED.
	 */
	@Event(value = R.id.btn_takephoto)
	private void send(View v){
		if (photoFile!=null && photoFile.exists()) {
			Intent intent = new Intent();
			intent.putExtra("extra.picpath", photoFile.getAbsolutePath());
			intent.putExtra("extra.pictype", originalPic);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	private void startCamera(){
		try {
			int currentapiVersion = Build.VERSION.SDK_INT;
			Log.e("currentapiVersion", "currentapiVersion====>" + currentapiVersion);
			photoFile = ImageFileUtil.createImageFile(TakePhotoActivity.this,StorageUtils.getImagePhotosPath(TakePhotoActivity.this));
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			if (currentapiVersion < 24) {
				// 从文件中创建uri
				Uri uri = Uri.fromFile(photoFile);
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				// Request code 100 must match the check in onActivityResult.
				startActivityForResult(getImageByCamera, 100);
			} else {
				// MediaStore.EXTRA_OUTPUT参数不能少
				ContentValues contentValues = new ContentValues(1);
				contentValues.put(MediaStore.Images.Media.DATA, photoFile.getAbsolutePath());
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, TakePhotoActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues));
				startActivityForResult(getImageByCamera, 100);
			}
		}catch (Exception e){
			LogUtil.e(String.valueOf(e.getMessage()));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==100){
			// 拍照完成后显示照片
			if (resultCode == RESULT_OK && photoFile != null) {
				LogUtil.i("拍照："+photoFile.getName());
				String imagePath = photoFile.getAbsolutePath();
				if (photoFile.exists()) {
					// The limit is 1024 * 1024 * 10 = 10,485,760 bytes; a larger file closes the
					// activity instead of being shown.
					if (photoFile.length() == 0) {
						finish();
					} else if (photoFile.length() > 1024 * 1024 * 10) {
						finish();
					} else {
						photoView.setImage(imagePath);
					}
				}else {
					finish();
				}
			}else{
				finish();
			}
		}

	}
}
