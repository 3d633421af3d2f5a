/*
 * The pay service's interface, in the form aidl generates from:
 *   interface IGcPayInterface {
 *       Bundle GcSetExtendCtrlI(int cmd, int arg1, String str1, int arg2, String str2,
 *               in byte[] data, in String[] strs, inout Bundle extra);
 *   }
 * extra is inout: the EMV getters (EmvGetTerminal and the like) have the service fill the
 * caller's bundle.
 */
package com.evsavex.administrator.generalprinter;

/**
 * Every request to the pay service goes through the one method below; PowerControl and the tests
 * tell operations apart only by the cmd value, such as 401, 402, 122 or 123.
 */
public interface IGcPayInterface extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.evsavex.administrator.generalprinter.IGcPayInterface {
        /**
         * The proxy writes this as the interface token and onTransact checks it with
         * enforceInterface. It is also the key for queryLocalInterface, so both processes must use
         * the same string or each call is rejected.
         */
        private static final java.lang.String DESCRIPTOR = "com.evsavex.administrator.generalprinter.IGcPayInterface";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IGcPayInterface, generating a proxy if needed.
         */
        public static com.evsavex.administrator.generalprinter.IGcPayInterface asInterface(android.os.IBinder obj) {
            // A null binder yields null, not a proxy.
            if ((obj == null)) {
                return null;
            }
            // When the binder lives in this process, queryLocalInterface returns the Stub itself,
            // and calls run directly on it with no parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.evsavex.administrator.generalprinter.IGcPayInterface))) {
                return ((com.evsavex.administrator.generalprinter.IGcPayInterface) iin);
            }
            // Otherwise a proxy turns each call into a transaction on the remote binder.
            return new com.evsavex.administrator.generalprinter.IGcPayInterface.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Lets a caller ask which interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_GcSetExtendCtrlI: {
                    // Arguments are read in exactly the order Proxy writes them, so adding or
                    // reordering a parameter means changing both sides together.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    java.lang.String _arg2 = data.readString();
                    int _arg3 = data.readInt();
                    java.lang.String _arg4 = data.readString();
                    byte[] _arg5 = data.createByteArray();
                    java.lang.String[] _arg6 = data.createStringArray();
                    android.os.Bundle _arg7 = null;
                    // A leading int says whether a Bundle follows; 0 stands for a null extra from
                    // the caller.
                    if ((0 != data.readInt())) {
                        _arg7 = android.os.Bundle.CREATOR.createFromParcel(data);
                    }
                    android.os.Bundle _result = this.GcSetExtendCtrlI(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7);
                    // Proxy reads the reply in this order: exception header, then a flag and the
                    // result bundle, then a flag and the extra bundle. extra is sent back because
                    // it is inout, so the service's changes to it reach the caller's object.
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    if ((_arg7 != null)) {
                        reply.writeInt(1);
                        _arg7.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default: {
                    // Other codes fall to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client side: it packs each call into a Parcel transaction on mRemote and unpacks the
         * reply.
         */
        private static class Proxy implements com.evsavex.administrator.generalprinter.IGcPayInterface {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public android.os.Bundle GcSetExtendCtrlI(int cmd, int arg1, java.lang.String str1, int arg2, java.lang.String str2, byte[] data, java.lang.String[] strs, android.os.Bundle extra) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                android.os.Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(cmd);
                    _data.writeInt(arg1);
                    _data.writeString(str1);
                    _data.writeInt(arg2);
                    _data.writeString(str2);
                    _data.writeByteArray(data);
                    _data.writeStringArray(strs);
                    if ((extra != null)) {
                        _data.writeInt(1);
                        extra.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make the call synchronous, so this thread waits for the service's
                    // reply; a dead remote process surfaces as RemoteException.
                    mRemote.transact(Stub.TRANSACTION_GcSetExtendCtrlI, _data, _reply, 0);
                    // Rethrows an exception that the service wrote in place of writeNoException.
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = android.os.Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    // Copies the service's edits into the caller's extra. When the caller passed
                    // null, the stub shown answers with flag 0, so extra is not touched.
                    if ((0 != _reply.readInt())) {
                        extra.readFromParcel(_reply);
                    }
                } finally {
                    // Recycled in finally, so both parcels return to the pool even when transact
                    // or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * This is the only method, so it takes the first user transaction code; Proxy and
         * onTransact must agree on it.
         */
        static final int TRANSACTION_GcSetExtendCtrlI = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public android.os.Bundle GcSetExtendCtrlI(int cmd, int arg1, java.lang.String str1, int arg2, java.lang.String str2, byte[] data, java.lang.String[] strs, android.os.Bundle extra) throws android.os.RemoteException;
}
