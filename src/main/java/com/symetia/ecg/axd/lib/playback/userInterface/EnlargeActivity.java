/*
 * Shows one ECG lead's samples enlarged in their own screen next to a ruler, and can save the
 * drawn waveform as an image file. onCreate reads the calibration factor, lead choice, sample
 * rate, grid width and an index list from the launching Intent, and takes the sample array from
 * the PlaybackDataLoader singleton. A one-shot pre-draw listener posts to refreshHandler, which
 * hands the data to EnlargeView and RulerView once layout has run. The print button posts a
 * delayed message to saveHandler, which draws EnlargeView into a bitmap and writes it under
 * external storage.
 */
package com.symetia.ecg.axd.lib.playback.userInterface;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.symetia.ecg.axd.lib.R;
import com.symetia.ecg.axd.lib.playback.others.PlaybackDataLoader;
import com.symetia.ecg.axd.lib.playback.views.EnlargeView;
import com.symetia.ecg.axd.lib.playback.views.RulerView;
import com.symetia.ecg.axd.lib.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 心电图放大视图
 */

public class EnlargeActivity extends AppCompatActivity {

    private View rootView;
    /**
     * Lead number taken from the "signalInt" extra; both views receive it.
     */
    private int signalIndex;//信号种类

    private EnlargeView enlargeView;
    private RulerView rulerView;
    /**
     * Set in onCreate only when "signalInt" is present and lineIndex is -1, 1 or 2; refreshHandler
     * reads it without checking.
     */
    private short[] sourceArray;//原始数据
    private float calibrationScale;//校准系数

    //数据绘制
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            // Two passes find the maximum and minimum, both seeded from element 0; they feed only
            // the log line below.
            short max = sourceArray[0], min = sourceArray[0];
            for (int j = 0; j < sourceArray.length; j++) {
                if (sourceArray[j] > max) {
                    max = sourceArray[j];
                }
            }

            for (int j = 0; j < sourceArray.length; j++) {
                if (sourceArray[j] < min) {
                    min = sourceArray[j];
                }
            }

            LogUtils.v("mSourceArray.length---->" + sourceArray.length + "--max-->" + max + "--min--->" + min);

            // Runs after the pre-draw callback, so the views already have measured sizes; the
            // ruler and scroll view ids let EnlargeView find those views under rootView.
            enlargeView.setData(signalIndex, rootView, R.id.rulerView, R.id.xScrollView,
                    sourceArray, lpIndexList, smallGridWidth, digestFrequency, calibrationScale);
            rulerView.setData(signalIndex, smallGridWidth, sourceArray, null, calibrationScale);

        }
    };

    private Bitmap mBitmap;

    /**
     * The default is replaced in onCreate by three times the "smallGridWidth" extra, e.g. the
     * extra's default 10 gives 30 pixels.
     */
    private float smallGridWidth = 30;//标准小格宽度，单位像素
    Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Captures enlargeView at its current width and height, 500 ms after the print tap.
            mBitmap = drawViewToBitmap(enlargeView);
            saveBitmap(mBitmap);
            Log.i("ecg", "--------mBitmap:" + mBitmap.getByteCount());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blb_activity_enlarge);
        rootView = findViewById(R.id.activity_enlarge);
        //得到上一个activity传递过来的数据
        Intent intent = getIntent();
        calibrationScale = intent.getFloatExtra("calibrationScale", 1);
        int lineIndex = intent.getIntExtra("lineIndex", -1);
        int signalInt = intent.getIntExtra("signalInt", -1);
        if (signalInt != -1) {
            this.signalIndex = signalInt;
            // An absent lineIndex (-1) or 1 selects getLeadSamplesB, 2 selects getLeadSamplesA;
            // any other value leaves sourceArray unset.
            if (lineIndex == -1 || lineIndex == 1) {
                sourceArray = PlaybackDataLoader.getInstance().getLeadSamplesB(signalInt);
            } else if (lineIndex == 2) {
                sourceArray = PlaybackDataLoader.getInstance().getLeadSamplesA(signalInt);
            }
        }
        digestFrequency = intent.getFloatExtra("digestFre", 500);
        smallGridWidth = intent.getFloatExtra("smallGridWidth", 10);
        // The enlarged view draws each small grid at triple the caller's width, e.g. 10 px becomes
        // 30 px.
        smallGridWidth = 3 * smallGridWidth;
        lpIndexList = intent.getIntegerArrayListExtra("lPIndex");
        enlargeView = (EnlargeView) findViewById(R.id.enLargeView);
        rulerView = (RulerView) findViewById(R.id.rulerView);
        findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The listener removes itself first, so the refresh is posted only once, after layout;
        // returning true lets the frame draw.
        enlargeView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                enlargeView.getViewTreeObserver().removeOnPreDrawListener(this);
                refreshHandler.sendEmptyMessage(100);
                return true;
            }
        });
        findViewById(R.id.printView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 500 ms delay gives the view time to finish drawing before it is copied.
                saveHandler.sendEmptyMessageDelayed(0, 500);

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private String savePath = Environment.getExternalStorageDirectory() + "/doctor/savePage.jpg";


    private List<Integer> lpIndexList = new ArrayList<>();
    private float digestFrequency = 500;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i("ecg", "--------------action activity:" + event.getAction());
        return super.onTouchEvent(event);
    }

    //将bitmap数据保存到文件中
    public void saveBitmap(Bitmap bitmap) {
        Log.e("ecg", "保存图片");
        // Every save writes the same "heartrate.jpg" under the doctor folder of external storage,
        // replacing the previous image; a failed createNewFile is only logged, and the stream
        // below then reports its own error.
        File f = new File(Environment.getExternalStorageDirectory() + "/doctor/", "heartrate" + ".jpg");
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
            fos.flush();
            Log.i("ecg", "已经保存");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            // Closing in finally releases the stream on success and on both caught failures.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The ARGB_8888 bitmap matches the view's current size; a view with zero width or height makes
     * createBitmap throw.
     */
    public Bitmap drawViewToBitmap(View view) {
        // 创建对应大小的bitmap
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

}
