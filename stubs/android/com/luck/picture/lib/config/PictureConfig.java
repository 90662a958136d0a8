/*
 * Stand-in for PictureSelector (com.luck.picture.lib, v2 fork): selection constants.
 */
package com.luck.picture.lib.config;

public final class PictureConfig {
    /** One item may be picked. */
    public static final int SINGLE = 1;
    /** Several items may be picked (up to maxSelectNum). */
    public static final int MULTIPLE = 2;

    /** Media kinds passed to openGallery. */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_IMAGE = 1;

    /** Key under which the picked media travel in the result Intent. */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    private PictureConfig() {
    }
}
