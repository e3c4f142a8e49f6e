/*
 * Supplies the view model provider with a FontPickerViewModel built from the application, font
 * data and preset space held by this factory.
 */
package org.lansaza.lib.fontpicker.ui

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.lansaza.config.PresetSpace
import org.lansaza.lib.fontpicker.data.FontPickerData

class FontPickerViewModelFactory(
    private val application: Application,
    private val fontPickerData: FontPickerData,
    private val spaceId: PresetSpace
) :
    ViewModelProvider.NewInstanceFactory() {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored, so every request gets a FontPickerViewModel, and asking for
        // another type fails only where the caller uses the result.
        return FontPickerViewModel(application, fontPickerData, spaceId) as T
    }
}
