/*
 * Defines the app's corner shapes: four named shapes used directly, plus a Material Shapes set
 * whose small, medium and large slots are exposed as properties. A set can be built from a ready
 * Shapes object or from the three sizes separately. The seven-argument copy goes through the
 * second path. The factory sizes the sheet card and the Material set from Dimens, while the
 * dialog, box and toolbar-button shapes keep their fixed defaults.
 */
package org.lansaza.lib.theme

import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Shapes
import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.dp

/**
 * Immutable semantic shape tokens for the app interface.
 */
@Immutable
data class AppShapes(
    val dialog: CornerBasedShape = RoundedCornerShape(16.dp),
    val roundedBox: CornerBasedShape = RoundedCornerShape(8.dp),
    val toolbarButton: CornerBasedShape = RoundedCornerShape(18.dp),
    val bottomSheetCard: CornerBasedShape = RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp, bottomEnd = 0.dp, bottomStart = 0.dp),
    val materialShapes: Shapes = Shapes(),
) {
    /**
     * Read through materialShapes rather than stored, so these always equal what MaterialTheme
     * receives.
     */
    val small: CornerBasedShape
        get() = materialShapes.small

    val medium: CornerBasedShape
        get() = materialShapes.medium

    val large: CornerBasedShape
        get() = materialShapes.large

    /**
     * Wraps the three sizes in a new Shapes; nothing else is stored, so materialShapes stays the
     * single source for small, medium and large.
     */
    constructor(
        dialog: CornerBasedShape,
        roundedBox: CornerBasedShape,
        toolbarButton: CornerBasedShape,
        bottomSheetCard: CornerBasedShape,
        small: CornerBasedShape,
        medium: CornerBasedShape,
        large: CornerBasedShape,
    ) : this(
        dialog = dialog,
        roundedBox = roundedBox,
        toolbarButton = toolbarButton,
        bottomSheetCard = bottomSheetCard,
        materialShapes = Shapes(
            small = small,
            medium = medium,
            large = large,
        ),
    )

    /**
     * Overloads the generated copy with per-size parameters, e.g. copy(medium =
     * RoundedCornerShape(4.dp)) keeps the current small and large and builds a fresh Shapes
     * holding the new medium.
     */
    fun copy(
        dialog: CornerBasedShape = this.dialog,
        roundedBox: CornerBasedShape = this.roundedBox,
        toolbarButton: CornerBasedShape = this.toolbarButton,
        bottomSheetCard: CornerBasedShape = this.bottomSheetCard,
        small: CornerBasedShape = this.small,
        medium: CornerBasedShape = this.medium,
        large: CornerBasedShape = this.large,
    ): AppShapes =
        AppShapes(
            dialog = dialog,
            roundedBox = roundedBox,
            toolbarButton = toolbarButton,
            bottomSheetCard = bottomSheetCard,
            small = small,
            medium = medium,
            large = large,
        )
}

/**
 * Creates a dimension-aware shape set for the current app theme.
 */
internal fun createAppShapes(dims: Dimens): AppShapes =
    AppShapes(
        bottomSheetCard = RoundedCornerShape(
            topStart = dims.largeShapeRadius,
            topEnd = dims.largeShapeRadius,
            bottomEnd = 0.dp,
            bottomStart = 0.dp,
        ),
        materialShapes =
            Shapes(
                small = RoundedCornerShape(dims.smallShapeRadius),
                medium = RoundedCornerShape(dims.mediumShapeRadius),
                large = RoundedCornerShape(dims.largeShapeRadius),
            ),
    )

/**
 * Fallback for LocalAppShapes when no AppTheme is provided; sized the same as a theme built from
 * default Dimens.
 */
internal fun defaultAppShapes(): AppShapes = createAppShapes(defaultDimens())
