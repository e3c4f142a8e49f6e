package org.lansaza.lib.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import org.lansaza.lib.services.model.FitnessCalories;
import org.lansaza.lib.services.model.FitnessElevation;
import org.lansaza.lib.services.model.FitnessHeartRate;
import org.lansaza.lib.services.model.FitnessSleep;

/**
 * Stand-in for FitnessService, whose Google Fit client (play-services-fitness) is not available
 * to this build: the broker binds it and every query answers with no data.
 */
public class FitnessNoDataService extends Service {

    private final FitnessService2 noData = new FitnessService2.NullFitnessService();

    private final FitnessService2.Stub binder = new FitnessService2.Stub() {
        @Override
        public long getSteps(long from, long to, String source, int activity) throws RemoteException {
            return noData.getSteps(from, to, source, activity);
        }

        @Override
        public long getDistance(long from, long to, String source, int activity) throws RemoteException {
            return noData.getDistance(from, to, source, activity);
        }

        @Override
        public long getDuration(long from, long to, String source, int activity) throws RemoteException {
            return noData.getDuration(from, to, source, activity);
        }

        @Override
        public long getStart(long from, long to, String source, int activity) throws RemoteException {
            return noData.getStart(from, to, source, activity);
        }

        @Override
        public long getCount(long from, long to, String source) throws RemoteException {
            return noData.getCount(from, to, source);
        }

        @Override
        public FitnessHeartRate getHeartRate(long from, long to, String source, int activity) throws RemoteException {
            return noData.getHeartRate(from, to, source, activity);
        }

        @Override
        public FitnessSleep getSleep(long from, long to) throws RemoteException {
            return noData.getSleep(from, to);
        }

        @Override
        public FitnessElevation getElevation(long from, long to, String source, int activity) throws RemoteException {
            return noData.getElevation(from, to, source, activity);
        }

        @Override
        public String getActivity(long from, long to, int extra) throws RemoteException {
            return noData.getActivity(from, to, extra);
        }

        @Override
        public FitnessCalories getCalories(long from, long to, String source, int activity) throws RemoteException {
            return noData.getCalories(from, to, source, activity);
        }

        @Override
        public void reconnect() throws RemoteException {
            noData.reconnect();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
