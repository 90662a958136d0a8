/*
 * Shows a call's video cell in a draggable floating system window and closes it, or returns to
 * BusinessActivity, as the call's video sources change. showPopupWindow builds the window and
 * registers a receiver with NemoSDKUtil. Touch handling moves the window, and a near-stationary
 * touch counts as a tap that closes it and reopens BusinessActivity. All state is static and
 * shared: isShown gates showing and hiding, params and mWindowManager are reused by every drag
 * update, and popVideoView is read by the video-source callback. hidePopupWindow has to run before
 * another showPopupWindow can take effect.
 */
package com.valvirex.sample.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.valvirex.sample.BusinessActivity;
import com.valvirex.sample.R;
import com.valvirex.sample.VideoCellView;
import com.valvirex.sample.util.NemoSDKUtil;
import com.valvirex.sdk.otf.NemoSDK;
import com.valvirex.sdk.otf.NemoSDKListener;
import com.valvirex.sdk.otf.VideoInfo;

import java.util.List;

public class WindowUtils {
    private static final String TAG = "WindowUtils";
    private static View mView = null;
    private static WindowManager mWindowManager = null;
    private static Context mContext = null;
    private static WindowManager.LayoutParams params;
    /**
     * Set before the window is added and cleared only in hidePopupWindow; while it is true,
     * showPopupWindow returns at once.
     */
    public static Boolean isShown = false;
    // 触摸时坐标
    public static float mTouchX;
    public static float mTouchY;
    //起始触摸坐标
    public static float mStartX;
    public static float mStartY;

    /**
     * Latest raw touch position, with y reduced by the status bar height; shared between the touch
     * listener and updateViewPosition.
     */
    public static float x;
    public static float y;
    private static PopVideoView popVideoView;

