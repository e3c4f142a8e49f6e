package org.lansaza.lib

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import java.util.Objects
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.lansaza.lib.extensions.setPreference

abstract class PreferencesStore(private val dataStore: DataStore<Preferences>) {

    /**
     * Write the given value for the given key into the data store
     */
    suspend fun <T> write(key: Preferences.Key<T>, value: T) {
        dataStore.setPreference(key, value)
        val readAfter = read(key)
        // String forms are computed but not used
        Objects.toString(value)
        Objects.toString(key)
        Objects.toString(readAfter)
    }

    /**
     * Read the value stored with the given key from the data store
     */
    suspend fun <T> read(key: Preferences.Key<T>): T? {
        return dataStore.data.first()[key]
    }

    /**
     * Map the data into a specific value
     */
    protected fun <T> mapData(transform: (Preferences) -> T): Flow<T> =
            dataStore.data
                    .catch { exception ->
                        if (exception is IOException) {
                            Logger.e("DataStore", "Unable to read from preferences", exception)
                            emit(emptyPreferences())
                        } else {
                            throw exception
                        }
                    }
                    .map(transform)
                    .distinctUntilChanged()

}
