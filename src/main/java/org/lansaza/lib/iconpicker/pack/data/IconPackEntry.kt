package org.lansaza.lib.iconpicker.pack.data

import androidx.compose.runtime.Immutable
import org.lansaza.feature.icons.IconCollection
import org.lansaza.feature.icons.IconData

@Immutable
data class IconPackEntry(
    val info: IconCollection,
    val samples: List<IconData>
)
