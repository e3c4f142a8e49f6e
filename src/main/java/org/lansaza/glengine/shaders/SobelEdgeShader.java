/*
 * Draws Sobel edge detection over a premultiplied-alpha texture. It samples the eight neighbours
 * of each fragment at a tunable distance and turns their luminance into a gradient magnitude. That
 * magnitude is thresholded with a soft ramp and colors edges and background with two chosen
 * colors, blended with the original by intensity. The result goes through the inherited color
 * matrix and is re-premultiplied with the original alpha. linkProgram caches uniform locations
 * once the parent has linked, and applyParams writes per-draw values into them.
 */
package org.lansaza.glengine.shaders;

import android.opengl.GLES20;

public class SobelEdgeShader extends ColorMatrixShader {
    /**
     * uParam2 from 0 to 1 sets the neighbour distance from 1 to 5 pixels; the max keeps it at
     * least one pixel even for negative values. Luminance uses the standard 0.299/0.587/0.114
     * weights, and gx and gy are the horizontal and vertical Sobel kernels. smoothstep ramps from
     * threshold = uParam1 * 2 over a width of 0.3. With uParam1 of 0.1, a magnitude of 0.35 maps
     * to 0.5, halfway from background to edge color.
     */
    private static final String SOBEL_EDGE_FRAGMENT_SOURCE =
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
            "uniform vec4 uColor2;\n" +
            "void main() {\n" +
            "    vec4 c = texture2D(uTexture, vTexPos);\n" +
            "    float origAlpha = c.a;\n" +
            "    c.rgb /= (origAlpha + 0.0019);\n" +
            "    vec2 step2 = max(vec2(1.0), vec2(uParam2 * 4.0 + 1.0)) / uResolution;\n" +
            "    float tl = dot(texture2D(uTexture, vTexPos + vec2(-step2.x, -step2.y)).rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    float tc = dot(texture2D(uTexture, vTexPos + vec2(0.0, -step2.y)).rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    float tr = dot(texture2D(uTexture, vTexPos + vec2(step2.x, -step2.y)).rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    float ml = dot(texture2D(uTexture, vTexPos + vec2(-step2.x, 0.0)).rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    float mr = dot(texture2D(uTexture, vTexPos + vec2(step2.x, 0.0)).rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    float bl = dot(texture2D(uTexture, vTexPos + vec2(-step2.x, step2.y)).rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    float bc = dot(texture2D(uTexture, vTexPos + vec2(0.0, step2.y)).rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    float br = dot(texture2D(uTexture, vTexPos + vec2(step2.x, step2.y)).rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    float gx = -tl - 2.0*ml - bl + tr + 2.0*mr + br;\n" +
            "    float gy = -tl - 2.0*tc - tr + bl + 2.0*bc + br;\n" +
            "    float edge = sqrt(gx*gx + gy*gy);\n" +
            "    float threshold = uParam1 * 2.0;\n" +
            "    edge = smoothstep(threshold, threshold + 0.3, edge);\n" +
            "    vec3 edgeColor = uColor1.rgb;\n" +
            "    vec3 bgColor = uColor2.rgb;\n" +
            "    vec3 result = mix(c.rgb, mix(bgColor, edgeColor, edge), uIntensity);\n" +
            "    vec4 r = vec4(result, 1.0);\n" +
            "    r = r * uColorMatrix + uColorVector;\n" +
            "    r.rgb *= (origAlpha + 0.0019);\n" +
            "    gl_FragColor = vec4(r.rgb, origAlpha);\n" +
            "}\n";

    /**
     * Cached by linkProgram and used by applyParams; two colors are kept because edges and
     * background are colored separately.
     */
    private int intensityLocation;
    private int param1Location;
    private int param2Location;
    private int color1Location;
    private int color2Location;
    private int resolutionLocation;

    public SobelEdgeShader() {
        super("attribute vec2 aPosition;\n" +
                "attribute vec2 aTexPos;\n" +
                "varying vec2 vTexPos;\n" +
                "uniform mat4 uMvpMatrix;\n" +
                "void main() {\n" +
                "  vTexPos = aTexPos;\n" +
                "  gl_Position = uMvpMatrix * vec4(aPosition.xy, 0.0, 1.0);\n" +
                "}\n", SOBEL_EDGE_FRAGMENT_SOURCE);
    }

    @Override
    protected void linkProgram() {
        // The parent must link before locations are queried from program.
        super.linkProgram();
        intensityLocation = GLES20.glGetUniformLocation(program, "uIntensity");
        param1Location = GLES20.glGetUniformLocation(program, "uParam1");
        param2Location = GLES20.glGetUniformLocation(program, "uParam2");
        color1Location = GLES20.glGetUniformLocation(program, "uColor1");
        color2Location = GLES20.glGetUniformLocation(program, "uColor2");
        resolutionLocation = GLES20.glGetUniformLocation(program, "uResolution");
    }

    /**
     * contrast is the only argument ignored here. Both color arrays need at least four elements,
     * though only their rgb reaches the output. This program must be current when called, because
     * glUniform writes to the program in use.
     */
    @Override
    public void applyParams(float intensity, float param1, float param2, float contrast,
                            float[] color1, float[] color2, float resolutionX, float resolutionY) {
        GLES20.glUniform1f(intensityLocation, intensity);
        GLES20.glUniform1f(param1Location, param1);
        GLES20.glUniform1f(param2Location, param2);
        GLES20.glUniform4f(color1Location, color1[0], color1[1], color1[2], color1[3]);
        GLES20.glUniform4f(color2Location, color2[0], color2[1], color2[2], color2[3]);
        GLES20.glUniform2f(resolutionLocation, resolutionX, resolutionY);
    }
}
