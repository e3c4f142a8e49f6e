/*
 * Loads an HTML file from the app's assets off the main thread and publishes it as styled text.
 * loadHtmlFromAssets reads the whole file as UTF-8 on the IO dispatcher, converts it with
 * Html.fromHtml, then switches to the main dispatcher to set the html LiveData. Any failure is
 * only logged, leaving the current value untouched.
 */
package org.lansaza.lib.appsettings.viewmodel

import android.content.Context
import android.text.Html
import android.text.Spanned
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlin.io.readText
import kotlin.io.use
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName

class HtmlViewModel : ViewModel() {

    /**
     * Starts as null and changes only after a successful load.
     */
    val html = MutableLiveData<Spanned?>(null)

    fun loadHtmlFromAssets(
        context: Context,
        fileName: String,
    ) = viewModelScope.launch(Dispatchers.IO) {
        try {
            // use closes the reader and the asset stream even if reading fails.
            val html = BufferedReader(
                InputStreamReader(
                    context.assets.open(fileName), Charsets.UTF_8
                )
            ).use(BufferedReader::readText)
            Html.fromHtml(html)
                .let {
                    // LiveData.value may only be set on the main thread, so the result is set from
                    // a child coroutine on Dispatchers.Main, which is cancelled along with
                    // viewModelScope.
                    launch(Dispatchers.Main) {
                        this@HtmlViewModel.html.value = it
                    }
                }
        } catch (e: Exception) {
            AppLogger.warnWithException(getTypeName(), "Unable to read file", e)
        }
    }
}
