/*
 * Presentation subclass that adds nothing: both constructors pass the outer context, the target
 * Display and, optionally, a theme straight to Presentation.
 */
package com.selvovel.glass3.core.lcd.client;

import android.app.Presentation;
import android.content.Context;
import android.view.Display;

/**
 * Presentation shown on the glasses display.
 */
public class GlxssPresentation extends Presentation {
    public GlxssPresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }

    public GlxssPresentation(Context outerContext, Display display, int theme) {
        super(outerContext, display, theme);
    }
}
