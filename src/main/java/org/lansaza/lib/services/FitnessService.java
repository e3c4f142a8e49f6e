/*
 * Runs a bound Android service that answers fitness queries (steps, distance, duration, calories,
 * active time, segment labels) from clients through a binder stub. Each query goes through
 * getRequest, which fetches a FitnessRequest from the shared FitnessState and, when it has
 * expired, connects the Google API client and executes the request with this service as its
 * callback. Queries made with a bucket size read a FitnessSegment from the state instead of the
 * whole request. When a request completes, the state is invalidated and a delayed fitness
 * broadcast is scheduled. The connection callbacks keep the state's connected flag and the last
 * failure up to date, and every client create, connect or reset runs under one lock on TAG.
 */
package org.lansaza.lib.services;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.gson.GsonBuilder;

import d.c.a.c.e.e_2;

import java.util.Set;

import org.lansaza.lib.KLog;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.fitness.FitnessRequest;
import org.lansaza.lib.fitness.FitnessRequestGsonAdapter;
import org.lansaza.lib.fitness.FitnessRequestType;
import org.lansaza.lib.fitness.FitnessSegment;
import org.lansaza.lib.fitness.FitnessState;

public class FitnessService extends CachedService implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        FitnessRequest.RequestCallbacks {

    private static final String TAG = KLog.makeTag(FitnessService.class);

    private GoogleApiClient mGoogleApiFitnessClient;

    /**
     * Holds the last failure reported to onConnectionFailed, which getConnectionResult hands to
     * clients; it stays null until a failure arrives and is cleared again by disconnectClient.
     */
    private ConnectionResult mLastConnectionResult = null;

    /**
     * Time in milliseconds of the last connect() call, used by connectClient to allow at most one
     * attempt per minute; starting at 0 lets the first attempt through.
     */
    private long mLastConnectionAttempt = 0;

    /**
     * Shared by all binder calls and callbacks; it caches requests and segments and tracks the
     * connected flag.
     */
    private final FitnessState mFitnessState = new FitnessState();

    /**
     * The Binder that will talk with all clients
     */
    private final IFitnessService.Stub mBinder = new IFitnessService.Stub() {
        @Override
        public long getActiveTime(long timeFrom, long timeTo, String unit, int bucketMillis) {
            return getTotal(timeFrom, timeTo, unit, bucketMillis);
        }

        @Override
        public long getDistance(long timeFrom, long timeTo, String unit, int bucketMillis) {
            return getFitnessValue(FitnessRequestType.DISTANCE, timeFrom, timeTo, unit, bucketMillis);
        }

        @Override
        public long getSteps(long timeFrom, long timeTo, String unit, int bucketMillis) {
            return getFitnessValue(FitnessRequestType.STEPS, timeFrom, timeTo, unit, bucketMillis);
        }

        @Override
        public long getDurationValue(long timeFrom, long timeTo, String unit, int bucketMillis) {
            return getFitnessValue(FitnessRequestType.DURATION, timeFrom, timeTo, unit, bucketMillis);
        }

        @Override
        public long getCalories(long timeFrom, long timeTo, String unit, int bucketMillis) {
            return getFitnessValue(FitnessRequestType.CALORIES, timeFrom, timeTo, unit, bucketMillis);
        }

        @Override
        public long getActivityDuration(long timeFrom, long timeTo, String type) {
            return getDuration(timeFrom, timeTo, type);
        }

        // Despite its name, this resets the client: disconnectClient drops it and then builds and
        // connects a new one.
        @Override
        public void reconnect() {
            disconnectClient();
        }

        @Override
        public boolean isDisconnected() {
            return !mFitnessState.isConnected();
        }

        @Override
        public String getSegmentText(long timeFrom, long timeTo, int bucketMillis) {
            return getSegmentLabel(timeFrom, timeTo, bucketMillis);
        }

        @Override
        public ConnectionResult getConnectionResult() {
            return mLastConnectionResult;
        }
    };

    private long getDuration(long timeFrom, long timeTo, String type) {
        FitnessRequest request = getRequest(FitnessRequestType.DURATION, timeFrom, timeTo, type);
        return mFitnessState.getDuration(request, timeFrom, timeTo, type);
    }

    /**
     * Active time always comes from a DURATION request; any bucketMillis other than
     * Integer.MIN_VALUE selects the segment path, and when no segment is found it falls back to
     * the whole request's active time.
     */
    private long getTotal(long timeFrom, long timeTo, String unit, int bucketMillis) {
        FitnessRequest request = getRequest(FitnessRequestType.DURATION, timeFrom, timeTo, unit);
        if (bucketMillis > Integer.MIN_VALUE) {
            FitnessSegment segment = mFitnessState.getSegment(request, timeFrom, timeTo, bucketMillis, unit);
            if (segment != null) {
                return segment.getActiveTime();
            }
        }
        return request.getActiveTime();
    }

    /**
     * Returns null when bucketMillis is Integer.MIN_VALUE or no segment matches; the request is
     * built with a null unit.
     */
    private String getSegmentLabel(long timeFrom, long timeTo, int bucketMillis) {
        if (bucketMillis > Integer.MIN_VALUE) {
            FitnessRequest request = getRequest(FitnessRequestType.DURATION, timeFrom, timeTo, null);
            FitnessSegment segment = mFitnessState.getSegment(request, timeFrom, timeTo, bucketMillis, null);
            if (segment != null) {
                return segment.getLabel();
            }
        }
        return null;
    }

