/*
 * Creates Material alert-dialog builders for a context, passing a theme resource resolved from
 * kDialogStyleAlert or kDialogStyleList.
 */
package org.lansaza.lib.extensions

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import resources.R

fun Context.createAlertDialogBuilder() = MaterialAlertDialogBuilder(this, resolveAttributeResourceId(R.attr.kDialogStyleAlert))

fun Context.createListDialogBuilder() = MaterialAlertDialogBuilder(this, resolveAttributeResourceId(R.attr.kDialogStyleList))
