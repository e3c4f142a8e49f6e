/*
 * Defines a Binder IPC contract for querying fitness statistics and the connection state of a
 * remote service. Callers get an implementation through Stub.asInterface. In the same process that
 * returns the local Stub subclass directly; otherwise it returns a Proxy that writes each call's
 * arguments into a Parcel and sends it with a numeric transaction code. On the serving side,
 * Stub.onTransact reads the same arguments back in the same order, calls the abstract method and
 * writes the result after a no-exception marker. The code numbers and argument order in Proxy and
 * onTransact must stay paired, because changing one side alone breaks every cross-process call.
 */
package org.lansaza.lib.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.common.ConnectionResult;

/**
 * Every method declares RemoteException because calls made through Proxy go over a binder
 * transaction.
 */
public interface IFitnessService extends IInterface {
    void disconnect() throws RemoteException;

    ConnectionResult getConnectionResult() throws RemoteException;

    /**
     * Unlike the value queries, this takes no data type; it is sent as transaction 7 with start,
     * end and mode.
     */
    String getDisplayName(long startTime, long endTime, int mode) throws RemoteException;

    /**
     * Average, count, max, min and sum share one argument layout (two longs, a string, an int) and
     * differ only in transaction code: 3, 4, 1, 5 and 2 respectively.
     */
    long getAverageValue(long startTime, long endTime, String dataType, int mode) throws RemoteException;

    long getCountValue(long startTime, long endTime, String dataType, int mode) throws RemoteException;

    /**
     * This is the only value query without a mode; its Parcel carries just the two times and the
     * data type, under code 6.
     */
    long getLatestValue(long startTime, long endTime, String dataType) throws RemoteException;

    long getMaxValue(long startTime, long endTime, String dataType, int mode) throws RemoteException;

    long getMinValue(long startTime, long endTime, String dataType, int mode) throws RemoteException;

    long getSumValue(long startTime, long endTime, String dataType, int mode) throws RemoteException;

    boolean isConnected() throws RemoteException;

    /**
     * Server-side base class: a service subclasses Stub, implements the interface methods and
     * hands the Stub out as its IBinder, and the inherited Binder routes incoming calls into
     * onTransact.
     */
    public static abstract class Stub extends Binder implements IFitnessService {

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface on the same
            // binder returns it, which lets asInterface skip the Proxy in-process.
            attachInterface(this, "org.lansaza.lib.services.IFitnessService");
        }

        public static IFitnessService asInterface(IBinder binder) {
            // A null binder gives null rather than a Proxy.
            if (binder == null)
                return null;
            IInterface iInterface = binder.queryLocalInterface("org.lansaza.lib.services.IFitnessService");
            // A Proxy is built when there is no local object, or when the local object is not an
            // IFitnessService; otherwise the local object is cast and used directly.
            return (iInterface != null && iInterface instanceof IFitnessService) ? (IFitnessService) iInterface : new Proxy(binder);
        }

        public IBinder asBinder() {
            // A Stub is its own binder, whereas Proxy returns the remote binder it wraps.
            return this;
        }

