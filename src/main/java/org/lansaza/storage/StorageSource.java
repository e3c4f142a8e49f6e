/*
 * Exposes a preset space and a file name, either of which may be null.
 */
package org.lansaza.storage;

import org.jetbrains.annotations.Nullable;
import org.lansaza.config.PresetSpace;

public interface StorageSource {

    @Nullable
    PresetSpace getStorageConfig();

    @Nullable
    String getFileName();
}
