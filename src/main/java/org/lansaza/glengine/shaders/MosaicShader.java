/*
 * Pixelates an image into square or round cells, posterizes their colour and passes it through the
 * parent's colour matrix. linkProgram caches four uniform locations after the parent link.
 * applyParams uploads intensity, param1, param2 and resolution, and ignores scroll, color1 and
 * color2. Each fragment samples the source once at its cell's centre, so every pixel in a cell
 * gets the same colour before masking.
 */
package org.lansaza.glengine.shaders;

import android.opengl.GLES20;

/**
 * Grid-based pixelation sampled at cell centers
 *
 * param1: Cell shape (0=square, 1=circle)
 * param2: Posterize levels (0=64 levels, 1=2 levels)
 */
public class MosaicShader extends ColorMatrixShader {

    /**
     * The grid is anchored at floor(resolution / 2), so a cell boundary passes through the image
     * centre. Example: width 1000 and intensity 0.5 give cellSize 32.5. A pixel at x 530 is 30 px
     * from the anchor, so its cell centre is 16.25 and it samples at u = 516.25 / 1000. Posterize
     * uses param2 squared: 0.5 gives floor(mix(64, 2, 0.25)) = 48 levels. The round mask darkens
     * rgb to black past 0.8 of the half-cell but keeps the original alpha. shapeBlend disables
     * that mask at cellSize 1 (intensity 0) and applies it fully from cellSize 4.
     */
    private static final String MOSAIC_FRAGMENT_SOURCE =
            "precision highp float;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform mat4 uColorMatrix;\n"
            + "uniform vec4 uColorVector;\n"
            + "uniform float uIntensity;\n"
            + "uniform float uParam1;\n"
            + "uniform float uParam2;\n"
            + "uniform vec2 uResolution;\n"
            + "varying vec2 vTexPos;\n"
            + "void main() {\n"
            // Pixel coordinates
            + "   vec2 coord = vTexPos * uResolution;\n"
            // Cell size grows with intensity
            + "   float cellSize = mix(1.0, 64.0, uIntensity);\n"
            // Find cell center
            + "   vec2 centered = coord - floor(uResolution * 0.5);\n"
            + "   vec2 cellCenter = floor(centered / cellSize) * cellSize + cellSize * 0.5;\n"
            + "   vec2 cellUV = (cellCenter + floor(uResolution * 0.5)) / uResolution;\n"
            // Sample at cell center
            + "   vec4 c = texture2D(uTexture, cellUV);\n"
            // Full un-premultiply → colorMatrix + colorVector
            + "   float origAlpha = c.a;\n"
            + "   c.rgb /= (origAlpha + 0.0019);\n"
            + "   c = c * uColorMatrix + uColorVector;\n"
            // Posterize: param2 0→64 levels, 1→2 levels
            + "   float steps = max(2.0, floor(mix(64.0, 2.0, uParam2 * uParam2)));\n"
            + "   c.rgb = floor(c.rgb * steps) / steps;\n"
            // Cell shape mask: circular or square
            + "   vec2 offset = (centered - cellCenter) / (cellSize * 0.5);\n"
            + "   float dist = length(offset);\n"
            + "   float roundMask = 1.0 - smoothstep(0.8, 1.0, dist);\n"
            + "   float shapeBlend = smoothstep(1.0, 4.0, cellSize);\n"
            + "   float shapeMask = mix(1.0, roundMask, uParam1 * shapeBlend);\n"
            + "   c.rgb *= shapeMask;\n"
            // Re-premultiply
            + "   c.a = origAlpha;\n"
            + "   c.rgb *= (c.a + 0.0019);\n"
            + "   gl_FragColor = c;\n"
            + "}\n";

    private int intensityLocation;
    private int param1Location;
    private int param2Location;
    private int resolutionLocation;

    public MosaicShader() {
        super("attribute vec2 aPosition;\n"
                + "attribute vec2 aTexPos;\n"
                + "varying vec2 vTexPos;\n"
                + "uniform mat4 uMvpMatrix;\n"
                + "void main() {\n"
                + "  vTexPos = aTexPos;\n"
                + "  gl_Position = uMvpMatrix * vec4(aPosition.xy, 0.0, 1.0);\n"
                + "}\n", MOSAIC_FRAGMENT_SOURCE);
    }

    @Override
    protected void linkProgram() {
        // The parent link must run first, because the lookups below query program.
        super.linkProgram();
        intensityLocation = GLES20.glGetUniformLocation(program, "uIntensity");
        param1Location = GLES20.glGetUniformLocation(program, "uParam1");
        param2Location = GLES20.glGetUniformLocation(program, "uParam2");
        resolutionLocation = GLES20.glGetUniformLocation(program, "uResolution");
    }

    /**
     * Only the four uniforms this shader declares are set here. The scroll and colour arguments
     * are accepted to match the shared signature but have no effect.
     */
    @Override
    public void applyParams(float intensity, float param1, float param2, float scroll,
                             float[] color1, float[] color2, float resX, float resY) {
        GLES20.glUniform1f(intensityLocation, intensity);
        GLES20.glUniform1f(param1Location, param1);
        GLES20.glUniform1f(param2Location, param2);
        GLES20.glUniform2f(resolutionLocation, resX, resY);
    }
}
