package org.lansaza.lib.render.view;

import org.lansaza.lib.options.Rotate;

/**
 * A module view whose rotation is kept by a ViewRotationHelper and applied as a view transform.
 */
public interface FxTarget {

    ViewRotationHelper getRotationHelper();

    Rotate getRotationMode();

    float getRotationOffset();

    boolean isRotationAnimated();

    void resetRotation();

    /**
     * Called by the parent before the view is drawn: an animated rotation is applied again.
     */
    default void prepareDraw() {
        if (isRotationAnimated()) {
            resetRotation();
        }
    }

    /**
     * An animated rotation needs timed redraws.
     */
    default boolean hasTimeQueue() {
        return isRotationAnimated();
    }
}
