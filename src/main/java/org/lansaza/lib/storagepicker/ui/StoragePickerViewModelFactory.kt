/*
 * Builds StoragePickerViewModel instances bound to the given Application and ignores the requested
 * class, so it suits only that view model.
 */
package org.lansaza.lib.storagepicker.ui

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class StoragePickerViewModelFactory(private val application: Application) : ViewModelProvider.NewInstanceFactory() {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return StoragePickerViewModel(application) as T
    }
}
