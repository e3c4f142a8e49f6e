/*
 * Receives the map value of the chosen MapDialog entry and ignores it.
 */
package org.lansaza.lib.theme.widgets

internal object DialogLambda2OnMapItemSelected {
    fun onMapItemSelected(it: Int) {

    }
}
