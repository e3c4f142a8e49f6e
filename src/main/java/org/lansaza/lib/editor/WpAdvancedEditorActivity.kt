/*
 * An editor screen that adds a live wallpaper service requirement, with an empty reason set, to
 * the requirement validator passed in after the parent's setup.
 */
package org.lansaza.lib.editor

import org.lansaza.lib.preset.validation.RequirementReason
import org.lansaza.lib.preset.validation.RequirementValidator
import org.lansaza.lib.preset.validation.ServiceRequirement

class WpAdvancedEditorActivity : EditorActivity() {

    override fun onEditorHelperCreated(validationDialog: RequirementValidator) {
        // The parent's handling runs first, so the requirement below is added after it.
        super.onEditorHelperCreated(validationDialog)
        validationDialog.addRequirement(ServiceRequirement(ServiceRequirement.ServiceType.LIVE_WALLPAPER, reasons = emptySet<RequirementReason>()))
    }

}
