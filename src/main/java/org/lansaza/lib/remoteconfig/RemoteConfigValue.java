package org.lansaza.lib.remoteconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A remote config value with fallbacks: the current pick, moving on to the next group, and the id
 * of the group in use.
 */
public interface RemoteConfigValue {

    @Nullable
    String current();

    @Nullable
    String advance(boolean rotate);

    @NonNull
    String getGroupId();

    void reset();
}
