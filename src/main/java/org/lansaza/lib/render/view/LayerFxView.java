package org.lansaza.lib.render.view;

/**
 * A layer view drawing effects through a LayerFxRenderer.
 */
public interface LayerFxView {

    /**
     * Drops the cached effect, so it is drawn again.
     */
    void resetFxState();

    boolean isFxActive();
}
