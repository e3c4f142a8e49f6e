/*
 * Enumerates watch complication types, each constant holding a string resource id that label turns
 * into display text through a supplied Context.
 */
package org.lansaza.watch

import android.content.Context

import androidx.annotation.Keep
import androidx.annotation.StringRes

import org.lansaza.lib.R
import org.lansaza.lib.serialization.Labeled

/**
 * Complication types.
 */
@Keep
enum class WatchComplicationType(@StringRes val resId: Int) : Labeled {
    TITLE(R.string.option_watchcomplicationtype_title),
    STEXT(R.string.option_watchcomplicationtype_short_text),
    LTEXT(R.string.option_watchcomplicationtype_long_text),
    ICON(R.string.option_watchcomplicationtype_icon),
    RVAL(R.string.option_watchcomplicationtype_rval),
    RMIN(R.string.option_watchcomplicationtype_rmin),
    RMAX(R.string.option_watchcomplicationtype_rmax),
    SIMG(R.string.option_watchcomplicationtype_simg),
    LIMG(R.string.option_watchcomplicationtype_limg),
    ID(R.string.option_watchcomplicationtype_id);

    /**
     * Resolves the text on each call from the given context's resources, so it follows that
     * context's configuration.
     */
    override fun label(context: Context): String {
        return context.getString(resId)
    }
}
