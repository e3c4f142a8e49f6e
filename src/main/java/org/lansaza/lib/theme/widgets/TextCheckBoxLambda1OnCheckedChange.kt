/*
 * Receives the new checked state of the sample checkbox and ignores it.
 */
package org.lansaza.lib.theme.widgets

internal object TextCheckBoxLambda1OnCheckedChange {
    fun onCheckedChange(it: Boolean) {

    }
}
