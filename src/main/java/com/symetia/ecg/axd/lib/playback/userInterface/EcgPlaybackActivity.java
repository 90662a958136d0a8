/*
 * Shows one ECG, taken either from a local file or from the ECG server. A local ECGData extra is
 * shown straight away. Otherwise ecg_id and source are checked, the record is requested through
 * the controller, its data file is downloaded with OkHttp into the cache, and that file is shown.
 * Network results arrive through callbacks and are posted to the UI thread, where the destroyed
 * flag stops work once the activity has ended. The activity registers itself as the global
 * playback context in onCreate and removes itself in onDestroy.
 */
package com.symetia.ecg.axd.lib.playback.userInterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.symetia.ecg.axd.lib.R;
import com.symetia.ecg.axd.lib.collect.bean.ECGData;
import com.symetia.ecg.axd.lib.playback.bean.PlaybackServerBean;
import com.symetia.ecg.axd.lib.playback.others.PlaybackServerResponseResult;
import com.symetia.ecg.axd.lib.settings.ECGGlobalSettings;
import com.symetia.ecg.axd.lib.settings.ServerUrls;
import com.symetia.ecg.axd.lib.settings.ErrorMessages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 心电回放
 * <p>
 * Shows one ECG with PlaybackCompareController. The ECG comes either from this phone (extra
 * "ecg_source_obj", an ECGData whose file was just collected; "isuploadactivity" marks a start from
 * an upload screen) or from the ECG server (extra "ecg_id" with "source": "0" when the id is the
 * server's ecg_id, "1" when it is the caller's app_ecg_id). Server records are asked for with
 * "sdk.ecg_data"; the data file named in the answer is downloaded to the cache and then shown.
 */
public class EcgPlaybackActivity extends Activity {
    /** 25 mm/s, the usual paper speed. */
    private static final float PAPER_SPEED = 25;
    /** 0 lets the views pick the gain that fits the screen. */
    private static final float AUTO_GAIN = 0;
    /** 0 lets the controller derive the small grid width from the screen height. */
    private static final float AUTO_GRID_WIDTH = 0;

