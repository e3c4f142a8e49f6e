package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's fetch info (firebase-config is not served): the last
 * fetch status, FirebaseRemoteConfig.LAST_FETCH_STATUS_*.
 */
public interface FirebaseRemoteConfigInfo {

    int getLastFetchStatus();
}
