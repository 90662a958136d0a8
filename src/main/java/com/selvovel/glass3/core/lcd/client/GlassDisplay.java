/*
 * Client-side handle to one opened LCD session: each call forwards to the remote ILCDServiceAIDL
 * with this session's serviceId and turns the reply into a boolean, a code or an object. A private
 * helper drives screen capture by registering a callback with the service. When the service
 * reports that an overlay-mode capture has started, the callback looks up the virtual display and
 * puts either a given view or a wrapped fragment onto it at 640x400. release ends the session,
 * tears down capture state and zeroes serviceId, after which every guarded call fails at once.
 */
package com.selvovel.glass3.core.lcd.client;

import android.app.Presentation;
import android.content.Context;
import android.os.RemoteException;
import android.view.Display;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.selvovel.glass3.core.lcd.DisplayMode;
import com.selvovel.glass3.core.lcd.ICaptureScreenCallbackAIDL;
import com.selvovel.glass3.core.lcd.ILCDServiceAIDL;
import com.selvovel.glass3.library.GodApplicationHolder;
import com.selvovel.glass3.library.lcd.LCDInfo;
import com.selvovel.glass3.library.lcd.OledInfo;
import com.selvovel.glxss.common.utils.Logger;

import java.lang.ref.WeakReference;

public class GlassDisplay implements IGlassDisplay {
    private static final String TAG = "GlassDisplay";
    private int serviceId;
    private ILCDServiceAIDL lcdService;
    private DisplayViewHelper viewHelper;

    /**
     * Both constructors bind the capture helper to the same serviceId and service as this object;
     * the helper keeps its own copies of both.
     */
    public GlassDisplay(int serviceId, ILCDServiceAIDL lcdService, DisplayStatusListener displayStatusListener) {
        this.serviceId = serviceId;
        this.lcdService = lcdService;
        this.viewHelper = new DisplayViewHelper(this.serviceId, this.lcdService);
    }

    public GlassDisplay(int serviceId, ILCDServiceAIDL lcdService) {
        this.serviceId = serviceId;
        this.lcdService = lcdService;
        this.viewHelper = new DisplayViewHelper(this.serviceId, this.lcdService);
    }

    @Override
    public int getServiceId() {
        return this.serviceId;
    }

