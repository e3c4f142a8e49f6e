/*
 * Holds the export screen's state as an immutable data class and derives the aspect ratio, output
 * size, file name and output path from the preset info, image options and build variant. The size
 * getters fall back to the preset's own dimensions when an image option is zero. canExport
 * combines the enabled and loading flags with hasValidFileName, which in turn reads the fileName
 * getter.
 */
package org.lansaza.lib.editor.presetexport.ui

import androidx.annotation.DrawableRes
import org.lansaza.api.preset.PresetInfo
import org.lansaza.config.BuildEnv
import org.lansaza.config.variants.PresetVariant
import org.lansaza.feature.auth.AccountInfo
import org.lansaza.lib.editor.preview.widget.PresetPreviewState
import org.lansaza.lib.render.LayerModule
import org.lansaza.lib.theme.widgets.UiMessage
import org.lansaza.lib.theme.widgets.UiMessageState
import org.lansaza.lib.utils.FileUtils
import resources.R

data class PresetExportUiState(
    val isPro: Boolean = false,
    val module: LayerModule? = null,
    val previewState: PresetPreviewState? = null,
    val presetInfo: PresetInfo = PresetInfo(""),
    val imageOptions: ImageOptions = ImageOptions(),
    val presetVariant: PresetVariant = BuildEnv.getVariant(),
    val exportAction: PresetExportEffect? = null,
    val readOnly: Boolean = false,
    val readOnlyAvailable: Boolean = true,
    val loggedInUser: AccountInfo? = null,
    val exportMode: ExportMode = ExportMode.PRESET,
    @DrawableRes val loginIconRes: Int = R.drawable.ic_login,
    val presetLoading: Boolean = false,
    val exportEnabled: Boolean = true,
    override val errorMessages: List<UiMessage> = emptyList()
) : UiMessageState {

    /**
     * Uses a square ratio of 1 when either preset dimension is zero, which also avoids dividing by
     * zero; for example, 1920 by 1080 gives about 1.78.
     */
    val aspectRatio: Float get() {
        return if (presetInfo.width != 0 && presetInfo.height != 0) {
            presetInfo.width.toFloat() / presetInfo.height.toFloat()
        }  else {
            1f
        }
    }

    /** Image height, falling back to the preset height when no override is set. */
    val imageHeight: Int get() {
        return if (imageOptions.height == 0) {
            presetInfo.height
        } else {
            imageOptions.height
        }
    }

    /** Image width, falling back to the preset width when no override is set. */
    val imageWidth: Int get() {
        return if (imageOptions.width == 0) {
            presetInfo.width
        } else {
            imageOptions.width
        }
    }

    fun hasValidFileName(): Boolean {
        return if (presetInfo.title.isBlank()) {
            false
        } else {
            // Only the text before the first dot is checked, so a name such as ".png" has an empty
            // base and fails.
            fileName.split(".").firstOrNull()?.length ?: 0 >= 1
        }
    }

    /** Export needs a valid file name, no preset still loading and export not disabled. */
    fun canExport(): Boolean = exportEnabled && !presetLoading && hasValidFileName()

    val fileName: String
        get() {
            // A title with no letter or digit is replaced by "untitled" before it is passed to
            // makeSafeFileName with the variant's extension.
            return FileUtils.makeSafeFileName(presetInfo.title.takeIf { t -> t.any { it.isLetterOrDigit() } } ?: "untitled", presetVariant.fileExtension)
        }

    val outputPath: String
        get() = "./${presetVariant.folderName}"
}
