package org.lansaza.lib.editor

import org.lansaza.app.BillingActivity
import org.lansaza.config.BuildEnv
import org.lansaza.config.variant.PresetVariant
import org.lansaza.lib.EditorDrawer

/**
 * Subclasses can override buildEnvConfig, whose label and extension are used when exporting
 * presets.
 */
abstract class EditorBaseActivity : BillingActivity(), EditorDrawer.DrawerListener {

    /**
     * @return the preset variant of the current build environment
     */
    open val buildEnvConfig: PresetVariant
        get() = BuildEnv.instance().presetVariant

}
