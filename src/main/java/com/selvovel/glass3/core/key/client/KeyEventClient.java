/*
 * Turns a key-service binder into per-device GlassKeyEvent objects and caches them by device id.
 * getGlassKeyEvent checks the device and the binder, then openEvent either reuses a cached object
 * whose serviceId is non-zero or calls the service's open and caches the result. The release
 * methods drop cache entries and release the objects; releaseAll releases everything on the
 * service side, drops the service reference and clears the cache.
 */
package com.selvovel.glass3.core.key.client;

import android.hardware.usb.UsbDevice;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.SparseArray;

import com.selvovel.glass3.core.key.IKeyServiceAIDL;
import com.selvovel.glass3.library.GodApplicationHolder;
import com.selvovel.glass3.library.IDeviceAbility;
import com.selvovel.glass3.library.IGlassDevice;
import com.selvovel.glass3.library.ResultCode;
import com.selvovel.glxss.common.utils.Logger;
import com.selvovel.glxss.common.exception.BaseException;

public class KeyEventClient implements IKeyEventClient {
   private static final String TAG = KeyEventClient.class.getSimpleName();

   private IKeyServiceAIDL keyService;
   /**
    * Keyed by device id in openEvent.
    */
   private SparseArray<IDeviceAbility> abilities = new SparseArray<>();

   public KeyEventClient(IBinder binder){
      // Fails with an unchecked exception on a null or dead binder, so a client is never built
      // without a live service.
      if (binder == null || !binder.isBinderAlive()){
         throw new RuntimeException(TAG+" can't find AIDL");
      }

      keyService = IKeyServiceAIDL.Stub.asInterface(binder);
      abilities.clear();
   }

   @Override
   public IGlassKeyEvent getGlassKeyEvent(IGlassDevice device) throws BaseException {
      if (device == null){
         throw new BaseException(-2,ResultCode.getErrorMessage(GodApplicationHolder.sContext,-2));
      }

      if (keyService == null || !keyService.asBinder().isBinderAlive()){
         throw new BaseException(-305,ResultCode.getErrorMessage(GodApplicationHolder.sContext,-305));
      }

      // A null result covers both a zero session id and a remote failure; both are reported with
      // the same error code.
      GlassKeyEvent ability = openEvent(device.getDeviceId(),device.getUsbDevice());

      if (ability == null){
         throw new BaseException(-304,ResultCode.getErrorMessage(GodApplicationHolder.sContext,-304));
      }

      return ability;
   }

   private GlassKeyEvent openEvent(int deviceId,UsbDevice device){
      GlassKeyEvent ability = null;
      int serviceId ;
      if (keyService == null || !keyService.asBinder().isBinderAlive()){
         return ability;
      }

      // a service id of 0 means no service is open
      IDeviceAbility cached = abilities.get(deviceId);
      // Example: device 7 cached with serviceId 5 is returned as is; once that object's release()
      // sets its serviceId to 0, the next call opens a new session and overwrites entry 7.
      if (cached != null && cached.getServiceId() != 0){
         return (GlassKeyEvent) cached;
      }

      try {
         serviceId = keyService.open(device);
      } catch (RemoteException e) {
         Logger.error(TAG,"open:",e);
         return null;
      }


      // A session id of 0 from open leaves ability null and caches nothing.
      if (serviceId != 0){
         ability = new GlassKeyEvent(serviceId,keyService);
         abilities.put(deviceId, ability);
      }

      return ability;
   }

   @Override
   public void release(int serviceId,IDeviceAbility ability) {
      if (ability == null){
         Logger.warn(TAG,"keyEvent is null");
         return;
      }

      // Removes the cache entry keyed by the first argument; releaseDevice passes a device id
      // here.
      abilities.remove(serviceId);
      ability.release();
   }

   @Override
   public void releaseDevice(int deviceId) {
      IDeviceAbility ability = abilities.get(deviceId);
      release(deviceId, ability);
   }

   @Override
   public void releaseAll() {
      if (keyService !=null && keyService.asBinder().isBinderAlive()){
         try {
            keyService.releaseAll();
            // The reference is dropped only after releaseAll succeeds, so later getGlassKeyEvent
            // calls fail the binder check; if the remote call throws, the reference is kept.
            keyService = null;
         }catch (RemoteException e){
            Logger.error(TAG,"release:",e);
         }
      }
      abilities.clear();
   }
}
