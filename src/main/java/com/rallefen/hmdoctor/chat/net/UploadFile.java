/*
 * Uploads a chat record's local file to the server and reports progress and outcome through
 * BackListener. The constructor stores its arguments and starts the post immediately. file_type
 * chooses which local path is sent. Every callback hands back the same record, so the caller can
 * tell which message finished.
 */
package com.rallefen.hmdoctor.chat.net;

import android.content.Context;

import com.rallefen.hmdoctor.chat.beans.UploadFileBean;
import com.rallefen.hmdoctor.common.dao.beans.AmChatRecItem;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.Constant;
import com.rallefen.hmdoctor.common.utils.StorageUtils;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;

import org.xutils.common.util.LogUtil;

public class UploadFile {
	private Context context;
	private AmChatRecItem item;
	private int file_type;

	public interface BackListener {
		void onSuccess(UploadFileBean bean, AmChatRecItem item);

		void onFailure(AmChatRecItem item);

		void onLoading(long total, long current);
	}

	private BackListener listener;

	public UploadFile(Context context, AmChatRecItem item, int file_type,
			BackListener listener) {
		this.context = context;
		this.item = item;
		this.file_type = file_type;
		this.listener = listener;
		request();
	}

	private void request() {
		RallefenParams params = new RallefenParams(Constant.UrlAction.UPLOAD_FILE,
				new RallefenParamsBuilder(context));
		params.addStr("typeId", "4");
		// Type 0 sends the copy in the photo temp folder that has the record's file name: a
		// local_id of "/a/b/c.jpg" becomes the temp folder plus "/c.jpg". Type 1 sends local_id
		// itself, and any other type adds no file.
		if (file_type == 0) {
			String file_name = item.local_id.substring(item.local_id
					.lastIndexOf("/") + 1);
			String tempPath = StorageUtils.getImPhotoTempPath(context) + "/"
					+ file_name;
			params.addFile("files", tempPath);
		} else if (file_type == 1) {
			LogUtil.i("uploadFile_Path:" + item.local_id);
			params.addFile("files", item.local_id);
		}

		RequestUtils.sendPost(context, params, new RequestUtils.RequestListener<UploadFileBean>() {
			@Override
			public void onStart() {
				LogUtil.i("onStart");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtil.i("onLoading,total:"+total+",current:"+current);
				listener.onLoading(total,current);
			}

			@Override
			public void onSuccess(UploadFileBean result) {
				LogUtil.i("onSuccess:" + result);
				listener.onSuccess(result, item);
			}

			// A server failure and having no network both end in onFailure with the record, so
			// callers handle a single failure path.
			@Override
			public void onFailure(String msg) {
				listener.onFailure(item);
			}

			@Override
			public void onNoNetwork() {
				listener.onFailure(item);
			}
		});
	}
}
