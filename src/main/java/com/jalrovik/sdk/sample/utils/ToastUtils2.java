/*
 * Shows string resources in one shared, centered short toast built lazily from the application
 * context, so later calls replace its text instead of stacking new toasts.
 */
package com.jalrovik.sdk.sample.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.rallefen.hmdoctor.HmApplication;

import java.lang.ref.WeakReference;

public class ToastUtils2 {

  /**
   * Held weakly and captured once, when the class loads.
   */
  private static WeakReference<Context> mContext = new WeakReference<>(HmApplication.getContext());

  private static Toast mToast = null;


  /**
   * Synchronized so two callers cannot each build a toast.
   */
  public synchronized static void showToast(int strId) {

    if (mToast == null && mContext.get() != null) {

      mToast = Toast.makeText(mContext.get(), "", Toast.LENGTH_SHORT);

      mToast.setGravity(Gravity.CENTER, 0, 0);

    }

    mToast.setDuration(Toast.LENGTH_SHORT);

    mToast.setText(strId);

    mToast.show();
  }

}
