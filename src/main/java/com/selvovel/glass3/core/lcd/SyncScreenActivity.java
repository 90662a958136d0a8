/*
 * Obtains screen-capture consent for one device key and hands the resulting MediaProjection to
 * LCDService. onCreate reads the key and opens the system capture prompt. onActivityResult builds
 * the projection and binds the service, and the connection callback calls
 * LCDBinder.startSyncScreen and then finishes the activity, whose onDestroy unbinds.
 */
package com.selvovel.glass3.core.lcd;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.selvovel.glxss.common.utils.Logger;

import java.lang.ref.WeakReference;

/**
 * SyncScreenActivity 用于屏幕同步的Activity
 * <p>申请录屏授权，并将获得的MediaProjection交给LCDService开始投屏。
 */

public class SyncScreenActivity extends Activity {

    protected static final String KEY_SERVICE_ID = "serviceId";
    /**
     * Weak, static reference that LCDService.clear() empties on service destroy. The connection
     * below still holds the projection strongly.
     */
    private static WeakReference<MediaProjection> projectionRef;
    private int serviceId;
    private LCDServiceConnection serviceConnection;
    private MediaProjectionManager projectionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to 0 when the launching intent carries no key.
        serviceId = intent.getIntExtra(KEY_SERVICE_ID, 0);

        requestStartCapture();
    }

    public static void clear() {
        if (projectionRef != null) {
            projectionRef.clear();
        }
    }

    @Override
    protected synchronized void onDestroy() {
        super.onDestroy();
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked. A declined prompt yields a null projection, and the activity
        // finishes without binding.
        MediaProjection projection = projectionManager.getMediaProjection(resultCode, data);
        if (projection == null) {
            Logger.e("SyncScreenActivity", "media projection is null");
            finish();
            return;
        }
        projectionRef = new WeakReference<>(projection);
        serviceConnection = new LCDServiceConnection(this, serviceId);
        serviceConnection.setProjection(projectionRef.get());
        Intent binderIntent = new Intent(this, LCDService.class);
        // This intent has no action, so LCDService.onBind returns the in-process LCDBinder.
        bindService(binderIntent, serviceConnection, Activity.BIND_AUTO_CREATE);
    }

    private void requestStartCapture() {
        //android 6.0动态权限申请
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"}, 102);
            } else if (checkSelfPermission("android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 103);
            }
        }

        Context context = this.getApplication().getApplicationContext();
        projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);  //投屏服务的申请

        if (null != projectionManager) {
            startActivityForResult(projectionManager.createScreenCaptureIntent(), 1);
        }

    }

    /**
     * Holds the activity weakly and passes the device key and projection to the service once it is
     * bound.
     */
    private static class LCDServiceConnection implements ServiceConnection {
        private WeakReference<SyncScreenActivity> activityRef;
        private int serviceId;
        private MediaProjection projection;
        private LCDService.LCDBinder lcdBinder;

        public LCDServiceConnection(SyncScreenActivity ac, int id) {
            activityRef = new WeakReference<>(ac);
            serviceId = id;
        }

        public void setProjection(MediaProjection p) {
            projection = p;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only because this intent is bound to LCDBinder in the same process.
            lcdBinder = (LCDService.LCDBinder) service;
            lcdBinder.startSyncScreen(serviceId, projection);
            activityRef.get().finish();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            lcdBinder = null;
        }
    }


}
