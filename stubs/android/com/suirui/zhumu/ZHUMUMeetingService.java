// Stand-in for the Zhumu meeting SDK (com.suirui.zhumu.ZHUMUMeetingService): joins a meeting by opening the app's
// meeting screen (its activity that extends us.zoom.sdk.MeetingActivity) and keeps the meeting state, which that
// screen updates (connecting, in meeting, idle after leaving).
package com.suirui.zhumu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Keeps one meeting's number and status. joinMeeting checks, in order, that the SDK is initialized
 * and a context is given, that the number is not empty, that the status is idle, and that the app
 * declares an activity extending us.zoom.sdk.MeetingActivity. It then sets the status to
 * connecting and starts that activity with the join details and options as intent extras.
 */
public class ZHUMUMeetingService {
    public static final int MEETING_STATUS_IDLE = 0;
    public static final int MEETING_STATUS_CONNECTING = 1;
    public static final int MEETING_STATUS_INMEETING = 2;

    public static final int RESULT_OK = 0;
    public static final int RESULT_NOT_INITIALIZED = 1;
    public static final int RESULT_INVALID_MEETING_NO = 2;
    public static final int RESULT_IN_MEETING = 3;
    public static final int RESULT_NO_MEETING_SCREEN = 4;

    public static final String EXTRA_MEETING_NO = "zhumu.meeting_no";
    public static final String EXTRA_DISPLAY_NAME = "zhumu.display_name";
    public static final String EXTRA_PASSWORD = "zhumu.password";
    public static final String EXTRA_NO_INVITE = "zhumu.no_invite";
    public static final String EXTRA_NO_BOTTOM_TOOLBAR = "zhumu.no_bottom_toolbar";
    public static final String EXTRA_NO_TITLEBAR = "zhumu.no_titlebar";
    public static final String EXTRA_VIEWS_OPTIONS = "zhumu.meeting_views_options";

    private volatile int meetingStatus = MEETING_STATUS_IDLE;
    private volatile String meetingNo;

    ZHUMUMeetingService() {
    }

    public int getMeetingStatus() {
        return meetingStatus;
    }

    /** Set by the meeting screen as it connects and leaves. */
    public void setMeetingStatus(int status) {
        meetingStatus = status;
        if (status == MEETING_STATUS_IDLE) {
            meetingNo = null;
        }
    }

    public String getCurrentMeetingNo() {
        return meetingNo;
    }

    public int joinMeeting(Context context, String meetingNo, String displayName, String password,
                           ZHUMUJoinMeetingOptions options) {
        if (!ZHUMUSdk.getInstance().isInitialized() || context == null) {
            return RESULT_NOT_INITIALIZED;
        }
        if (TextUtils.isEmpty(meetingNo)) {
            return RESULT_INVALID_MEETING_NO;
        }
        if (meetingStatus != MEETING_STATUS_IDLE) {
            return RESULT_IN_MEETING;
        }
        Class<?> screen = findMeetingScreen(context);
        if (screen == null) {
            return RESULT_NO_MEETING_SCREEN;
        }
        this.meetingNo = meetingNo;
        meetingStatus = MEETING_STATUS_CONNECTING;
        Intent intent = new Intent(context, screen);
        intent.putExtra(EXTRA_MEETING_NO, meetingNo);
        intent.putExtra(EXTRA_DISPLAY_NAME, displayName);
        intent.putExtra(EXTRA_PASSWORD, password);
        if (options != null) {
            intent.putExtra(EXTRA_NO_INVITE, options.no_invite);
            intent.putExtra(EXTRA_NO_BOTTOM_TOOLBAR, options.no_bottom_toolbar);
            intent.putExtra(EXTRA_NO_TITLEBAR, options.no_titlebar);
            intent.putExtra(EXTRA_VIEWS_OPTIONS, options.meeting_views_options);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return RESULT_OK;
    }

    /** The app's declared activity that extends us.zoom.sdk.MeetingActivity. */
    private static Class<?> findMeetingScreen(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities == null) {
                return null;
            }
            for (ActivityInfo activity : info.activities) {
                try {
                    Class<?> c = Class.forName(activity.name, false, context.getClassLoader());
                    if (us.zoom.sdk.MeetingActivity.class.isAssignableFrom(c)) {
                        return c;
                    }
                } catch (ClassNotFoundException | LinkageError ignored) {
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }
}
