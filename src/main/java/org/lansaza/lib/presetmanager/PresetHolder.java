package org.lansaza.lib.presetmanager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.lansaza.api.preset.PresetInfo;
import org.lansaza.lib.KContext;
import org.lansaza.lib.render.Preset;

/**
 * Holder of a {@link Preset} and a {@link KContext}
 */
public interface PresetHolder {

    @NotNull
    PresetInfo getPresetInfo();

    @NotNull
    KContext getKContext();

    /**
     * Callers must handle null here.
     */
    @Nullable Preset getPreset();

}
