package com.selvovel.glass3.library.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks an int that is a YUV pixel format. */
@Retention(RetentionPolicy.SOURCE)
public @interface YuvFormat {
}
