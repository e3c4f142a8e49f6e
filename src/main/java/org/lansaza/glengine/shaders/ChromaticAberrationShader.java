/*
 * Renders a texture with its red and blue channels read at opposite offsets from the green one,
 * which gives a color-fringe split, then runs the inherited color matrix on the result.
 * linkProgram looks up the extra uniforms after the base link. applyParams uploads intensity,
 * falloff, angle and resolution, so it must run while this program is in use.
 */
package org.lansaza.glengine.shaders;

import android.opengl.GLES20;

public class ChromaticAberrationShader extends ColorMatrixShader {

    /**
     * Each sample is un-premultiplied by dividing by alpha plus 0.0019, so a zero alpha never
     * divides by zero, and the green sample's alpha is kept. Example: intensity 1, uParam1 0 and a
     * 1000x500 resolution give a spread of 20/1000 = 0.02. With uParam2 0.25 the angle is pi/2, so
     * red is read 0.02 below and blue 0.02 above in texture space. With uParam1 1 the spread
     * scales by twice the distance from center, so it is zero at the center.
     */
    private static final String CHROMATIC_FRAGMENT_SOURCE =
            "precision mediump float;\n" +
            "varying vec2 vTexPos;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform mat4 uColorMatrix;\n" +
            "uniform vec4 uColorVector;\n" +
            "uniform vec2 uResolution;\n" +
            "uniform float uIntensity;\n" +
            "uniform float uParam1;\n" +
            "uniform float uParam2;\n" +
            "void main() {\n" +
            "    vec2 center = vTexPos - 0.5;\n" +
            "    float dist = length(center);\n" +
            "    float falloff = mix(1.0, dist * 2.0, uParam1);\n" +
            "    float spread = uIntensity * 20.0 * falloff / max(uResolution.x, uResolution.y);\n" +
            "    float angle = uParam2 * 6.2831853;\n" +
            "    vec2 dir = vec2(cos(angle), sin(angle));\n" +
            "    vec2 rUV = clamp(vTexPos - dir * spread, 0.0, 1.0);\n" +
            "    vec2 bUV = clamp(vTexPos + dir * spread, 0.0, 1.0);\n" +
            "    vec4 cR = texture2D(uTexture, rUV);\n" +
            "    vec4 cG = texture2D(uTexture, vTexPos);\n" +
            "    vec4 cB = texture2D(uTexture, bUV);\n" +
            "    float origAlpha = cG.a;\n" +
            "    cR.rgb /= (cR.a + 0.0019);\n" +
            "    cG.rgb /= (cG.a + 0.0019);\n" +
            "    cB.rgb /= (cB.a + 0.0019);\n" +
            "    vec3 rgb = vec3(cR.r, cG.g, cB.b);\n" +
            "    vec4 c = vec4(rgb, 1.0);\n" +
            "    c = c * uColorMatrix + uColorVector;\n" +
            "    c.rgb *= (origAlpha + 0.0019);\n" +
            "    gl_FragColor = vec4(c.rgb, origAlpha);\n" +
            "}\n";

    private int intensityHandle;
    private int param1Handle;
    private int param2Handle;
    private int resolutionHandle;

    public ChromaticAberrationShader() {
        super(DEFAULT_VERTEX_SOURCE, CHROMATIC_FRAGMENT_SOURCE);
    }

    @Override
    protected void linkProgram() {
        // The base link must run first because it assigns program, which the lookups below read.
        super.linkProgram();
        intensityHandle = GLES20.glGetUniformLocation(program, "uIntensity");
        param1Handle = GLES20.glGetUniformLocation(program, "uParam1");
        param2Handle = GLES20.glGetUniformLocation(program, "uParam2");
        resolutionHandle = GLES20.glGetUniformLocation(program, "uResolution");
    }

    @Override
    public void applyParams(float intensity, float param1, float param2,
                            float param3, float[] colorMatrix, float[] colorVector,
                            float width, float height) {
        // glUniform calls write to the program currently in use, so the caller must bind this
        // program first; GL ignores a handle of -1.
        GLES20.glUniform1f(intensityHandle, intensity);
        GLES20.glUniform1f(param1Handle, param1);
        GLES20.glUniform1f(param2Handle, param2);
        GLES20.glUniform2f(resolutionHandle, width, height);
    }
}