        /**
         * Each handled case checks the interface token first, so enforceInterface rejects a Parcel
         * written for another descriptor before any argument is read. Arguments are read in the
         * order the Proxy wrote them because Java evaluates call arguments left to right, so
         * reordering the reads would shift every value.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean connected;
            ConnectionResult connectionResult;
            String displayName;
            long value;
            switch (code) {
                default:
                    // Unknown codes go to the base Binder handling.
                    return super.onTransact(code, data, reply, flags);
                case IBinder.INTERFACE_TRANSACTION:
                    // Answers the interface-descriptor query with the same descriptor string used
                    // throughout this file.
                    reply.writeString("org.lansaza.lib.services.IFitnessService");
                    return true;
                case 10:
                    data.enforceInterface("org.lansaza.lib.services.IFitnessService");
                    connectionResult = getConnectionResult();
                    reply.writeNoException();
                    // A null result is encoded as a 0 flag; otherwise 1 is followed by the
                    // parcelled ConnectionResult, which Proxy.getConnectionResult decodes by
                    // reading the flag first.
                    if (connectionResult != null) {
                        reply.writeInt(1);
                        // The flag marks the object as being written as a return value.
                        connectionResult.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        return true;
                    }
                    reply.writeInt(0);
                    return true;
                case 9:
                    data.enforceInterface("org.lansaza.lib.services.IFitnessService");
                    disconnect();
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface("org.lansaza.lib.services.IFitnessService");
                    connected = isConnected();
                    reply.writeNoException();
                    // Booleans travel as ints: 1 for true and 0 for false.
                    reply.writeInt(connected ? 1 : 0);
                    return true;
                case 7:
                    data.enforceInterface("org.lansaza.lib.services.IFitnessService");
                    // Reads two longs and an int, matching what Proxy.getDisplayName writes, then
                    // writes the String reply, which may be null.
                    displayName = getDisplayName(data.readLong(), data.readLong(), data.readInt());
                    reply.writeNoException();
                    reply.writeString(displayName);
                    return true;
                case 6:
                    data.enforceInterface("org.lansaza.lib.services.IFitnessService");
                    value = getLatestValue(data.readLong(), data.readLong(), data.readString());
                    reply.writeNoException();
                    reply.writeLong(value);
                    return true;
                case 5:
                    data.enforceInterface("org.lansaza.lib.services.IFitnessService");
                    value = getMinValue(data.readLong(), data.readLong(), data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeLong(value);
                    return true;
                case 4:
                    data.enforceInterface("org.lansaza.lib.services.IFitnessService");
                    value = getCountValue(data.readLong(), data.readLong(), data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeLong(value);
                    return true;
                case 3:
                    data.enforceInterface("org.lansaza.lib.services.IFitnessService");
                    value = getAverageValue(data.readLong(), data.readLong(), data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeLong(value);
                    return true;
                case 2:
                    data.enforceInterface("org.lansaza.lib.services.IFitnessService");
                    value = getSumValue(data.readLong(), data.readLong(), data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeLong(value);
                    return true;
                case 1:
                    // Code 1 leaves the switch, so the getMaxValue handling after it runs; every
                    // other case returns inside the switch.
                    break;
            }
            data.enforceInterface("org.lansaza.lib.services.IFitnessService");
            value = getMaxValue(data.readLong(), data.readLong(), data.readString(), data.readInt());
            reply.writeNoException();
            reply.writeLong(value);
            return true;
        }

        /**
         * Client side: forwards each call to the remote binder with flag 0, waiting for the reply,
         * then decodes it.
         */
        private static class Proxy implements IFitnessService {
            /**
             * This is the binder of the remote Stub, and every method transacts on it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void disconnect() throws RemoteException {
                // Each call takes two Parcels from the pool and recycles both in finally, so they
                // are returned even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token is written first so that the receiving enforceInterface can match
                    // it.
                    data.writeInterfaceToken("org.lansaza.lib.services.IFitnessService");
                    this.mRemote.transact(9, data, reply, 0);
                    // Rethrows an exception that the remote side recorded in the reply; on success
                    // it consumes the no-exception marker so the next read sees the return value.
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public long getAverageValue(long startTime, long endTime, String dataType, int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.lansaza.lib.services.IFitnessService");
                    data.writeLong(startTime);
                    data.writeLong(endTime);
                    data.writeString(dataType);
                    data.writeInt(mode);
                    // Code 3 must match the average case in onTransact.
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public ConnectionResult getConnectionResult() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    ConnectionResult connectionResult;
                    data.writeInterfaceToken("org.lansaza.lib.services.IFitnessService");
                    this.mRemote.transact(10, data, reply, 0);
                    reply.readException();
                    // Mirrors the flag written by the Stub: nonzero means a ConnectionResult
                    // follows, and 0 means null.
                    if (reply.readInt() != 0) {
                        connectionResult = ConnectionResult.CREATOR.createFromParcel(reply);
                    } else {
                        connectionResult = null;
                    }
                    return connectionResult;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public long getCountValue(long startTime, long endTime, String dataType, int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.lansaza.lib.services.IFitnessService");
                    data.writeLong(startTime);
                    data.writeLong(endTime);
                    data.writeString(dataType);
                    data.writeInt(mode);
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getDisplayName(long startTime, long endTime, int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.lansaza.lib.services.IFitnessService");
                    data.writeLong(startTime);
                    data.writeLong(endTime);
                    // No data type is written here, matching the three reads in the code 7 case.
                    data.writeInt(mode);
                    this.mRemote.transact(7, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public long getLatestValue(long startTime, long endTime, String dataType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.lansaza.lib.services.IFitnessService");
                    data.writeLong(startTime);
                    data.writeLong(endTime);
                    data.writeString(dataType);
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public long getMaxValue(long startTime, long endTime, String dataType, int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.lansaza.lib.services.IFitnessService");
                    data.writeLong(startTime);
                    data.writeLong(endTime);
                    data.writeString(dataType);
                    data.writeInt(mode);
                    // Max uses code 1, the case handled after the switch in onTransact.
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public long getMinValue(long startTime, long endTime, String dataType, int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.lansaza.lib.services.IFitnessService");
                    data.writeLong(startTime);
                    data.writeLong(endTime);
                    data.writeString(dataType);
                    data.writeInt(mode);
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public long getSumValue(long startTime, long endTime, String dataType, int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.lansaza.lib.services.IFitnessService");
                    data.writeLong(startTime);
                    data.writeLong(endTime);
                    data.writeString(dataType);
                    data.writeInt(mode);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isConnected() throws RemoteException {
                boolean connected = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.lansaza.lib.services.IFitnessService");
                    this.mRemote.transact(8, data, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as connected, not only 1.
                    int result = reply.readInt();
                    if (result != 0)
                        connected = true;
                    return connected;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
