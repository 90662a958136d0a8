// Stand-in for the video-call SDK (com.valvirex.sdk.otf): one remote participant's video stream in a call.
package com.valvirex.sdk.otf;

public class VideoInfo {
    private final int participantId;
    private final String dataSourceID;
    private final String remoteName;
    private boolean audioMute;
    private boolean videoMute;
    private boolean content;

    public VideoInfo(int participantId, String dataSourceID, String remoteName) {
        this.participantId = participantId;
        this.dataSourceID = dataSourceID;
        this.remoteName = remoteName;
    }

    public int getParticipantId() {
        return participantId;
    }

    public String getDataSourceID() {
        return dataSourceID;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public boolean isAudioMute() {
        return audioMute;
    }

    public void setAudioMute(boolean audioMute) {
        this.audioMute = audioMute;
    }

    public boolean isVideoMute() {
        return videoMute;
    }

    public void setVideoMute(boolean videoMute) {
        this.videoMute = videoMute;
    }

    /** True for a shared-content stream rather than a camera. */
    public boolean isContent() {
        return content;
    }

    public void setContent(boolean content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "VideoInfo{" + participantId + ", " + dataSourceID + ", " + remoteName + "}";
    }
}
