/*
 * Mirrors a presentation virtual display onto an LCD from a dedicated handler thread.
 * startTransfer gets the DisplayManager, and startCapture creates an RGBA ImageReader whose
 * surface backs the virtual display. Each new image is delivered on this thread, packed from RGBA
 * into RGB and sent to lcd.transferScreen. A fair read-write lock stops the reader from being
 * closed or replaced while frames are being read. stopTransfer releases the display and reader and
 * quits this thread's looper.
 */
package com.selvovel.glass3.core.lcd;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;

import com.selvovel.glass3.library.lcd.LCD;
import com.selvovel.glxss.common.utils.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DisplayOverlayTask extends HandlerThread {
   private static final String TAG = DisplayOverlayTask.class.getSimpleName();

   private DisplayManager displayManager;
   private VirtualDisplay virtualDisplay;
   private volatile ImageReader imageReader;

   /**
    * Frame reading takes the read lock; creating or closing the reader takes the write lock.
    */
   private final ReentrantReadWriteLock     lock         = new ReentrantReadWriteLock(true);
   private final ReentrantReadWriteLock.ReadLock       readLock  = lock.readLock();
   private final ReentrantReadWriteLock.WriteLock      writeLock = lock.writeLock();

   private int              width;
   private int              height;
   private int              dpi;
   private int              displayId;
   private LCD              lcd;


   private Handler handler;

   public DisplayOverlayTask(int displayId, LCD lcd,
                             int width, int height,int dpi) {
      super(TAG);
      this.displayId = displayId;
      this.lcd = lcd;
      this.width  = width;
      this.height = height;
      this.dpi = dpi;
      
      // The thread must be started before getLooper, which waits until the looper exists, so the
      // handler is bound to this thread.
      start();
      handler = new Handler(getLooper());
      
   }

   public synchronized int startTransfer(Context context) {
      this.displayManager  = ((DisplayManager) context.getApplicationContext()
                                                      .getSystemService(Context.DISPLAY_SERVICE));

      return startCapture();
   }

   public synchronized int stopTransfer() {
      return stopCapture();
   }

   public synchronized boolean isRunning(){
      return imageReader != null && virtualDisplay != null
             && displayManager != null;
   }

   private int startCapture() {
      try {
         // Closes any earlier reader first, so calling start twice doesn't leave an old reader
         // open.
         releaseReader();
         try {
            writeLock.lock();
            // RGBA_8888 gives 4 bytes per pixel, the layout transferFrame reads; at most 2 images
            // can be held at once.
            imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
            OverlayImageListener imageListener = new OverlayImageListener(this);
            imageReader.setOnImageAvailableListener(imageListener,handler);
         } finally {
            writeLock.unlock();
         }

         virtualDisplay = displayManager
                                  .createVirtualDisplay(TAG + this.displayId, this.width, this.height,
                                                        dpi, imageReader.getSurface(),
                                                        DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION,
                                                        null, null);
         Logger.info(TAG, "created virtual display: " + virtualDisplay);
      } catch (Exception e) {
         Logger.error(TAG, "CaptureRecord Thead Exception ", e);
         // Tears down whatever was built, including the looper, and the method then returns -1 if
         // no display exists.
         stopCapture();
      }

      // Returns the id the system assigned to the virtual display, not the displayId passed to the
      // constructor.
      return virtualDisplay == null?-1:virtualDisplay.getDisplay().getDisplayId();
   }

   private void processImages(ImageReader reader) {
      // Holding the read lock makes releaseReader's write lock wait until the frames in hand are
      // finished.
      this.readLock.lock();

      if (reader != null) {
         // Tries up to getMaxImages times; acquireLatestImage skips older frames and returns null
         // once none are left, so later passes send nothing.
         for (int i = 0; i < reader.getMaxImages(); ++i) {
            Image image = null;
            try {
               image = reader.acquireLatestImage();
               if (image != null) {
                  transferFrame(image);
               }
            } finally {
               if (image != null) {
                  image.close();
               }
            }
         }
      }

      this.readLock.unlock();
   }

   private void transferFrame(Image image) {
      int imageWidth = image.getWidth();
      int imageHeight = image.getHeight();
      Image.Plane[] planes = image.getPlanes();
      ByteBuffer buffer = planes[0].getBuffer();
      int pixelStride = planes[0].getPixelStride();
      int rowStride = planes[0].getRowStride();
      // The Buffer cast calls Buffer.clear, which resets position to 0 without erasing data, so
      // the plane is read from its start.
      if (lcd != null) {
         ((Buffer) buffer).clear();

         // A new buffer is allocated for each frame, 3 bytes per pixel; a 640x400 image needs
         // 768,000 bytes.
         ByteBuffer rgb = ByteBuffer.allocateDirect(imageWidth * imageHeight * 3);
         for (int y = 0; y < imageHeight; ++y) {
            for (int x = 0; x < imageWidth; ++x) {
               // rowStride can exceed width times pixelStride because of padding; with rowStride
               // 2,560 and pixelStride 4, pixel (10,2) starts at 2*2560+10*4 = 5,160. Only its
               // first three bytes are copied, so the fourth byte is dropped.
               int offset = y * rowStride + x * pixelStride;
               rgb.put(buffer.get(offset)).put(buffer.get(offset + 1)).put(buffer.get(offset + 2));
            }
         }
         ((Buffer) rgb).flip();

         // The buffer was flipped, so the LCD reads from 0 up to the bytes written.
         lcd.transferScreen(PixelFormat.RGB_888, imageWidth, imageHeight, rgb);
      }
   }

   /**
    * Returns the id of the display it released, or -1 if there was none.
    */
   private int stopCapture(){
      int displayId = -1;

      if (virtualDisplay != null) {
         displayId = virtualDisplay.getDisplay().getDisplayId();
         virtualDisplay.release();
         virtualDisplay = null;
      }

      releaseReader();

      if (handler != null){
         // quit ends the looper at once, dropping any pending image callbacks.
         handler.getLooper().quit();
         handler = null;
      }

      if (displayManager != null){
         displayManager = null;
      }

      return displayId;
   }

   private void releaseReader(){
      try {
         writeLock.lock();
         if (imageReader != null){
            imageReader.close();
            imageReader = null;
         }
      } finally {
         writeLock.unlock();

      }
   }

   /**
    * Static class holding only the task reference; runs on the task's handler thread and forwards
    * each available image batch to processImages.
    */
   private static class OverlayImageListener implements ImageReader.OnImageAvailableListener{

      DisplayOverlayTask task;

      public OverlayImageListener(DisplayOverlayTask task) {
         this.task = task;
      }

      @Override
      public void onImageAvailable(ImageReader reader) {
         task.processImages(reader);
      }
   }
}
