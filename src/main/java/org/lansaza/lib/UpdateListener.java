/*
 * The callbacks UpdateReceiver makes as it turns broadcasts and content flags into actions on the
 * running renderer.
 */
package org.lansaza.lib;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * {@link UpdateReceiver} callbacks.
 */
public interface UpdateListener {

    void handleIntent(Intent intent);

    void setGlobalValue(@NonNull String name, @NonNull Object value);

    void loadPreset(@Nullable String presetFile, int commandWidgetId, int commandNotificationId,
                    boolean commandExternalLoad);

    void refreshUpdateFlags(long flags);

    void onConfigChanged();

    void reloadPresets();
}
