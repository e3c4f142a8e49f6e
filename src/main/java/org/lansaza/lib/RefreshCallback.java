/*
 * A refresh hook for callers: implementers supply onRefresh, and the default method loads a preset
 * into a space first.
 */
package org.lansaza.lib;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.config.PresetSpace;
import presets.PresetLoader;

public interface RefreshCallback {

    void onRefresh(@NonNull Context context);

    /**
     * Loads the preset before refreshing, so onRefresh sees the new config.
     */
    default void refreshWithConfig(@NonNull Context context, @NonNull PresetSpace space, @Nullable String presetUri, boolean clear) {
        PresetLoader.load(context, space, presetUri, clear);
        onRefresh(context);
    }
}
