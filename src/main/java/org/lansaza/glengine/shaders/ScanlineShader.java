/*
 * Darkens horizontal bands across the texture and splits red and blue sideways inside each band.
 * After the parent link, linkProgram caches six uniform locations. applyParams fills them for the
 * current program and takes uColor1 from the first four entries of cm.
 */
package org.lansaza.glengine.shaders;

import android.opengl.GLES20;

public class ScanlineShader extends ColorMatrixShader {
    private int intensityLoc;
    private int param1Loc;
    private int param2Loc;
    private int scrollLoc;
    private int color1Loc;
    private int resolutionLoc;

    /**
     * spacing runs from 2 to 8 pixels according to param1, and scroll moves the bands in units of
     * that spacing. param2 blends a sine band toward a hard step: 0 gives an even mix and 1 gives
     * the step alone. With intensity 1, factor is line × 1.3, so band troughs go black; with
     * intensity 0 the image is left as it was. The red and blue samples shift by channel × alpha ×
     * spacing × 2 × line / width, for example 1×1×8×2×1/1000 = 0.016. Each sample is
     * unpremultiplied, color-transformed and recombined, then tinted toward uColor1 where the
     * bands are dark and re-premultiplied by the center alpha.
     */
    private static final String SCANLINE_FRAGMENT_SHADER =
            "precision highp float;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform mat4 uColorMatrix;\n" +
            "uniform vec4 uColorVector;\n" +
            "uniform float uIntensity;\n" +
            "uniform float uParam1;\n" +
            "uniform float uParam2;\n" +
            "uniform float uScroll;\n" +
            "uniform vec4 uColor1;\n" +
            "uniform vec2 uResolution;\n" +
            "varying vec2 vTexPos;\n" +
            "void main() {\n" +
            "   float pixelY = vTexPos.y * uResolution.y;\n" +
            "   float spacing = mix(2.0, 8.0, uParam1);\n" +
            "   float scrollOffset = uScroll * spacing;\n" +
            "   float y = mod(pixelY + scrollOffset, spacing);\n" +
            "   float normalized = y / spacing;\n" +
            "   float softLine = 0.5 + 0.5 * sin(normalized * 6.2831853);\n" +
            "   float hardLine = step(0.5, normalized);\n" +
            "   float line = mix(softLine, hardLine, 0.5 + uParam2 * 0.5);\n" +
            "   float brightBoost = mix(1.0, 1.3, uIntensity);\n" +
            "   float factor = mix(1.0, line * brightBoost, uIntensity);\n" +
            "   float rOffset = uColor1.r * uColor1.a * spacing * 2.0 * line / uResolution.x;\n" +
            "   float bOffset = uColor1.b * uColor1.a * spacing * 2.0 * line / uResolution.x;\n" +
            "   vec4 cR = texture2D(uTexture, vTexPos - vec2(rOffset, 0.0));\n" +
            "   vec4 cG = texture2D(uTexture, vTexPos);\n" +
            "   vec4 cB = texture2D(uTexture, vTexPos + vec2(bOffset, 0.0));\n" +
            "   float origAlpha = cG.a;\n" +
            "   cR.rgb /= (cR.a + 0.0019);\n" +
            "   cG.rgb /= (cG.a + 0.0019);\n" +
            "   cB.rgb /= (cB.a + 0.0019);\n" +
            "   cR = cR * uColorMatrix + uColorVector;\n" +
            "   cG = cG * uColorMatrix + uColorVector;\n" +
            "   cB = cB * uColorMatrix + uColorVector;\n" +
            "   vec3 rgb = vec3(cR.r, cG.g, cB.b) * factor;\n" +
            "   rgb *= mix(vec3(1.0), uColor1.rgb, (1.0 - line) * uIntensity);\n" +
            "   rgb *= (origAlpha + 0.0019);\n" +
            "   gl_FragColor = vec4(rgb, origAlpha);\n" +
            "}\n";

    public ScanlineShader() {
        super("attribute vec2 aPosition;\n" +
                "attribute vec2 aTexPos;\n" +
                "varying vec2 vTexPos;\n" +
                "uniform mat4 uMvpMatrix;\n" +
                "void main() {\n" +
                "  vTexPos = aTexPos;\n" +
                "  gl_Position = uMvpMatrix * vec4(aPosition.xy, 0.0, 1.0);\n" +
                "}\n", SCANLINE_FRAGMENT_SHADER);
    }

    @Override
    protected void linkProgram() {
        super.linkProgram();
        this.intensityLoc = GLES20.glGetUniformLocation(program, "uIntensity");
        this.param1Loc = GLES20.glGetUniformLocation(program, "uParam1");
        this.param2Loc = GLES20.glGetUniformLocation(program, "uParam2");
        this.scrollLoc = GLES20.glGetUniformLocation(program, "uScroll");
        this.color1Loc = GLES20.glGetUniformLocation(program, "uColor1");
        this.resolutionLoc = GLES20.glGetUniformLocation(program, "uResolution");
    }

    @Override
    public void applyParams(float intensity, float param1, float param2, float scroll, float[] cm, float[] cv, float resW, float resH) {
        GLES20.glUniform1f(intensityLoc, intensity);
        GLES20.glUniform1f(param1Loc, param1);
        GLES20.glUniform1f(param2Loc, param2);
        GLES20.glUniform1f(scrollLoc, scroll);
        // cm needs at least four floats. They become uColor1 (r, g, b, a), which sets the tint of
        // the dark bands and, through r·a and b·a, the red and blue offsets.
        GLES20.glUniform4f(color1Loc, cm[0], cm[1], cm[2], cm[3]);
        GLES20.glUniform2f(resolutionLoc, resW, resH);
    }
}
