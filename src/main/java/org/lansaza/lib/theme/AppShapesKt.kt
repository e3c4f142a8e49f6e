/*
 * Turns a dimension set into the theme's shapes: Material's small, medium and large shapes plus a
 * sheet shape, with the default builder feeding in the default dimensions.
 */
package org.lansaza.lib.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Shapes
import androidx.compose.ui.unit.dp

fun createAppShapes(dims: AppDimens): AppShapes {
    // The sheet card rounds only its top corners, using the large radius, so its bottom edge sits
    // flat.
    return AppShapes(
        bottomSheetCard = RoundedCornerShape(
            topStart = dims.cornerRadiusLarge,
            topEnd = dims.cornerRadiusLarge,
            bottomEnd = 0.dp,
            bottomStart = 0.dp
        ),
        materialShapes = Shapes(
            small = RoundedCornerShape(dims.cornerRadiusSmall),
            medium = RoundedCornerShape(dims.cornerRadiusMedium),
            large = RoundedCornerShape(dims.cornerRadiusLarge)
        )
    )
}

fun getDefaultAppShapes(): AppShapes {
    return createAppShapes(AppDims.defaultDims)
}
