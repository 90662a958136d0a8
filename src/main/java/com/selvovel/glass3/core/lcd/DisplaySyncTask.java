/*
 * Mirrors the screen captured by a MediaProjection onto an LCD at a fixed 640x400 RGB size.
 * startCapture creates an RGBA ImageReader and a SyncImageListener on this thread's handler,
 * registers a projection callback and creates a public virtual display on the reader's surface.
 * The handler thread scales the latest image into a shared buffer under a write lock and signals a
 * separate poll thread. The poll thread then sends that buffer to the LCD under the read lock.
 * stopCapture stops the projection and waits up to 50 ms for onStop, which tears down the display,
 * the listener and the looper.
 */
package com.selvovel.glass3.core.lcd;

import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;

import com.selvovel.glass3.library.lcd.LCD;
import com.selvovel.glass3.library.utils.YuvUtils;
import com.selvovel.glxss.common.utils.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DisplaySyncTask extends HandlerThread {
   private static final String TAG = DisplaySyncTask.class.getSimpleName();

   private MediaProjection mediaProjection;
   private VirtualDisplay virtualDisplay;
   private volatile ImageReader imageReader;
   private SyncImageListener frameListener;

   /**
    * Shared with the listener: it guards reader creation here and reader use or closing there.
    */
   private final ReentrantLock lock = new ReentrantLock(true);

   /**
    * Stays -1 until a virtual display is created.
    */
   private int   displayId      = -1;
   private int   taskId;
   private int   width;
   private int   height;
   private int   dpi;
   private LCD   lcd;

   /**
    * stopCapture waits on this object and onStop notifies it.
    */
   private Object waitLock = new Object();

   private long                stopTime        = 0;


   /**
    * Teardown runs in this order: unregister, release the display, stop the listener's poll thread
    * and close the reader, quit the looper, and only then wake stopCapture.
    */
   private MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
      @Override
      public void onStop() {
         Logger.warn(TAG, "MediaProjection.Callback->onStop");
         mediaProjection.unregisterCallback(projectionCallback);

         mediaProjection = null;
         if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
         }

         if (frameListener != null) {
            frameListener.release();
            frameListener = null;
         }

         if (handler != null) {
            // quitSafely still runs messages that are already due before the looper ends.
            handler.getLooper().quitSafely();
         }

         synchronized (waitLock) {
            waitLock.notify();
         }
      }
   };

   private Handler handler;
   public DisplaySyncTask(int taskId, LCD lcd, int width, int height, int dpi) {
      super(TAG);
      this.taskId = taskId;
      this.lcd = lcd;
      this.width  = width;
      this.height = height;
      this.dpi = dpi;

      // Started before getLooper so the handler belongs to this thread.
      start();
      handler = new Handler(getLooper());

   }

   public synchronized int startTransfer(MediaProjection mediaProjection) {
      this.mediaProjection = mediaProjection;

      return startCapture();
   }

   public synchronized int stopTransfer() {
      return stopCapture();
   }

   public synchronized boolean isRunning(){

      return imageReader != null && virtualDisplay != null
             && mediaProjection != null;
   }

   private int startCapture() {
      try {
         try {
            lock.lock();
            imageReader = ImageReader.newInstance(width,height,
                                                  PixelFormat.RGBA_8888, 2);
            frameListener = new SyncImageListener(lcd,imageReader,lock);
            imageReader.setOnImageAvailableListener(frameListener,handler);
         } finally {
            lock.unlock();
         }

         mediaProjection.registerCallback(projectionCallback,null);

         virtualDisplay = mediaProjection
                                  .createVirtualDisplay(TAG + this.taskId, this.width, this.height,
                                                        dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                                                        imageReader.getSurface(), null,
                                                        null);

         // Kept for stopCapture's return value.
         this.displayId =  virtualDisplay.getDisplay().getDisplayId();
         Logger.info(TAG, "created virtual display: " + virtualDisplay);
      } catch (Exception e) {
         Logger.error(TAG, "CaptureRecord Thead Exception ", e);
         stopCapture();
      }
      return virtualDisplay == null?-1:virtualDisplay.getDisplay().getDisplayId();
   }

   private int stopCapture(){

      Logger.info(TAG, "call stopSyncTransfer");
      // stopTime only feeds the elapsed-time log line below.
      stopTime = System.currentTimeMillis();
      if (mediaProjection != null){
         // Stopping the projection is what triggers onStop and the actual teardown.
         mediaProjection.stop();
      }


      synchronized (waitLock){
         try {
            // Returns on notify or after 50 ms, whichever comes first, so teardown may still be
            // running when the method returns.
            waitLock.wait(50);
         } catch (InterruptedException e) {
         }

      }

      Logger.info(TAG,"release SyncScreen"+(System.currentTimeMillis()-stopTime));
      // Returns the id recorded at start, even after that display is released; -1 if none was
      // created.
      return displayId;
   }

   /**
    * Two-thread pipeline. The handler thread converts frames into one shared buffer, and a
    * dedicated poll thread pushes that buffer to the LCD.
    */
   private static class SyncImageListener implements ImageReader.OnImageAvailableListener {
      private boolean        released     = false;
      private Object         frameLock    = new Object();
      private final ReentrantReadWriteLock rwLock   = new ReentrantReadWriteLock();
      private final Lock                   readLock = rwLock.readLock();
      private final Lock                   writeLock =rwLock.writeLock();

      ReentrantLock                   lock;

      /**
       * A single slot: each converted frame overwrites the last, so the poll thread only ever sees
       * the newest one.
       */
      FrameHolder   frameHolder    = null;

      private ImageReader imageReader;

      private Thread  pollThread;
      private LCD     lcd;

      public SyncImageListener(LCD lcd,ImageReader imageReader,ReentrantLock lock) {
         this.lcd = lcd;
         this.imageReader = imageReader;
         this.lock = lock;
         frameHolder = new FrameHolder();
         // Allocated once and reused for every frame.
         frameHolder.buffer = ByteBuffer.allocateDirect(1024000);
         pollThread = new Thread("SyncScreenThread") {
            boolean stopped = false;
            @Override
            public void run() {
               // Runs until interrupted or released; each wake-up dispatches whatever the buffer
               // holds at that moment.
               while (!stopped && !released) {
                  try {
                     synchronized (frameLock) {

                        // A notify sent while this thread is busy dispatching is not queued, so
                        // that frame goes out only if another notify follows.
                        frameLock.wait();
                     }

                     try {
                        // The read lock keeps convertFrame from rewriting the buffer during a
                        // transfer.
                        readLock.lock();
                        dispatchFrame(frameHolder.buffer);
                     } finally {
                        readLock.unlock();
                     }
                  } catch (InterruptedException e) {
                     Logger.warn(TAG, "stop poll data from queue");
                     stopped = true;
                  }
               }
            }
         };

         pollThread.start();
      }

      @Override
      public void onImageAvailable(ImageReader reader) {
         if (released){
            return;
         }

         processImages(reader);
      }

      /**
       * Marks the listener released, interrupts the poll thread and waits up to 10 ms for it. It
       * then closes the reader under the shared lock and drops the frame buffer.
       */
      private void release(){
         released = true;
         pollThread.interrupt();
         try {
            pollThread.join(10);
         } catch (InterruptedException e) {
         }

         if (imageReader != null){

            try {
               // Same lock as processImages, so the reader isn't closed while an image is acquired
               // from it.
               lock.lock();

               if (imageReader != null) {
                  imageReader.close();
                  imageReader = null;
               }
            } finally {
               lock.unlock();
            }
         }

         ((Buffer) frameHolder.buffer).clear();
         frameHolder = null;
      }

      private void dispatchFrame(ByteBuffer frame) {

         if (lcd != null) {
            ((Buffer) frame).clear();
            // The size is fixed to match the scale target in convertFrame.
            lcd.transferScreen(PixelFormat.RGB_888, 640, 400, frame);
         }
      }

      private void convertFrame(Image image) {

         if (released){
            return;
         }
         // If the poll thread holds the read lock, the frame is dropped rather than blocking the
         // handler thread.
         if (writeLock.tryLock()) {
            int w =image.getWidth();
            int h =image.getHeight();
            Image.Plane[] planes = image.getPlanes();
            ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();

            ((Buffer) buffer).clear();
            ((Buffer) frameHolder.buffer).clear();
            frameHolder.timestamp = System.currentTimeMillis();


            // scale the captured frame down to 640x400
            YuvUtils.nativeARGBScale2(buffer,
                                          w,
                                          h,
                                          frameHolder.buffer,
                                          640,
                                          400,
                                          PixelFormat.RGB_888);
            writeLock.unlock();
         }else{
            return;
         }

         // Notified after the write lock is released, so the woken poll thread can take the read
         // lock.
         synchronized (frameLock) {
            frameLock.notify();
         }
      }
      /**
       * Holds the shared lock across acquire, convert and close; the image is closed in finally
       * even if conversion throws.
       */
      private void processImages(ImageReader reader) {

         lock.lock();
         Image image = null;
         try {
            if (reader != null) {
               image = reader.acquireLatestImage();
               if (image != null) {
                  convertFrame(image);
               }
            }
         } finally {
            if (image != null) {
               image.close();
            }
            lock.unlock();
         }
      }
   }

   /**
    * Carries the shared frame buffer and the time its last frame was written.
    */
   private static class FrameHolder {
      ByteBuffer buffer;
      long       timestamp;
      boolean    ready     = false;
   }
}
