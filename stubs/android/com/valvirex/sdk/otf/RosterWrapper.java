// Stand-in for the video-call SDK (com.valvirex.sdk.otf): the people in a call, besides oneself.
package com.valvirex.sdk.otf;

public class RosterWrapper {
    private final int participantsNum;

    public RosterWrapper(int participantsNum) {
        this.participantsNum = participantsNum;
    }

    public int getParticipantsNum() {
        return participantsNum;
    }
}
