/*
 * Darkens a texture toward its edges. The fragment shader un-premultiplies each sample, applies
 * the color matrix, scales the color by a radial falloff from the texture center and
 * re-premultiplies with the original alpha. linkProgram caches the three uniform locations after
 * the parent links, and applyParams uploads intensity and the two params; scroll and the size
 * arguments go unused here.
 */
package org.lansaza.glengine.shaders;

import android.opengl.GLES20;

/**
 * Vignette shader that darkens edges and focuses on center.
 *
 * param1 controls vignette softness
 * param2 controls vignette radius
 */
public class VignetteShader extends ColorMatrixShader {

    /**
     * Distance is measured in texture coordinates, so on a non-square texture the falloff is an
     * ellipse in pixels. Example: param2 0.5 gives radius 0.45 and param1 0.4 gives softness 0.2,
     * so the fade runs from d 0.25 to 0.45. A corner at d ≈ 0.707 gets v 0, and intensity 0.5 then
     * halves its color.
     */
    private static final String FRAGMENT_SHADER = "precision highp float;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform mat4 uColorMatrix;\n" +
            "uniform vec4 uColorVector;\n" +
            "uniform float uIntensity;\n" +
            "uniform float uParam1;\n" +
            "uniform float uParam2;\n" +
            "varying vec2 vTexPos;\n" +
            "void main() {\n" +
            "   vec4 c = texture2D(uTexture, vTexPos);\n" +
            "   float origAlpha = c.a;\n" +
            "   c.rgb /= (origAlpha + 0.0019);\n" +
            "   c = c * uColorMatrix + uColorVector;\n" +
            "   vec2 center = vTexPos - 0.5;\n" +
            "   float d = length(center);\n" +
            "   float radius = mix(0.2, 0.7, uParam2);\n" +
            "   float softness = max(uParam1 * 0.5, 0.01);\n" +
            "   float v = 1.0 - smoothstep(radius - softness, radius, d);\n" +
            "   float factor = mix(1.0, v, uIntensity);\n" +
            "   c.rgb *= factor;\n" +
            "   c.a = origAlpha;\n" +
            "   c.rgb *= (c.a + 0.0019);\n" +
            "   gl_FragColor = c;\n" +
            "}\n";

    private int intensityLocation;
    private int param1Location;
    private int param2Location;

    public VignetteShader() {
        super("attribute vec2 aPosition;\n" +
                "attribute vec2 aTexPos;\n" +
                "varying vec2 vTexPos;\n" +
                "uniform mat4 uMvpMatrix;\n" +
                "void main() {\n" +
                "  vTexPos = aTexPos;\n" +
                "  gl_Position = uMvpMatrix * vec4(aPosition.xy, 0.0, 1.0);\n" +
                "}\n", FRAGMENT_SHADER);
    }

    @Override
    protected void linkProgram() {
        super.linkProgram();
        intensityLocation = GLES20.glGetUniformLocation(program, "uIntensity");
        param1Location = GLES20.glGetUniformLocation(program, "uParam1");
        param2Location = GLES20.glGetUniformLocation(program, "uParam2");
    }

    @Override
    public void applyParams(float intensity, float param1, float param2, float scroll,
                            float[] colorMatrix, float[] colorVector, float width, float height) {
        GLES20.glUniform1f(intensityLocation, intensity);
        GLES20.glUniform1f(param1Location, param1);
        GLES20.glUniform1f(param2Location, param2);
    }
}
