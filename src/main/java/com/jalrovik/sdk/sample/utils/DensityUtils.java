/*
 * Converts density-independent pixels to screen pixels with the context's display metrics,
 * dropping any fraction through the int cast.
 */
package com.jalrovik.sdk.sample.utils;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils {
  public static int dpToPx(Context context, float dp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        context.getResources().getDisplayMetrics());
  }

}
