/*
 * Stand-in for com.selvovel.support.uvc (UVC camera preview renderer). The real one renders with
 * OpenGL; this one works on the CPU: the camera draws into getSurface() (an ImageReader in RGBA),
 * each frame is kept as a Bitmap and drawn onto every surface added with addSurface (preview,
 * encoder), and captureStill writes the latest frame to a JPEG (or PNG for a ".png" path).
 */
package com.selvovel.support.uvc.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Frames drawn into the ImageReader surface are turned into Bitmaps on a handler thread of the
 * renderer's own, with any row padding cropped off. Each frame is kept as the latest one and
 * stretched onto every valid registered output surface. resize swaps in a new reader and reports
 * its surface through onCreate. captureStill compresses a copy of the latest frame at quality 90.
 * release clears the outputs, closes the reader, quits the thread and calls onDestroy, and does
 * nothing after the first call.
 */
public class Renderer {
    private static final String TAG = "Renderer";
    private final RenderListener listener;
    private final HandlerThread thread;
    private final Handler handler;
    private final Map<Integer, Surface> outputs = new LinkedHashMap<>();
    private final Object frameLock = new Object();
    private ImageReader reader;
    private Bitmap lastFrame;
    private int width;
    private int height;
    private boolean released;

    public Renderer(int width, int height, RenderListener listener) {
        this.listener = listener;
        thread = new HandlerThread("UVCRenderer");
        thread.start();
        handler = new Handler(thread.getLooper());
        createReader(width, height);
    }

    private void createReader(int width, int height) {
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
        ImageReader old = reader;
        reader = ImageReader.newInstance(this.width, this.height, PixelFormat.RGBA_8888, 2);
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader r) {
                onFrame(r);
            }
        }, handler);
        if (old != null) {
            old.close();
        }
        if (listener != null) {
            listener.onCreate(reader.getSurface());
        }
    }

    /** The surface the camera should draw its preview into. */
    public synchronized Surface getSurface() {
        return reader == null ? null : reader.getSurface();
    }

    /** New frame size; getSurface() returns a new surface afterwards. */
    public synchronized void resize(int width, int height) {
        if (released || (width == this.width && height == this.height)) {
            return;
        }
        createReader(width, height);
    }

    public void addSurface(int id, Surface surface, boolean recordable) {
        if (surface == null) {
            return;
        }
        synchronized (outputs) {
            outputs.put(id, surface);
        }
    }

    public void removeSurface(int id) {
        synchronized (outputs) {
            outputs.remove(id);
        }
    }

    /**
     * Writes the latest frame to the file. Does nothing while no frame has arrived yet.
     *
     * @throws FileNotFoundException when the file cannot be created
     */
    public void captureStill(String path) throws FileNotFoundException {
        Bitmap frame;
        synchronized (frameLock) {
            frame = lastFrame == null ? null : lastFrame.copy(Bitmap.Config.ARGB_8888, false);
        }
        if (frame == null) {
            Log.w(TAG, "captureStill: no frame yet");
            return;
        }
        FileOutputStream out = new FileOutputStream(path);
        try {
            Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            frame.compress(format, 90, out);
        } finally {
            try {
                out.close();
            } catch (IOException ignored) {
                // written as far as possible
            }
            frame.recycle();
        }
    }

    public synchronized void release() {
        if (released) {
            return;
        }
        released = true;
        synchronized (outputs) {
            outputs.clear();
        }
        if (reader != null) {
            reader.close();
            reader = null;
        }
        thread.quitSafely();
        synchronized (frameLock) {
            if (lastFrame != null) {
                lastFrame.recycle();
                lastFrame = null;
            }
        }
        if (listener != null) {
            listener.onDestroy();
        }
    }

    private void onFrame(ImageReader r) {
        Image image = null;
        try {
            image = r.acquireLatestImage();
            if (image == null) {
                return;
            }
            Bitmap bitmap = toBitmap(image);
            if (bitmap == null) {
                return;
            }
            synchronized (frameLock) {
                if (lastFrame != null) {
                    lastFrame.recycle();
                }
                lastFrame = bitmap;
            }
            drawToOutputs(bitmap);
            if (listener != null) {
                listener.onFrameAvailable();
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "frame dropped: " + e);
        } finally {
            if (image != null) {
                image.close();
            }
        }
    }

    private static Bitmap toBitmap(Image image) {
        Image.Plane[] planes = image.getPlanes();
        if (planes == null || planes.length == 0) {
            return null;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        int paddedWidth = pixelStride > 0 ? rowStride / pixelStride : w;
        Bitmap padded = Bitmap.createBitmap(Math.max(w, paddedWidth), h, Bitmap.Config.ARGB_8888);
        buffer.rewind();
        padded.copyPixelsFromBuffer(buffer);
        if (padded.getWidth() == w) {
            return padded;
        }
        Bitmap exact = Bitmap.createBitmap(padded, 0, 0, w, h);
        padded.recycle();
        return exact;
    }

    private void drawToOutputs(Bitmap bitmap) {
        Surface[] targets;
        synchronized (outputs) {
            targets = outputs.values().toArray(new Surface[0]);
        }
        for (Surface surface : targets) {
            if (!surface.isValid()) {
                continue;
            }
            Canvas canvas = null;
            try {
                canvas = Build.VERSION.SDK_INT >= 23 ? surface.lockHardwareCanvas() : surface.lockCanvas(null);
                canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            } catch (RuntimeException e) {
                Log.w(TAG, "cannot draw to surface: " + e);
            } finally {
                if (canvas != null) {
                    try {
                        surface.unlockCanvasAndPost(canvas);
                    } catch (RuntimeException ignored) {
                        // surface went away
                    }
                }
            }
        }
    }
}
