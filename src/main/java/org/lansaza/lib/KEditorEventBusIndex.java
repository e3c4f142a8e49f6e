/*
 * Tells EventBus, without scanning annotations, which methods of the editor activity, fragments
 * and preset manager take which event type and on which thread. A static block fills one map keyed
 * by subscriber class, and getSubscriberInfo reads it whenever EventBus asks about a class.
 * EditorPresetManager handles load and save requests off the posting thread, while EditorActivity
 * gets state, loaded, saved and failure events on the main thread.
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
import org.greenrobot.eventbus.util.ThrowableFailureEvent;
import org.lansaza.lib.editor.BaseFragment;
import org.lansaza.lib.editor.BaseSettingsFragment;
import org.lansaza.lib.editor.EditorActivity;
import org.lansaza.lib.editor.EditorPresetManager;
import org.lansaza.lib.editor.events.PermissionGrantedEvent;
import org.lansaza.lib.editor.events.PresetLoadedEvent;
import org.lansaza.lib.editor.preview.PreviewFragment;
import org.lansaza.lib.editor.settings.BasePrefFragment;

/** EventBus subscriber index for the editor bus. */
public class KEditorEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by exact subscriber class and written only inside the static initializer, so a second
     * entry for the same class would replace the first.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Each method name must match a declared method on that exact class taking that event
        // type, or EventBus fails registration with an EventBusException; the true flag lets
        // EventBus keep walking to superclasses.
        putIndex(new SimpleSubscriberInfo(BaseSettingsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPresetLoaded", PresetLoadedEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(PreviewFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPresetLoaded", PresetLoadedEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(BaseFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSubscriberExceptionEvent", SubscriberExceptionEvent.class),
        }));

        // Methods given ThreadMode.MAIN run on the Android main thread whatever thread posted; the
        // exception handler, with no mode, runs on the posting thread.
        putIndex(new SimpleSubscriberInfo(EditorActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onStateChangedEvent", EditorPresetManager.StateChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPresetLoadedEvent", EditorPresetManager.PresetLoadedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPresetSavedEvent", EditorPresetManager.PresetSavedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPresetManagerError", ThrowableFailureEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSubscriberExceptionEvent", SubscriberExceptionEvent.class),
        }));

        // ASYNC hands each load or save request to a separate background thread, so the poster
        // does not wait for it.
        putIndex(new SimpleSubscriberInfo(EditorPresetManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPresetLoadRequest", EditorPresetManager.PresetLoadRequest.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onPresetSaveRequest", EditorPresetManager.PresetSaveRequest.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onSubscriberExceptionEvent", SubscriberExceptionEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(BasePrefFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPresetLoaded", PresetLoadedEvent.class),
            new SubscriberMethodInfo("onPermissionGranted", PermissionGrantedEvent.class),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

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
