/*
 * Stand-in for the measuring-device SDK's resource table com.dortano.SdkResources: string
 * resource ids (in the app's resources) for the texts the SDK reports.
 */
package com.dortano;

import com.rallefen.hmdoctor.R;

public final class SdkResources {

    private SdkResources() {
    }

    public static final class StringRes {
        /** Result message of a label print that failed. */
        public static final int print_fail = R.string.sdk_print_fail;
        /** Result message of a label print that went through. */
        public static final int print_success = R.string.sdk_print_success;

        private StringRes() {
        }
    }
}
