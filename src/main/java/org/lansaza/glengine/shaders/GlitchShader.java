/*
 * Renders a textured quad with a digital-glitch look. The fragment shader shifts whole horizontal
 * bands and single pixel rows sideways, then samples red, green and blue at slightly different x
 * positions. The constructor passes a pass-through vertex shader and the fragment source to
 * ColorMatrixShader. linkProgram must run after the parent links, so the uniform locations it
 * caches point into the linked program. applyParams then uploads intensity, the two params, scroll
 * and the texture size. Scroll seeds the hash, so a new scroll value reshuffles which bands tear.
 */
package org.lansaza.glengine.shaders;

import android.opengl.GLES20;

/**
 * Glitch shader with digital artifacts.
 *
 * Creates random horizontal displacement and RGB channel separation.
 * param1 controls the frequency of the tear lines.
 * param2 controls the per-row jitter.
 * intensity controls the tear strength and the chromatic spread.
 */
public class GlitchShader extends ColorMatrixShader {

    /**
     * uParam1 from 0 to 1 maps to 2 to 30 bands down the texture. A band tears when its hash is at
     * least 1 - 0.6 × intensity: at intensity 1, any band hashing 0.4 or more shifts by up to ±75
     * px, while at intensity 0 only a hash of exactly 1 qualifies. Row jitter adds up to ±7.5 px
     * at param2 1. Pixels pushed outside 0..width become transparent. Colors are un-premultiplied
     * before the color matrix and re-premultiplied with the green sample's alpha.
     */
    private static final String FRAGMENT_SHADER = "precision highp float;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform mat4 uColorMatrix;\n" +
            "uniform vec4 uColorVector;\n" +
            "uniform float uIntensity;\n" +
            "uniform float uParam1;\n" +
            "uniform float uParam2;\n" +
            "uniform float uScroll;\n" +
            "uniform vec2 uResolution;\n" +
            "varying vec2 vTexPos;\n" +
            "float hash(vec2 p, float seed) {\n" +
            "   vec3 p3 = fract(vec3(p.x, p.y, seed) * 0.1031);\n" +
            "   p3 += dot(p3, p3.yzx + 33.33);\n" +
            "   return fract((p3.x + p3.y) * p3.z);\n" +
            "}\n" +
            "void main() {\n" +
            "   vec2 coord = vTexPos * uResolution;\n" +
            "   float phase = uScroll * 100.0;\n" +
            "   float tearFreq = mix(2.0, 30.0, uParam1);\n" +
            "   float tearLine = floor(vTexPos.y * tearFreq);\n" +
            "   float tearRand = hash(vec2(tearLine, 0.0), phase);\n" +
            "   float tearActive = step(1.0 - uIntensity * 0.6, tearRand);\n" +
            "   float tearOffset = (hash(vec2(tearLine, 1.0), phase) - 0.5) * uIntensity * 150.0;\n" +
            "   float jitter = (hash(vec2(coord.y, 0.0), phase * 1.7) - 0.5) * uParam2 * 15.0;\n" +
            "   float totalOffset = tearActive * tearOffset + jitter;\n" +
            "   vec2 displaced = vec2(coord.x + totalOffset, coord.y);\n" +
            "   float boundsMask = step(0.0, displaced.x) * step(displaced.x, uResolution.x);\n" +
            "   float chromaSpread = uIntensity * 8.0 / uResolution.x;\n" +
            "   vec2 displacedUV = displaced / uResolution;\n" +
            "   vec4 cR = texture2D(uTexture, clamp(displacedUV - vec2(chromaSpread, 0.0), 0.0, 1.0));\n" +
            "   vec4 cG = texture2D(uTexture, clamp(displacedUV, 0.0, 1.0));\n" +
            "   vec4 cB = texture2D(uTexture, clamp(displacedUV + vec2(chromaSpread, 0.0), 0.0, 1.0));\n" +
            "   float origAlpha = cG.a;\n" +
            "   cR.rgb /= (cR.a + 0.0019);\n" +
            "   cG.rgb /= (cG.a + 0.0019);\n" +
            "   cB.rgb /= (cB.a + 0.0019);\n" +
            "   cR = cR * uColorMatrix + uColorVector;\n" +
            "   cG = cG * uColorMatrix + uColorVector;\n" +
            "   cB = cB * uColorMatrix + uColorVector;\n" +
            "   vec3 rgb = vec3(cR.r, cG.g, cB.b);\n" +
            "   rgb *= boundsMask;\n" +
            "   float finalAlpha = origAlpha * boundsMask;\n" +
            "   rgb *= (finalAlpha + 0.0019);\n" +
            "   gl_FragColor = vec4(rgb, finalAlpha);\n" +
            "}\n";

    /**
     * Uniform locations are filled by linkProgram and read by applyParams; they hold 0 until
     * linkProgram runs.
     */
    private int intensityLocation;
    private int param1Location;
    private int param2Location;
    private int scrollLocation;
    private int resolutionLocation;

    public GlitchShader() {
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
        scrollLocation = GLES20.glGetUniformLocation(program, "uScroll");
        resolutionLocation = GLES20.glGetUniformLocation(program, "uResolution");
    }

    /**
     * glUniform writes to the program currently in use, so this assumes that program is bound.
     * Offsets and chroma spread are in pixels, so width and height must be the texture's pixel
     * size for uResolution to convert them into texture coordinates.
     */
    @Override
    public void applyParams(float intensity, float param1, float param2, float scroll,
                            float[] colorMatrix, float[] colorVector, float width, float height) {
        GLES20.glUniform1f(intensityLocation, intensity);
        GLES20.glUniform1f(param1Location, param1);
        GLES20.glUniform1f(param2Location, param2);
        GLES20.glUniform1f(scrollLocation, scroll);
        GLES20.glUniform2f(resolutionLocation, width, height);
    }
}
