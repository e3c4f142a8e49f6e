/*
 * Uniform locations of a color matrix and color offset vector.
 */
package org.lansaza.glengine.shaders;

public interface ColorFilterInterface {

    int getColorMatrixLocation();
    int getColorVectorLocation();
}
