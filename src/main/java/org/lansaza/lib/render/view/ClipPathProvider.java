package org.lansaza.lib.render.view;

import org.lansaza.lib.options.MaskFilter;

/**
 * A module view that can clip the views drawn after it (ShapeView): its mask filter says how many
 * (CLIP_NEXT one, CLIP_ALL every one).
 */
public interface ClipPathProvider {

    MaskFilter getMaskFilter();
}
