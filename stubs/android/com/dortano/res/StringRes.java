/*
 * Stand-in for the measuring-device SDK's string table com.dortano.res.StringRes: string resource
 * ids (in the app's resources) for the texts the SDK reports.
 */
package com.dortano.res;

import com.rallefen.hmdoctor.R;

public final class StringRes {
    /** Message sent with status 10000 when the SDK's authentication succeeds. */
    public static final int SDK_AUTHENTICATION_SUCCESS = R.string.sdk_authentication_success;
    /** Sample-type description of a blood sugar sample. */
    public static final int blood_sugar = R.string.sdk_blood_sugar;
    /** Sent instead of a value that is below the meter's range. */
    public static final int blood_sugar_L = R.string.sdk_blood_sugar_l;
    /** Sent instead of a value that is above the meter's range. */
    public static final int blood_sugar_H = R.string.sdk_blood_sugar_h;
    /** Sent instead of a microalbumin value below the strip's range. */
    public static final int micro_filter_low = R.string.sdk_micro_filter_low;
    /** Sent instead of a urine creatinine value below the strip's range. */
    public static final int urinary_filter_low = R.string.sdk_urinary_filter_low;

    private StringRes() {
    }
}