    /**
     * With a bucket size, the value is read from a segment of the DURATION request by type, and -1
     * is returned if no segment exists. With Integer.MIN_VALUE, the value of the request of the
     * given type is returned.
     */
    private long getFitnessValue(FitnessRequestType type, long timeFrom, long timeTo, String unit, int bucketMillis) {
        FitnessRequest request = getRequest(type, timeFrom, timeTo, unit);
        if (bucketMillis > Integer.MIN_VALUE) {
            request = getRequest(FitnessRequestType.DURATION, timeFrom, timeTo, unit);
            FitnessSegment segment = mFitnessState.getSegment(request, timeFrom, timeTo, bucketMillis, unit);
            if (segment != null) {
                return segment.getValue(type);
            }
            return -1;
        }
        return request.getValue();
    }

    private FitnessRequest getRequest(FitnessRequestType type, long timeFrom, long timeTo, String unit) {
        // Normalising the unit lets " KM" and "km" resolve to the same request in the state.
        unit = unit != null ? unit.toLowerCase().trim() : unit;
        if(timeFrom >= timeTo) {
            // Default to simple 1 minute request
            KLog.warning(TAG, "Request start is after end!");
            // For example, from 1000 and to 500 becomes 1000 to 61000, a one-minute window.
            timeTo = timeFrom + DateUtils.MINUTE_IN_MILLIS;
        }
        FitnessRequest request = mFitnessState.getRequest(type, timeFrom, timeTo, unit);
        // Only expired requests are executed. connectClient may only start an asynchronous
        // connect, so execute can run while the client is still connecting.
        if (request.isExpired()) {
            synchronized (TAG) {
                connectClient();
                request.execute(mGoogleApiFitnessClient, this);
            }
        }
        return request;
    }

    @Override
    public void onRequestCompleted(FitnessRequest request) {
        // Invalidating forces later lookups to rebuild segments from the new data. The broadcast
        // is requested with a delay argument of 10000 rather than sent at once.
        mFitnessState.invalidate();
        requestBroadcastDelayed(ContentFlags.FITNESS, 10000);
    }

    @Override
    public FitnessSegment getSegment(long start, long end) {
        return mFitnessState.findSegment(start, end);
    }

    /**
     * Disconnects if needed, clears the connected flag and the last failure, then discards the
     * client so that connectClient builds a fresh one. The rate limit in connectClient still
     * applies to the new connect.
     */
    private void disconnectClient() {
        synchronized (TAG) {
            if (mGoogleApiFitnessClient.isConnected()) {
                KLog.debug(TAG, "Disconecting GoogleFitService");
                mGoogleApiFitnessClient.disconnect();
            }
            mFitnessState.setConnected(false);
            mLastConnectionResult = null;
            mGoogleApiFitnessClient = null;
            connectClient();
        }
    }

    private void connectClient() {
        synchronized (TAG) {
            // The client is built lazily on first use, or after disconnectClient has set it to
            // null.
            if (mGoogleApiFitnessClient == null) {
                mGoogleApiFitnessClient = new GoogleApiClient.Builder(this)
                        .addApi(e_2.h)
                        .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.read"))
                        .addScope(new Scope("https://www.googleapis.com/auth/fitness.nutrition.read"))
                        .addScope(new Scope("https://www.googleapis.com/auth/fitness.location.read"))
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
            }
            if (!mGoogleApiFitnessClient.isConnected() && !mGoogleApiFitnessClient.isConnecting()) {
                long currTime = System.currentTimeMillis();
                // The difference must be strictly more than one minute. A call made 30 seconds
                // after the last attempt does nothing.
                if (currTime - mLastConnectionAttempt > DateUtils.MINUTE_IN_MILLIS) {
                    mLastConnectionAttempt = currTime;
                    mGoogleApiFitnessClient.connect();
                }
            }
        }
    }

    /**
     * Times are cut to whole minutes, so for example 120500 and 185000 with unit "km" and a type
     * whose string is STEPS give "2-3-km-steps". A null unit appears as "null".
     */
    public static String buildCacheKey(long timeFrom, long timeTo, String unit, FitnessRequestType type) {
        timeFrom = timeFrom / 60000;
        timeTo = timeTo / 60000;
        return String.format("%s-%s-%s-%s", timeFrom, timeTo, unit, type.toString().toLowerCase());
    }

    @Override
    public void onConnected(Bundle bundle) {
        KLog.info(TAG, "GoogleFitService connected");
        mFitnessState.setConnected(true);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only logs; the connected flag is left as it is for either cause.
        if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
            KLog.info(TAG, "GoogleFitService Connection lost.  Cause: Network Lost.");
        } else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
            KLog.info(TAG, "GoogleFitService Connection lost.  Reason: Service Disconnected");
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        KLog.info(TAG, new StringBuilder("GoogleFitService connection failed. Cause: ")
                .append(connectionResult.toString()).toString());
        // The failure is kept for clients to inspect through getConnectionResult, and the state is
        // marked disconnected.
        mLastConnectionResult = connectionResult;
        mFitnessState.setConnected(false);
    }

    @androidx.annotation.Nullable
    @Override
    public IBinder onBind(@NonNull Intent intent) {
        // Binding starts the client connection early so the first query is less likely to find it
        // unconnected.
        connectClient();
        return mBinder;
    }

    @Override
    protected void configureGson(GsonBuilder builder) {
        super.configureGson(builder);
        builder.k(FitnessRequest.class, new FitnessRequestGsonAdapter());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        KLog.debug(TAG, "Fitness Service destroyed");
        // Assumes a client was built, as onBind does, before the service is destroyed.
        if (mGoogleApiFitnessClient.isConnected()) {
            KLog.debug(TAG, "Disconecting GoogleFitService");
            mGoogleApiFitnessClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    protected void saveState(CacheWriter writer, @NonNull Set<String> names) {

    }

    @Override
    protected void loadState(CacheReader reader) {

    }
}
