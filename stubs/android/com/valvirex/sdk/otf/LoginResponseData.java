// Stand-in for the video-call SDK (com.valvirex.sdk.otf): what a login to the video service hands back.
package com.valvirex.sdk.otf;

public class LoginResponseData {
    private final String displayName;
    private final String externalUserId;
    private final String callNumber;

    public LoginResponseData(String displayName, String externalUserId, String callNumber) {
        this.displayName = displayName;
        this.externalUserId = externalUserId;
        this.callNumber = callNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getExternalUserId() {
        return externalUserId;
    }

    /** This account's own number on the video service. */
    public String getCallNumber() {
        return callNumber;
    }

    @Override
    public String toString() {
        return "LoginResponseData{" + displayName + ", " + externalUserId + ", " + callNumber + "}";
    }
}
