/*
 * Provides the single editor event bus, created eagerly when the class loads, and supplies the
 * editor subscriber index through the KBus hook.
 */
package org.lansaza.lib;

import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

public class KEditorBus extends KBus {

    private static final KEditorBus instance;

    static {
        instance = new KEditorBus();
    }

    public static KEditorBus get() {
        return instance;
    }

    private KEditorBus() {
        super();
    }

    @Override
    protected SubscriberInfoIndex getEventBusIndex() {
        return new KEditorEventBusIndex();
    }
}
