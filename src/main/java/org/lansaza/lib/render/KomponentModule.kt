package org.lansaza.lib.render

import android.view.View
import com.google.gson.JsonObject
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.iconics.typeface.IIcon
import org.lansaza.api.preset.PresetInfo
import org.lansaza.lib.KContext
import org.lansaza.lib.render.view.OverlapLayout
import resources.R as AppResources

/**
 * A Komponent: a reusable layer with its own globals and flows, carrying its own info (title,
 * author, description, archive) and an optional lock.
 */
open class KomponentModule(
    context: KContext?,
    parent: RenderModule?,
    json: JsonObject?,
) : FlowsLayerModule(context, parent, json) {

    private var overlapLayout: OverlapLayout? = null

    /**
     * A locked Komponent shows only its globals in the editor
     */
    fun isLocked(): Boolean = getString(PREF_LOCKED, true).toBoolean()

    /**
     * Read only Komponents keep their items compressed in "internal_readonly"
     */
    fun isReadOnly(): Boolean = !getString(PREF_READONLY, true).isNullOrEmpty()

    /**
     * Komponents with globals show them first in the editor
     */
    fun showsGlobalsFirst(): Boolean = getGlobalVars().isNotEmpty()

    fun getPresetInfo(): PresetInfo = PresetInfo(
        title = title,
        description = getString(PREF_DESCRIPTION, true) ?: "",
        author = getString(PREF_AUTHOR_NAME, true) ?: "",
        email = getString(PREF_AUTHOR_EMAIL, true) ?: "",
        archiveId = getString(PREF_ARCHIVE, true) ?: "",
        isLocked = isLocked(),
    )

    fun setAuthor(author: String) {
        setValue(PREF_AUTHOR_NAME, author)
    }

    fun setDescription(description: String) {
        setValue(PREF_DESCRIPTION, description)
    }

    fun setEmail(email: String) {
        setValue(PREF_AUTHOR_EMAIL, email)
    }

    override fun onCreateView() {
        super.onCreateView()
        overlapLayout = OverlapLayout(this, onRoot())
    }

    override fun onGetView(): View? = overlapLayout

    override fun getDefaultTitle(): String =
        getStringResource(AppResources.string.module_komponent_title)

    override fun getDescription(): String =
        getStringResource(AppResources.string.module_komponent_description)

    override fun getIcon(): IIcon = CommunityMaterial.Icon.cmd_puzzle

    override fun getIconRes(): Int = AppResources.drawable.ic_folder

    override fun getShortTypeId(): String = "KO"

    companion object {
        const val PREF_LOCKED = "internal_locked"
        const val PREF_READONLY = "internal_readonly"
        const val PREF_ARCHIVE = "internal_archive"
        const val PREF_DESCRIPTION = "internal_description"
        const val PREF_AUTHOR_NAME = "internal_author_name"
        const val PREF_AUTHOR_EMAIL = "internal_author_email"
    }
}
