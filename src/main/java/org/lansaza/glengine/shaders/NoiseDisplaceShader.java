/*
 * Warps a premultiplied-alpha texture by moving each fragment's sample point by a pseudo-random
 * offset, constant across square cells of pixels. It then tints the color, applies the inherited
 * color matrix and keeps the original alpha. The seed comes from the contrast argument of
 * applyParams, so varying it changes the pattern. linkProgram caches uniform locations after the
 * parent links, and applyParams writes them into the current program before each draw.
 */
package org.lansaza.glengine.shaders;

import android.opengl.GLES20;

public class NoiseDisplaceShader extends ColorMatrixShader {
    /**
     * Here uIntensity sets cell size rather than strength: 0 gives 1-pixel cells, 0.5 gives 8.5,
     * and 1 gives 16. The x and y offsets come from separate hashes (seed and seed + 7), each in
     * [-1,1), scaled by uParam1 * 10 pixels, so uParam1 of 0.3 moves a sample up to 3 pixels. The
     * clamp keeps the shifted point inside the texture.
     */
    private static final String NOISE_DISPLACE_FRAGMENT_SOURCE =
            "precision mediump float;\n" +
            "varying vec2 vTexPos;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform mat4 uColorMatrix;\n" +
            "uniform vec4 uColorVector;\n" +
            "uniform vec2 uResolution;\n" +
            "uniform float uIntensity;\n" +
            "uniform float uParam1;\n" +
            "uniform float uParam2;\n" +
            "uniform float uScroll;\n" +
            "uniform vec4 uColor1;\n" +
            "float hash(vec2 p, float seed) {\n" +
            "    vec3 p3 = fract(vec3(p.x, p.y, seed) * 0.1031);\n" +
            "    p3 += dot(p3, p3.yzx + 33.33);\n" +
            "    return fract((p3.x + p3.y) * p3.z);\n" +
            "}\n" +
            "void main() {\n" +
            "    vec2 coord = vTexPos * uResolution;\n" +
            "    float noiseScale = mix(1.0, 16.0, uIntensity);\n" +
            "    vec2 noiseCoord = floor(coord / noiseScale);\n" +
            "    float seed = uScroll * 100.0;\n" +
            "    float noiseX = (hash(noiseCoord, seed) - 0.5) * 2.0;\n" +
            "    float noiseY = (hash(noiseCoord, seed + 7.0) - 0.5) * 2.0;\n" +
            "    float displacement = uParam1 * 10.0;\n" +
            "    vec2 displaced = coord + vec2(noiseX, noiseY) * displacement;\n" +
            "    displaced = clamp(displaced, vec2(0.0), uResolution);\n" +
            "    vec2 uv = displaced / uResolution;\n" +
            "    vec4 c = texture2D(uTexture, uv);\n" +
            "    float origAlpha = c.a;\n" +
            "    c.rgb /= (origAlpha + 0.0019);\n" +
            "    c.rgb = mix(c.rgb, c.rgb * uColor1.rgb, uColor1.a * 0.3);\n" +
            "    vec4 r = vec4(c.rgb, 1.0);\n" +
            "    r = r * uColorMatrix + uColorVector;\n" +
            "    r.rgb *= (origAlpha + 0.0019);\n" +
            "    gl_FragColor = vec4(r.rgb, origAlpha);\n" +
            "}\n";

    /**
     * Filled by linkProgram; the values are not usable until it has run.
     */
    private int intensityLocation;
    private int param1Location;
    private int param2Location;
    private int scrollLocation;
    private int color1Location;
    private int resolutionLocation;

    public NoiseDisplaceShader() {
        super("attribute vec2 aPosition;\n" +
                "attribute vec2 aTexPos;\n" +
                "varying vec2 vTexPos;\n" +
                "uniform mat4 uMvpMatrix;\n" +
                "void main() {\n" +
                "  vTexPos = aTexPos;\n" +
                "  gl_Position = uMvpMatrix * vec4(aPosition.xy, 0.0, 1.0);\n" +
                "}\n", NOISE_DISPLACE_FRAGMENT_SOURCE);
    }

    @Override
    protected void linkProgram() {
        // The parent links first, since locations queried before linking are not usable.
        super.linkProgram();
        intensityLocation = GLES20.glGetUniformLocation(program, "uIntensity");
        param1Location = GLES20.glGetUniformLocation(program, "uParam1");
        param2Location = GLES20.glGetUniformLocation(program, "uParam2");
        scrollLocation = GLES20.glGetUniformLocation(program, "uScroll");
        color1Location = GLES20.glGetUniformLocation(program, "uColor1");
        resolutionLocation = GLES20.glGetUniformLocation(program, "uResolution");
    }

    /**
     * color2 is not used. color1 must hold at least four values, and in the shader its alpha sets
     * the multiplicative tint strength, up to 0.3 at full alpha.
     */
    @Override
    public void applyParams(float intensity, float param1, float param2, float contrast,
                            float[] color1, float[] color2, float resolutionX, float resolutionY) {
        GLES20.glUniform1f(intensityLocation, intensity);
        GLES20.glUniform1f(param1Location, param1);
        GLES20.glUniform1f(param2Location, param2);
        // The fourth value drives the noise seed
        GLES20.glUniform1f(scrollLocation, contrast);
        GLES20.glUniform4f(color1Location, color1[0], color1[1], color1[2], color1[3]);
        GLES20.glUniform2f(resolutionLocation, resolutionX, resolutionY);
    }
}
