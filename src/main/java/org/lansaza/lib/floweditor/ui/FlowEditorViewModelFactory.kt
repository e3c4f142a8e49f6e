package org.lansaza.lib.floweditor.ui

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * A factory for creating FlowEditorViewModel instances bound to the given application.
 */
class FlowEditorViewModelFactory(private val application: Application) : ViewModelProvider.NewInstanceFactory() {
    /**
     * modelClass is ignored. Because of the unchecked cast, asking for another type fails only
     * where the result is used.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return FlowEditorViewModel(application) as T
    }
}
