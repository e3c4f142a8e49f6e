/*
 * Shows a single icon through an IconView and keeps that view in step with the module's
 * preferences whose keys start with "icon_". onCreateView must run first, because onGetView
 * dereferences iconView with `!!` and every other handler only updates the view when it exists.
 * The "icon_icon" value is either a plain icon name, a name followed by '#' and inline SVG, or a
 * full URL. buildContentRequest turns the icon set and icon into an optional remote text request,
 * and onDataChanged, onUpdate and onFillUsedFlags all reuse it to decide what to load and which
 * content flags the module depends on.
 */
package org.lansaza.lib.render

import android.net.Uri
import android.view.View
import com.google.gson.JsonObject
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.iconics.typeface.IIcon
import org.lansaza.lib.KContext
import org.lansaza.lib.KFile
import org.lansaza.lib.FileResourceLoader
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.FeatureFlags
import org.lansaza.lib.content.model.SvgIcon
import org.lansaza.lib.content.request.ContentRequestQueue
import org.lansaza.lib.content.request.TextRequest
import org.lansaza.lib.extensions.unescape
import org.lansaza.lib.options.IconColorMode
import org.lansaza.lib.options.Rotate
import org.lansaza.lib.preset.validation.PresetRequirements
import org.lansaza.lib.remoteconfig.RemoteConfigHolder2
import org.lansaza.lib.render.view.IconView
import org.lansaza.lib.render.view.ModuleView
import resources.R as AppResources

