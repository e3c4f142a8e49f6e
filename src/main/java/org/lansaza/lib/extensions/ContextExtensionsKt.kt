package org.lansaza.lib.extensions

import android.content.Context
import o6.b_2
import theme.ThemeAttrs

fun Context.createAlertDialog(): b_2 {
    // The dialog theme comes from an attribute of this Context's theme, so styling follows that
    // theme.
    val themeId = this.getThemeAttribute(ThemeAttrs.DialogStyleAttrs.kDialogStyleAlert)
    return b_2(this, themeId)
}

fun Context.createListDialog(): b_2 {
    val themeId = this.getThemeAttribute(ThemeAttrs.DialogStyleAttrs.kDialogStyleList)
    return b_2(this, themeId)
}
