/*
 * Defines a binder interface for fitness queries over a time range given as two longs, with a
 * client side and a server side that share one wire format. A caller gets an instance through
 * Stub.asInterface. In the same process it receives the Stub subclass itself; otherwise it gets a
 * Proxy that writes the interface token and the arguments into a Parcel, sends them under a call
 * code, and reads back an exception slot followed by the result. On the serving side,
 * Stub.onTransact checks the token, reads the arguments in the same order, calls the concrete
 * subclass's method and writes the result. Object results travel through ParcelHelper with a
 * leading presence flag so that a null can cross the binder, and NullFitnessService answers every
 * query locally with zero or null.
 */
package org.lansaza.lib.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import org.lansaza.lib.services.model.FitnessCalories;
import org.lansaza.lib.services.model.FitnessElevation;
import org.lansaza.lib.services.model.FitnessHeartRate;
import org.lansaza.lib.services.model.FitnessSleep;

/**
 * Every method declares RemoteException because the Proxy implementation forwards it across
 * processes. The from/to pair bounds each query. Most methods also pass a source string and an
 * int, but getCount passes only the source, getActivity only an int, getSleep neither, and
 * reconnect nothing at all.
 */
public interface FitnessService2 extends IInterface {
    /**
     * Each Proxy call writes this as the interface token and onTransact checks it. It is also the
     * key that asInterface looks up and the reply to INTERFACE_TRANSACTION, so both ends must use
     * this exact string.
     */
    String DESCRIPTOR = "org.lansaza.lib.services.IFitnessService";

    FitnessElevation getElevation(long from, long to, String source, int activity) throws RemoteException;

    long getSteps(long from, long to, String source, int activity) throws RemoteException;

    String getActivity(long from, long to, int extra) throws RemoteException;

    FitnessHeartRate getHeartRate(long from, long to, String source, int activity) throws RemoteException;

    /**
     * There are no arguments and no result, but the Proxy still sends it as a two-way call, so the
     * caller waits until the service has run it.
     */
    void reconnect() throws RemoteException;

    long getDistance(long from, long to, String source, int activity) throws RemoteException;

    FitnessSleep getSleep(long from, long to) throws RemoteException;

    long getCount(long from, long to, String source) throws RemoteException;

    FitnessCalories getCalories(long from, long to, String source, int activity) throws RemoteException;

    long getStart(long from, long to, String source, int activity) throws RemoteException;

    long getDuration(long from, long to, String source, int activity) throws RemoteException;

    /**
     * This is the server-side base class. A concrete service extends Stub and implements the
     * interface methods, and the binder framework hands incoming parcels to onTransact.
     */
    abstract class Stub extends Binder implements FitnessService2 {
        /**
         * The call codes Proxy and onTransact share. The other side of the binder must use the
         * same codes, or calls reach the wrong method.
         */
        static final int TRANSACTION_getActivity = 10;
        static final int TRANSACTION_getCalories = 2;
        static final int TRANSACTION_getCount = 6;
        static final int TRANSACTION_getDistance = 3;
        static final int TRANSACTION_getDuration = 4;
        static final int TRANSACTION_getElevation = 9;
        static final int TRANSACTION_getHeartRate = 7;
        static final int TRANSACTION_getSleep = 8;
        static final int TRANSACTION_getStart = 5;
        /**
         * The codes run from 1 to 11, which lies inside the range onTransact checks with
         * FIRST_CALL_TRANSACTION (1) and LAST_CALL_TRANSACTION, so every one of them has its token
         * enforced.
         */
        static final int TRANSACTION_getSteps = 1;
        static final int TRANSACTION_reconnect = 11;

        private static class Proxy implements FitnessService2 {
            /**
             * This is the remote binder passed to asInterface; every call goes through it, and
             * asBinder hands it back so callers reach the real remote object.
             */
            private IBinder mRemote;

            Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * This is not declared by FitnessService2; it returns the same token that every call
             * writes.
             */
            public String getInterfaceDescriptor() {
                return FitnessService2.DESCRIPTOR;
            }

