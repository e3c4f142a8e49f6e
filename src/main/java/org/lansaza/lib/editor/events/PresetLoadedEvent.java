/*
 * Carries a loaded render Preset to subscribers; getRenderPreset returns the same reference passed
 * to the constructor.
 */
package org.lansaza.lib.editor.events;

import org.lansaza.lib.render.Preset;

/**
 * A new Preset has been loaded
 */
public class PresetLoadedEvent {

    private final Preset preset;

    public PresetLoadedEvent(Preset preset) {
        this.preset = preset;
    }

    public Preset getRenderPreset() {
        return preset;
    }
}
