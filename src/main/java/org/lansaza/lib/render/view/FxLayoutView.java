/*
 * Declares the layer-effect settings a view exposes: mode, blur radius, colours, shadow angle and
 * distance, and an invalidate call.
 */
package org.lansaza.lib.render.view;

import org.lansaza.lib.options.LayerFx;

public interface FxLayoutView {

    void setFxMode(LayerFx mode);

    void setFxBlurRadius(float radius);

    void setFxFgColor(int fgColor);

    void invalidateFx();

    void setFxShadowAngle(float angle);

    void setFxShadowDistance(float distance);

    void setFxBgColor(int bgColor);

}
