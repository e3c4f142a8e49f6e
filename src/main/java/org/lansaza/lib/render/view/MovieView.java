/*
 * Contract for views whose rotation can animate and be reapplied on demand.
 */
package org.lansaza.lib.render.view;

public interface MovieView {

    boolean isRotating();

    void updateRotation();

}
