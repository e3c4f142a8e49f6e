/*
 * Draws an image as a rotated halftone dot screen, blended with the colour-matrixed original.
 * linkProgram lets the parent link first, then caches this class's uniform locations. applyParams
 * writes per-frame values into those locations, so it relies on linkProgram having run and on this
 * program being current, since glUniform calls affect the program in use. Each fragment finds its
 * cell in a grid rotated about the image centre and samples the source once at that cell centre.
 * It then draws a dot that shrinks as that sample gets brighter.
 */
package org.lansaza.glengine.shaders;

import android.opengl.GLES20;

/**
 * Rotated dot-screen halftone using cell sampling
 *
 * param1: Angle (0-1 → 0-360 degrees)
 * param2: Dot shape (0=circle, 1=square)
 * scroll: Angle rotation (animated)
 */
public class HalftoneShader extends ColorMatrixShader {

    /**
     * Both the pixel and the cell-centre sample are un-premultiplied, then passed through
     * uColorMatrix and uColorVector. The result is re-premultiplied with the pixel's original
     * alpha, and adding 0.0019 keeps the division finite at alpha 0. Example: intensity 0.5 gives
     * spacing mix(4, 32, 0.5) = 18 px, and param1 0.25 with scroll 0 gives a 90° angle. A cell
     * luminance of 0.3 gives dotRadius 0.7, so uColor1 fills out to 0.6 half-cells and fades to
     * uColor2 by 0.7. blendFactor reaches 1 at intensity 0.15, so intensity 0 shows only the
     * colour-matrixed original.
     */
    private static final String HALFTONE_FRAGMENT_SOURCE =
            "precision highp float;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform mat4 uColorMatrix;\n"
            + "uniform vec4 uColorVector;\n"
            + "uniform float uIntensity;\n"
            + "uniform float uParam1;\n"
            + "uniform float uParam2;\n"
            + "uniform float uScroll;\n"
            + "uniform vec4 uColor1;\n"
            + "uniform vec4 uColor2;\n"
            + "uniform vec2 uResolution;\n"
            + "varying vec2 vTexPos;\n"
            + "void main() {\n"
            // Pixel coordinates
            + "   vec2 coord = vTexPos * uResolution;\n"
            // Full un-premultiply
            + "   vec4 c = texture2D(uTexture, vTexPos);\n"
            + "   float origAlpha = c.a;\n"
            + "   c.rgb /= (origAlpha + 0.0019);\n"
            + "   c = c * uColorMatrix + uColorVector;\n"
            // Cell spacing grows with intensity
            + "   float spacing = mix(4.0, 32.0, uIntensity);\n"
            // Rotation angle from param1 + scroll
            + "   float angle = (uParam1 + uScroll) * 6.2831853;\n"
            + "   float cs = cos(angle);\n"
            + "   float sn = sin(angle);\n"
            // Rotate coordinate space centered at image center
            + "   vec2 centered = coord - uResolution * 0.5;\n"
            + "   vec2 rotCoord = vec2(centered.x * cs - centered.y * sn, centered.x * sn + centered.y * cs);\n"
            // Find cell center in rotated space, then map back
            + "   vec2 cell = floor(rotCoord / spacing) * spacing + spacing * 0.5;\n"
            + "   vec2 unrotCell = vec2(cell.x * cs + cell.y * sn, -cell.x * sn + cell.y * cs);\n"
            + "   vec2 cellUV = (unrotCell + uResolution * 0.5) / uResolution;\n"
            // Sample at cell center for stable luminance
            + "   vec4 cellColor = texture2D(uTexture, cellUV);\n"
            + "   cellColor.rgb /= (cellColor.a + 0.0019);\n"
            + "   cellColor = cellColor * uColorMatrix + uColorVector;\n"
            + "   float lum = dot(cellColor.rgb, vec3(0.299, 0.587, 0.114));\n"
            // Position of current pixel within the (rotated) cell
            + "   vec2 off = (rotCoord - cell) / (spacing * 0.5);\n"
            // Distance from cell center: circle or square
            + "   float circDist = length(off);\n"
            + "   float sqDist = max(abs(off.x), abs(off.y));\n"
            + "   float dist = mix(circDist, sqDist, uParam2);\n"
            // Dot: large when dark, small when bright
            + "   float dotRadius = 1.0 - lum;\n"
            + "   float dotMask = 1.0 - smoothstep(dotRadius - 0.1, dotRadius, dist);\n"
            // Color
            + "   vec3 halftone = mix(uColor2.rgb, uColor1.rgb, dotMask);\n"
            // Intensity controls effect blend
            + "   float blendFactor = smoothstep(0.0, 0.15, uIntensity);\n"
            + "   vec3 result = mix(c.rgb, halftone, blendFactor);\n"
            // Re-premultiply
            + "   c.rgb = result;\n"
            + "   c.a = origAlpha;\n"
            + "   c.rgb *= (c.a + 0.0019);\n"
            + "   gl_FragColor = c;\n"
            + "}\n";

    /**
     * These locations are filled by linkProgram and hold Java's default 0 until then. A uniform
     * the GLSL compiler strips yields -1, and glUniform calls silently ignore that location.
     */
    private int intensityLocation;
    private int param1Location;
    private int param2Location;
    private int scrollLocation;
    private int color1Location;
    private int color2Location;
    private int resolutionLocation;

    public HalftoneShader() {
        super("attribute vec2 aPosition;\n"
                + "attribute vec2 aTexPos;\n"
                + "varying vec2 vTexPos;\n"
                + "uniform mat4 uMvpMatrix;\n"
                + "void main() {\n"
                + "  vTexPos = aTexPos;\n"
                + "  gl_Position = uMvpMatrix * vec4(aPosition.xy, 0.0, 1.0);\n"
                + "}\n", HALFTONE_FRAGMENT_SOURCE);
    }

    @Override
    protected void linkProgram() {
        // This call must stay first: the lookups below query program, so they need the parent's
        // link to have run.
        super.linkProgram();
        intensityLocation = GLES20.glGetUniformLocation(program, "uIntensity");
        param1Location = GLES20.glGetUniformLocation(program, "uParam1");
        param2Location = GLES20.glGetUniformLocation(program, "uParam2");
        scrollLocation = GLES20.glGetUniformLocation(program, "uScroll");
        color1Location = GLES20.glGetUniformLocation(program, "uColor1");
        color2Location = GLES20.glGetUniformLocation(program, "uColor2");
        resolutionLocation = GLES20.glGetUniformLocation(program, "uResolution");
    }

    /**
     * All eight inputs are uploaded here. param2 blends circle distance (0) with square distance
     * (1), so values in between give rounded squares.
     */
    @Override
    public void applyParams(float intensity, float param1, float param2, float scroll,
                             float[] color1, float[] color2, float resX, float resY) {
        GLES20.glUniform1f(intensityLocation, intensity);
        GLES20.glUniform1f(param1Location, param1);
        GLES20.glUniform1f(param2Location, param2);
        GLES20.glUniform1f(scrollLocation, scroll);
        // color1 and color2 must each hold at least four floats (RGBA), or these reads throw
        // ArrayIndexOutOfBoundsException.
        GLES20.glUniform4f(color1Location, color1[0], color1[1], color1[2], color1[3]);
        GLES20.glUniform4f(color2Location, color2[0], color2[1], color2[2], color2[3]);
        GLES20.glUniform2f(resolutionLocation, resX, resY);
    }
}
