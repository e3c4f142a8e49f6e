/*
 * Tells EventBus which methods the advanced wallpaper editor activity and the GL wallpaper engine
 * use for preview, command and preset-loading events. The map is built once in the static block
 * and served by getSubscriberInfo.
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
import org.lansaza.lib.editor.WpAdvancedEditorActivity;
import org.lansaza.lib.editor.preview.PreviewFragment;
import org.lansaza.wallpaper.WpGLService;

/** EventBus subscriber index for the wallpaper. */
public class KWallpaperEventBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // No thread mode is given, so onPreviewToggleChanged runs on whichever thread posts the
        // event.
        putIndex(new SimpleSubscriberInfo(WpAdvancedEditorActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPreviewToggleChanged", PreviewFragment.PreviewOptionChangedEvent.class),
        }));

        // Keyed by the nested WpGLEngine class, so registering a WpGLEngine uses this entry;
        // commandEvent and loadPreset run ASYNC on background threads, and the exception handler
        // on the posting thread.
        putIndex(new SimpleSubscriberInfo(WpGLService.WpGLEngine.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("commandEvent", WpGLService.CommandEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("loadPreset", WpGLService.LoadPresetEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onSubscriberExceptionEvent", SubscriberExceptionEvent.class),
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
