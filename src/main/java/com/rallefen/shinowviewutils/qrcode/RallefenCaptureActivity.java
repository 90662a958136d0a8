/*
 * Scans a QR code or barcode with the back camera and hands its text back to the caller. onCreate
 * builds the whole screen in code (camera surface, viewfinder overlay, title, back button and tip)
 * and sets the hints of the shared zxing reader. onResume opens the camera and onPause releases
 * it. The preview starts only once both the camera and the surface exist, whichever comes last.
 * Each preview frame goes through onPreviewFrame and decode, and the first frame that yields text
 * ends the activity through onScanned.
 */
package com.rallefen.shinowviewutils.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.rallefen.shinowviewutils.qrcode.view.ViewfinderPointCallback;
import com.rallefen.shinowviewutils.qrcode.view.ViewfinderView;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描二维码/条码：打开后置相机，逐帧识别（zxing），识别成功后以 RESULT_OK 返回识别出的文字（extra “RESULT”）。
 * extra.shinowcap.title：标题。调用方需先取得摄像头权限。
 */
public class RallefenCaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public static final String EXTRA_TITLE = "extra.shinowcap.title";
    public static final String RESULT = "RESULT";

    /**
     * Non-null only between openCamera and closeCamera; openCamera returns early while it is set,
     * so repeated resumes open one camera.
     */
    private Camera camera;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; the preview is only started while it
     * holds a surface.
     */
    private SurfaceHolder surfaceHolder;
    private ViewfinderView viewfinderView;
    /**
     * One reader is reused for every frame: its hints are set once in onCreate and its state is
     * reset after each decode attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * decoding blocks re-entry while a frame is being decoded; done stays true after the first
     * success so frames arriving while the activity finishes are ignored.
     */
    private boolean decoding = false;
    private boolean done = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        SurfaceView surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewfinderView = new ViewfinderView(this);
        root.addView(viewfinderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView titleText = new TextView(this);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        titleText.setText(TextUtils.isEmpty(title) ? "扫一扫" : title);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setGravity(Gravity.CENTER);
        // The title, back and tip bars share this height of 48 dp in pixels, e.g. 96 px at density
        // 2, which makes the back button 144 px wide.
        int barHeight = (int) (48 * getResources().getDisplayMetrics().density);
        root.addView(titleText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight, Gravity.TOP));
        TextView backText = new TextView(this);
        backText.setText("返回");
        backText.setTextColor(Color.WHITE);
        backText.setGravity(Gravity.CENTER);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        root.addView(backText, new FrameLayout.LayoutParams(barHeight * 3 / 2, barHeight, Gravity.TOP | Gravity.START));
        TextView tipText = new TextView(this);
        tipText.setText("将二维码/条码放入框内，即可自动扫描");
        tipText.setTextColor(Color.WHITE);
        tipText.setGravity(Gravity.CENTER);
        root.addView(tipText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight, Gravity.BOTTOM));
        setContentView(root);

        // The reader reports decoded text as UTF-8, and the point callback is built around the
        // viewfinder so that points found during decoding can be drawn on it.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderPointCallback(viewfinderView));
        reader.setHints(hints);
        // surfaceCreated may run before or after onResume, so both paths check the other half
        // before starting the preview.
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() returns null when there is no back-facing camera and throws when the
            // camera is busy or access is refused; both cases end at the toast below with camera
            // null.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, "无法打开摄像头，请检查摄像头权限", Toast.LENGTH_SHORT).show();
            return;
        }
        // The preview is turned 90 degrees for the portrait screen, so the viewfinder is given the
        // preview size with width and height swapped.
        camera.setDisplayOrientation(90);
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (size != null) {
            viewfinderView.setPreviewSize(size.height, size.width);
        }
        // The frame callback is set before the preview starts so no early frame is missed.
        camera.setPreviewCallback(this);
        if (surfaceHolder != null) {
            // On a resume where the surface still exists the preview starts here; otherwise
            // surfaceCreated starts it.
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            Toast.makeText(this, "摄像头预览失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed before stopping, so no frame reaches onPreviewFrame for a
            // released camera; nulling the field lets the next openCamera open a fresh one.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }

    /**
     * 一帧预览画面（NV21）：识别其中的二维码/条码
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (done || decoding || data == null || cam == null) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        // Only the NV21 luminance plane is read, and it takes the first width*height bytes, so
        // shorter buffers are skipped; e.g. 1280x720 needs at least 921600 bytes.
        if (size == null || data.length < size.width * size.height) {
            return;
        }
        decoding = true;
        try {
            String text = decode(data, size.width, size.height);
            if (text != null) {
                done = true;
                onScanned(text);
            }
        } finally {
            // Cleared in finally so an exception from decode or onScanned cannot leave later
            // frames blocked.
            decoding = false;
        }
    }

    /**
     * 识别NV21图像中的码，识别不出时返回null
     */
    protected String decode(byte[] data, int width, int height) {
        // The crop covers the whole frame and is not mirrored, so a code is found anywhere in the
        // preview, not only inside the drawn box.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (NotFoundException e) {
            // No code in this frame is the usual outcome; it and other reader failures such as
            // checksum or format errors give null, and the next frame is tried.
            return null;
        } catch (ReaderException e) {
            return null;
        } finally {
            // Clears reader state after every attempt, successful or not, so one frame does not
            // affect the next.
            reader.reset();
        }
    }

    /**
     * 识别成功：返回结果
     */
    protected void onScanned(String text) {
        Intent intent = new Intent();
        // Subclasses can change the extra name by overriding resultKey, or the whole reply by
        // overriding onScanned.
        intent.putExtra(resultKey(), text);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 返回结果的extra名
     */
    protected String resultKey() {
        return RESULT;
    }
}
