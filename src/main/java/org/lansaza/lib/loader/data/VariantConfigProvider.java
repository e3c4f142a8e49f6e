/*
 * Supplies the current PresetVariant; implementations must not return null.
 */
package org.lansaza.lib.loader.data;

import org.jetbrains.annotations.NotNull;
import org.lansaza.config.variants.PresetVariant;

public interface VariantConfigProvider {
    @NotNull
    public PresetVariant getVariantConfig();
}
