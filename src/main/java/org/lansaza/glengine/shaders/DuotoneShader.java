/*
 * Maps each texel's brightness onto a gradient between two colors and blends that gradient with
 * the color-matrixed original. The fragment source applies the inherited color matrix before it
 * measures luminance. applyParams feeds the threshold, softness, strength and both gradient colors
 * once the program is linked and in use.
 */
package org.lansaza.glengine.shaders;

import android.opengl.GLES20;

public class DuotoneShader extends ColorMatrixShader {

    /**
     * Luminance uses the Rec. 601 weights. uParam1 sets the midpoint, and spread shrinks as
     * uParam2 grows. Example: uParam1 0.5 and uParam2 0 give smoothstep(0, 1, lum), so lum 0.5
     * lands halfway between uColor1 and uColor2, while uParam2 0.8 narrows the ramp to 0.4..0.6.
     * uIntensity 0 keeps the matrixed color and 1 gives pure duotone. The original alpha is
     * restored before re-premultiplying.
     */
    private static final String DUOTONE_FRAGMENT_SOURCE =
            "precision highp float;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform mat4 uColorMatrix;\n" +
            "uniform vec4 uColorVector;\n" +
            "uniform float uIntensity;\n" +
            "uniform float uParam1;\n" +
            "uniform float uParam2;\n" +
            "uniform vec4 uColor1;\n" +
            "uniform vec4 uColor2;\n" +
            "varying vec2 vTexPos;\n" +
            "void main() {\n" +
            "   vec4 c = texture2D(uTexture, vTexPos);\n" +
            "   float origAlpha = c.a;\n" +
            "   c.rgb /= (origAlpha + 0.0019);\n" +
            "   c = c * uColorMatrix + uColorVector;\n" +
            "   float lum = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "   float spread = (1.0 - uParam2) * 0.5;\n" +
            "   float t = smoothstep(uParam1 - spread, uParam1 + spread, lum);\n" +
            "   vec3 duotone = mix(uColor1.rgb, uColor2.rgb, t);\n" +
            "   vec3 result = mix(c.rgb, duotone, uIntensity);\n" +
            "   c.rgb = result;\n" +
            "   c.a = origAlpha;\n" +
            "   c.rgb *= (c.a + 0.0019);\n" +
            "   gl_FragColor = c;\n" +
            "}\n";

    private int intensityHandle;
    private int param1Handle;
    private int param2Handle;
    private int color1Handle;
    private int color2Handle;

    public DuotoneShader() {
        super(DEFAULT_VERTEX_SOURCE, DUOTONE_FRAGMENT_SOURCE);
    }

    @Override
    protected void linkProgram() {
        // The base link assigns program, so it must come before these lookups.
        super.linkProgram();
        intensityHandle = GLES20.glGetUniformLocation(program, "uIntensity");
        param1Handle = GLES20.glGetUniformLocation(program, "uParam1");
        param2Handle = GLES20.glGetUniformLocation(program, "uParam2");
        color1Handle = GLES20.glGetUniformLocation(program, "uColor1");
        color2Handle = GLES20.glGetUniformLocation(program, "uColor2");
    }

    @Override
    public void applyParams(float intensity, float param1, float param2,
                            float param3, float[] color1, float[] color2,
                            float width, float height) {
        GLES20.glUniform1f(intensityHandle, intensity);
        GLES20.glUniform1f(param1Handle, param1);
        GLES20.glUniform1f(param2Handle, param2);
        // Each color array needs at least four elements in RGBA order, or the access throws
        // ArrayIndexOutOfBoundsException; the shader reads only the RGB parts.
        GLES20.glUniform4f(color1Handle, color1[0], color1[1], color1[2], color1[3]);
        GLES20.glUniform4f(color2Handle, color2[0], color2[1], color2[2], color2[3]);
    }
}
