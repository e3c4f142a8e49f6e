/*
 * Declares a contract for objects that expose a list of paths, an alpha value and a drawContent
 * step taking an s0_2 and an index.
 */
package org.lansaza.lib.theme.widgets;

import androidx.compose.runtime.n8_2;

import java.util.List;

import kotlinx.coroutines.s0_2;

import org.jetbrains.annotations.NotNull;

@n8_2
public interface ShapeProvider {
    void drawContent(@NotNull s0_2 scope, int index);

    float getAlpha();

    @NotNull
    List<androidx.compose.ui.graphics.a2_2> getPaths();
}
