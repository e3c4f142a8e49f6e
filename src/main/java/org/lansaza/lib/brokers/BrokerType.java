package org.lansaza.lib.brokers;

/**
 * The data sources a {@link BrokerManager} hands out, one broker per type.
 * The constant name is also the key of BrokerManager.collectUpdates.
 */
public enum BrokerType {
    LOCATION,
    MUSIC,
    NOTIFICATION,
    VOLUME,
    SETTINGS,
    CONTENT,
    CALENDAR,
    BATTERY,
    FITNESS,
    CONNECTIVITY,
    BROADCAST,
    TRAFFIC,
    RESOURCES,
    EXEC,
    SIGNAL;

    /**
     * Creates the broker of this type, or null for a type that has no {@link BaseBroker}
     * (SIGNAL); BrokerManager stores nothing for those.
     */
    BaseBroker getInstance(BrokerManager manager) {
        switch (this) {
            case LOCATION:
                return new LocationBroker(manager);
            case MUSIC:
                return new MusicBroker(manager);
            case NOTIFICATION:
                return new NotificationBroker(manager);
            case VOLUME:
                return new VolumeBroker(manager);
            case SETTINGS:
                return new SystemSettingsBroker(manager);
            case CONTENT:
                return new ContentBroker(manager);
            case CALENDAR:
                return new CalendarBroker(manager);
            case BATTERY:
                return new BatteryBroker(manager);
            case FITNESS:
                return new FitnessServiceBroker(manager);
            case CONNECTIVITY:
                return new ConnectivityBroker(manager);
            case BROADCAST:
                return new CoreServiceBroker(manager);
            case TRAFFIC:
                return new TrafficStatsBroker(manager);
            case RESOURCES:
                return new ResourceBroker(manager);
            case EXEC:
                return new ShellBroker(manager);
            default:
                return null;
        }
    }
}
