/*
 * Provides the single engine event bus, created eagerly when the class loads, and supplies the
 * engine subscriber index through the KBus hook.
 */
package org.lansaza.lib;

import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

public class KEngineBus extends KBus {

    private static final KEngineBus instance;

    static {
        instance = new KEngineBus();
    }

    public static KEngineBus get() {
        return instance;
    }

    private KEngineBus() {
        super();
    }

    @Override
    protected SubscriberInfoIndex getEventBusIndex() {
        return new KEngineEventBusIndex();
    }
}
