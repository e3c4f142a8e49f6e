/*
 * Exposes the RotationHelper that computes a view's rotation.
 */
package org.lansaza.lib.render.view;

public interface RotatingView {
    RotationHelper getRotationHelper();
}
