/*
 * Draws a refracted, tinted view of a background texture inside a shape taken from the alpha of
 * uTexture. The background comes from uMaskTexture, which bindMaskTexture attaches to texture unit
 * 1. linkProgram caches the uniform locations after the parent link. applyParams uploads
 * intensity, param1, param2, color1 and resolution, and ignores scroll and color2. After grain,
 * rgb is scaled by intensity, so intensity 0 gives black before the colour matrix. The matrix is
 * then applied to the clamped colour with alpha forced to 1, and the alpha it produces is dropped.
 */
package org.lansaza.glengine.shaders;

import android.opengl.GLES20;

/**
 * Refracted background inside a shape mask.
 *
 * Reads the background from uMaskTexture, displaces it by a luminance
 * gradient, boosts saturation, applies a screen-blend tint, a directional
 * sheen and film grain, then masks by the alpha of uTexture.
 *
 * Param1: refraction strength
 * Param2: sheen strength
 * Color1: tint (RGB + opacity in alpha)
 */
public class RefractionShader extends ColorMatrixShader {

    /**
     * Fragments where the shape alpha is below 0.01 are discarded. The output is rgb times the
     * shape alpha, with alpha equal to shape, so it is premultiplied. The gradient uses luminance
     * differences 8 px apart: at 800 px wide, texel.x is 0.01. With param1 1 and a largest side of
     * 800, each unit of gradient shifts the UV by 0.05, clamped to [0, 1]. mix(grey, rgb, 1.4)
     * pushes colour 40% further from its grey. The sheen is 1 at vTexPos (0, 0), 0.125 at (0.5,
     * 0.5) and 0 at (1, 1). Grain adds at most ±0.015.
     */
    private static final String REFRACTION_FRAGMENT_SOURCE =
            "precision mediump float;\n"
            + "varying vec2 vTexPos;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform sampler2D uMaskTexture;\n"
            + "uniform mat4 uColorMatrix;\n"
            + "uniform vec4 uColorVector;\n"
            + "uniform vec2 uResolution;\n"
            + "uniform float uIntensity;\n"
            + "uniform float uParam1;\n"
            + "uniform float uParam2;\n"
            + "uniform vec4 uColor1;\n"
            + "float hash(vec2 p) {\n"
            + "    return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);\n"
            + "}\n"
            + "float lum(vec4 c) {\n"
            + "    return dot(c.rgb / (c.a + 0.001), vec3(0.2126, 0.7152, 0.0722));\n"
            + "}\n"
            + "void main() {\n"
            + "    float shape = texture2D(uTexture, vTexPos).a;\n"
            + "    if (shape < 0.01) discard;\n"
            + "    // Sobel gradient on blurred background for refraction\n"
            + "    // Large sample distance (8px) for meaningful gradient on blurred content\n"
            + "    vec2 texel = 8.0 / uResolution;\n"
            + "    float lumL = lum(texture2D(uMaskTexture, vTexPos + vec2(-texel.x, 0.0)));\n"
            + "    float lumR = lum(texture2D(uMaskTexture, vTexPos + vec2( texel.x, 0.0)));\n"
            + "    float lumU = lum(texture2D(uMaskTexture, vTexPos + vec2(0.0, -texel.y)));\n"
            + "    float lumD = lum(texture2D(uMaskTexture, vTexPos + vec2(0.0,  texel.y)));\n"
            + "    vec2 normal = vec2(lumR - lumL, lumD - lumU);\n"
            + "    // Refraction \u2014 displace UV by surface normal\n"
            + "    float refractionStrength = uParam1 * 40.0 / max(uResolution.x, uResolution.y);\n"
            + "    vec2 refractedUV = clamp(vTexPos + normal * refractionStrength, 0.0, 1.0);\n"
            + "    vec4 bg = texture2D(uMaskTexture, refractedUV);\n"
            + "    vec3 rgb = bg.rgb / (bg.a + 0.001);\n"
            // Saturation boost
            + "    float l = dot(rgb, vec3(0.2126, 0.7152, 0.0722));\n"
            + "    rgb = mix(vec3(l), rgb, 1.4);\n"
            // Screen blend tint
            + "    vec3 screenBlend = 1.0 - (1.0 - rgb) * (1.0 - uColor1.rgb);\n"
            + "    rgb = mix(rgb, screenBlend, uColor1.a * 0.5);\n"
            // Directional sheen
            + "    float sheen = pow(max((1.0 - vTexPos.y) * 0.55 + (1.0 - vTexPos.x) * 0.45, 0.0), 3.0);\n"
            + "    rgb += sheen * uParam2 * 0.5;\n"
            // Film grain
            + "    float noise = hash(vTexPos * uResolution) - 0.5;\n"
            + "    rgb += noise * 0.03;\n"
            // Intensity
            + "    rgb *= uIntensity;\n"
            + "    rgb = clamp(rgb, 0.0, 1.0);\n"
            // Apply color matrix + vector
            + "    vec4 r = vec4(rgb, 1.0);\n"
            + "    r = r * uColorMatrix + uColorVector;\n"
            // Premultiply with shape mask
            + "    r.rgb *= shape;\n"
            + "    gl_FragColor = vec4(r.rgb, shape);\n"
            + "}\n";

    private int intensityLocation;
    private int param1Location;
    private int param2Location;
    private int color1Location;
    private int resolutionLocation;
    /**
     * This location is looked up in linkProgram, and bindMaskTexture points it at texture unit 1.
     */
    private int maskTextureLocation;

    public RefractionShader() {
        super("attribute vec2 aPosition;\n"
                + "attribute vec2 aTexPos;\n"
                + "varying vec2 vTexPos;\n"
                + "uniform mat4 uMvpMatrix;\n"
                + "void main() {\n"
                + "  vTexPos = aTexPos;\n"
                + "  gl_Position = uMvpMatrix * vec4(aPosition.xy, 0.0, 1.0);\n"
                + "}\n", REFRACTION_FRAGMENT_SOURCE);
    }

    @Override
    protected void linkProgram() {
        // The parent link must run first, because the lookups below query program.
        super.linkProgram();
        intensityLocation = GLES20.glGetUniformLocation(program, "uIntensity");
        param1Location = GLES20.glGetUniformLocation(program, "uParam1");
        param2Location = GLES20.glGetUniformLocation(program, "uParam2");
        color1Location = GLES20.glGetUniformLocation(program, "uColor1");
        resolutionLocation = GLES20.glGetUniformLocation(program, "uResolution");
        maskTextureLocation = GLES20.glGetUniformLocation(program, "uMaskTexture");
    }

    /**
     * color1 must hold at least four floats; its alpha sets the tint strength, so a value of 1
     * mixes the screen blend in at half weight.
     */
    @Override
    public void applyParams(float intensity, float param1, float param2, float scroll,
                             float[] color1, float[] color2, float resX, float resY) {
        GLES20.glUniform1f(intensityLocation, intensity);
        GLES20.glUniform1f(param1Location, param1);
        GLES20.glUniform1f(param2Location, param2);
        GLES20.glUniform4f(color1Location, color1[0], color1[1], color1[2], color1[3]);
        GLES20.glUniform2f(resolutionLocation, resX, resY);
    }

    /**
     * Binds the background to texture unit 1 and points uMaskTexture at that unit. glUniform1i
     * affects the program in use, so this must run while this program is current and after
     * linkProgram. The active unit is reset to 0 at the end, so a later bind of the shape texture
     * lands on unit 0, where uTexture samples by default.
     */
    public void bindMaskTexture(int textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(maskTextureLocation, 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }
}
