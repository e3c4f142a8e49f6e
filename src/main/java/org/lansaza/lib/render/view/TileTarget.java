package org.lansaza.lib.render.view;

import org.lansaza.lib.options.LayerFx;

/**
 * A layer view that can tile and take the layer effect settings.
 */
public interface TileTarget extends LayerFxView {

    boolean isTileDisabled();

    void setFxMode(LayerFx mode);

    void setFxFgColor(int color);

    void setFxBgColor(int color);

    void setFxBlurRadius(float radius);

    void setFxShadowAngle(float angle);

    void setFxShadowDistance(float distance);

    void setFxShaderIntensity(float intensity);

    void setFxShaderParam(float param);

    void setFxShaderParam2(float param2);
}
