/*
 * Interface exposing a color list, an alpha value and a draw call taking a t0_2 scope and an int.
 */
package org.lansaza.lib.theme.widgets;

import androidx.compose.runtime.w8_2;

import java.util.List;

import kotlinx.coroutines.t0_2;

import org.jetbrains.annotations.NotNull;

@w8_2
public interface WidgetStyle {

    @NotNull
    List<androidx.compose.ui.graphics.a2_2> getColors();

    float getAlpha();

    void draw(@NotNull t0_2 scope, int i);

}
