package com.google.firebase.remoteconfig.internal;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo;

/**
 * Stand-in for Firebase Remote Config's fetch info (firebase-config is not served): status of the
 * last fetch and the time of the last successful one (-1: none, as no server is reached here).
 */
public class FirebaseRemoteConfigInfoImpl implements FirebaseRemoteConfigInfo {

    private volatile int lastFetchStatus = FirebaseRemoteConfig.LAST_FETCH_STATUS_NO_FETCH_YET;

    @Override
    public int getLastFetchStatus() {
        return lastFetchStatus;
    }

    public void setLastFetchStatus(int status) {
        lastFetchStatus = status;
    }

    public long getFetchTimeMillis() {
        return -1L;
    }
}
