/*
 * Exposes the color matrix and color vector uniform locations of a program.
 */
package org.lansaza.wallpaper.shaders;

public interface ColorFilterInterface
{
    int getColorMatrixLocation();

    int getColorVectorLocation();
}
