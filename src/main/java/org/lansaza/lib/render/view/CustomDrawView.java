package org.lansaza.lib.render.view;

import android.graphics.Canvas;

/**
 * A child of BackgroundEffectView that may draw itself as tiles over the whole background.
 */
public interface CustomDrawView {

    boolean supportsTiling();

    /**
     * Draws the tiles; views that do not tile draw nothing here.
     */
    default void drawTiled(Canvas canvas, BackgroundEffectView bgView, ViewTransform transform) {
    }

    /**
     * A view with tiling off is drawn through the normal child path.
     */
    default boolean isTileDisabled() {
        return !supportsTiling();
    }

    default boolean requiresSoftwareLayer() {
        return false;
    }
}
