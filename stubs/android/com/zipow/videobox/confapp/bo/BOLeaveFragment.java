// Stand-in for the Zoom meeting SDK (com.zipow.videobox.confapp.bo): the ways of leaving a breakout session, as
// passed to MeetingActivity.selectBOLeaveType.
package com.zipow.videobox.confapp.bo;

public class BOLeaveFragment {
    /** Leave the breakout room only, back to the main meeting. */
    public static final int BO_TYPE_LEAVE_BO = 0;
    /** Leave the whole meeting. */
    public static final int BO_TYPE_LEAVE_MEETING = 1;

    private BOLeaveFragment() {
    }
}
