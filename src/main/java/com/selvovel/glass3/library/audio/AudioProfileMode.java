package com.selvovel.glass3.library.audio;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks an int that is an audio profile mode. */
@Retention(RetentionPolicy.SOURCE)
public @interface AudioProfileMode {
}
