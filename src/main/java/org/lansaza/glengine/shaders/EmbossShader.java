/*
 * Renders an emboss effect on a premultiplied-alpha texture. Each fragment compares two samples
 * taken two pixels apart along a direction set by a rotation parameter, blends that relief into
 * the original color, runs the result through the inherited color matrix and restores the original
 * alpha. The constructor hands both shader sources to the parent, linkProgram caches uniform
 * locations after the parent links, and applyParams pushes per-draw values into them.
 */
package org.lansaza.glengine.shaders;

import android.opengl.GLES20;

public class EmbossShader extends ColorMatrixShader {
    /**
     * Colors are un-premultiplied by dividing by alpha plus 0.0019, so a fully transparent texel
     * never divides by zero. uParam1 from 0 to 1 is one full turn, so 0.25 samples along +y. A
     * flat area gives (0 * 2) + 0.5, mid gray. uParam2 tints the relief by uColor1 times 2, so a
     * highlight of 0.5 leaves it unchanged.
     */
    private static final String EMBOSS_FRAGMENT_SOURCE =
            "precision mediump float;\n" +
            "varying vec2 vTexPos;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform mat4 uColorMatrix;\n" +
            "uniform vec4 uColorVector;\n" +
            "uniform vec2 uResolution;\n" +
            "uniform float uIntensity;\n" +
            "uniform float uParam1;\n" +
            "uniform float uParam2;\n" +
            "uniform vec4 uColor1;\n" +
            "void main() {\n" +
            "    vec4 c = texture2D(uTexture, vTexPos);\n" +
            "    float origAlpha = c.a;\n" +
            "    c.rgb /= (origAlpha + 0.0019);\n" +
            "    float angle = uParam1 * 6.2831853;\n" +
            "    vec2 dir = vec2(cos(angle), sin(angle)) * 2.0 / uResolution;\n" +
            "    vec4 ahead = texture2D(uTexture, vTexPos + dir);\n" +
            "    vec4 behind = texture2D(uTexture, vTexPos - dir);\n" +
            "    ahead.rgb /= (ahead.a + 0.0019);\n" +
            "    behind.rgb /= (behind.a + 0.0019);\n" +
            "    vec3 emboss = (ahead.rgb - behind.rgb) * 2.0 + 0.5;\n" +
            "    vec3 highlight = uColor1.rgb;\n" +
            "    emboss = mix(emboss, emboss * highlight * 2.0, uParam2);\n" +
            "    vec3 result = mix(c.rgb, emboss, uIntensity);\n" +
            "    vec4 r = vec4(result, 1.0);\n" +
            "    r = r * uColorMatrix + uColorVector;\n" +
            "    r.rgb *= (origAlpha + 0.0019);\n" +
            "    gl_FragColor = vec4(r.rgb, origAlpha);\n" +
            "}\n";

    private int intensityLocation;
    private int param1Location;
    private int param2Location;
    private int color1Location;
    private int resolutionLocation;

    public EmbossShader() {
        super("attribute vec2 aPosition;\n" +
                "attribute vec2 aTexPos;\n" +
                "varying vec2 vTexPos;\n" +
                "uniform mat4 uMvpMatrix;\n" +
                "void main() {\n" +
                "  vTexPos = aTexPos;\n" +
                "  gl_Position = uMvpMatrix * vec4(aPosition.xy, 0.0, 1.0);\n" +
                "}\n", EMBOSS_FRAGMENT_SOURCE);
    }

    @Override
    protected void linkProgram() {
        // The parent must link first, because uniform locations can only be queried from a linked
        // program.
        super.linkProgram();
        intensityLocation = GLES20.glGetUniformLocation(program, "uIntensity");
        param1Location = GLES20.glGetUniformLocation(program, "uParam1");
        param2Location = GLES20.glGetUniformLocation(program, "uParam2");
        color1Location = GLES20.glGetUniformLocation(program, "uColor1");
        resolutionLocation = GLES20.glGetUniformLocation(program, "uResolution");
    }

    /**
     * contrast and color2 are ignored, and color1 needs at least four elements. glUniform writes
     * into whichever program is current, so this program must be in use when this runs.
     */
    @Override
    public void applyParams(float intensity, float param1, float param2, float contrast,
                            float[] color1, float[] color2, float resolutionX, float resolutionY) {
        GLES20.glUniform1f(intensityLocation, intensity);
        GLES20.glUniform1f(param1Location, param1);
        GLES20.glUniform1f(param2Location, param2);
        GLES20.glUniform4f(color1Location, color1[0], color1[1], color1[2], color1[3]);
        GLES20.glUniform2f(resolutionLocation, resolutionX, resolutionY);
    }
}