            @Override
            public long getSteps(long from, long to, String dsSource, int dataType) throws RemoteException {
                // Both parcels come from a shared pool and go back in the finally block whether
                // transact succeeds or throws, so neither may be touched after the method returns.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must come first, because onTransact calls enforceInterface before
                    // reading any argument and rejects the call on a mismatch.
                    _data.writeInterfaceToken(FitnessService2.DESCRIPTOR);
                    _data.writeLong(from);
                    _data.writeLong(to);
                    // The write order here (from, to, source, type) must match the read order in
                    // onTransact's getSteps case, since a Parcel carries no field names. Swapping
                    // from and to would silently give the service a reversed range, because both
                    // are longs.
                    _data.writeString(dsSource);
                    _data.writeInt(dataType);
                    // Flags 0 make this a two-way call: the thread blocks until the service has
                    // filled the reply.
                    this.mRemote.transact(TRANSACTION_getSteps, _data, _reply, 0);
                    // This rethrows any exception the service recorded in place of
                    // writeNoException, so the long below is only read from a successful reply.
                    _reply.readException();
                    long _result = _reply.readLong();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * This uses the same layout as getSteps, as do getDuration and getStart; the service
             * tells these long queries apart only by the call code.
             */
            @Override
            public long getDistance(long from, long to, String dsSource, int dataType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(FitnessService2.DESCRIPTOR);
                    _data.writeLong(from);
                    _data.writeLong(to);
                    _data.writeString(dsSource);
                    _data.writeInt(dataType);
                    this.mRemote.transact(TRANSACTION_getDistance, _data, _reply, 0);
                    _reply.readException();
                    long _result = _reply.readLong();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getDuration(long from, long to, String dsSource, int dataType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(FitnessService2.DESCRIPTOR);
                    _data.writeLong(from);
                    _data.writeLong(to);
                    _data.writeString(dsSource);
                    _data.writeInt(dataType);
                    this.mRemote.transact(TRANSACTION_getDuration, _data, _reply, 0);
                    _reply.readException();
                    long _result = _reply.readLong();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getStart(long from, long to, String dsSource, int dataType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(FitnessService2.DESCRIPTOR);
                    _data.writeLong(from);
                    _data.writeLong(to);
                    _data.writeString(dsSource);
                    _data.writeInt(dataType);
                    this.mRemote.transact(TRANSACTION_getStart, _data, _reply, 0);
                    _reply.readException();
                    long _result = _reply.readLong();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * No int is written after the source, which matches the getCount case that reads just
             * three values.
             */
            @Override
            public long getCount(long from, long to, String dsSource) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(FitnessService2.DESCRIPTOR);
                    _data.writeLong(from);
                    _data.writeLong(to);
                    _data.writeString(dsSource);
                    this.mRemote.transact(TRANSACTION_getCount, _data, _reply, 0);
                    _reply.readException();
                    long _result = _reply.readLong();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public FitnessHeartRate getHeartRate(long from, long to, String dsSource, int dataType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(FitnessService2.DESCRIPTOR);
                    _data.writeLong(from);
                    _data.writeLong(to);
                    _data.writeString(dsSource);
                    _data.writeInt(dataType);
                    this.mRemote.transact(TRANSACTION_getHeartRate, _data, _reply, 0);
                    _reply.readException();
                    // The reply holds a presence int and then the object body. readParcelable
                    // returns null when the service returned null, so callers must handle a null
                    // heart-rate result.
                    FitnessHeartRate fitnessHeartRate = (FitnessHeartRate) ParcelHelper.readParcelable(_reply, FitnessHeartRate.CREATOR);
                    return fitnessHeartRate;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public FitnessSleep getSleep(long from, long to) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Only the time range is sent; the getSleep case on the service side reads two
                    // longs and nothing more.
                    _data.writeInterfaceToken(FitnessService2.DESCRIPTOR);
                    _data.writeLong(from);
                    _data.writeLong(to);
                    this.mRemote.transact(TRANSACTION_getSleep, _data, _reply, 0);
                    _reply.readException();
                    FitnessSleep fitnessSleep = (FitnessSleep) ParcelHelper.readParcelable(_reply, FitnessSleep.CREATOR);
                    return fitnessSleep;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public FitnessElevation getElevation(long from, long to, String dsSource, int dataType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(FitnessService2.DESCRIPTOR);
                    _data.writeLong(from);
                    _data.writeLong(to);
                    _data.writeString(dsSource);
                    _data.writeInt(dataType);
                    this.mRemote.transact(TRANSACTION_getElevation, _data, _reply, 0);
                    _reply.readException();
                    FitnessElevation fitnessElevation = (FitnessElevation) ParcelHelper.readParcelable(_reply, FitnessElevation.CREATOR);
                    return fitnessElevation;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getActivity(long from, long to, int activityMode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(FitnessService2.DESCRIPTOR);
                    _data.writeLong(from);
                    _data.writeLong(to);
                    // Only the int follows the range, with no source string; onTransact reads it
                    // with readInt right after the two longs.
                    _data.writeInt(activityMode);
                    this.mRemote.transact(TRANSACTION_getActivity, _data, _reply, 0);
                    _reply.readException();
                    // writeString and readString carry null faithfully, so a null returned by the
                    // service arrives here as null.
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public FitnessCalories getCalories(long from, long to, String dsSource, int dataType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(FitnessService2.DESCRIPTOR);
                    _data.writeLong(from);
                    _data.writeLong(to);
                    _data.writeString(dsSource);
                    _data.writeInt(dataType);
                    this.mRemote.transact(TRANSACTION_getCalories, _data, _reply, 0);
                    _reply.readException();
                    FitnessCalories fitnessCalories = (FitnessCalories) ParcelHelper.readParcelable(_reply, FitnessCalories.CREATOR);
                    return fitnessCalories;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reconnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token is written even with no arguments, because code 11 is inside the
                    // range where onTransact enforces it.
                    _data.writeInterfaceToken(FitnessService2.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_reconnect, _data, _reply, 0);
                    // The reply is still read for its exception slot, so a failure inside the
                    // service's reconnect reaches this caller as an exception.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Registering this object under the descriptor lets queryLocalInterface on the same binder
         * find it, so asInterface can skip the Proxy in-process.
         */
        public Stub() {
            attachInterface(this, FitnessService2.DESCRIPTOR);
        }

        /**
         * This returns null for a null binder and the local Stub subclass when the binder lives in
         * this process. Otherwise it returns a new Proxy, and each call with a remote binder
         * creates a fresh one.
         */
        public static FitnessService2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A null result here means the binder belongs to another process or was registered
            // under a different descriptor.
            IInterface iin = obj.queryLocalInterface(FitnessService2.DESCRIPTOR);
            if (iin == null || !(iin instanceof FitnessService2)) {
                return new Proxy(obj);
            }
            return (FitnessService2) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * This runs on a binder thread in the serving process. It returns true for each code it
         * handles and passes any other code to Binder.onTransact.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // These are scratch slots reused across the cases; each case assigns the ones it uses
            // before reading them.
            long _arg0;
            long _arg1;
            String _arg2;
            int _arg3;
            // Every user call code (first to last call transaction) must carry the interface token
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // This throws SecurityException when the token does not equal DESCRIPTOR, before
                // any argument is read.
                data.enforceInterface(FitnessService2.DESCRIPTOR);
            }
            // Interface descriptor query
            if (code == IBinder.INTERFACE_TRANSACTION) {
                // INTERFACE_TRANSACTION lies outside the call range, so no token is checked before
                // answering it.
                reply.writeString(FitnessService2.DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_getSteps:
                    _arg0 = data.readLong();
                    _arg1 = data.readLong();
                    _arg2 = data.readString();
                    // The int is read inside the argument list. Java evaluates arguments left to
                    // right, so it is still read after the source string, matching the Proxy's
                    // write order.
                    long _result = getSteps(_arg0, _arg1, _arg2, data.readInt());
                    // writeNoException must come before the result because the Proxy calls
                    // readException before readLong. If getSteps throws, the exception propagates
                    // out of onTransact and the binder framework reports it to the caller instead.
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                case TRANSACTION_getCalories:
                    _arg0 = data.readLong();
                    _arg1 = data.readLong();
                    _arg2 = data.readString();
                    _arg3 = data.readInt();
                    // A null return is allowed here: writeParcelable then writes only a zero flag,
                    // which the Proxy turns back into null.
                    FitnessCalories fitnessCalories = getCalories(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    // The flag marks the object as a return value.
                    ParcelHelper.writeParcelable(reply, fitnessCalories, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_getDistance:
                    _arg0 = data.readLong();
                    _arg1 = data.readLong();
                    _arg2 = data.readString();
                    long _result2 = getDistance(_arg0, _arg1, _arg2, data.readInt());
                    reply.writeNoException();
                    reply.writeLong(_result2);
                    return true;
                case TRANSACTION_getDuration:
                    _arg0 = data.readLong();
                    _arg1 = data.readLong();
                    _arg2 = data.readString();
                    long _result3 = getDuration(_arg0, _arg1, _arg2, data.readInt());
                    reply.writeNoException();
                    reply.writeLong(_result3);
                    return true;
                case TRANSACTION_getStart:
                    _arg0 = data.readLong();
                    _arg1 = data.readLong();
                    _arg2 = data.readString();
                    long _result4 = getStart(_arg0, _arg1, _arg2, data.readInt());
                    reply.writeNoException();
                    reply.writeLong(_result4);
                    return true;
                case TRANSACTION_getCount:
                    _arg0 = data.readLong();
                    _arg1 = data.readLong();
                    // No int is read, since getCount carries only the range and the source.
                    long _result5 = getCount(_arg0, _arg1, data.readString());
                    reply.writeNoException();
                    reply.writeLong(_result5);
                    return true;
                case TRANSACTION_getHeartRate:
                    _arg0 = data.readLong();
                    _arg1 = data.readLong();
                    _arg2 = data.readString();
                    _arg3 = data.readInt();
                    FitnessHeartRate heartRate = getHeartRate(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    ParcelHelper.writeParcelable(reply, heartRate, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_getSleep:
                    _arg0 = data.readLong();
                    _arg1 = data.readLong();
                    // Only two longs are read for this code, matching Proxy.getSleep.
                    FitnessSleep fitnessSleep = getSleep(_arg0, _arg1);
                    reply.writeNoException();
                    ParcelHelper.writeParcelable(reply, fitnessSleep, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_getElevation:
                    _arg0 = data.readLong();
                    _arg1 = data.readLong();
                    _arg2 = data.readString();
                    _arg3 = data.readInt();
                    FitnessElevation fitnessElevation = getElevation(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    ParcelHelper.writeParcelable(reply, fitnessElevation, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_getActivity:
                    _arg0 = data.readLong();
                    _arg1 = data.readLong();
                    // The int is read straight after the range, because no source string is sent
                    // for this code.
                    String _result6 = getActivity(_arg0, _arg1, data.readInt());
                    reply.writeNoException();
                    reply.writeString(_result6);
                    return true;
                case TRANSACTION_reconnect:
                    // Nothing is read from data beyond the token already enforced, and only the
                    // exception slot is written.
                    reconnect();
                    reply.writeNoException();
                    return true;
                default:
                    // Codes 1 to 11 are handled above, so only codes outside that set reach the
                    // base class.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * This is a local implementation with no binder behind it: numeric queries give 0, object and
     * string queries give null, and reconnect does nothing.
     */
    class NullFitnessService implements FitnessService2 {
        @Override
        public long getSteps(long from, long to, String dsSource, int dataType) throws RemoteException {
            return 0;
        }

        @Override
        public long getDistance(long from, long to, String dsSource, int dataType) throws RemoteException {
            return 0;
        }

        @Override
        public long getDuration(long from, long to, String dsSource, int dataType) throws RemoteException {
            return 0;
        }

        @Override
        public long getStart(long from, long to, String dsSource, int dataType) throws RemoteException {
            return 0;
        }

        @Override
        public long getCount(long from, long to, String dsSource) throws RemoteException {
            return 0;
        }

        @Override
        public FitnessHeartRate getHeartRate(long from, long to, String dsSource, int dataType) throws RemoteException {
            return null;
        }

        @Override
        public FitnessSleep getSleep(long from, long to) throws RemoteException {
            return null;
        }

        @Override
        public FitnessElevation getElevation(long from, long to, String dsSource, int dataType) throws RemoteException {
            return null;
        }

        @Override
        public String getActivity(long from, long to, int activityMode) throws RemoteException {
            return null;
        }

        @Override
        public FitnessCalories getCalories(long from, long to, String dsSource, int dataType) throws RemoteException {
            return null;
        }

        @Override
        public void reconnect() throws RemoteException {
        }

        /**
         * This returns null, so code that asks this object for a binder gets none.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * This sets the wire format for optional objects: an int flag of 1 followed by the object's
     * own fields, or a lone 0 for null. Both ends must use these helpers, because a body written
     * without the flag would be misread as a flag.
     */
    public class ParcelHelper {
        /**
         * This is the untyped entry point taking a raw Creator; callers cast the result to the
         * model type they expect.
         */
        static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            return readParcelableOrNull(parcel, creator);
        }

        static void writeParcelable(Parcel out, Parcelable parcelable, int parcelableFlags) {
            writeParcelableOrNull(out, parcelable, parcelableFlags);
        }

        private static <T> T readParcelableOrNull(Parcel in, Parcelable.Creator<T> creator) {
            // Any nonzero flag counts as present. The creator then reads the body from the current
            // position, which is why the flag has to be consumed first.
            return in.readInt() != 0 ? creator.createFromParcel(in) : null;
        }

        private static <T extends Parcelable> void writeParcelableOrNull(Parcel out, T value, int parcelableFlags) {
            if (value != null) {
                // The flag goes before the body, and parcelableFlags, which is
                // PARCELABLE_WRITE_RETURN_VALUE from onTransact, is passed on to the object's
                // writeToParcel.
                out.writeInt(1);
                value.writeToParcel(out, parcelableFlags);
                return;
            }
            // A null value costs one int and no body; readParcelableOrNull sees the 0 and returns
            // null without calling the creator.
            out.writeInt(0);
        }
    }
}
