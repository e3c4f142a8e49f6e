/*
 * Exposes the uniform locations of a shader's color matrix and offset vector.
 */
package org.lansaza.glengine.shaders;

public interface ColorMatrixProvider {

    int getColorMatrixHandle();

    int getColorVectorHandle();
}
