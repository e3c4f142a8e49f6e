package org.lansaza.lib.editor

import org.lansaza.lib.editor.requirements.RequirementsManager
import org.lansaza.lib.editor.requirements.WallpaperRequirement

class WpAdvancedEditorActivity : EditorActivity() {

    override fun onEditorHelperCreated(validationDialog: RequirementsManager) {
        super.onEditorHelperCreated(validationDialog)
        // Adds the wallpaper check on top of the requirements registered by the base class.
        validationDialog.register(WallpaperRequirement(this))
    }

}
