package org.lansaza.lib.render;

/**
 * Draw features requested for a module through RenderModule.requestFeature, as bits
 */
public class DrawFlags {

    private int flags = 0;

    public void set(int feature) {
        flags |= feature;
    }

    /**
     * True only when every bit of feature is set
     */
    public boolean isSet(int feature) {
        return (flags & feature) == feature;
    }
}
