/*
 * Declares the calls KServiceReceiver makes as broadcasts and update-bus flags arrive; updateFlags
 * is a KUpdateFlags mask value.
 */
package org.lansaza.lib;

import android.content.Intent;

public interface KServiceCallbacks {
    void onUpdate(long updateFlags);

    void onIntent(Intent intent);

    void onPresetLoad(String presetArchive, int appWidgetId, int notificationId);

    void onGlobalChanged(String name, Object data);

    void onReload();

    void onConfigChanged();
}
