/*
 * Adds animated film grain to a premultiplied-alpha texture. Each fragment un-premultiplies its
 * color and applies the inherited color matrix. It then adds a signed pseudo-random value, shared
 * by every pixel in a square cell and tinted toward a chosen color. Finally it clamps and
 * re-premultiplies with the original alpha. linkProgram caches uniform locations after the parent
 * links, and applyParams fills them per draw, routing its contrast argument into the grain seed.
 */
package org.lansaza.glengine.shaders;

import android.opengl.GLES20;

public class GrainShader extends ColorMatrixShader {
    /**
     * hash returns a value in [0,1) that depends only on the cell and the seed. uParam1 from 0 to
     * 1 sets the cell size from 1 to 8 pixels. uParam2 sets the exponent 1/contrast, so a grain of
     * 0.5 becomes 0.25 at uParam2 0 (exponent 2) and about 0.71 at uParam2 1 (exponent 0.5). The
     * offset added is at most 0.3 times uIntensity, and the matrix runs before the grain, not
     * after.
     */
    private static final String GRAIN_FRAGMENT_SOURCE =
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
            "float hash(vec2 p, float seed) {\n" +
            "   vec3 p3 = fract(vec3(p.x, p.y, seed) * 0.1031);\n" +
            "   p3 += dot(p3, p3.yzx + 33.33);\n" +
            "   return fract((p3.x + p3.y) * p3.z);\n" +
            "}\n" +
            "void main() {\n" +
            "   vec2 coord = vTexPos * uResolution;\n" +
            "   vec4 c = texture2D(uTexture, vTexPos);\n" +
            "   float origAlpha = c.a;\n" +
            "   c.rgb /= (origAlpha + 0.0019);\n" +
            "   c = c * uColorMatrix + uColorVector;\n" +
            "   float grainScale = mix(1.0, 8.0, uParam1);\n" +
            "   vec2 grainCoord = floor(coord / grainScale);\n" +
            "   float grain = hash(grainCoord, uScroll * 100.0);\n" +
            "   grain = (grain - 0.5) * 2.0;\n" +
            "   float contrast = mix(0.5, 2.0, uParam2);\n" +
            "   grain = sign(grain) * pow(abs(grain), 1.0 / contrast);\n" +
            "   vec3 grainColor = mix(vec3(1.0), uColor1.rgb, uColor1.a);\n" +
            "   c.rgb += grain * uIntensity * 0.3 * grainColor;\n" +
            "   c.rgb = clamp(c.rgb, 0.0, 1.0);\n" +
            "   c.a = origAlpha;\n" +
            "   c.rgb *= (c.a + 0.0019);\n" +
            "   gl_FragColor = c;\n" +
            "}\n";

    private int intensityLocation;
    private int param1Location;
    private int param2Location;
    private int scrollLocation;
    private int color1Location;
    private int resolutionLocation;

    public GrainShader() {
        super("attribute vec2 aPosition;\n" +
                "attribute vec2 aTexPos;\n" +
                "varying vec2 vTexPos;\n" +
                "uniform mat4 uMvpMatrix;\n" +
                "void main() {\n" +
                "  vTexPos = aTexPos;\n" +
                "  gl_Position = uMvpMatrix * vec4(aPosition.xy, 0.0, 1.0);\n" +
                "}\n", GRAIN_FRAGMENT_SOURCE);
    }

    @Override
    protected void linkProgram() {
        // Must come first, since uniform locations are only valid on the program the parent has
        // linked.
        super.linkProgram();
        intensityLocation = GLES20.glGetUniformLocation(program, "uIntensity");
        param1Location = GLES20.glGetUniformLocation(program, "uParam1");
        param2Location = GLES20.glGetUniformLocation(program, "uParam2");
        scrollLocation = GLES20.glGetUniformLocation(program, "uScroll");
        color1Location = GLES20.glGetUniformLocation(program, "uColor1");
        resolutionLocation = GLES20.glGetUniformLocation(program, "uResolution");
    }

    /**
     * contrast becomes the seed, scaled by 100 in the shader, so changing it per frame changes the
     * grain pattern. color2 is unused, and color1 needs four elements; its alpha blends the grain
     * tint between white and its rgb.
     */
    @Override
    public void applyParams(float intensity, float param1, float param2, float contrast,
                            float[] color1, float[] color2, float resolutionX, float resolutionY) {
        GLES20.glUniform1f(intensityLocation, intensity);
        GLES20.glUniform1f(param1Location, param1);
        GLES20.glUniform1f(param2Location, param2);
        // The fourth value drives the grain seed
        GLES20.glUniform1f(scrollLocation, contrast);
        GLES20.glUniform4f(color1Location, color1[0], color1[1], color1[2], color1[3]);
        GLES20.glUniform2f(resolutionLocation, resolutionX, resolutionY);
    }
}
