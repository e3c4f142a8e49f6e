/*
 * Defines a Binder IPC contract with one call, fetchWeather, which a client can invoke on a
 * weather service in another process. A client turns a raw IBinder into this interface with
 * Stub.asInterface: it gets the service object itself when it lives in the same process, or else a
 * Proxy. The Proxy writes the interface token and a nullable request into a Parcel and sends it
 * with the transaction code. Stub.onTransact reads both in the same order, calls the concrete
 * fetchWeather and writes back a no-exception header and a nullable response. _Parcel encodes
 * nullability on both sides as an int marker ahead of the object body.
 */
package org.lansaza.api.weather;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import org.lansaza.api.weather.model.WeatherRequest;
import org.lansaza.api.weather.model.WeatherResponse;

/**
 * Service interface for remote processes to fetch weather data
 */
public interface IKustomWeatherService extends IInterface {
    /**
     * Token that both sides must agree on: the proxy writes it first in every call, onTransact
     * checks it, and queryLocalInterface uses it to find a same-process implementation.
     */
    String DESCRIPTOR = "org.lansaza.api.weather.IKustomWeatherService";
    /**
     * Fetches the weather for the given request from the remote service.
     */
    WeatherResponse fetchWeather(WeatherRequest request) throws RemoteException;
    /**
     * Default implementation for IKustomWeatherService.
     */
    class Default implements IKustomWeatherService {
        /**
         * Inert fallback that answers every fetch with a null response and exposes no binder, so
         * nothing can be transacted through it.
         */
        @Override
        public WeatherResponse fetchWeather(WeatherRequest request) throws RemoteException {
            return null;
        }
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IKustomWeatherService {
        /**
         * The only call code; onTransact hands any other code to Binder.
         */
        static final int TRANSACTION_fetchWeather = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so asInterface in the same process gets it
            // back directly instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an org.lansaza.api.weather.IKustomWeatherService interface,
         * generating a proxy if needed.
         */
        public static IKustomWeatherService asInterface(android.os.IBinder obj) {
            // A null binder yields a null interface rather than a Proxy around nothing.
            if ((obj==null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A same-process hit skips parcelling and calls the implementation directly.
            if (((iin!=null)&&(iin instanceof IKustomWeatherService))) {
                return ((IKustomWeatherService)iin);
            }
            // Cross-process binder: calls are marshalled through Parcels.
            return new Proxy(obj);
        }
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
        @Override
        public boolean onTransact(int code, Parcel args, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Token checking covers only user call codes; system codes such as
            // INTERFACE_TRANSACTION carry no token.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                args.enforceInterface(descriptor);
            }
            // Answers a descriptor query without calling any service method.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            switch (code) {
                case TRANSACTION_fetchWeather: {
                    WeatherRequest _arg0;
                    // Must read in the same order the proxy wrote, token first (already consumed
                    // by enforceInterface), then the null marker and request body.
                    _arg0 = (WeatherRequest) _Parcel.readNullableParcelable(args, WeatherRequest.CREATOR);
                    WeatherResponse _result = this.fetchWeather(_arg0);
                    // The header has to precede the result, because the proxy calls readException
                    // before reading the response.
                    reply.writeNoException();
                    _Parcel.writeNullableParcelable(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                default: {
                    // Unknown codes go to Binder, which handles its own system transactions.
                    return super.onTransact(code, args, reply, flags);
                }
            }
        }
        /**
         * Proxy implementation of IKustomWeatherService.
         */
        private static class Proxy implements IKustomWeatherService {
            /**
             * Binder of the remote service; every call goes through it.
             */
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }
            @Override
            public WeatherResponse fetchWeather(WeatherRequest request) throws RemoteException {
                // Both parcels come from the pool and are recycled in the finally block even if
                // the call throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                WeatherResponse _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeNullableParcelable(_data, request, 0);
                    // Flags 0 makes this a blocking two-way call, so _reply is filled when
                    // transact returns.
                    mRemote.transact(Stub.TRANSACTION_fetchWeather, _data, _reply, 0);
                    // Rethrows an exception the service reported in the reply header, before any
                    // result is read.
                    _reply.readException();
                    _result = (WeatherResponse) _Parcel.readNullableParcelable(_reply, WeatherResponse.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
    /**
     * Utility class for reading and writing nullable parcelables.
     */
    class _Parcel {
        /**
         * Reads the marker written by writeNullableToParcel: 0 means null and no body follows, any
         * other value means a body follows for the creator to read.
         */
        private static <T> T readNullableFromParcel(android.os.Parcel parcel, android.os.Parcelable.Creator<T> creator) {
            int hasValue = parcel.readInt();
            if (hasValue != 0) {
                T result = creator.createFromParcel(parcel);
                return result;
            }
            return null;
        }
        private static <T extends android.os.Parcelable> void writeNullableToParcel(
                android.os.Parcel parcel, T value, int flags) {
            // A null request is written as the single int 0; a non-null one as 1 followed by its
            // own fields.
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }
        /**
         * Untyped entry points used by the Stub and Proxy; the cast to the concrete type happens
         * at the call site.
         */
        static Object readNullableParcelable(android.os.Parcel parcel, Parcelable.Creator creator) {
            return readNullableFromParcel(parcel, creator);
        }
        static void writeNullableParcelable(android.os.Parcel parcel, Parcelable value, int flags) {
            writeNullableToParcel(parcel, value, flags);
        }
    }
}
