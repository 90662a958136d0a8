/*
 * Records a short video through the system camera, uploads it and returns its file data to the
 * caller. onCreate sends the capture intent and onActivityResult receives the video's Uri.
 * copyToCache copies it into the cache directory, and getDuration reads its length. upload posts
 * the copy, and the response listener sets the result and then finishes the screen. Each failure
 * on this path sets RESULT_CANCELED and closes the screen.
 */
package com.rallefen.hmdoctor.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.beans.UploadVideoBean;
import com.rallefen.hmdoctor.common.dialog.LoadingDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.mycustom.RequestUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xutils.common.util.LogUtil;

/**
 * 录制小视频：用相机录一段视频（最长10秒），上传（uploadFiles）后把文件信息返回给聊天界面。
 * 返回 vp/vd（文件id）、vpn/vdn（文件名）、vt（时长，毫秒）。
 */
public class TCVideoRecordActivity extends PermissionBaseActivity {

    /**
     * Request code that onActivityResult uses to pick out the camera's reply.
     */
    private static final int REQUEST_RECORD = 1;
    /**
     * Passed as MediaStore.EXTRA_DURATION_LIMIT, which counts in seconds.
     */
    private static final int MAX_DURATION_SECONDS = 10;

    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the activity is recreated, the capture started by the first onCreate is still
        // pending, so it must not be launched a second time.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_DURATION_SECONDS);
        // For MediaStore.EXTRA_VIDEO_QUALITY, 1 asks for high quality and 0 for low.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // With no app able to handle the capture intent, startActivityForResult would throw
        // ActivityNotFoundException, so the screen ends here instead.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        startActivityForResult(intent, REQUEST_RECORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_RECORD) {
            return;
        }
        // Cancelled captures and replies with no Uri end the screen without uploading.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The millisecond timestamp gives each recording its own file name in the cache's "video"
        // folder.
        File video = copyToCache(this, data.getData(), "video", "rec_" + System.currentTimeMillis() + ".mp4");
        // A null or empty copy means the video could not be read, so nothing is uploaded.
        if (video == null || video.length() == 0) {
            Toast.makeText(this, getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The duration is in milliseconds and is 0 when it cannot be read.
        upload(video.getAbsolutePath(), getDuration(video.getAbsolutePath()));
    }

    /**
     * 把录好的视频（或选取的图片）复制到本应用的缓存目录
     */
    static File copyToCache(Context context, Uri uri, String folder, String name) {
        // Accepts any content or file Uri the ContentResolver can open and returns the copy, or
        // null when the source cannot be opened or read.
        File dir = new File(context.getCacheDir(), folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // openInputStream may return null, for example when a provider has nothing to give.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file;
        } catch (IOException e) {
            LogUtil.e("copy file failed:" + e.getMessage());
            return null;
        } finally {
            // The streams are closed in the finally block on success and on failure alike.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                LogUtil.e(e.getMessage());
            }
        }
    }

    /**
     * 视频时长（毫秒），取不到时为 0
     */
    private long getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // METADATA_KEY_DURATION is a decimal string of milliseconds; a value that does not
            // parse throws NumberFormatException, which the catch turns into 0.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            LogUtil.e("read video duration failed:" + e.getMessage());
            return 0;
        } finally {
            try {
                // release runs on every path, including after a failed setDataSource.
                retriever.release();
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            }
        }
    }

    private void upload(String path, final long duration) {
        // The form sends the doctor's id as "id" and the video under "upFiles".
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.uploadFilesUrl, new RallefenParamsBuilder(this));
        params.addStr("id", "" + HmApplication.getUserInfo().getDocId());
        params.addFile("upFiles", path);
        RequestUtils.sendPost(this, params, new MRequestListener<UploadVideoBean>(this) {
            @Override
            public void onStart() {
                // The dialog is built once and reused if the request starts again.
                if (dialog == null) {
                    dialog = new LoadingDialog(TCVideoRecordActivity.this, R.style.loadingDialog) {};
                    dialog.setCanceledOnTouchOutside(false);
                }
                dialog.setMessage("");
                dialog.show();
            }

            @Override
            public void onSuccessed(UploadVideoBean result) {
                // Only a true status with at least one file counts as success; the last file in
                // the list is the one returned.
                if (result.status && result.getFiles() != null && !result.getFiles().isEmpty()) {
                    UploadVideoBean.FilesBean file = result.getFiles().get(result.getFiles().size() - 1);
                    Intent intent = new Intent();
                    // vp and vd carry the same file id, and vpn and vdn the same name; vt is the
                    // duration in milliseconds as a string, such as "8000".
                    intent.putExtra("vp", file.getFileId());
                    intent.putExtra("vpn", file.getFileName());
                    intent.putExtra("vd", file.getFileId());
                    intent.putExtra("vdn", file.getFileName());
                    intent.putExtra("vt", String.valueOf(duration));
                    setResult(RESULT_OK, intent);
                } else {
                    if (result.errMsg != null) {
                        Toast.makeText(TCVideoRecordActivity.this, result.errMsg, Toast.LENGTH_SHORT).show();
                    }
                    // The server's error text, when present, is shown before cancelling.
                    setResult(RESULT_CANCELED);
                }
            }

            @Override
            public void finished() {
                // Closes the dialog before finish so it is not left attached to a finishing
                // window, then returns whatever result onSuccessed set (none means
                // RESULT_CANCELED).
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                finish();
            }
        });
    }
}
