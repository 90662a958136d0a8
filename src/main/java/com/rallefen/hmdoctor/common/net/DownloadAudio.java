/*
 * Resolves an audio item to a local file and reports it through AudioCallBack. The lookup runs as
 * soon as the object is built. A stored filePath that still exists is used first. Next comes a
 * file named by the item id under the audio record directory. Only then does it download into that
 * same path, so a later lookup for the same id finds the local copy. A loading dialog covers the
 * download and is dismissed before the callback on every outcome.
 */
package com.rallefen.hmdoctor.common.net;

import android.content.Context;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.common.bean.ComAudioItem;
import com.rallefen.hmdoctor.common.dialog.LoadingDialog;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.Constant;
import com.rallefen.hmdoctor.common.utils.StorageUtils;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;

import java.io.File;

import org.xutils.common.util.LogUtil;

public class DownloadAudio{
	private Context mContext;
	private ComAudioItem mItem;
	private AudioCallBack mAudioCallBack;
	private LoadingDialog loadingDialog;
	public DownloadAudio(Context context, ComAudioItem item, AudioCallBack audioCallBack) {
		mContext = context;
		mItem = item;
		mAudioCallBack = audioCallBack;
		loadingDialog = new LoadingDialog(mContext) {
			@Override
			public void setMessage(String str) {
				super.setMessage(str);
			}
		};
		// Because check() runs here, success can be called synchronously inside the constructor,
		// before the caller holds the new object.
		check();
	}
	/**
	 * 先检查是否已存储记录
	 */
	public void check(){
		if(mItem.filePath != null &&  !mItem.filePath.equals("") && new File(mItem.filePath).exists()){
			mAudioCallBack.success(mItem);
		}else{
			// This must be the same path that request() downloads into; if the two differ,
			// downloaded files are never found again.
			File file = new File(StorageUtils.getAudioRecordPath(mContext)+"/"+mItem.id);
			if(!file.exists()){//本地未保存，通过网络获取
				request();
			}else{
				// Storing the path on the item lets the first branch take it on the next check.
				mItem.filePath = file.getAbsolutePath();
				mAudioCallBack.success(mItem);
			}

		}
	}
	/**
	 * 下载音频文件
	 */
	public void request(){
		RallefenParams params = new RallefenParams(Constant.UrlAction.DOWNLOAD_FILE,new RallefenParamsBuilder(mContext));
		params.addStr("typeId",4+"");
		params.addStr("id",HmApplication.getUserInfo().getDocId()+"");
		params.addStr("fileId",mItem.id+"");
		params.addStr("isThumb","0");
		RequestUtils.downloadFile(mContext,params,StorageUtils.getAudioRecordPath(mContext)+"/"+mItem.id, false, new RequestUtils.RequestListener<File>() {
			@Override
			public void onSuccess(File result) {
				loadingDialog.dismiss();
				mItem.filePath = result.getAbsolutePath();
				mAudioCallBack.success(mItem);
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				LogUtil.i("onLoading:" + total + "," + current);
			}

			@Override
			public void onStart() {
				loadingDialog.show();
			}

			@Override
			public void onNoNetwork() {
				if(loadingDialog != null){loadingDialog.dismiss();}
				// Unlike onFailure, no message is passed here, so failed() must accept null.
				mAudioCallBack.failed(null);
			}

			@Override
			public void onFailure(String msg) {
				loadingDialog.dismiss();
				mAudioCallBack.failed(msg);
			}
		});
	}
	public interface AudioCallBack{
		void success(ComAudioItem bean);
		void failed(String msg);
	}
}
