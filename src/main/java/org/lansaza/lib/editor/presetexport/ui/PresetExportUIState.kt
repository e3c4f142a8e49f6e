package org.lansaza.lib.editor.presetexport.ui

import androidx.annotation.DrawableRes
import common.ExecutionPolicy
import common.IconCollectionEntry
import org.lansaza.api.preset.PresetInfo
import org.lansaza.config.BuildEnv
import org.lansaza.config.variants.PresetVariant
import org.lansaza.feature.auth.User
import org.lansaza.lib.editor.preview.widget.PresetPreviewState
import org.lansaza.lib.extensions.toFileNameOrNull
import org.lansaza.lib.render.LayerModule
import org.lansaza.lib.utils.FileUtils
import resources.R

internal data class PresetExportUIState(
    val isPro: Boolean = false,
    val exportedModule: LayerModule? = null,
    val previewState: PresetPreviewState? = null,
    val presetInfo: PresetInfo = PresetInfo(""),
    val imageOptions: ImageOptions = ImageOptions(),
    val presetVariant: PresetVariant = BuildEnv.current().presetVariant,
    val shownDialog: ExportDialogEffect? = null,
    val readOnly: Boolean = false,
    val readOnlyAvailable: Boolean = true,
    val loggedInUser: User? = null,
    val exportMode: ExportMode = ExportMode.PRESET,
    @DrawableRes val loginIconRes: Int = R.drawable.ic_login,
    override val errorMessages: List<IconCollectionEntry> = emptyList()
) : ExecutionPolicy {

    val aspectRatio: Float get() {
        // Either side being zero falls back to square, so a zero height never divides; e.g. 1080
        // by 540 gives 2.0.
        return if (presetInfo.width != 0 && presetInfo.height != 0) {
            presetInfo.width.toFloat() / presetInfo.height.toFloat()
        }  else {
            1f
        }
    }

    /** Image height, falling back to the preset height when no override is set. */
    val imageHeight: Int get() {
        return if (imageOptions.heightValue == 0) {
            presetInfo.height
        } else {
            imageOptions.heightValue
        }
    }

    /** Image width, falling back to the preset width when no override is set. */
    val imageWidth: Int get() {
        return if (imageOptions.widthValue == 0) {
            presetInfo.width
        } else {
            imageOptions.widthValue
        }
    }

    /**
     * A blank title is rejected up front even though fileName would fall back to "untitled".
     */
    fun hasValidFileName(): Boolean {
        return if (presetInfo.title.isBlank()) {
            false
        } else {
            // Elvis binds tighter than the comparison, so this asks that the text before the first
            // dot be non-empty.
            fileName.split(".").firstOrNull()?.length ?: 0 >= 1
        }
    }

    val fileName: String
        get() {
            // A title that yields no usable file name becomes "untitled" before cleaning.
            return FileUtils.cleanFileName(presetInfo.title.toFileNameOrNull() ?: "untitled", presetVariant.fileExtension)
        }

    val outputPath: String
        get() = "./${presetVariant.folderName}"
}
