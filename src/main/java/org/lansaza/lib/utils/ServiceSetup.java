package org.lansaza.lib.utils;

import android.content.Context;

import org.lansaza.lib.KLog;
import org.lansaza.lib.brokers.BrokerManager;

/**
 * Sets up the service side of the app; called once per process, outside the editor process.
 */
public class ServiceSetup {

    private static final String TAG = KLog.makeLogTag(ServiceSetup.class);

    private ServiceSetup() {
    }

    /**
     * Starts the service manager, which loads the cached services and listens for cache updates
     * written by other processes.
     */
    public static void init(Context context) {
        KLog.info(TAG, "Setting up services");
        BrokerManager.getInstance(context.getApplicationContext());
    }
}
