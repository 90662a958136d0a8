// Stand-in for the video-call SDK (com.valvirex.sdk.model): an AI (face) feature option of a call. The app only
// passes it around; the stand-in offers no AI features.
package com.valvirex.sdk.model;

public class AIParam {
    private final String name;

    public AIParam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
