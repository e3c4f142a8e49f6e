package org.lansaza.lib.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import org.lansaza.lib.location.LocationData;
import org.lansaza.lib.plugins.BroadcastEntry;
import org.lansaza.lib.traffic.TrafficInfo;

/**
 * What {@link CoreService} offers to the brokers that bind it. A plain Binder: the brokers reach
 * it in the same process.
 */
public interface ICoreService extends IInterface {

    String DESCRIPTOR = "org.lansaza.lib.services.ICoreService";

    boolean storeLocation(int type, LocationData loc) throws RemoteException;

    /**
     * Updates the address; null on success, else the error message.
     */
    String loadLocation(int locationType) throws RemoteException;

    /**
     * Updates weather and air quality; null on success, else the error message.
     */
    String loadAirQuality(int locationType) throws RemoteException;

    boolean hasLocation(int locationType) throws RemoteException;

    LocationData getLocation(int locationType) throws RemoteException;

    void requestLocation(boolean immediate) throws RemoteException;

    void refreshAll() throws RemoteException;

    void refreshWeather() throws RemoteException;

    TrafficInfo getTrafficInfo(long startTime, long endTime) throws RemoteException;

    void setVisible(boolean visible) throws RemoteException;

    void forwardBroadcast(String extension, String name, String value) throws RemoteException;

    String getBroadcastData() throws RemoteException;

    void setBroadcastData(String json) throws RemoteException;

    BroadcastEntry getBroadcastEntry(String extension, String name) throws RemoteException;

    /**
     * The service side: CoreService returns one from onBind.
     */
    abstract class CoreServiceStub extends Binder implements ICoreService {

        public CoreServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service behind a binder from onServiceConnected, or null for a binder that is not
         * a CoreService's.
         */
        public static ICoreService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICoreService ? (ICoreService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
