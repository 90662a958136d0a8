/*
 * Defines integer display-mode constants for none, sync and overlay, and wraps one value; the
 * source-retained annotation is gone at runtime.
 */
package com.selvovel.glass3.core.lcd;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DisplayMode {
   public static final int DISPLAY_NONE = -1;
   public static final int DISPLAY_SYNC       = 0;
   public static final int DISPLAY_OVERLAY    = 1;

   private int value;

   public DisplayMode(int value) {
      this.value = value;
   }

   @Retention(RetentionPolicy.SOURCE)
   @interface DisplayModeDef{}

}
