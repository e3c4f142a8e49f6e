package org.lansaza.lib.extensions

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import org.lansaza.lib.Logger

fun <T> DataStore<Preferences>.getPreferenceFlow(
    key: Preferences.Key<T>,
    defaultValue: T?
): Flow<T?> {
    // On IOException the read is logged and empty preferences are emitted, so collectors get
    // defaultValue instead of an error. Any other exception still ends the flow.
    return data
        .catch { exception ->
            // dataStore.data throws an IOException when an error is encountered when reading data
            if (exception is IOException) {
                Logger.error("DataStore", "Unable to read from preferences", exception)
                emit(emptyPreferences())
            } else {
                // Rethrow the exception if it's not an IOException
                throw exception
            }
        }
        .map { preferences ->
            // If the preference is not found, it will be `null`
            preferences[key] ?: defaultValue
        }.distinctUntilChanged()
}

suspend fun <T> DataStore<Preferences>.setPreference(
    key: Preferences.Key<T>,
    value: T
) {
    // DataStore updates are suspending functions
    edit { preferences ->
        preferences[key] = value
    }
}
