/*
 * Gates an activity on four runtime permissions (camera, audio recording, external storage read
 * and write) and, on API 23 and later, on the draw-over-other-apps permission, then reports the
 * outcome through the subclass's onPermissionAccepted. onCreate starts the check, and missing
 * runtime permissions are requested through EasyPermissions, whose results arrive in
 * onPermissionsGranted or onPermissionsDenied. Once the runtime set is held,
 * checkOverlayPermission either passes or shows a dialog that sends the user to the overlay
 * settings screen. Returns from the app settings screen and the overlay screen come back through
 * onActivityResult, which checks again and reports. Some paths, such as a permanent denial that
 * opens the settings dialog, report nothing until the user comes back.
 */
package com.selvovel.glass3.platform.base;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.selvovel.glass3.platform.R;
import com.selvovel.glxss.common.utils.Logger;
import com.selvovel.glxss.common.utils.MessageUtils;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import java.util.List;

public abstract class BasePermissionActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks,
    EasyPermissions.RationaleCallbacks {
  private final static String TAG = BasePermissionActivity.class.getSimpleName();

  /**
   * The whole array is used by every check and by the request, so a permission added here becomes
   * required on all paths.
   */
  private static final String[] PERMISSIONS = {
      Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
      Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
  };

  /**
   * Runs on every creation, including recreation, so the checks repeat each time; a false result
   * means a request or dialog is pending and the report is left to the callbacks.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Have permission, do things!
    if (requestPermissions()) {
      onPermissionAccepted(true);
    }
  }

  /**
   * Handles two returns: from the app settings screen opened by AppSettingsDialog, and from the
   * overlay screen started by checkOverlayPermission's confirm button. The runtime set is checked
   * again first, because the user may have changed any permission on the settings screen.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Check result of manually opening settings
    if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
      // Check that all required permissions are now granted
      if (!EasyPermissions.hasPermissions(this, PERMISSIONS)) {
        // Change UI to denied
        MessageUtils.show(this, R.string.selvovel_platform_some_permission_denied);
        onPermissionAccepted(false);
      } else {
        // check overlay permission when all others are granted.
        if (checkOverlayPermission()) {
          onPermissionAccepted(true);
        }
      }
    } else if (requestCode == VERIFICATION_OVERLAY_REQ_CODE) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // canDrawOverlays is read 500 ms later on the main-looper handler rather than at once on
        // return.
        handler.postDelayed(new Runnable() {
          @Override public void run() {
            if (!Settings.canDrawOverlays(BasePermissionActivity.this)) {
              MessageUtils.show(BasePermissionActivity.this, R.string.selvovel_platform_request_overlay);
              onPermissionAccepted(false);
            } else
              onPermissionAccepted(true);
          }
        }, 500);
      } else {
        // Below API 23 checkOverlayPermission never starts the overlay screen, so this branch
        // reports success without a check.
        onPermissionAccepted(true);
      }
    }
  }

  /**
   * Combined check that never prompts: true when all four runtime permissions are held and, on API
   * 23 or later, overlays are allowed; below API 23 the overlay part counts as granted.
   */
  protected boolean hasNeedPermissions() {
    boolean hasPermission = EasyPermissions.hasPermissions(this, PERMISSIONS);
    boolean canDrawOverlays = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      canDrawOverlays = Settings.canDrawOverlays(this);
    }

    return hasPermission && canDrawOverlays;
  }

  /**
   * Returns true only when nothing more is needed. With permissions missing it starts the
   * EasyPermissions request under code 1061 and returns false, and the answer arrives later in
   * onRequestPermissionsResult; a false from the overlay branch means its dialog is now showing.
   */
  protected boolean requestPermissions() {
    boolean result = false;
    if (!EasyPermissions.hasPermissions(this, PERMISSIONS)) {
      EasyPermissions.requestPermissions(this,
          getString(R.string.selvovel_platform_prompt_request_permission), 1061, PERMISSIONS);
    } else {
      // Have permissions, do the thing!
      Logger.i(TAG, "has permissions");
      result = checkOverlayPermission();
    }
    return result;
  }

  /**
   * Matched in onActivityResult; it has to differ from AppSettingsDialog's code so the two returns
   * are told apart.
   */
  private final static int VERIFICATION_OVERLAY_REQ_CODE = 1062;

  /**
   * Returns true when overlays are allowed or the platform is below API 23. Otherwise it shows a
   * dialog and returns false before the user answers: confirm opens the overlay screen for this
   * package, with the result in onActivityResult, and cancel reports false. setCancelable(false)
   * stops back and outside touches from closing it, so one of the buttons decides.
   */
  private boolean checkOverlayPermission() {
    boolean result = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
      new androidx.appcompat.app.AlertDialog.Builder(this)
          .setMessage(R.string.selvovel_platform_request_overlay)
          .setPositiveButton(R.string.selvovel_platform_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
              intent.setData(Uri.parse("package:" + getPackageName()));
              startActivityForResult(intent, VERIFICATION_OVERLAY_REQ_CODE);
            }
          })
          .setNegativeButton(R.string.selvovel_platform_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              onPermissionAccepted(false);
            }
          })
          .setCancelable(false)
          .create()
          .show();
      result = false;
    }

    return result;
  }

  @Override public void onRequestPermissionsResult(int requestCode,
                                                   @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    Logger.i(TAG, "onRequestPermissionsResult requestCode = " + requestCode);
    // The code is passed on as 1061 whatever requestCode arrived, so the grant and denial
    // callbacks see 1061.
    EasyPermissions.onRequestPermissionsResult(1061, permissions, grantResults, this);
  }

  /**
   * A granted list may be partial, so the full set is checked again, and a true report still waits
   * for the overlay check.
   */
  @Override public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    Logger.i(TAG, "onPermissionsGranted requestCode = " + requestCode);
    if (EasyPermissions.hasPermissions(this, PERMISSIONS)) {
      if (checkOverlayPermission()) {
        onPermissionAccepted(true);
      }
    } else {
      // The rest were denied; onPermissionsDenied reports the outcome.
      Logger.i(TAG, "some permissions still missing");
    }
  }

  /**
   * When a denied permission is marked do-not-ask-again, the system prompt cannot appear, so a
   * dialog offers the app settings screen; its return is handled in onActivityResult and nothing
   * is reported here. Any other denial is reported at once as false.
   */
  @Override public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    Logger.i(TAG, "onPermissionsDenied requestCode = " + requestCode);
    if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
      new AppSettingsDialog.Builder(this)
          .setTitle(R.string.selvovel_platform_permission_required)
          .setRationale(R.string.selvovel_platform_prompt_manually_open_permission)
          .build()
          .show();
    } else {
      onPermissionAccepted(false);
    }
  }

  /**
   * Rationale choices are only logged; no report is made here.
   */
  @Override public void onRationaleAccepted(int requestCode) {
    Logger.i(TAG, "onRationaleAccepted requestCode = " + requestCode);
  }

  @Override public void onRationaleDenied(int requestCode) {
    Logger.i(TAG, "onRationaleDenied requestCode = " + requestCode);
  }

  /**
   * Used only for the delayed overlay check in onActivityResult.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());

  /**
   * @param hasPermission Do something sequentially with the requested permissions
   */
  protected abstract void onPermissionAccepted(boolean hasPermission);
}
