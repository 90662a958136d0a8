/*
 * Defines a one-method Binder callback that carries an autofocus result as a boolean between
 * processes. Stub is the receiving side: a subclass implements onAutoFocus and onTransact unpacks
 * each incoming parcel into that call. Proxy is the sending side and packs the boolean into a
 * one-way transaction on a remote IBinder. asInterface chooses between them, so a caller in the
 * same process gets the Stub itself and any other caller gets a Proxy.
 */
package com.selvovel.glass3.core.camera;

public interface IUVCServicesAutoFocusCallback extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.selvovel.glass3.core.camera.IUVCServicesAutoFocusCallback {
        /**
         * Written first by Proxy and checked by Stub; asInterface also uses it to find a local
         * object, so both ends must use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.selvovel.glass3.core.camera.IUVCServicesAutoFocusCallback";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.selvovel.glass3.core.camera.IUVCServicesAutoFocusCallback interface,
         * generating a proxy if needed.
         */
        public static com.selvovel.glass3.core.camera.IUVCServicesAutoFocusCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.selvovel.glass3.core.camera.IUVCServicesAutoFocusCallback))) {
                return ((com.selvovel.glass3.core.camera.IUVCServicesAutoFocusCallback) iin);
            }
            return new com.selvovel.glass3.core.camera.IUVCServicesAutoFocusCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onAutoFocus: {
                    // Rejects any parcel whose leading token is not DESCRIPTOR, so the reads here
                    // must follow the Proxy's write order: token first, then the int.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // Any non-zero int counts as true; the Proxy sends only 1 or 0. No reply is
                    // written because the call is one-way.
                    _arg0 = (0 != data.readInt());
                    this.onAutoFocus(_arg0);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        static final int TRANSACTION_onAutoFocus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        private static class Proxy implements com.selvovel.glass3.core.camera.IUVCServicesAutoFocusCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onAutoFocus(boolean aFocus) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((aFocus) ? (1) : (0)));
                    // FLAG_ONEWAY with a null reply parcel makes transact return without waiting
                    // for onAutoFocus to run, and nothing comes back from the receiver.
                    mRemote.transact(Stub.TRANSACTION_onAutoFocus, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    void onAutoFocus(boolean aFocus) throws android.os.RemoteException;
}
