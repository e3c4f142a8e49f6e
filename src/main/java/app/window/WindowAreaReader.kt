/*
 * Reads the Window behind an ExtensionWindowAreaPresentation by reflection: extractWindow asks
 * findWindowGetter for a matching public method on the runtime class and invokes it, returning
 * null when none matches.
 */
package app.window

import android.annotation.SuppressLint
import android.view.Window
import androidx.window.extensions.area.ExtensionWindowAreaPresentation
import java.lang.reflect.Method

/**
 * Utility object that extracts an [Window] instance from
 * [ExtensionWindowAreaPresentation] instances
 */
internal object WindowAreaReader {

    private fun findWindowGetter(presentation: ExtensionWindowAreaPresentation): Method? {
        return presentation.javaClass.methods.firstOrNull {
            // The return type must be exactly Window; a getWindow declared with a subtype does not
            // match.
            it?.name == "getWindow" && it.returnType == Window::class.java
        }
    }

    @SuppressLint("BanUncheckedReflection")
    fun extractWindow(extensionPresentation: ExtensionWindowAreaPresentation): Window? {
        return findWindowGetter(extensionPresentation)?.invoke(extensionPresentation) as Window?
    }

}
