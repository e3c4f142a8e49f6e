/*
 * Loads the loader item list from VariantLoader on a background dispatcher and publishes it
 * through LiveData on the main thread; items holds null until the first load completes.
 */
package org.lansaza.lib.loader.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.lansaza.lib.loader.VariantLoader
import org.lansaza.lib.loader.data.ListItem

class LoaderItemsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Null means no load has finished yet, so observers must handle it before the list arrives.
     */
    var items = MutableLiveData<List<ListItem>?>(null)

    fun loadItems() = viewModelScope.launch(Dispatchers.Default) {
        val loaderItems = VariantLoader.getLoaderItems(getApplication<Application>())
        // LiveData.value may only be set on the main thread, so the result is handed back through
        // Main.
        launch(Dispatchers.Main) {
            items.value = loaderItems
        }
    }
}
