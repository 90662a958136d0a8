/*
 * Downloads the attachment of a chat record and reports the saved file through BackListener. The
 * constructor stores its arguments and starts the request at once, so creating the object is the
 * whole call. request reads the record's JSON content to choose the server file name and the local
 * folder, then hands the download to RequestUtils. On success the record is updated in place and
 * returned to the listener.
 */
package com.rallefen.hmdoctor.chat.net;

import android.content.Context;

import com.rallefen.android.shinowxmpp.beans.ExtensionJson;
import com.rallefen.hmdoctor.common.dao.beans.AmChatRecItem;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.Constant;
import com.rallefen.hmdoctor.common.utils.GsonUtils;
import com.rallefen.hmdoctor.common.utils.StorageUtils;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;

import java.io.File;

import org.xutils.common.util.LogUtil;

public class DownloadFile {
	private Context context;
	private AmChatRecItem item;

	public interface BackListener {
		void onSuccess(AmChatRecItem item);

		void onFailure(String error);

		void onLoading();
	}

	private BackListener listener;

	public DownloadFile(Context context, AmChatRecItem item, BackListener listener) {
		this.context = context;
		this.item = item;
		this.listener = listener;
		request();
	}

	private void request() {
		RallefenParams params = new RallefenParams(Constant.UrlAction.DOWN_FILE,
				new RallefenParamsBuilder(context));
		params.addStr("typeId", "4");
		// item.content holds the message extension as JSON; its t field picks the media kind and
		// its d map carries the server-side names.
		ExtensionJson jsonItem = GsonUtils.fromJson(item.content,
				ExtensionJson.class);
		String file_downpath = null;
		switch (jsonItem.t) {
		case 1:
			// Images send the entry under "si", while files and audio below send the entry under
			// "i".
			String pic = jsonItem.d.get("si");
			params.addStr("fileName", pic);

			file_downpath = StorageUtils.getImPhotoPath(context);
			break;
		case 2:
			String file = jsonItem.d.get("i");
			params.addStr("fileName", file);

			file_downpath = StorageUtils.getImFilesPath(context);
			break;
		case 3:
			String audio = jsonItem.d.get("i");
			params.addStr("fileName", audio);

			file_downpath = StorageUtils.getImAudioPath(context);
			break;
		}

		// The local name is the folder plus "/xx" plus the current time in milliseconds, so each
		// download writes a new file rather than overwriting an earlier one.
		RequestUtils.downloadFile(context, params,
				file_downpath + "/xx" + System.currentTimeMillis(), true,
				new RequestUtils.RequestListener<File>() {

					@Override
					public void onStart() {
						LogUtil.i("onStart");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtil.i("onLoading total:" + total + ",current:"
								+ current + ",百分比" + (double)current/total*100);
					}

					@Override
					public void onSuccess(File file) {
						LogUtil.i("onSuccess:" + file);

						// The record gets the downloaded path and upload_status 0 before the same
						// object is handed back.
						item.local_id = file.getAbsolutePath();
						item.upload_status = 0;
						listener.onSuccess(item);
					}

					@Override
					public void onFailure(String msg) {
						LogUtil.i("onFailure:" + msg);
						listener.onFailure(msg);
					}

					@Override
					public void onNoNetwork() {
					}
				});
	}
}
