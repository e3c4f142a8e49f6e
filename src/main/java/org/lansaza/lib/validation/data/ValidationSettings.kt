package org.lansaza.lib.validation.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import org.lansaza.lib.PreferencesStore
import org.lansaza.lib.utils.LazyValue

/**
 * DataStore-backed repository for validation-related settings, such as which
 * requirements the user has chosen to ignore and which permissions have been denied.
 *
 * Obtain an instance via the companion [LazyValue] which accepts a [Context].
 */
class ValidationSettings private constructor(context: Context) : PreferencesStore(
    dataStore = context.dataStore
) {

    private val store = context.dataStore

    /**
     * The constructor is private, so instances come only through this LazyValue, built from the
     * constructor reference.
     */
    companion object : LazyValue<ValidationSettings, Context>(::ValidationSettings) {

        /**
         * A snapshot of the current validation-related values stored in DataStore.
         *
         * @property ignoredRequirements Set of requirement names that the user
         *   has chosen to ignore during validation checks.
         * @property deniedPermissions Set of Android permission strings that the user has denied.
         */
        data class Settings(
            val ignoredRequirements: Set<String> = emptySet(),
            val deniedPermissions: Set<String> = emptySet()
        )
    }

    /**
     * Obtain a [Flow] that emits a fresh [Settings] snapshot on every DataStore change.
     */
    fun getSettingsFlow(): Flow<Settings> = mapData { prefs ->
        Settings(
            ignoredRequirements = prefs[IGNORED_REQUIREMENTS_KEY] ?: emptySet(),
            deniedPermissions = prefs[DENIED_PERMISSIONS_KEY] ?: emptySet()
        )
    }

    /**
     * Add a requirement to the set of ignored requirements.
     *
     * @param requirementName The requirement name to mark as ignored.
     */
    suspend fun addIgnoredRequirement(requirementName: String) {
        // A missing key reads as an empty set, and adding a name already present leaves the set
        // unchanged. Reading and writing in one edit keeps concurrent updates.
        store.edit { prefs ->
            prefs[IGNORED_REQUIREMENTS_KEY] = prefs[IGNORED_REQUIREMENTS_KEY].orEmpty() + requirementName
        }
    }

    /**
     * Remove a requirement from the ignored-requirements set.
     *
     * @param requirementName The requirement name to un-ignore.
     */
    suspend fun removeIgnoredRequirement(requirementName: String) {
        // Removing a name that is not present leaves the set unchanged.
        store.edit { prefs ->
            prefs[IGNORED_REQUIREMENTS_KEY] = prefs[IGNORED_REQUIREMENTS_KEY].orEmpty() - requirementName
        }
    }

    /**
     * Replace the entire set of denied permissions.
     *
     * @param permissions Set of Android permission strings that have been denied.
     */
    suspend fun setDeniedPermissions(permissions: Set<String>) {
        // This replaces the whole set rather than merging. An empty set is stored as empty, and
        // the key is not removed.
        write(DENIED_PERMISSIONS_KEY, permissions)
    }

    /**
     * Remove a single permission from the denied-permissions set.
     *
     * @param permission The Android permission string to remove.
     */
    suspend fun removeDeniedPermission(permission: String) {
        val current = read(DENIED_PERMISSIONS_KEY).orEmpty()
        // A missing key is treated as empty, so removal still writes an empty set.
        write(DENIED_PERMISSIONS_KEY, current - permission)
    }

    /**
     * Clear all ignored requirements.
     */
    suspend fun clearIgnoredRequirements() {
        // The key stays present with an empty value. getSettingsFlow maps both this and a missing
        // key to emptySet.
        write(IGNORED_REQUIREMENTS_KEY, emptySet())
    }
}

// ---------------------------------------------------------------------------
// Extension & keys
// ---------------------------------------------------------------------------

private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
    name = "validation_settings"
)

/** Key for the set of requirement names the user has chosen to ignore. */
private val IGNORED_REQUIREMENTS_KEY = stringSetPreferencesKey("ignored_requirements")

/** Key for the set of permission strings the user has denied. */
private val DENIED_PERMISSIONS_KEY = stringSetPreferencesKey("denied_permissions")
