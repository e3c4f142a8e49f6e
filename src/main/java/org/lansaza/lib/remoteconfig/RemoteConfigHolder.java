package org.lansaza.lib.remoteconfig;

import org.jetbrains.annotations.NotNull;

/**
 * Exposes the current settings together with the version number that belongs to them.
 */
public interface RemoteConfigHolder {

    /**
     * Get current settings values
     *
     * @return current setting values
     */
    @NotNull
    RemoteConfigValue getSettings();

    /**
     * Get the settings version
     *
     * @return the settings version
     */
    long getVersion();
}
