/*
 * Shows a font entry by writing its display value on the value button in the font that the value
 * names. Binding resets the button to the default typeface. When the entry holds a valid file
 * path, it then loads the typeface off the main thread and applies it once the load finishes. The
 * single subscription field ties the load to this view, so a rebind or releaseSubscription can
 * dispose of it.
 */
package org.lansaza.lib.editor.settings.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.lansaza.app.res.R
import org.lansaza.lib.KFile
import org.lansaza.lib.KFileManager
import org.lansaza.lib.KLog
import org.lansaza.lib.editor.settings.data.PresetSettingEntry
import org.lansaza.lib.editor.settings.data.PresetSettingsPrimitiveEntry
import org.lansaza.lib.extensions.logTag

/**
 * Entry view for Fonts
 */
class FontEntryView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseEntryView(context, attrs, defStyleAttr) {

    var subscription: Disposable? = null

    override fun bindEntry(entry: PresetSettingEntry) {
        super.bindEntry(entry)
        // This is null unless the entry is a primitive entry whose value, as text, passes
        // KFile.isValidPath. A null file leaves the default typeface in place.
        val file = (entry as? PresetSettingsPrimitiveEntry)?.value
            ?.toString()
            ?.takeIf { KFile.isValidPath(it) }
            ?.let { KFile.Builder(it).build() }
        val settingsEntryValue = findViewById<MaterialButton>(R.id.settings_entry_value)
        // The typeface is reset first, so a font from an earlier bind does not stay on this
        // button.
        settingsEntryValue.typeface = Typeface.DEFAULT
        settingsEntryValue.text = entry.getDisplayValue()
        if (file != null) {
            // Disposing the earlier load stops it from delivering a stale typeface over this
            // entry's text.
            subscription.let { if (it?.isDisposed == false) it.dispose() }
            subscription =
                Single.fromCallable {
                    KFileManager.Builder(context).forFile(file).build()
                        .loadTypeface(file)
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(FontTypefaceCallback(settingsEntryValue)) {
                        // On failure only a log line is written, and the button keeps
                        // Typeface.DEFAULT.
                        KLog.e(logTag(), "Unable to load font", it)
                    }
        }
    }

    override fun getLayoutId(): Int = R.layout.k_preset_editor_entry_simple

    override fun releaseSubscription() {
        super.releaseSubscription()
        subscription.let { if (it?.isDisposed == false) it.dispose() }
    }

    private class FontTypefaceCallback(private val button: MaterialButton) : Consumer<Typeface> {
        override fun accept(typeface: Typeface) {
            button.typeface = typeface
        }
    }
}
