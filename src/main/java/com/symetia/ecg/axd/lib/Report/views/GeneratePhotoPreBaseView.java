package com.symetia.ecg.axd.lib.Report.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.symetia.ecg.axd.lib.Report.bean.PrintBeanInfo;
import com.symetia.ecg.axd.lib.collect.bean.EffectivePointData;

import java.util.List;

/**
 * A view that draws an ECG report picture (grid, leads and texts) from the playback points, the
 * lead ranges and the report texts; subclasses choose the paper format.
 */
public abstract class GeneratePhotoPreBaseView extends View {

    public GeneratePhotoPreBaseView(Context context) {
        super(context);
    }

    public GeneratePhotoPreBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GeneratePhotoPreBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void setPrintData(List<EffectivePointData> effectivePoints, float[][] channelData, PrintBeanInfo printInfo);
}
