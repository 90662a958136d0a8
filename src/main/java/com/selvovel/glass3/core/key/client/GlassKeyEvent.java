/*
 * Relays key events from a remote key service to local listeners on the main thread for one open
 * device session. Each local KeyEventListener is wrapped in a binder stub cached in listenerStubs,
 * so registering the same listener again reuses its stub and unregistering can find it. The three
 * click setters lazily register an internal dispatcher with the service. The dispatcher maps key
 * codes to the click, long-click and double-click callbacks kept in a shared ClickListeners
 * object. Every remote call is skipped when the service binder is missing or dead.
 */
package com.selvovel.glass3.core.key.client;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.selvovel.glass3.core.key.IKeyEventListener;
import com.selvovel.glass3.core.key.IKeyServiceAIDL;
import com.selvovel.glxss.common.utils.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class GlassKeyEvent implements IGlassKeyEvent {
   private static final String TAG = GlassKeyEvent.class.getSimpleName();

   /**
    * Session id returned by the service's open call; it scopes every register, unregister and
    * release call, and release() resets it to 0, which KeyEventClient reads as a closed session.
    */
   private int serviceId;

   private IKeyServiceAIDL keyService;
   private ClickListeners listeners;

   /**
    * Keeps the exact stub object handed to the service for each listener, because unregistering
    * must pass that same binder back.
    */
   private ConcurrentMap<KeyEventListener,StubHolder> listenerStubs = new ConcurrentHashMap<>();
   /**
    * True only after the dispatcher registered successfully, so the setters don't register it
    * again on every call.
    */
   private boolean                                 listening;
   private KeyEventDispatcher                      keyEventDispatcher;
   /**
    * Bound to the main looper, so callbacks that arrive on binder threads are reposted and
    * listener code runs on the main thread.
    */
   private Handler                                 handler = new Handler(Looper.getMainLooper());


   public GlassKeyEvent(int serviceId, IKeyServiceAIDL service){
      this.serviceId = serviceId;
      this.keyService = service;
      keyEventDispatcher = new KeyEventDispatcher(this);

   }

   @Override
   public int getServiceId(){
      return serviceId;
   }

   /**
    * Created on first use; release() sets it back to null, so callbacks set before a release are
    * forgotten and a later setter starts from an empty set.
    */
   private ClickListeners getClickListeners(){
      if (listeners != null){
         return listeners;

      }

      listeners = new ClickListeners();
      return listeners;

   }

   @Override
   public void setOnGlxssFnClickListener(IGlassKeyEvent.OnGlxssClickListener listener){
      // The callback is stored even when registration fails or the binder is dead; it only starts
      // firing once some later setter manages to register the dispatcher.
      ensureRegistered();
      getClickListeners().clickListener = listener;

   }

   @Override
   public void setOnGlxssFnLongClickListener(IGlassKeyEvent.OnGlxssLongClickListener listener){
      ensureRegistered();
      getClickListeners().longClickListener = listener;
   }

   @Override
   public void setOnGlxssFnDoubleClickListener(IGlassKeyEvent.OnGlxssDoubleClickListener listener){
      ensureRegistered();
      getClickListeners().doubleClickListener = listener;
   }

   /**
    * A failed registration leaves listening false, so the next setter call tries again.
    */
   private void ensureRegistered(){
      if (keyService == null || !keyService.asBinder().isBinderAlive()){
         return;
      }

      if (keyEventDispatcher != null && !listening){
         listening = registerKeyEventLister(keyEventDispatcher);
      }
   }

   @Override
   public boolean registerKeyEventLister(KeyEventListener listener) {
      if (keyService == null || !keyService.asBinder().isBinderAlive()){
         return false;
      }
      try {
         IKeyEventListener.Stub stub;
         // A new listener gets a fresh stub; a known one reuses its cached stub, so the service
         // sees the same binder each time.
         if (!listenerStubs.containsKey(listener)) {
            stub = new IKeyEventListener.Stub() {
               @Override
               public void onKeyChanged(final int keyCode, final int extra) throws RemoteException {
                  handler.post(new Runnable() {
                     @Override
                     public void run() {
                        if (listener != null) {

                           listener.onKeyChanged(keyCode, extra);
                        }

                     }
                  });
               }
            };

            // The stub is cached before the remote call, so it stays in the map even if the
            // service rejects it or throws.
            listenerStubs.put(listener, new StubHolder(stub));
         }else {
            stub = listenerStubs.get(listener).stub;
         }

         return keyService.registerKeyEventLister(serviceId, stub);
      } catch (RemoteException e) {
         e.printStackTrace();
      }

      return false;
   }

   @Override
   public boolean unregisterKeyEventListener(KeyEventListener listener) {
      if (keyService != null && keyService.asBinder().isBinderAlive()){
         // A listener never registered through this object returns false without any remote call.
         if (!listenerStubs.containsKey(listener)) {
            return false;
         }
         try {
            // The stub is removed locally before the remote call, so a failing unregister still
            // forgets it here.
            IKeyEventListener.Stub stub = listenerStubs.remove(listener).stub;
            return keyService.unregisterKeyEventListener(serviceId, stub);
         }catch (RemoteException e) {
            e.printStackTrace();
         }
      }else {
         Logger.warn(TAG, "unregister listener parameters is null");

      }

      return false;
   }

   @Override
   public void release() {
      if (listenerStubs != null){
         listenerStubs.clear();
      }

      if (listening){
         unregisterKeyEventListener(keyEventDispatcher);
         listeners = null;
         listening = false;
      }

      if (keyService !=null && keyService.asBinder().isBinderAlive()){
         try {
            keyService.release(serviceId);
         }catch (RemoteException e){
            Logger.error(TAG,"release:",e);
         }


      }

      // Zeroed even when the binder is dead, so KeyEventClient will open a fresh session for this
      // device next time.
      serviceId = 0;
   }

   static class ClickListeners {
      IGlassKeyEvent.OnGlxssClickListener       clickListener;
      IGlassKeyEvent.OnGlxssLongClickListener   longClickListener;
      IGlassKeyEvent.OnGlxssDoubleClickListener doubleClickListener;
   }

   /**
    * Internal listener registered by ensureRegistered. It posts to the main handler again and
    * picks a callback by keyCode, passing the second value through as the delay argument.
    */
   private class KeyEventDispatcher implements KeyEventListener{

      private GlassKeyEvent glassKeyEvent;

      public KeyEventDispatcher(GlassKeyEvent glassKeyEvent) {
         this.glassKeyEvent = glassKeyEvent;
      }

      @Override
      public void onKeyChanged(final int keyCode, final int delay) {
         handler.post(new Runnable() {
            @Override
            public void run() {
               // 2: click, 3: double click, 4: long click
               switch (keyCode){
                  case 2:
                     // glassKeyEvent is the enclosing instance passed as this in the constructor,
                     // so both getClickListeners calls return the same object; key codes other
                     // than 2, 3 and 4 are ignored.
                     if (glassKeyEvent.getClickListeners().clickListener != null){
                        getClickListeners().clickListener.onClick(delay);

                     }
                     break;
                  case 4:
                     if (glassKeyEvent.getClickListeners().longClickListener != null){
                        getClickListeners().longClickListener.onLongClick(delay);

                     }
                     break;
                  case 3:
                     if (glassKeyEvent.getClickListeners().doubleClickListener != null){
                        getClickListeners().doubleClickListener.onDoubleClick(delay);

                     }
                     break;
                  default:
                     break;

               }

            }
         });

      }
   }

   /**
    * Value holder for the cached stub of one listener.
    */
   private static class StubHolder{
      IKeyEventListener.Stub stub;

      private StubHolder(IKeyEventListener.Stub stub) {
         this.stub = stub;
      }
   }
}
