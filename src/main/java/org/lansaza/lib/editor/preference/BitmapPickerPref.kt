/*
 * Shows a preference row for picking a bitmap value and tells the picker dialog which action and
 * file to open with. invalidate refreshes the row and enables the edit and crop buttons only when
 * the stored value is a KFile URL. setBitmapMode hides those two buttons for any mode other than
 * BITMAP and also chooses which pick action the main button requests. onActionClick puts the space
 * id, the picker mode and, when one exists, the cached file path into a bundle and passes it to
 * launchEditor.
 */
package org.lansaza.lib.editor.preference

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import org.lansaza.config.AppConfig.ActivityActions.ExtraKeys.TouchActionKeys.ImagePickAction
import org.lansaza.lib.KFile
import org.lansaza.lib.R
import org.lansaza.lib.editor.settings.BasePrefFragment
import org.lansaza.lib.options.BitmapMode
import org.lansaza.lib.options.GlobalType

@SuppressLint("ViewConstructor")
class BitmapPickerPref @JvmOverloads constructor(bpl: BasePrefFragment, key: String) : BasePreference<BitmapPickerPref>(bpl, key) {

    private val valueView: TextView = findViewById(R.id.value)!!
    private val editButton: ImageView = findViewById(R.id.action_edit)!!
    private val cropButton: ImageView = findViewById(R.id.action_crop)!!
    /**
     * Defaults to BITMAP, so the main action requests a plain image until setBitmapMode changes
     * it.
     */
    private var bitmapMode = BitmapMode.BITMAP

    init {
        editButton.setOnClickListener(this)
        cropButton.setOnClickListener(this)
        setViewIcon(R.id.action_edit, CommunityMaterial.Icon.cmd_auto_fix)
        setViewIcon(R.id.action_crop, CommunityMaterial.Icon.cmd_crop_rotate)
    }

    override fun getDisplayValue() = this.stringValue

    override fun invalidate() {
        val res = resources
        // The row always shows the same description text instead of the stored value.
        valueView.text = res.getString(R.string.editor_settings_wallpaper_bitmap_pick_desc)
        // Editing and cropping work on a file, so both actions are disabled for any value that is
        // not a KFile URL.
        val isBitmapFile = KFile.isKfileUrl(stringValue)
        setViewEnabled(R.id.action_edit, isBitmapFile)
        setViewEnabled(R.id.action_crop, isBitmapFile)
        super.invalidate()
    }

    override fun createContent(context: Context): View {
        return View.inflate(context, R.layout.kw_preference_bitmap_picker, null)
    }


    override fun onGlobalClick() {
        showGlobalPicker(GlobalType.BITMAP)
    }

    override fun isResettable(): Boolean = true

    override fun getFormulaTip(): String {
        return resources.getString(R.string.editor_text_formula_return_bitmap)
    }

    override fun onActionClick(actionId: Int) {
        val bundle = Bundle()
        bundle.putString("kustom.extra.SPACE_ID", kContext.fileManager.spaceId.toString())
        // Edit and crop actions pick their own mode, the main action follows the bitmap mode
        val newMode = when (actionId) {
            R.id.action_edit -> ImagePickAction.EditImage
            R.id.action_crop -> ImagePickAction.CropImage
            else -> when(bitmapMode) {
                BitmapMode.VECTOR -> ImagePickAction.PickVector
                BitmapMode.MOVIE -> ImagePickAction.PickVideo
                else -> ImagePickAction.PickImage
            }
        }
        bundle.putString("org.lansaza.extra.BITMAP_PICKER_MODE", newMode.value)

        // A file path is added only when the value is a KFile URL and the file manager returns a
        // cached file; otherwise the picker gets no path.
        val file = if (KFile.isKfileUrl(stringValue)) {
            kContext.fileManager.getCachedFile(KFile.Builder(stringValue).build())
        } else {
            null
        }
        if (file != null) {
            bundle.putString("org.lansaza.extra.BITMAP_PICKER_FILE_PATH", file.absolutePath)
        }
        launchEditor("org.lansaza.DIALOG_BITMAP_PICKER", bundle)

    }

    fun setBitmapMode(mode: BitmapMode): BitmapPickerPref {
        this.bitmapMode = mode
        // Returns this for chaining after the constructor.
        this.editButton.visibility = if (mode == BitmapMode.BITMAP) View.VISIBLE else View.GONE
        this.cropButton.visibility = if (this.bitmapMode == BitmapMode.BITMAP) View.VISIBLE else View.GONE
        return this
    }
}