    /**
     * Created in onCreate on the main looper and bound to the content and compare containers
     * before any ECG is shown.
     */
    private PlaybackCompareController controller;
    private TextView noticeText;
    /**
     * Set in onDestroy; showFile and showNotice return early once it is true, since downloads can
     * finish later.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.blb_activity_playback);
        ECGGlobalSettings.setEcgPlaybackContext(this);
        ServerUrls.setServerHosts(this);
        noticeText = (TextView) findViewById(R.id.playbackNotice);
        findViewById(R.id.playbackBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        controller = new PlaybackCompareController(Looper.getMainLooper());
        controller.bindViews(this, R.id.playbackContent, R.id.playbackCompareContainer);
        findViewById(R.id.playbackPage261).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.showPage261();
            }
        });
        findViewById(R.id.playbackPage341).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.showPage341();
            }
        });

        Intent intent = getIntent();
        ECGData ecgData = intent.getParcelableExtra("ecg_source_obj");
        // A local ECGData wins, and ecg_id and source are then not read.
        if (ecgData != null) {
            showFile(ecgData.getEcgDataFile());
            return;
        }
        String ecgId = intent.getStringExtra("ecg_id");
        String source = intent.getStringExtra("source");
        // Checks run in order: empty id, empty source, then a source other than "0" or "1". The
        // first failure shows its message and ends the activity.
        if (TextUtils.isEmpty(ecgId)) {
            failAndFinish(ErrorMessages.ecgIdEmptyMessage);
            return;
        }
        if (TextUtils.isEmpty(source)) {
            failAndFinish(ErrorMessages.sourceEmptyMessage);
            return;
        }
        if (!"0".equals(source) && !"1".equals(source)) {
            failAndFinish(ErrorMessages.sourceFormatMessage);
            return;
        }
        // The id goes in one slot and null in the other: source "0" gives (ecgId, null), and "1"
        // gives (null, ecgId).
        requestServerEcg("0".equals(source) ? ecgId : null, "1".equals(source) ? ecgId : null);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Cleared only if it still points here, so a later playback activity that registered
        // itself is not unset.
        if (ECGGlobalSettings.getEcgPlaybackContext() == this) {
            ECGGlobalSettings.setEcgPlaybackContext(null);
        }
        super.onDestroy();
    }

    /**
     * Asks the ECG server for the record, then downloads its data file.
     */
    private void requestServerEcg(String ecgId, String appEcgId) {
        controller.requestEcgData(ecgId, appEcgId, new PlaybackServerResponseResult() {
            @Override
            public void result(boolean successful, String responseString, final PlaybackServerBean bean) {
                // A failed request, a missing record and a record without a data file address all
                // end in the same notice.
                if (!successful || bean == null || TextUtils.isEmpty(bean.getEcgDataFile())) {
                    Log.i("EcgPlayback", "ecg data request failed:" + responseString);
                    // The notice is posted with runOnUiThread, so it works on whatever thread
                    // delivers the result.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNotice(ErrorMessages.ecgDataNotFoundMessage);
                        }
                    });
                    return;
                }
                downloadDataFile(bean);
            }
        });
    }

    /**
     * Downloads the data file named by the server (ecg_data) into the cache directory, named
     * after the ECG id, and shows it.
     */
    private void downloadDataFile(final PlaybackServerBean bean) {
        // Named after ecgId or, when that is empty, appEcgId, so fetching the same record again
        // writes over the same cache file.
        final File target = new File(getCacheDir(), "ecg_" + (TextUtils.isEmpty(bean.getEcgId()) ? bean.getAppEcgId() : bean.getEcgId()) + ".bin");
        Request request;
        try {
            // OkHttp's Request.Builder.url throws IllegalArgumentException for strings that are
            // not http or https URLs.
            request = new Request.Builder().url(bean.getEcgDataFile()).build();
        } catch (IllegalArgumentException e) {
            // ecg_data is not an address that can be fetched
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNotice(ErrorMessages.ecgDataNotFoundMessage);
                }
            });
            return;
        }
        // A new client is built for each download; it waits up to 10 s to connect and 30 s between
        // reads.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
        // enqueue runs the call on OkHttp's own threads, so both callbacks hand their results to
        // the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNotice("心电数据下载失败，请检查网络");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean saved = false;
                // A non-2xx status or a missing body leaves saved false and shows the download
                // failure.
                if (response.isSuccessful() && response.body() != null) {
                    InputStream in = response.body().byteStream();
                    FileOutputStream out = new FileOutputStream(target);
                    try {
                        // Copies the body in 8 KB chunks, so the whole file is never held in
                        // memory.
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        saved = true;
                    } catch (IOException e) {
                        Log.i("EcgPlayback", "ecg data download failed:" + e);
                        // A partly written file is deleted so it is not shown as a complete ECG.
                        target.delete();
                    } finally {
                        out.close();
                        in.close();
                    }
                }
                // Closing the response releases its connection in every case, including
                // unsuccessful ones.
                response.close();
                // Copied into a final variable so the Runnable below can read it.
                final boolean ok = saved;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            showFile(target.getAbsolutePath());
                        } else {
                            showNotice("心电数据下载失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * Draws the file: baseline and power-line filters on, no EMG or band-pass filter.
     */
    private void showFile(String path) {
        if (destroyed) {
            return;
        }
        // A null path or a missing file shows the notice instead of reaching the controller.
        if (path == null || !new File(path).exists()) {
            showNotice(ErrorMessages.ecgDataNotFoundMessage);
            return;
        }
        try {
            // Uses the paper speed, gain and grid width constants above; any exception from the
            // controller ends in the data-not-found notice.
            controller.showSingleEcg(path, PAPER_SPEED, AUTO_GAIN, true, true, 0, false, AUTO_GRID_WIDTH, this);
            // Hidden only after drawing succeeds, which also clears any earlier notice.
            noticeText.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.i("EcgPlayback", "show ecg failed:" + e);
            showNotice(ErrorMessages.ecgDataNotFoundMessage);
        }
    }

    private void showNotice(String text) {
        if (destroyed) {
            return;
        }
        noticeText.setVisibility(View.VISIBLE);
        noticeText.setText(text);
    }

    /**
     * No result is set, so the caller gets the default RESULT_CANCELED.
     */
    private void failAndFinish(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        finish();
    }
}
