/*
 * The binder interface that LongService and StepAndUseService hand each other from onBind (interface
 * CastielProgressConnection { String getProName(); }), written as the Java that the aidl tool generates for it.
 */
package com.castiel.aidl;

/**
 * Declares one remote call returning a string, with Stub as the side that answers it and
 * Stub.Proxy as the side that sends it across processes.
 */
public interface CastielProgressConnection extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.castiel.aidl.CastielProgressConnection {
        private static final java.lang.String DESCRIPTOR = "com.castiel.aidl.CastielProgressConnection";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets asInterface return it directly
            // when the caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.castiel.aidl.CastielProgressConnection interface,
         * generating a proxy if needed.
         */
        public static com.castiel.aidl.CastielProgressConnection asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder from this process answers with its attached local object, which is used as
            // is and skips marshalling; a binder from another process answers null and gets
            // wrapped in a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.castiel.aidl.CastielProgressConnection))) {
                return ((com.castiel.aidl.CastielProgressConnection) iin);
            }
            return new com.castiel.aidl.CastielProgressConnection.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Lets the other side ask which interface this binder implements.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_getProName: {
                    // Fails the call unless the caller wrote the same interface token first, as
                    // Proxy does.
                    data.enforceInterface(descriptor);
                    java.lang.String _result = this.getProName();
                    // The no-exception header goes first, then the name, which is the order Proxy
                    // reads them in; a null name travels as a null string.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                default: {
                    // Unknown codes go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.castiel.aidl.CastielProgressConnection {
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
            public java.lang.String getProName() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Blocks until the other process has run getProName and replied, since the
                    // flags are 0.
                    mRemote.transact(Stub.TRANSACTION_getProName, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // Both parcels go back to the pool on every path, including when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Proxy and Stub both use this code, so the two must stay equal; it is the first code
         * available for user calls.
         */
        static final int TRANSACTION_getProName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public java.lang.String getProName() throws android.os.RemoteException;
}
