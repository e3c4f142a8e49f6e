package org.lansaza.lib.brokers;

import org.lansaza.lib.KLog;

import java.util.Locale;

/**
 * Defines and allows all the services supported by KLib
 */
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
    MUSIC, ;

    private static final String TAG = KLog.makeLogTag(ServiceType.class);

    /**
     * Gets the file name of this service to be used when publishing result
     *
     * @return File name for this service (ie: location.json)
     */
    public String getFileName() {
        // The constant name is lower-cased, e.g. RESOURCES gives "resources.json".
        return String.format("%s.json", toString().toLowerCase(Locale.ROOT));
    }

    /**
     * Create the instance of this service
     * @param manager the service manager the new service belongs to
     * @return the new service, or null if this type is not supported
     */
    protected KService createService(KServiceManager manager) {
        // Every constant currently has a branch here. A new constant without a branch only logs a
        // warning and returns null, which callers must handle.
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
            KLog.warning(TAG, "Requested unsupported service: " + this.toString());
        }
        return service;
    }

}
