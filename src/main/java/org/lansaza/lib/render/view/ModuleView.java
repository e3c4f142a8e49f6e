package org.lansaza.lib.render.view;

import android.view.View;

import org.lansaza.lib.KContext;
import org.lansaza.lib.options.Rotate;

/**
 * A leaf view that delegates every rotation query and setting to its own RotationHelper.
 */
public abstract class ModuleView extends View implements RotatingView, MovieView {

    private final KContext kContext;
    private final RotationHelper rotationHelper;

    public ModuleView(KContext kContext, boolean usePrecal) {
        super(kContext.getAppContext());
        this.kContext = kContext;
        // The helper is built with this view, and usePrecal is passed through unchanged.
        this.rotationHelper = new RotationHelper(this.kContext, this, usePrecal);
    }

    @Override
    public boolean isRotating() {
        return getRotationHelper().getRotateMode().isAnimated();
    }

    @Override
    public void updateRotation() {
        getRotationHelper().update();
    }

    /**
     * True only when rotation is precalculated by the helper rather than applied per frame.
     */
    protected boolean isRotationActive() {
        return getRotationHelper().isPrecalculated();
    }

    protected KContext getKContext() {
        return kContext;
    }

    @Override
    public RotationHelper getRotationHelper() {
        return rotationHelper;
    }

    public Rotate getRotationMode() {
        return getRotationHelper().getRotateMode();
    }

    public float getRotationOffset() {
        return getRotationHelper().getRotateOffset();
    }

    public void setRotateMode(Rotate rotate) {
        getRotationHelper().setRotateMode(rotate);
    }

    public void setRotateOffset(float offset) {
        getRotationHelper().setRotateOffset(offset);
    }

    public void setRotateRadius(float radius) {
        getRotationHelper().setRotateRadius(radius);
    }

}
