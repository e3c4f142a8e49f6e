package org.lansaza.lib

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.createDataStore
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.lansaza.lib.extensions.getValueFlow
import org.lansaza.lib.extensions.storeValue

/**
 * Class handle the generation/ update of a [DataStore]
 *
 * [context] Context
 * [dataStoreName] DataStore file name
 */
abstract class DataStoreSettings(context: Context, dataStoreName: String) {
    private val dataStore: DataStore<Preferences> = context.createDataStore(dataStoreName)


    /**
     * Returns the first value read from the data store for [key].
     */
    suspend fun <T> readValue(key: Preferences.Key<T>): T {
        // With a null default, a missing key yields null. first() suspends until the store emits
        // once.
        return dataStore.getValueFlow(key, null).first()
    }

    /**
     * Saves the [value] once the data store has been accessed and written to.
     */
    suspend fun <T> writeValue(key: Preferences.Key<T>, value: T) {
        dataStore.storeValue(key, value)
    }

    protected suspend fun <T> transformPreferences(transform: suspend (Preferences) -> T): Flow<T> = dataStore.data
        .catch {
            if (it is IOException) {
                KLog.error("DataStore", "Unable to read from preferences", it)
                emit(emptyPreferences())
            } else {
                throw it
            }
        }
        .map { transform.invoke(it) }
}
