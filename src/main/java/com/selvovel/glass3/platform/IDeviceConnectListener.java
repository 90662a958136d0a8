/*
 * Binder interface that carries two device-connection callbacks across processes: a device id on
 * success and an error code on failure. asInterface returns the local Stub when the binder is in
 * the same process and otherwise wraps it in a Proxy. The Proxy writes the interface token and one
 * argument into a Parcel and sends a numbered transaction. Stub.onTransact checks the token, reads
 * the argument in the same order and calls the implementation.
 */
package com.selvovel.glass3.platform;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceConnectListener extends IInterface {
 static abstract class Stub extends Binder implements IDeviceConnectListener {
  private static final String DESCRIPTOR = "com.selvovel.glass3.platform.IDeviceConnectListener";
  /**
   * Proxy and Stub must agree on these codes and on argument order.
   */
  static final int TRANSACTION_onDeviceConnected = 1;
  static final int TRANSACTION_onDeviceConnectedEorr = 2;

  public static IDeviceConnectListener asInterface(IBinder iBinder) {
   if (iBinder == null) {
    return null;
   }
   IInterface iInterface =
   iBinder.queryLocalInterface(DESCRIPTOR);
   if (iInterface != null && iInterface instanceof IDeviceConnectListener) {
    return (IDeviceConnectListener) iInterface;
   }
   return new Proxy(iBinder);
  }
  public Stub() {
   this.attachInterface(this, DESCRIPTOR);
  }

  @Override
  public IBinder asBinder() {
   return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
   switch (code) {
    // Answers the framework's descriptor query without a token check.
    case INTERFACE_TRANSACTION: {
     reply.writeString(DESCRIPTOR);
     return true;
    }
    case TRANSACTION_onDeviceConnected: {
     // Throws before the callback runs if the parcel's token is not this descriptor.
     data.enforceInterface(DESCRIPTOR);
     long devId = data.readLong();
     onDeviceConnected(devId);
     reply.writeNoException();
     return true;

    }

    case TRANSACTION_onDeviceConnectedEorr: {
     data.enforceInterface(DESCRIPTOR);
     int errCode = data.readInt();
     onDeviceConnectedEorr(errCode);
     reply.writeNoException();
     return true;

    }

    default: {
     return super.onTransact(code, data, reply, flags);
    }
   }
  }

  private static class Proxy implements IDeviceConnectListener {
   private IBinder mRemote;

   Proxy(IBinder remote) {
    mRemote = remote;
   }

   @Override
   public IBinder asBinder() {
    return mRemote;
   }

   public String getInterfaceDescriptor() {
    return DESCRIPTOR;
   }

   @Override
   public void onDeviceConnected(long devId) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
     data.writeInterfaceToken(DESCRIPTOR);
     data.writeLong(devId);
     // Flags 0 make a synchronous call that waits for the reply; readException then rethrows any
     // exception the remote side reported.
     mRemote.transact(Stub.TRANSACTION_onDeviceConnected, data, reply, 0);
     reply.readException();
    } finally {
     // Both parcels go back to the pool even if transact throws.
     reply.recycle();
     data.recycle();
    }
   }

   @Override
   public void onDeviceConnectedEorr(int errCode) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
     data.writeInterfaceToken(DESCRIPTOR);
     data.writeInt(errCode);
     mRemote.transact(Stub.TRANSACTION_onDeviceConnectedEorr, data, reply, 0);
     reply.readException();
    } finally {
     reply.recycle();
     data.recycle();
    }
   }
  }
 }

 void onDeviceConnected(long devId) throws RemoteException;
 void onDeviceConnectedEorr(int errCode) throws RemoteException;
}
