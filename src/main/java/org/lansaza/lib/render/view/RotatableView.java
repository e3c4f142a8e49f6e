/*
 * Abstract base view that keeps all of its rotation state in one ViewRotationHelper, which is
 * created along with the view. Every rotation getter and setter here reads or writes that helper
 * rather than a field of its own. The view reports that it does not support tiling.
 */
package org.lansaza.lib.render.view;

import android.view.View;

import androidx.annotation.NonNull;

import org.lansaza.lib.KContext;
import org.lansaza.lib.options.Rotate;

public abstract class RotatableView extends View implements FxTarget, CustomDrawView {

    private final KContext kContext;
    private final ViewRotationHelper rotationHelper;

    public RotatableView(KContext kContext, boolean fullSize) {
        super(kContext.getContext());
        this.kContext = kContext;
        this.rotationHelper = new ViewRotationHelper(kContext, this, fullSize);
    }

    /**
     * Reports whether the helper currently has rotation enabled; the stored mode and angle are not
     * consulted here.
     */
    protected boolean isRotating() {
        return getRotationHelper().isRotationEnabled();
    }

    @Override
    public boolean supportsTiling() {
        return false;
    }

    @Override
    public boolean isRotationAnimated() {
        return getRotationHelper().getRotate().isAnimated();
    }

    /**
     * Re-applies the helper's transform to this view, using whatever mode, angle and radius were
     * last set.
     */
    @Override
    public void resetRotation() {
        getRotationHelper().applyViewTransform();
    }

    protected KContext getKContext() {
        return kContext;
    }

    @NonNull
    @Override
    public ViewRotationHelper getRotationHelper() {
        return rotationHelper;
    }

    @Override
    public Rotate getRotationMode() {
        return getRotationHelper().getRotate();
    }

    @Override
    public float getRotationOffset() {
        return getRotationHelper().getAngle();
    }

    public void setRotateMode(Rotate rotateMode) {
        getRotationHelper().setRotate(rotateMode);
    }

    public void setRotateOffset(float rotateOffset) {
        getRotationHelper().setAngle(rotateOffset);
    }

    /**
     * The radius is stored in the helper as its distance value.
     */
    public void setRotateRadius(float radius) {
        getRotationHelper().setDistance(radius);
    }
}
