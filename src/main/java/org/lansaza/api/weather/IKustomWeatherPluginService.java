/*
 * Defines a Binder contract through which another process can read the plugin's subscriptions as
 * one string and ask it to refresh its purchases. The service side extends Stub, which registers
 * itself under DESCRIPTOR and routes each incoming transaction code in onTransact to one of the
 * two abstract methods. A client passes the IBinder it received to asInterface. That returns the
 * object itself when it lives in the same process, and otherwise wraps the binder in Proxy. Proxy
 * writes the interface token, sends the matching code and reads the exception header before any
 * result, so both sides must agree on DESCRIPTOR and on both code numbers.
 */
package org.lansaza.api.weather;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service interface of the weather plugin app: its weather subscriptions and a purchase refresh
 */
public interface IKustomWeatherPluginService extends IInterface {
    /**
     * Proxy writes this string as the interface token and onTransact checks it with
     * enforceInterface, so a descriptor that differs between the two sides makes the call
     * rejected.
     */
    String DESCRIPTOR = "org.lansaza.api.weather.IKustomWeatherPluginService";
    /**
     * The subscriptions known to the plugin, as the plugin encodes them.
     */
    String getSubscriptions() throws RemoteException;
    /**
     * Asks the plugin to query its purchases again.
     */
    void refreshPurchases() throws RemoteException;
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IKustomWeatherPluginService {
        static final int TRANSACTION_getSubscriptions = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * These numbers travel in each transaction and must be identical in both processes;
         * getSubscriptions is the first user call code and refreshPurchases the one after it.
         */
        static final int TRANSACTION_refreshPurchases = IBinder.FIRST_CALL_TRANSACTION + 1;
        public Stub() {
            // Attaching the interface makes queryLocalInterface on this binder return this object,
            // which is what lets asInterface skip the proxy inside one process.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an IKustomWeatherPluginService, generating a proxy if needed.
         */
        public static IKustomWeatherPluginService asInterface(android.os.IBinder obj) {
            if ((obj==null)) {
                return null;
            }
            // This is non-null only when the binder belongs to this process; a binder from another
            // process yields null and gets a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IKustomWeatherPluginService))) {
                return ((IKustomWeatherPluginService)iin);
            }
            return new Proxy(obj);
        }
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
        @Override
        public boolean onTransact(int code, Parcel args, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Only user call codes carry an interface token; system codes such as
                // INTERFACE_TRANSACTION are sent without one and are not checked.
                args.enforceInterface(descriptor);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            switch (code) {
                case TRANSACTION_getSubscriptions: {
                    String _result = this.getSubscriptions();
                    // The no-exception header must precede the result, because Proxy calls
                    // readException before it reads the string.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_refreshPurchases: {
                    this.refreshPurchases();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes this stub does not know, including other system transactions, are left
                    // to Binder's own handling.
                    return super.onTransact(code, args, reply, flags);
                }
            }
        }
        /**
         * Proxy implementation of IKustomWeatherPluginService.
         */
        private static class Proxy implements IKustomWeatherPluginService {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }
            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }
            @Override
            public String getSubscriptions() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking call that waits for the remote reply.
                    mRemote.transact(Stub.TRANSACTION_getSubscriptions, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    // Both parcels return to the pool in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public void refreshPurchases() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_refreshPurchases, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
