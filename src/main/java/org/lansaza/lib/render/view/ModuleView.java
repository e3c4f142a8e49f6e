/*
 * Base view that holds a KContext and a RotationHelper built once in the constructor. Every
 * rotation query and setter is forwarded to that helper, so the helper is the single place where
 * rotation state lives.
 */
package org.lansaza.lib.render.view;

import android.view.View;

import org.lansaza.lib.KContext;
import org.lansaza.lib.options.Rotate;

public abstract class ModuleView extends View implements RotatingView, MovieView {

    private final KContext kContext;
    private final RotationHelper rotationHelper;

    /**
     * usePrecal is passed unchanged to the RotationHelper, and the KContext supplies the Android
     * Context that the View is created with.
     */
    public ModuleView(KContext kContext, boolean usePrecal) {
        super(kContext.getContext());
        this.kContext = kContext;
        this.rotationHelper = new RotationHelper(this.kContext, this, usePrecal);
    }

    @Override
    public boolean isRotating() {
        // Reports rotating only when the helper's current Rotate mode is animated.
        return getRotationHelper().getRotate().isAnimated();
    }

    @Override
    public void updateRotation() {
        getRotationHelper().applyToView();
    }

    protected boolean isRotationActive() {
        return getRotationHelper().isRotationEnabled();
    }

    protected KContext getKContext() {
        return kContext;
    }

    @Override
    public RotationHelper getRotationHelper() {
        return rotationHelper;
    }

    public Rotate getRotationMode() {
        return getRotationHelper().getRotate();
    }

    public float getRotationOffset() {
        return getRotationHelper().getRotationAngle();
    }

    public void setRotateMode(Rotate rotate) {
        getRotationHelper().setRotate(rotate);
    }

    public void setRotateOffset(float offset) {
        getRotationHelper().setRotationAngle(offset);
    }

    /**
     * The radius is stored as the helper's offset distance.
     */
    public void setRotateRadius(float radius) {
        getRotationHelper().setOffsetDistance(radius);
    }

}
