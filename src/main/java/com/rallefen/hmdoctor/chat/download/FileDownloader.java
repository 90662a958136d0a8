/*
 * Downloads one file by id from the server into the app's external files directory under Movies,
 * reporting start, the saved path or a failure message to a DownloadListener. The download begins
 * inside the constructor, so building the object is the whole call.
 */
package com.rallefen.hmdoctor.chat.download;

import android.content.Context;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;

import java.io.File;

import org.xutils.common.util.LogUtil;

public class FileDownloader {

    private Context context;
    private String name;
    private String id;
    private DownloadListener listener;

    public FileDownloader(Context context, String id, String name, DownloadListener listener) {
        this.context = context;
        this.name = name;
        this.id = id;
        this.listener = listener;
        // Fields are assigned first because the request callbacks read listener; calling this
        // earlier could leave listener null when they run.
        request();
    }

    private void request() {
        RallefenParams params = new RallefenParams(
                "http://" + context.getResources().getString(R.string.ipHttp) + "/http/doc/downloadFile.action",
                new RallefenParamsBuilder(context));
        params.addStr("fileId", id);
        params.addStr("id", HmApplication.getUserInfo().getDocId());
        params.addStr("isThumb", "0");
        // e.g. name report.mp4 is saved as the external files directory plus /Movies/report.mp4.
        String savePath = context.getExternalFilesDir(null) + "/Movies/" + name;
        RequestUtils.downloadFile(context, params, savePath, false, new RequestUtils.RequestListener<File>() {
            @Override
            public void onStart() {
                LogUtil.i("onStart");
                listener.onStart();
            }

            @Override
            public void onLoading(long l, long i, boolean b) {
                // Progress is only logged: 512 of 2048 bytes gives 512 / 2048.0 * 100 = 25.0.
                LogUtil.i("onLoading total:" + l + ",current:" + i + "" + i / (double) l * 100);
            }

            @Override
            public void onSuccess(File file) {
                LogUtil.i("onSuccess:" + file);
                // The listener gets the absolute path of the saved file.
                listener.onDownloadSuccess(file.getAbsolutePath());
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtil.i("onFailure:" + throwable.getMessage());
                // Only the throwable's message is passed on, and getMessage may return null.
                listener.onDownloadFailure(throwable.getMessage());
            }

            @Override
            public void onNoNetwork() {

            }
        });
    }

    public interface DownloadListener {
        void onDownloadSuccess(String path);

        void onDownloadFailure(String msg);

        void onStart();
    }

}
