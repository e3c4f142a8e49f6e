/*
 * Maps each engine-side subscriber class, namely BatteryBroker, UnreadBroker, CoreService,
 * BaseService, KConfig, KServiceReceiver and the bus exception handler, to the methods EventBus
 * should call for each event type. The static block builds the map once at class load, and
 * getSubscriberInfo answers EventBus lookups from it. Update, location, traffic, save and
 * cache-write requests are delivered ASYNC on background threads, while exception events run on
 * the posting thread.
 */
package org.lansaza.lib;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;
import org.lansaza.lib.brokers.BatteryBroker;
import org.lansaza.lib.brokers.UnreadBroker;
import org.lansaza.lib.services.BaseService;
import org.lansaza.lib.services.CoreService;

/**
 * EventBus index to be used for Engine related Event Bus
 */
public class KEngineEventBusIndex implements SubscriberInfoIndex {
    /**
     * Filled only by the static initializer and never modified afterwards; keys are exact classes,
     * so a subclass has no entry of its own.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<>();

        // Each SubscriberMethodInfo name must match a declared method on the keyed class taking
        // that event type; renaming one without updating its string makes registration fail with
        // an EventBusException.
        putIndex(
                new SimpleSubscriberInfo(
                        BatteryBroker.class,
                        true,
                        new SubscriberMethodInfo[] {
                                new SubscriberMethodInfo("onUpdateRequest", BatteryBroker.UpdateRequest.class, ThreadMode.ASYNC),
                                new SubscriberMethodInfo("onSubscriberExceptionEvent", SubscriberExceptionEvent.class)
                        }
                )
        );

        // CoreService lists only its two ASYNC request handlers; with the superclass flag true,
        // EventBus also walks any superclass entries.
        putIndex(
                new SimpleSubscriberInfo(
                        CoreService.class,
                        true,
                        new SubscriberMethodInfo[] {
                                new SubscriberMethodInfo(
                                        "onLocationUpdateRequest",
                                        CoreService.LocationUpdateRequest.class,
                                        ThreadMode.ASYNC
                                ),
                                new SubscriberMethodInfo(
                                        "onTrafficUpdateRequest",
                                        CoreService.TrafficUpdateRequest.class,
                                        ThreadMode.ASYNC
                                )
                        }
                )
        );

        putIndex(
                new SimpleSubscriberInfo(
                        UnreadBroker.class,
                        true,
                        new SubscriberMethodInfo[] {
                                new SubscriberMethodInfo("onUpdateRequest", UnreadBroker.UpdateRequest.class, ThreadMode.ASYNC),
                                new SubscriberMethodInfo("onSubscriberExceptionEvent", SubscriberExceptionEvent.class)
                        }
                )
        );

        putIndex(
                new SimpleSubscriberInfo(
                        KConfig.class,
                        true,
                        new SubscriberMethodInfo[] {
                                new SubscriberMethodInfo(
                                        "onSaveRequest",
                                        KConfig.SaveRequestEvent.class,
                                        ThreadMode.ASYNC
                                ),
                                new SubscriberMethodInfo("onSubscriberExceptionEvent", SubscriberExceptionEvent.class)
                        }
                )
        );

        putIndex(
                new SimpleSubscriberInfo(
                        KServiceReceiver.class,
                        true,
                        new SubscriberMethodInfo[] {
                                new SubscriberMethodInfo("onSubscriberExceptionEvent", SubscriberExceptionEvent.class)
                        }
                )
        );

        // The bus exception handler registers for nothing but SubscriberExceptionEvent, which
        // EventBus posts when a subscriber method throws.
        putIndex(
                new SimpleSubscriberInfo(
                        KBus.BusExceptionHandler.class,
                        true,
                        new SubscriberMethodInfo[] {
                                new SubscriberMethodInfo("onSubscriberExceptionEvent", SubscriberExceptionEvent.class)
                        }
                )
        );

        putIndex(
                new SimpleSubscriberInfo(
                        BaseService.class,
                        true,
                        new SubscriberMethodInfo[] {
                                new SubscriberMethodInfo("onCacheWriteRequest", BaseService.CacheWriteRequest.class, ThreadMode.ASYNC),
                                new SubscriberMethodInfo("onSubscriberExceptionEvent", SubscriberExceptionEvent.class)
                        }
                )
        );

    }

    /**
     * Stores info under its own subscriber class, so listing the same class twice keeps only the
     * later entry.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * Lookup is by exact class; a null result makes EventBus inspect that class by reflection and
     * then continue to its superclass.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
