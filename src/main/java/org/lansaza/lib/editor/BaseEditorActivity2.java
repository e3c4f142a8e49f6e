/*
 * Abstract base for editor activities that adds license awareness and module settings, and reports
 * the preset variant of the build environment currently active.
 */
package org.lansaza.lib.editor;

import org.jetbrains.annotations.NotNull;
import org.lansaza.app.LicenseAwareActivity;
import org.lansaza.config.BuildEnv;
import org.lansaza.config.variants.PresetVariant;

import navigation.ModuleSetting;

public abstract class BaseEditorActivity2 extends LicenseAwareActivity implements ModuleSetting {

    /**
     * Return the variant type for the active build.
     */
    @NotNull
    public PresetVariant getBuildVariant () {
        return BuildEnv.getCurrent().getVariant();
    }
}
