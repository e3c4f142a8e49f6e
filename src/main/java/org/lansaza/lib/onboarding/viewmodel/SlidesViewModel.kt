package org.lansaza.lib.onboarding.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import onboarding.Slide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.lansaza.config.DebugSettings

class SlidesViewModel : ViewModel() {
    private val _slides = MutableLiveData<List<Slide>?>(null)

    fun getSlides() = _slides

    /**
     * Filters [slides] in the background and posts the result to [getSlides] on the main thread.
     * When [requestedSlideIds] is empty each slide decides by its own condition, otherwise only
     * the requested slides are kept.
     */
    fun filterSlides(
        context: Context,
        shownSlides: Set<String>,
        requestedSlideIds: Array<String>,
        slides: List<Slide>,
    ): Job = viewModelScope.launch(Dispatchers.Default) {
        // With the always-intro debug setting on, slides already shown count as not shown, so they
        // can appear again.
        val isAlwaysIntro = DebugSettings.getInstance(context).isAlwaysIntro
        val filteredSlides = slides.filter {
            if (requestedSlideIds.isEmpty()) {
                val isAlreadyShown = shownSlides.contains(it.slideId)
                return@filter it.shouldShowFn(context, isAlreadyShown && !isAlwaysIntro)
            } else {
                return@filter requestedSlideIds.contains(it.slideId)
            }
        }
        // LiveData.setValue must be called on the main thread, so the result is posted there from
        // the background job.
        launch(Dispatchers.Main) {
            // Skipping an equal list avoids notifying observers again with the same slides.
            if (_slides.value != filteredSlides) {
                _slides.value = filteredSlides
            }
        }
    }
}
