/*
 * Abstract dialog base that removes the window title and shows the dialog_bluetooth layout when
 * built; it wires no views or callbacks of its own.
 */
package com.rallefen.hmdoctor.ecg.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Window;

import com.rallefen.hmdoctor.R;

public abstract class BluetoothDialog extends Dialog {
    public BluetoothDialog(Context context) {
        super(context);
        // Runs during construction so the title feature is requested before any content is set.
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void init(Context context) {
        //设置为无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //装载布局文件
        setContentView(R.layout.dialog_bluetooth);
    }
}
