// Stand-in for the Zoom meeting SDK (us.zoom.sdk.MeetingActivity): the meeting screen an app customises by
// subclassing (layout, buttons). There is no meeting cloud here: the screen shows the subclass's layout, "connects"
// right after it is created (onMeetingConnected), keeps this side's audio/video mute and camera choice, and leaves
// the meeting on selectBOLeaveType(BO_TYPE_LEAVE_MEETING). The meeting state is kept in the Zhumu meeting service
// (ZHUMUSdk), which starts this screen.
package us.zoom.sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.suirui.zhumu.ZHUMUMeetingService;
import com.suirui.zhumu.ZHUMUSdk;
import com.zipow.videobox.confapp.bo.BOLeaveFragment;
import com.zipow.videobox.view.video.VideoView;

public class MeetingActivity extends Activity implements View.OnClickListener, VideoView.Listener {
    private static final String TAG = "MeetingActivity";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean audioMuted;
    private boolean videoMuted;
    private int cameraIndex;
    private boolean connected;
    private boolean left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isSensorOrientationEnabled()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        int layout = getLayout();
        if (layout != 0) {
            setContentView(layout);
        }
        final ZHUMUMeetingService service = ZHUMUSdk.getInstance().getMeetingService();
        service.setMeetingStatus(ZHUMUMeetingService.MEETING_STATUS_CONNECTING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (left || isFinishing()) {
                    return;
                }
                connected = true;
                service.setMeetingStatus(ZHUMUMeetingService.MEETING_STATUS_INMEETING);
                onMeetingConnected();
            }
        });
    }

    /** The layout of the meeting screen; 0 for none. */
    protected int getLayout() {
        return 0;
    }

    /** True lets the screen turn with the device. */
    protected boolean isSensorOrientationEnabled() {
        return true;
    }

    /** Called once this side is in the meeting. */
    protected void onMeetingConnected() {
    }

    /** Called when the meeting puts this side in or out of silent (waiting) mode. */
    protected void onSilentModeChanged(boolean inSilentMode) {
    }

    @Override
    public void onVideoViewDown(MotionEvent e) {
    }

    @Override
    public void onClick(View view) {
    }

    /** Leaves: BO_TYPE_LEAVE_MEETING ends this side's meeting and closes the screen. */
    public void selectBOLeaveType(int type) {
        if (type != BOLeaveFragment.BO_TYPE_LEAVE_MEETING || left) {
            return;
        }
        left = true;
        connected = false;
        ZHUMUSdk.getInstance().getMeetingService().setMeetingStatus(ZHUMUMeetingService.MEETING_STATUS_IDLE);
        if (!isFinishing()) {
            finish();
        }
    }

    public void switchToNextCamera() {
        int count = Math.max(1, Camera.getNumberOfCameras());
        cameraIndex = (cameraIndex + 1) % count;
    }

    public int getCameraIndex() {
        return cameraIndex;
    }

    /** Mutes or unmutes this side's microphone. */
    public void doAudioAction() {
        audioMuted = !audioMuted;
    }

    /** The video option of this side: turns its camera video off or back on. */
    public void showVideoOptions() {
        videoMuted = !videoMuted;
    }

    /** No participant list is kept here beyond this side. */
    public void showParticipants() {
        Log.i(TAG, "participants: 1 (this side)");
    }

    public boolean isVideoMuted() {
        return videoMuted;
    }

    public boolean isAudioMuted() {
        return audioMuted;
    }

    public boolean isMeetingConnected() {
        return connected;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (!left) {
            left = true;
            ZHUMUSdk.getInstance().getMeetingService().setMeetingStatus(ZHUMUMeetingService.MEETING_STATUS_IDLE);
        }
    }
}
