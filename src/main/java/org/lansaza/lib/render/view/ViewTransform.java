package org.lansaza.lib.render.view;

import android.graphics.Camera;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;

import org.lansaza.lib.options.AnimationFilter;
import org.lansaza.lib.options.ShaderDef;

/**
 * The Transformation an animation writes into for one child: besides matrix, alpha and color
 * filter it takes skew, 3D flips and a shader with its strength, scroll, two params and two
 * colors, read back when the child is drawn.
 */
public class ViewTransform extends Transformation {

    private final Camera flipCamera = new Camera();
    private final Matrix flipMatrix = new Matrix();

    private ShaderDef shaderDef = ShaderDef.NONE;
    private float shaderStrength = 0f;
    private float shaderScroll = 0f;
    private float shaderParam = 50f;
    private float shaderParam2 = 100f;
    private int shaderColor = -1;
    private int shaderColor2 = 0xff000000;

    @Override
    public void reset() {
        super.reset();
        shaderDef = ShaderDef.NONE;
        shaderStrength = 0f;
        shaderScroll = 0f;
        shaderParam = 50f;
        shaderParam2 = 100f;
        shaderColor = -1;
        shaderColor2 = 0xff000000;
    }

    public void skew(float kx, float ky, float px, float py) {
        getMatrix().preSkew(kx, ky, px, py);
    }

    /**
     * Turns the view in 3D by rx degrees around the X axis and ry around the Y axis, pivoting on
     * (cx, cy). The camera sits distance pixels away, or eight times the larger side at 0.
     */
    public void flip(float distance, float rx, float ry, float cx, float cy, float w, float h) {
        float d = distance > 0 ? distance : Math.max(w, h) * 8f;
        flipCamera.save();
        // Camera locations are in inches of 72 pixels.
        flipCamera.setLocation(0, 0, -d / 72f);
        flipCamera.rotate(rx, ry, 0);
        flipCamera.getMatrix(flipMatrix);
        flipCamera.restore();
        flipMatrix.preTranslate(-cx, -cy);
        flipMatrix.postTranslate(cx, cy);
        getMatrix().preConcat(flipMatrix);
    }

    /**
     * Alpha in percent; calls compound like setAlpha.
     */
    public void fade(float percent) {
        setAlpha(percent);
    }

    public void filter(AnimationFilter filter, float progress) {
        applyAnimationFilter(filter, progress);
    }

    public void applyColorMatrix(ColorMatrix colorMatrix) {
        concatColorMatrix(colorMatrix);
    }

    public void shader(ShaderDef def, float strength) {
        shaderDef = def != null ? def : ShaderDef.NONE;
        shaderStrength = strength;
    }

    public void shaderScroll(float scroll) {
        shaderScroll = scroll;
    }

    public void shaderParam(float param) {
        shaderParam = param;
    }

    public void shaderParam2(float param) {
        shaderParam2 = param;
    }

    public void shaderColor(int color) {
        shaderColor = color;
    }

    public void shaderColor2(int color) {
        shaderColor2 = color;
    }

    /**
     * Whether a shader was set since the last reset, so its params and colors apply.
     */
    public boolean isApplied() {
        return hasShader();
    }

    public boolean hasShader() {
        return shaderDef != ShaderDef.NONE;
    }

    /**
     * A color filter can only be drawn through a layer paint; alpha alone goes on the view.
     */
    public boolean requiresLayer() {
        return hasColorFilter();
    }

    public boolean hasPaintEffect() {
        return hasColorFilter();
    }

    public float getOffsetX() {
        return getTranslateX();
    }

    public float getOffsetY() {
        return getTranslateY();
    }

    public ShaderDef getShaderDef() {
        return shaderDef;
    }

    /** Strength in percent. */
    public float getShaderFirstParam() {
        return shaderStrength;
    }

    public float getShaderSecondParam() {
        return shaderParam;
    }

    public float getShaderThirdParam() {
        return shaderParam2;
    }

    public float getShaderFourthParam() {
        return shaderScroll;
    }

    public int getShaderFifthParam() {
        return shaderColor;
    }

    public int getShaderSixthParam() {
        return shaderColor2;
    }
}
