/*
 * Shifts each row of an image sideways along a sine wave, then applies the parent's colour matrix
 * while keeping the original alpha. linkProgram caches five uniform locations after the parent
 * link. applyParams uploads intensity, param1, param2, scroll and resolution, and ignores color1
 * and color2. The offset depends only on the vertical texture coordinate, so all pixels in one row
 * move by the same amount.
 */
package org.lansaza.glengine.shaders;

import android.opengl.GLES20;

/**
 * Sinusoidal horizontal UV displacement
 *
 * param1: Wave frequency (controls number of wave cycles)
 * param2: Harmonic blend (0=pure sine, 1=mixed harmonics)
 * scroll: Phase scroll (animated)
 */
public class WaveShader extends ColorMatrixShader {

    /**
     * Example: param1 0.5 gives freq mix(2, 20, 0.5) = 11 cycles over the texture height.
     * Intensity 1 gives up to 20 px of shift, which is 0.02 in UV at width 1000. scroll 1 is one
     * full period of the main wave, but the harmonic's phase runs 1.3 times faster, so it does not
     * repeat at scroll 1. Clamping the UV makes pixels pushed past an edge repeat the edge texel.
     * Un-premultiplying adds 0.0019 so alpha 0 does not divide by zero.
     */
    private static final String WAVE_FRAGMENT_SOURCE =
            "precision highp float;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform mat4 uColorMatrix;\n"
            + "uniform vec4 uColorVector;\n"
            + "uniform float uIntensity;\n"
            + "uniform float uParam1;\n"
            + "uniform float uParam2;\n"
            + "uniform float uScroll;\n"
            + "uniform vec2 uResolution;\n"
            + "varying vec2 vTexPos;\n"
            + "void main() {\n"
            + "   vec2 uv = vTexPos;\n"
            // Wave parameters
            + "   float freq = mix(2.0, 20.0, uParam1);\n"
            + "   float amp = uIntensity * 20.0;\n"
            + "   float phase = uScroll * 6.2831853;\n"
            // Primary wave
            + "   float wave1 = sin(uv.y * freq * 6.2831853 + phase);\n"
            // Harmonic blend: mix with a secondary harmonic for organic look
            + "   float wave2 = sin(uv.y * freq * 2.7 * 6.2831853 + phase * 1.3 + 1.7);\n"
            + "   float wave = mix(wave1, wave1 * 0.7 + wave2 * 0.3, uParam2);\n"
            // Apply wave as horizontal UV displacement
            + "   vec2 displaced = vTexPos + vec2(wave * amp / uResolution.x, 0.0);\n"
            + "   displaced = clamp(displaced, vec2(0.0), vec2(1.0));\n"
            + "   vec4 c = texture2D(uTexture, displaced);\n"
            // Full un-premultiply → colorMatrix + colorVector → premultiply
            + "   float origAlpha = c.a;\n"
            + "   c.rgb /= (origAlpha + 0.0019);\n"
            + "   c = c * uColorMatrix + uColorVector;\n"
            + "   c.a = origAlpha;\n"
            + "   c.rgb *= (c.a + 0.0019);\n"
            + "   gl_FragColor = c;\n"
            + "}\n";

    private int intensityLocation;
    private int param1Location;
    private int param2Location;
    private int scrollLocation;
    private int resolutionLocation;

    public WaveShader() {
        super("attribute vec2 aPosition;\n"
                + "attribute vec2 aTexPos;\n"
                + "varying vec2 vTexPos;\n"
                + "uniform mat4 uMvpMatrix;\n"
                + "void main() {\n"
                + "  vTexPos = aTexPos;\n"
                + "  gl_Position = uMvpMatrix * vec4(aPosition.xy, 0.0, 1.0);\n"
                + "}\n", WAVE_FRAGMENT_SOURCE);
    }

    @Override
    protected void linkProgram() {
        // The parent link must run first, because the lookups below query program.
        super.linkProgram();
        intensityLocation = GLES20.glGetUniformLocation(program, "uIntensity");
        param1Location = GLES20.glGetUniformLocation(program, "uParam1");
        param2Location = GLES20.glGetUniformLocation(program, "uParam2");
        scrollLocation = GLES20.glGetUniformLocation(program, "uScroll");
        resolutionLocation = GLES20.glGetUniformLocation(program, "uResolution");
    }

    @Override
    public void applyParams(float intensity, float param1, float param2, float scroll,
                             float[] color1, float[] color2, float resX, float resY) {
        GLES20.glUniform1f(intensityLocation, intensity);
        GLES20.glUniform1f(param1Location, param1);
        GLES20.glUniform1f(param2Location, param2);
        GLES20.glUniform1f(scrollLocation, scroll);
        GLES20.glUniform2f(resolutionLocation, resX, resY);
    }
}
