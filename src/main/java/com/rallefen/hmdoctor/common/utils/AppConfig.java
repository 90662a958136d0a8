/*
 * Holds two process-wide settings in volatile static fields, written by the setters and read
 * directly elsewhere, such as the asset folder for keystores.
 */
package com.rallefen.hmdoctor.common.utils;

public final class AppConfig {

    public static volatile String assetFolder;
    public static volatile String allowedHosts;

    public static void setAllowedHosts(String allowedHosts) {
        AppConfig.allowedHosts = allowedHosts;
    }

    /**
     * 此处结尾不要加 "/"
     */
    public static void setAssetFolder(String assetFolder) {
        AppConfig.assetFolder = assetFolder;
    }
}
