// Stand-in for the video-call SDK (com.valvirex.sdk.otf): start-up settings of NemoSDK (the server/config string
// the app hands in).
package com.valvirex.sdk.otf;

public class Settings {
    private final String config;

    public Settings(String config) {
        this.config = config == null ? "" : config;
    }

    public String getConfig() {
        return config;
    }
}