class FontIconModule(ctx: KContext?, parent: RenderModule?, id: JsonObject?)
    : PaintModule(ctx, parent, id) {
    private var iconView: IconView? = null

    /**
     * Returns a file only when "icon_set" is a KFile URL; iconify sets and plain names give null.
     */
    private fun getIconSet(): KFile?
    {
        val iconSet = getString("icon_set")
        return if (KFile.isKfileUrl(iconSet)) KFile.Builder(iconSet!!).build() else null
    }
    /**
     * Text before the first '#', trimmed, so "star#<svg…>" gives "star". "icon_icon" must be
     * non-null or the `!!` throws.
     */
    private val iconName: String
        get() {
            val icon = getString("icon_icon")!!
            return (if (icon.isNotEmpty() && icon.contains("#")) icon.substringBefore("#") else icon).trim()
        }

    /**
     * Text after the first '#', trimmed and then unescaped; null when there is no '#'.
     */
    private val iconSvgName: String?
        get() {
            val icon = getString("icon_icon")!!
            return if (icon.isNotEmpty() && icon.contains("#")) unescape(icon.substringAfter("#").trim()) else null
        }

    /**
     * Is null only when "icon_set" is null. Any other value is handed to FileResourceLoader.fromName as
     * it is.
     */
    private val fallbackIconSet: KFile?
        get() = getString("icon_set")?.let { FileResourceLoader.fromName(it) }

    val iconSetName: String
        get() {
            val iconSet = getString("icon_set")
            if (KFile.isKfileUrl(iconSet)) {
                return KFile.Builder(iconSet!!).build().baseName
            } else if (iconSet!!.startsWith("iconify://")) {
                try {
                    val uri = Uri.parse(iconSet)
                    return uri?.authority ?: "iconify"
                } catch (e: Exception) {
                }
                return "iconify"
            }
            return iconSet.trim()
        }


    override fun onCreateView() {
        iconView = IconView(kContext, onRoot())
    }

    override fun onDataChanged(preference: String): Boolean {
        if (preference.startsWith("icon_")) {
            when (preference) {
                "icon_icon" -> {
                    // Only the part before '#' is compared, so the request and SVG are rebuilt
                    // only when that name changes. The SVG is loaded at once.
                    val newIcon = iconName
                    if (newIcon != iconView?.icon) {
                        iconView?.icon = newIcon
                        iconView?.contentRequest = buildContentRequest()
                        iconView?.iconSVG = iconSvgName?.let { SvgIcon(it).apply { load() } }
                    }
                    return true
                }
                "icon_set" -> {
                    // The request URL depends on the set name, so the request is rebuilt together
                    // with the set.
                    iconView?.iconSet = getIconSet()
                    iconView?.contentRequest = buildContentRequest()
                    return true
                }
                "icon_rotate_mode" -> {
                    iconView?.setRotateMode(getEnum(Rotate::class.java, preference))
                    return true
                }
                "icon_rotate_radius" -> {
                    iconView?.setRotateRadius(getSize(preference))
                    return true
                }
                "icon_rotate_offset" -> {
                    iconView?.setRotateOffset(getFloat(preference))
                    return true
                }
                "icon_color_mode" -> {
                    iconView?.colorMode = getEnum(IconColorMode::class.java, preference)
                    return true
                }
                "icon_size" -> {
                    iconView?.size = getSize(preference)
                    // A new size makes the current content request stale.
                    invalidateContentRequest()
                    return true
                }
                else -> return true
            }
        }
        // Keys outside the "icon_" prefix go to PaintModule. Unknown "icon_" keys are consumed
        // above and never reach it.
        return super.onDataChanged(preference)
    }

    override fun onScalingChanged() {
        super.onScalingChanged()
        // getSize depends on scaling, so both sizes are read again after every scaling change.
        iconView?.size = getSize("icon_size")
        iconView?.setRotateRadius(getSize("icon_rotate_radius"))
    }

    override fun onUpdate(updatedFlags: ContentFlags): Boolean {
        val updated = super.onUpdate(updatedFlags)
        // A rotation change re-applies the rotate mode and returns early, which skips the
        // text-content check below.
        if ((view as ModuleView).rotationHelper.update(updatedFlags)) {
            invalidate("icon_rotate_mode")
            return true
        }
        // When FLAG_CONTENT_TEXT is set, the icon is refreshed only if a remote request exists. The method
        // returns true either way.
        if (updatedFlags.hasFlags(ContentFlags.FLAG_CONTENT_TEXT)) {
            if (buildContentRequest() != null) {
                invalidate("icon_icon")
            }
            return true
        }
        return updated
    }

    override fun onFillUsedFlags(
        updateFlags: ContentFlags?,
        featureFlags: FeatureFlags?,
        set: MutableSet<String>?,
        requirements: PresetRequirements
    ) {
        super.onFillUsedFlags(updateFlags, featureFlags, set, requirements)
        // Adds the formula flags of "icon_icon" and the request's CONTENT_TEXT parameter, so the
        // module is updated when remote text arrives.
        updateFlags?.addAll(getFormulaFlags("icon_icon"))
        buildContentRequest()?.let { updateFlags?.addAll(it.params) }
    }

    override fun onGetView(): View = iconView!!

    override fun onGetResources(resources: MutableList<KFile>, inclTemplate: Boolean) {
        super.onGetResources(resources, inclTemplate)
        val ttf = getIconSet()
        val fallbackTtf = fallbackIconSet
        // Both files are added only when the set is a KFile URL; the fallback alone is never
        // added.
        if (ttf != null && fallbackTtf != null) {
            resources.add(ttf)
            resources.add(fallbackTtf)
        }
    }

    override fun getShortTypeId(): String = "IM"

    override fun getDefaultTitle(): String =
        getStringResource(AppResources.string.module_fonticon_title)

    override fun getDescription(): String =
        getStringResource(AppResources.string.module_fonticon_description)

    @Deprecated("Use getIconRes() instead", replaceWith = ReplaceWith("getIconRes()"))
    override fun getIcon(): IIcon = CommunityMaterial.Icon.cmd_puzzle

    override fun getIconRes(): Int = AppResources.drawable.ic_font_icon

    /**
     * Gives "Default => star" when the set is not a KFile URL.
     */
    override fun getSummary(): String {
        val typeface = getIconSet()?.baseName ?: "Default"
        return String.format("%s => %s", typeface, iconName)
    }

    /**
     * Returns null for an empty set or icon, for a KFile set, for inline SVG without a scheme, and
     * for a plain name in a set that is not iconify. Only a plain name in an iconify set or an
     * icon containing "://" leads to a request, keyed by "setName/iconName".
     */
    private fun buildContentRequest(): TextRequest? {
        val iconSetFile = getString("icon_set")
        val iconIcon = getString("icon_icon")
        if (iconSetFile.isNullOrEmpty() || iconIcon.isNullOrEmpty()) {
            return null
        }
        if (KFile.isKfileUrl(iconSetFile)) {
            return null
        }
        if (!iconIcon.contains("://") && iconIcon.contains("#")) {
            // Inline SVG after '#', nothing to load
            return null
        }
        val url = if (iconSetFile.startsWith("iconify://") && !iconIcon.contains("://"))  {
            "${RemoteConfigHolder2.getInstance(context).getIconifyBaseUrl()}${iconSetName}/${iconName}.svg"
        } else if (!iconIcon.contains("://")) {
            ""
        } else {
            iconIcon
        }
        if (url.isEmpty()) {
            return null
        }
        return ContentRequestQueue.iconBuilder("${iconSetName}/${iconName}")
            .setPrimaryUri(url)
            .setContext(kContext)
            .addParams(ContentFlags.CONTENT_TEXT)
            .build(context) as TextRequest
    }
}