    /**
     * 设置屏幕亮度。
     *
     * @param value 亮度。范围在0-5。
     * @return 结果成功返回true；反之，false。
     */
    @Override
    public boolean setLuminance(@LumValueDef int value) {
        // The public levels 0 to 5 map to raw codes that rise with the level; for example
        // LUM_LEVEL_2 sends 0x00B9. Any other value is logged and rejected without a remote call.
        // Only a service result of 0 counts as success.
        if (!isServiceAvailable()) return false;
        int enValue = 0;
        if (value == LUM_LEVEL_0) {
            enValue = 0x00A3;
        } else if (value == LUM_LEVEL_1) {
            enValue = 0x00B0;
        } else if (value == LUM_LEVEL_2) {
            enValue = 0x00B9;
        } else if (value == LUM_LEVEL_3) {
            enValue = 0x00C3;
        } else if (value == LUM_LEVEL_4) {
            enValue = 0x00D5;
        } else if (value == LUM_LEVEL_MAX) {
            enValue = 0x00FE;
        } else {
            Logger.error("value is out of range.");
            return false;
        }
        try {
            int result = lcdService.setLuminance(serviceId, enValue);
            if(result == 0) {
                return true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean setSwitch(boolean value) {
        // Same pattern as setLuminance: guard, one remote call, and true only when the service
        // returns 0.
        if (!isServiceAvailable()) return false;

        try {
            int result = lcdService.setSwitch(serviceId, value);
            if (result == 0) {
                return true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean setBackLightAuto(boolean value) {
        if (!isServiceAvailable()) return false;

        try {
            int result = lcdService.setBackLightAuto(serviceId, value);
            if (result == 0) {
                return true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public LCDInfo getLCDInfo() {
        // Null covers both an unusable session and a failed remote call; the two cases are not
        // told apart.
        if (!isServiceAvailable()) return null;

        try {
            return lcdService.getLCDInfo(serviceId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 烧录和导入Oled校准系数
     *
     * @param cmd             烧录或导入
     * @param temperature
     * @param luminance
     * @param calibrationMode
     * @param coefficients    如果cmd为烧录此参数传null；cmd为导入，此参数传入需要导入的对应的系数。
     * @return ResultCode 结果
     */
    @Override
    public
    int setOledCalibration(int cmd, int temperature, int luminance, int calibrationMode, byte[] coefficients) {
        // -105 is the code LCDClient documents for an unreachable LCD service. A RemoteException
        // gives -1; otherwise the service's own result code is passed through unchanged.
        if (!isServiceAvailable()) return -105;

        try {
            return lcdService.setOledCalibration(serviceId, cmd, temperature, luminance, calibrationMode, coefficients);
        } catch (RemoteException e) {
            Logger.error(e.getMessage());
        }
        return -1;
    }

    /**
     * 烧录Oled Para校准系数
     *
     * @param cmd             烧录或导入
     * @param temperature
     * @param luminance
     * @param calibrationMode
     * @param coefficients    如果cmd为烧录此参数传null；cmd为导入，此参数传入需要导入的对应的系数。
     * @return ResultCode 结果
     */
    @Override
    public int setDeviceParaOledCalibration(int cmd, int temperature, int luminance, int calibrationMode, byte[] coefficients) {
        // Same return codes as setOledCalibration.
        if (!isServiceAvailable()) return -105;

        try {
            return lcdService.setDeviceParaOledCalibration(serviceId, cmd, temperature, luminance, calibrationMode, coefficients);
        } catch (RemoteException e) {
            Logger.error(e.getMessage());
        }
        return -1;
    }

    /**
     * 获取Oled Para校准系数
     *
     * @return 校准系数。
     */
    @Override
    public OledInfo getDeviceParaOledCalibration() {
        if (!isServiceAvailable()) return null;

        try {
            // A null from the service is logged but still returned, so callers see null alike for
            // an unusable session, a remote failure or an empty answer.
            OledInfo oledInfo = lcdService.getDeviceParaOledCalibration(serviceId);
            if (oledInfo == null) {
                Logger.error("Get OledInfo object is null.");
            }
            return oledInfo;
        } catch (RemoteException e) {
            Logger.error(e.getMessage());
        }
        return null;
    }

    /**
     * serviceId 0 marks a session that was never opened or has been released, and a dead binder
     * would make every remote call throw.
     */
    private boolean isServiceAvailable() {
        if (serviceId != 0
                && lcdService != null
                && lcdService.asBinder().isBinderAlive()) return true;
        return false;
    }

    /**
     * 创建截图
     *
     * @param context 主线程Context
     * @param view    指定View对象
     */
    @Override
    synchronized
    public void createCaptureScreen(Context context, final View view) {
        // The capture methods and release all synchronize on this object, so a release cannot
        // interleave with a capture start. After release viewHelper is null and these calls do
        // nothing.
        if (viewHelper != null) {
            viewHelper.startViewCapture(context, view);
        }
    }

    /**
     * 创建截图
     *
     * @param context  主线程Context
     * @param fragment 指定Fragment对象
     */
    @Override
    synchronized
    public void createCaptureScreen(Context context, Fragment fragment, FragmentManager fm) {
        if (viewHelper != null) {
            viewHelper.startFragmentCapture(context, fragment, fm);
        }
    }

    /**
     * 创建截图
     *
     * @param context 主线程Context
     */
    @Override
    synchronized
    public void createCaptureScreen(Context context) {
        if (viewHelper != null) {
            viewHelper.startScreenCapture(context);
        }
    }

    /**
     * 停止截图
     */
    @Override
    synchronized
    public void stopCaptureScreen() {
        if(viewHelper != null) {
            viewHelper.stopCapture();
        }
    }

    /**
     * 获取当前显示模式
     */
    @Override
    public int getCurrentDisplayMode() {
        // Unlike the other remote calls, this checks only for a null service, not serviceId or
        // binder liveness; a RemoteException yields -1.
        if (lcdService == null) {
            return -1;
        }

        try {
            return lcdService.getCurrentDisplayMode(serviceId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 释放设备
     */
    @Override
    synchronized
    public void release() {
        // The remote release is skipped when the session is already unusable. The local teardown
        // and the zeroing of serviceId run in every case, so a second release changes nothing.
        if (isServiceAvailable()) {
            try {
                lcdService.release(serviceId);
            } catch (RemoteException e) {
                Logger.error(TAG, "release:", e);
            }
        }
        if (viewHelper != null) {
            viewHelper.release();
            viewHelper = null;
        }
        // With serviceId 0, isServiceAvailable is false, and LCDClient treats a cached display
        // with serviceId 0 as closed and opens a new session.
        serviceId = 0;
    }

    /**
     * Holds at most one live capture callback. Every start first releases the previous callback's
     * presentation and references, so starting again replaces the current capture instead of
     * adding a second.
     */
    private final class DisplayViewHelper {
        private int serviceId;
        private ILCDServiceAIDL lcdService;
        private CaptureScreenCallback captureCallback;

        private DisplayViewHelper(int serviceId, ILCDServiceAIDL lcdService) {
            this.serviceId = serviceId;
            this.lcdService = lcdService;
        }

        private void startScreenCapture(Context context) {
            // The callback later needs a context to find the display and build the presentation,
            // but the service passes it none. So the application context is stored globally the
            // first time a capture starts.
            if (GodApplicationHolder.sContext == null) {
                GodApplicationHolder.sContext = context.getApplicationContext();
            }
            try {
                if (this.lcdService != null && this.lcdService.asBinder().isBinderAlive()) {
                    releaseCallback();
                    captureCallback = new CaptureScreenCallback();
                    // In sync mode onStarted builds no local UI, because it acts only in overlay
                    // mode.
                    lcdService.startCaptureScreen(serviceId, DisplayMode.DISPLAY_SYNC, captureCallback);
                }
            } catch (RemoteException e) {
                Logger.warn(TAG, e);
            }
        }


        private void startViewCapture(Context context, final View view) {
            if (context == null || view == null) {
                return;
            }
            // 自定义按传入的View 截图
            if (GodApplicationHolder.sContext == null) {
                GodApplicationHolder.sContext = context.getApplicationContext();
            }
            if (this.lcdService == null || !this.lcdService.asBinder().isBinderAlive()) {
                return;
            }
            startOverlayCapture(view);
        }


        private void startOverlayCapture(final View view) {
            // 默认选区截图
            this.releaseCallback();

            // releaseCallback runs before this check, so the old presentation is dismissed even
            // when the service is gone.
            if (lcdService == null || !this.lcdService.asBinder().isBinderAlive()) {
                return;
            }

            try {
                captureCallback = new CaptureScreenCallback();
                // The view is held only weakly until the service calls onStarted, so the caller
                // must keep it reachable until then.
                captureCallback.setOverlayView(view);
                lcdService.startCaptureScreen(serviceId, DisplayMode.DISPLAY_OVERLAY, captureCallback);
            } catch (RemoteException e) {
                Logger.warn(TAG, e);
            }
        }

        private void startFragmentCapture(Context context, Fragment fragment, FragmentManager fm) {
            if (context == null || fragment == null) {
                return;
            }
            // 自定义按传入的Fragment 截图
            if (GodApplicationHolder.sContext == null) {
                GodApplicationHolder.sContext = context.getApplicationContext();
            }
            if (this.lcdService == null || !this.lcdService.asBinder().isBinderAlive()) {
                return;
            }
            startFragmentCaptureSession(fragment, fm);
        }

        private void startFragmentCaptureSession(Fragment fragment, FragmentManager fm) {
            if (lcdService == null || !this.lcdService.asBinder().isBinderAlive()) {
                return;
            }
            // Catches any Exception, so failures while wrapping the fragment are logged along with
            // remote ones.
            try {
                releaseCallback();
                captureCallback = new CaptureScreenCallback();
                captureCallback.createLCDFragment(fragment, fm);
                lcdService.startCaptureScreen(serviceId, DisplayMode.DISPLAY_OVERLAY, captureCallback);
            } catch (Exception e) {
                Logger.warn(TAG, e);
            }
        }

        private void stopCapture() {
            // The service is told to stop only when it is reachable; the local presentation and
            // references are released either way.
            if (lcdService != null  && lcdService.asBinder().isBinderAlive()) {
                try {
                    lcdService.stopCaptureScreen(serviceId);
                } catch (RemoteException e) {
                    Logger.warn(TAG, e);
                }
            }
            releaseCallback();
        }

        private void releaseCallback() {
            if (captureCallback != null) {
                captureCallback.releaseDisplayResource();
                captureCallback = null;
            }
        }

        public void release() {
            releaseCallback();
            captureCallback = null;
        }

        /**
         * 截屏服务回调类
         */
        private class CaptureScreenCallback extends ICaptureScreenCallbackAIDL.Stub {

            /**
             * The view, fragment and manager are held weakly, so a callback retained by the remote
             * side does not keep the caller's UI alive. mLCDFragment is a strong reference that
             * keeps the wrapper alive until onStarted uses it, because nothing else refers to it.
             */
            private WeakReference<View> mOverlayView;
            private WeakReference<GlxssPresentationFragment> mFragment;
            private WeakReference<FragmentManager> mFragmentManager;
            private boolean mCreateLCDFragment = false;
            private Presentation mOverlayPresentation = null;
            private GlxssPresentationFragment mLCDFragment = null;

            public CaptureScreenCallback() {

            }

            @Override
            public void onPrepare(int serviceId, int mode) throws RemoteException {
                Logger.info(TAG, "onPrepare serviceId = " + serviceId + " displayMode = " + mode);
            }

            @Override
            public void onStarted(int serviceId, int mode, int displayId) throws RemoteException {
                Logger.info(TAG, "onStarted serviceId = " + serviceId + " displayMode = " + mode + " displayId = " + displayId);

                // Only overlay mode shows anything locally. The id from the service is resolved to
                // a virtual Display, and a start whose display is already gone is ignored.
                if (mode == DisplayMode.DISPLAY_OVERLAY) {
                    Display display = DisplayUtils.getVirtualDisplay(GodApplicationHolder.sContext, displayId);
                    if (display == null) {
                        return;
                    }
                    if (!mCreateLCDFragment) {
                        // The size is fixed at 640x400. The weak view reference is cleared once
                        // the presentation holds the view.
                        mOverlayPresentation = DisplayUtils.createPresentation(GodApplicationHolder.sContext, mOverlayView.get(), display, 640, 400);
                        mOverlayView.clear();
                        mOverlayPresentation.show();
                    } else {
                        // Fragment path: the wrapper is pointed at the display and shown as a
                        // dialog under the tag "LCDFragment". If the wrapper or manager has been
                        // collected, nothing is shown.
                        if (mFragment != null && mFragment.get() != null && mFragmentManager != null && mFragmentManager.get() != null) {
                            mFragment.get().setDisplay(GodApplicationHolder.sContext, display, 640, 400);
                            mFragment.get().show(mFragmentManager.get(), "LCDFragment");
                        }
                    }
                }
            }

            @Override
            public void onStopped(int serviceId, int mode, int displayId) throws RemoteException {
                Logger.info(TAG, "onStopped serviceId = " + serviceId + " displayMode = " + mode + " displayId = " + displayId);
                this.releaseDisplayResource();
            }

            @Override
            public void onError(int serviceId, int mode, int err) throws RemoteException {
                Logger.info(TAG, "onError serviceId = " + serviceId + " displayMode = " + mode + " code = " + err);

                // Only the overlay presentation is dismissed here; the fragment references and
                // mCreateLCDFragment keep their values.
                DisplayUtils.destroyPresentation(mOverlayPresentation);
                mOverlayPresentation = null;
            }

            public void setOverlayView(View view) {
                mOverlayView = new WeakReference<>(view);
            }

            public void createLCDFragment(Fragment fragment, FragmentManager fm) {
                // A second call on the same callback does nothing until releaseDisplayResource
                // resets the flag. onStarted picks the fragment path or the view path by this
                // flag.
                if (!mCreateLCDFragment) {
                    mLCDFragment = new LCDFragment(fragment);
                    mFragment = new WeakReference<GlxssPresentationFragment>(mLCDFragment);
                    mFragmentManager = new WeakReference<>(fm);
                    mCreateLCDFragment = true;
                }
            }


            /**
             * Can be called repeatedly. Resetting mCreateLCDFragment makes a later onStarted on
             * this callback take the view path again.
             */
            public void releaseDisplayResource() {
                if (mOverlayView != null) {
                    mOverlayView.clear();
                }
                DisplayUtils.destroyPresentation(mOverlayPresentation);
                mOverlayPresentation = null;
                if (mFragment != null) {
                    mFragment.clear();
                }
                mLCDFragment = null;
                if (mFragmentManager != null) {
                    mFragmentManager.clear();
                }
                mCreateLCDFragment = false;
            }

            @Override
            protected void finalize() throws Throwable {
                DisplayUtils.destroyPresentation(mOverlayPresentation);
                super.finalize();
            }
        }
    }
}
