package org.lansaza.lib.permission

import android.content.Context
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.iconics.typeface.IIcon
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.render.Preset
import org.lansaza.lib.utils.IdGenerator
import resources.R

/**
 * A permission class for handling fitness-related permissions.
 */
class FitnessPermission(private val permissions: Array<String>): AppPermission() {

    override fun getPermissions(): Array<String> = permissions

    /** The request code for this permission. */
    override fun getRequestCode(): Int = REQUEST_CODE

    /** The icon for this permission, a heart pulse. */
    override fun getIcon(): IIcon = CommunityMaterial.Icon.cmd_heart_pulse

    /** The resource ID for the icon associated with this permission. */
    override fun getIconRes(): Int = R.drawable.ic_heart_pulse

    /**
     * Retrieves the localized title for the fitness permission.
     *
     * @param context The context used to access string resources.
     * @return The permission title shown to the user.
     */
    override fun getTitle(context: Context): String {
        return context.getString(R.string.function_fitness_title)
    }

    /**
     * Retrieves the localized rationale for the fitness permission.
     *
     * @param context The context used to access string resources.
     * @return The explanatory text for the user.
     */
    override fun getRationale(context: Context): String {
        return context.getString(R.string.dialog_fitness_desc)
    }

    /**
     * Determines if this permission is relevant for the given preset.
     *
     * @param preset The current active [Preset].
     * @return True if the preset uses fitness/health features.
     */
    override fun isRelevantFor(preset: Preset): Boolean {
        // Relevance depends on this one bit of the preset's feature flags alone; the permissions
        // array plays no part.
        return preset.getFeatureFlags().hasFeature(512)
    }

    /**
     * Returns the content flags updated through this permission.
     *
     * @param context The application context.
     * @return The fitness update [ContentFlags].
     */
    override fun onGranted(context: Context): ContentFlags {
        // Returns the same fitness update flag whichever permissions were granted; the context is
        // not used.
        return ContentFlags.FITNESS
    }

    /**
     * Initialized once, when the companion is first used, so every instance shares one request
     * code whatever its permissions array holds.
     */
    companion object {
        /** The request code for fitness permissions. */
        private val REQUEST_CODE: Int = IdGenerator.nextId()
    }
}
