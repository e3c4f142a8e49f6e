/*
 * Click handler for the list item's boxed text. It does nothing.
 */
package org.lansaza.lib.theme.widgets

internal object ListItemLambda1OnBoxedButtonClick {
    fun onBoxedButtonClick() {

    }
}
