package org.lansaza.lib.extensions

import android.content.Context
import resources.AppResources

/**
 * The dialog theme is looked up from the current context theme's attribute.
 */
fun Context.createAlertDialogBuilder() = l6.b_2(this, resolveAttributeResourceId(AppResources.Attr.kDialogStyleAlert))

fun Context.createListDialogBuilder() = l6.b_2(this, resolveAttributeResourceId(AppResources.Attr.kDialogStyleList))
