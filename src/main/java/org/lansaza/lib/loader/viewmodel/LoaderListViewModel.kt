/*
 * Loads loader entries on the IO dispatcher and publishes them through items, which stays null
 * until the first loadItems call finishes.
 */
package org.lansaza.lib.loader.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.lansaza.lib.loader.LoaderSources
import org.lansaza.lib.loader.data.LoaderEntry

class LoaderListViewModel(application: Application) : AndroidViewModel(application) {

    var items = MutableLiveData<List<LoaderEntry>?>(null)

    fun loadItems() = viewModelScope.launch(context = Dispatchers.IO) {
        val list = LoaderSources.getLoaderItems(getApplication<Application>())

        // LiveData.value must be set on the main thread, so the result is handed to a Main
        // coroutine.
        launch(Dispatchers.Main) {
            items.value = list
        }
    }
}
