/*
 * Pairs an icon collection's info with the sample icons loaded to preview it.
 */
package org.lansaza.lib.iconpicker.pack.data

import androidx.compose.runtime.Immutable
import org.lansaza.feature.icons.IconCollection2
import org.lansaza.feature.icons.IconData

@Immutable
data class IconPackEntry(
    val info: IconCollection2,
    val samples: List<IconData>
)
