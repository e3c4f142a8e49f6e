/*
 * Lists the kinds of KService, builds the matching implementation for each constant, and derives a
 * per-type JSON file name.
 */
package org.lansaza.lib.services;

import org.lansaza.lib.KLog;

public enum ServiceType {
    LOCATION,
    BATTERY,
    SIGNAL,
    CALENDAR,
    CONNECTIVITY,
    CONTENT,
    TRAFFIC,
    RESOURCES,
    BROADCAST,
    MUSIC;

    private static final String TAG = KLog.makeLogTag(ServiceType.class);

    /**
     * Each of the ten constants has its own branch, so the log-and-null branch is not reached by
     * any of them. CALENDAR builds the real CalendarService, not the mock.
     */
    protected KService createService(KServiceManager manager) {
        KService service = null;
        if (this == BATTERY) {
            service = new BatteryService(manager, this);
        } else if (this == LOCATION) {
            service = new LocationService(manager, this);
        } else if (this == SIGNAL) {
            service = new SignalService(manager, this);
        } else if (this == CALENDAR) {
            service = new CalendarService(manager, this);
        } else if (this == CONNECTIVITY) {
            service = new ConnectivityService(manager, this);
        } else if (this == CONTENT) {
            service = new ContentService(manager, this);
        } else if (this == TRAFFIC) {
            service = new TrafficService(manager, this);
        } else if (this == RESOURCES) {
            service = new ResourcesService(manager, this);
        } else if (this == BROADCAST) {
            service = new BroadcastService(manager, this);
        } else if (this == MUSIC) {
            service = new MusicService(manager, this);
        } else {
            KLog.e(TAG, "Requested unsupported service: " + this.toString());
        }
        return service;
    }

    /**
     * For example, MUSIC gives "music.json"; toLowerCase uses the default locale.
     */
    public String getJsonFileName() {
        return String.format("%s.json", this.toString().toLowerCase());
    }
}