    public static void showPopupWindow(final Context context, VideoCellView videoCellView) {
        if (isShown) {
            Log.i(TAG, "return cause already shown");
            return;
        }
        isShown = true;
        Log.i(TAG, "showPopupWindow");
        mContext = context;
        // 获取WindowManager
        mWindowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();

        // 设置LayoutParams(全局变量）相关参数
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        // Not focusable, so key input keeps going to the window beneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Top-left gravity makes params.x and params.y offsets from the top-left corner, which the
        // drag arithmetic in updateViewPosition relies on.
        params.gravity = Gravity.LEFT | Gravity.TOP;


        /**
         * 新建悬浮窗控件
         */
        mView = setUpView(context, videoCellView);
        mWindowManager.addView(mView, params);
        Log.i(TAG, "add view");
        // Registers the popup as the NemoSDKUtil receiver, replacing any receiver set before.
        NemoSDKUtil.getInstance(new NemoSDKUtil.MNemoSDKListener() {
            @Override
            public void onVideoDataSourceChange(List<VideoInfo> videoInfos) {
                // An empty list means no video is left: if BusinessActivity's isAutoBack and
                // isJoin are set and callState equals 1, the call is hung up and shared state
                // reset; otherwise the user is sent back to BusinessActivity.
                if(videoInfos.size() == 0){
                    if (BusinessActivity.isAutoBack && BusinessActivity.isJoin &&(BusinessActivity.callState == 1)) {
                        hidePopupWindow();
                        setFinish();
                    } else {
                        hidePopupWindow();
                        Intent intent = new Intent(context, BusinessActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("extra.room.makecall", false);
                        context.startActivity(intent);
                    }
                }else{
                    String remoteSource = popVideoView.getVideoCellView().getSourceId();
                    // When the cell shows the local stream nothing is updated; otherwise the list
                    // is searched for the participant the cell belongs to.
                    if(!remoteSource.equals(NemoSDK.getInstance().getLocalVideoStreamID())){
                        for(VideoInfo videoInfo : videoInfos){
                            if(popVideoView.getVideoCellView().getParticipantId() != videoInfo.getParticipantId()){
                                continue;
                            }
                            // The first matching entry refreshes the cell's source, name, mute
                            // flags and call mode, then returns so the popup stays open.
                            popVideoView.getVideoCellView().setSourceID(videoInfo.getDataSourceID());
                            popVideoView.getVideoCellView().setRemoteName(videoInfo.getRemoteName());
                            popVideoView.getVideoCellView().setVideoMute(videoInfo.isVideoMute());
                            popVideoView.getVideoCellView().setAudioMute(videoInfo.isAudioMute());
                            popVideoView.getVideoCellView().setCallMode(BusinessActivity.audioMode);
                            return;
                        }
                        // Reached only when the cell's participant is no longer in the list, so
                        // the popup closes and BusinessActivity is reopened.
                        hidePopupWindow();
                        Intent intent = new Intent(context, BusinessActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("extra.room.makecall", false);
                        context.startActivity(intent);
                    }
                }
            }

            @Override
            public void onContentStateChanged(NemoSDKListener.ContentState contentState) {

            }

            @Override
            public void onNewContentReceive(Bitmap content) {

            }

            @Override
            public void onRosterChange(int num) {

            }

            @Override
            public void onCallStateChange(NemoSDKListener.CallState state, String reason) {

            }

            @Override
            public void onCallFailed(int errorCode) {

            }

            @Override
            public void onConfMgmtStateChanged(int callIndex, String operation, boolean isMuteDisable) {

            }
        });
    }



    // 关闭Window
    public static void hidePopupWindow() {

        Log.i(TAG, "hide " + isShown + ", " + mView);
        // Does nothing unless the window is shown and a view exists, so calls after the first do
        // nothing; popVideoView.destroy stops its render timer.
        if (isShown && null != mView) {
            Log.i(TAG, "hidePopupWindow");
            mWindowManager.removeView(mView);

            popVideoView.destroy();
            isShown = false;

        }
    }

    /**
     * 布局及事件处理
     */
    private static View setUpView(final Context context, VideoCellView videoCellView) {
        Log.i(TAG, "setUp view");
        final View view = LayoutInflater.from(context).inflate(
                R.layout.layout_popupwindow, null);
        // Stored in the static field so the video-source callback and hidePopupWindow reach the
        // same cell container.
        popVideoView = (PopVideoView) view.findViewById(R.id.popup_window);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        Log.i(TAG, "width:" + width + ",height:" + height);
        // Width is a fifth of the screen width after subtracting 120 px, and height is a quarter
        // of the screen height; on a 1080 by 1920 display that gives 192 by 480.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((width-120) / 5, height / 4);
        popVideoView.setLayoutParams(layoutParams);
        popVideoView.setView(videoCellView);


        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                new Rect();
                int statusBarHeight = getStatusBarHeight(mContext);
                x = event.getRawX();
                y = event.getRawY() - statusBarHeight;
                Log.i(TAG, "currX" + x + "====currY" + y);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 获取相对View的坐标，即以此View左上角为原点
                        mTouchX = event.getX();
                        mTouchY = event.getY();
                        // The raw start point is kept apart from the in-view offset so ACTION_UP
                        // can measure total travel.
                        mStartX = x;
                        mStartY = y;
                        Log.i(TAG, "startX" + mTouchX + "====startY"
                                + mTouchY);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        updateViewPosition();
                        break;

                    case MotionEvent.ACTION_UP:
                        updateViewPosition();
                        // 移动距离很小时视为点击
                        if (Math.abs(x-mStartX) < 5 && Math.abs(y-mStartY) < 5) {
                            // For example, a touch at (100, 200) released at (103, 202) counts as
                            // a tap, while one released at (160, 200) only moves the window.
                            Log.i(TAG, "Windows Utils setOnClickListener");
                            hidePopupWindow();
                            Intent intent = new Intent(context, BusinessActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("extra.room.makecall", false);
                            context.startActivity(intent);
                        }
                        break;

                }
                return false;
            }
        });
        return view;
    }
    /**
     * 更新浮动窗口位置参数
     */
    private static void updateViewPosition() {

        // 更新浮动窗口位置参数
        if (mWindowManager != null) {
            // The window's top-left is placed at the finger minus the offset captured at
            // ACTION_DOWN, so the grabbed point stays under the finger; a finger at 300 with an
            // offset of 40 puts the window at x 260.
            params.x = (int) (x - mTouchX);
            params.y = (int) (y - mTouchY);
            mWindowManager.updateViewLayout(mView, params);  //刷新显示
        }
    }

    public static int getStatusBarHeight(Context mContext) {
        int result = 0;
        // Looks up the platform's status bar height dimension by name and returns 0 when that
        // resource is not found.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Hangs up and sets BusinessActivity's shared static fields to fixed values. It then detaches
     * NemoSDKUtil, so the next getInstance call registers a fresh SDK listener.
     */
    private static void setFinish() {
        NemoSDK.getInstance().hangup();
        BusinessActivity.foregroundCamera = true;
        BusinessActivity.micMute = false;
        BusinessActivity.audioMode = false;
        BusinessActivity.connctionEvnet = null;
        BusinessActivity.isControl = false;
        BusinessActivity.isInvite = false;
        BusinessActivity.callBean = null;
        BusinessActivity.actionCommon = null;
        BusinessActivity.myName = null;
        BusinessActivity.callState = 0;
        BusinessActivity.isJoin = false;
        BusinessActivity.isAutoBack = false;

        NemoSDKUtil.destory();
    }
}
