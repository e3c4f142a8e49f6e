package org.lansaza.lib.render.view;

import android.graphics.Canvas;

/**
 * View that is animated for various invalidate needs
 */
public interface AnimatedView {

    /**
     * Should return true if the view needs to be executed in Renderer even if the previous RenderView
     * returned not redrawNeeded. Can be used for when a view need a shortcut for autoredraw
     * or for intensive operations
     *
     * @return boolean if this view needs to be executed
     */
    boolean needsRedraw();

    /**
     * Should return true if the view is currently in animation, to force the "redrawNeeded" flag
     * to true.
     *
     * @return boolean if is animating
     */
    boolean isAnimating();

    /**
     * Draw the view on the canvas, by adding the provided transformation if available
     * @param canvas The target canvas
     * @param rootLayout A reference to the RootLayout that called this module
     * @param transformation an optional transformation that needs to be applied to matrix before drawing
     */
    void drawAnimated(Canvas canvas, RootLayout rootLayout, Transformation transformation);
}
