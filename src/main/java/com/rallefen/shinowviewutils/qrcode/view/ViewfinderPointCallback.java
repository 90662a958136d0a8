/*
 * Forwards each possible result point reported by ZXing during decoding to the given
 * ViewfinderView, which stores it through addPossibleResultPoint.
 */
package com.rallefen.shinowviewutils.qrcode.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderPointCallback implements ResultPointCallback {

    private final ViewfinderView viewfinderView;

    public ViewfinderPointCallback(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinderView.addPossibleResultPoint(point);
    }
}
