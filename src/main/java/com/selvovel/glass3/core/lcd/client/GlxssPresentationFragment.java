/*
 * A DialogFragment whose dialog is a GlxssPresentation on a chosen display, so showing the
 * fragment puts its views on that display. setDisplay must be called before show: onCreateDialog
 * then returns the prepared presentation, and onDestroy dismisses it.
 */
package com.selvovel.glass3.core.lcd.client;

import android.app.Dialog;
import android.app.Presentation;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

public abstract class GlxssPresentationFragment extends androidx.fragment.app.DialogFragment {
    private static final String TAG = "GlxssPresentationFragment";
    private Display display = null;
    private GlxssPresentation presentation = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no display set, the fragment falls back to an ordinary dialog on the default
        // display.
        return (Dialog)(this.presentation == null ? super.onCreateDialog(savedInstanceState) : this.presentation);
    }

    public void setDisplay(Context context, Display display, int width, int height) {
        // Passing null drops the prepared presentation, so the next dialog is a normal one.
        if (display == null) {
            this.presentation = null;
        } else {
            presentation = new GlxssPresentation(context, display, getTheme());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Unlike DisplayUtils, the overlay type is always set here. The size is set to the
                // given width and height, and all flags are replaced by 8.
                presentation.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                presentation.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
            }

            WindowManager.LayoutParams lp = presentation.getWindow().getAttributes();
            lp.width = width;
            lp.height = height;
            lp.flags = 8;
            presentation.getWindow().setAttributes(lp);
        }

        this.display = display;
    }

    public Display getDisplay() {
        return this.display;
    }

    public void destoryPresentation(Presentation presentation) {
        if (presentation != null) {
            Log.d(TAG, "Dismissing presentation because the current route no longer has a presentation display.");

            try {
                presentation.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        if(presentation != null) {
            destoryPresentation(presentation);
        }
        super.onDestroy();
    }
}
