/*
 * Warps a texture with a radial distortion, darkens and optionally tints toward the edges, and
 * fades out pixels whose warped lookup falls outside the image. The inherited color matrix runs
 * between sampling and darkening. linkProgram gathers the extra uniform locations after the base
 * link, and applyParams uploads them while the program is bound.
 */
package org.lansaza.glengine.shaders;

import android.opengl.GLES20;

public class VignetteDistortionShader extends ColorMatrixShader {

    /**
     * Centered coordinates are stretched by the aspect ratio so the warp stays circular, then
     * scaled by 1 + 2*uIntensity*r2. Example: square output, uIntensity 0.5 and uv (0.9, 0.5) give
     * centered (0.4, 0), r2 0.16, distort 1.16 and a sample x of 0.964. At corner uv (1, 1) the
     * sample lands at (1.25, 1.25), so cornerMask is 0 and the pixel turns transparent. cropWidth,
     * at least 0.001, sets the width of the fade band. Edge darkening uses the unwarped uv: at a
     * corner edgeDist squared is 2, so uParam1 0.25 halves the color.
     */
    private static final String VIGNETTE_FRAGMENT_SOURCE =
            "precision highp float;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform mat4 uColorMatrix;\n" +
            "uniform vec4 uColorVector;\n" +
            "uniform float uIntensity;\n" +
            "uniform float uParam1;\n" +
            "uniform float uParam2;\n" +
            "uniform vec4 uColor1;\n" +
            "uniform vec2 uResolution;\n" +
            "varying vec2 vTexPos;\n" +
            "void main() {\n" +
            "   vec2 uv = vTexPos;\n" +
            "   float aspect = uResolution.x / uResolution.y;\n" +
            "   vec2 centered = uv - 0.5;\n" +
            "   centered.x *= aspect;\n" +
            "   float r2 = dot(centered, centered);\n" +
            "   float distort = 1.0 + r2 * uIntensity * 2.0;\n" +
            "   vec2 distorted = centered * distort;\n" +
            "   distorted.x /= aspect;\n" +
            "   distorted += 0.5;\n" +
            "   float cropWidth = max(uParam2 * 0.1, 0.001);\n" +
            "   float edgeX = smoothstep(0.0, cropWidth, distorted.x) * smoothstep(0.0, cropWidth, 1.0 - distorted.x);\n" +
            "   float edgeY = smoothstep(0.0, cropWidth, distorted.y) * smoothstep(0.0, cropWidth, 1.0 - distorted.y);\n" +
            "   float cornerMask = edgeX * edgeY;\n" +
            "   vec4 c = texture2D(uTexture, distorted);\n" +
            "   float origAlpha = c.a;\n" +
            "   c.rgb /= (origAlpha + 0.0019);\n" +
            "   c = c * uColorMatrix + uColorVector;\n" +
            "   float edgeDist = length((uv - 0.5) * 2.0);\n" +
            "   float edgeDarken = 1.0 - uParam1 * edgeDist * edgeDist;\n" +
            "   c.rgb *= edgeDarken;\n" +
            "   float tintAmount = uColor1.a * (1.0 - edgeDarken);\n" +
            "   c.rgb = mix(c.rgb, uColor1.rgb * c.rgb, tintAmount);\n" +
            "   c.rgb *= cornerMask;\n" +
            "   c.a = origAlpha * cornerMask;\n" +
            "   c.rgb *= (c.a + 0.0019);\n" +
            "   gl_FragColor = c;\n" +
            "}\n";

    private int intensityHandle;
    private int param1Handle;
    private int param2Handle;
    private int color1Handle;
    private int resolutionHandle;

    public VignetteDistortionShader() {
        super(DEFAULT_VERTEX_SOURCE, VIGNETTE_FRAGMENT_SOURCE);
    }

    @Override
    protected void linkProgram() {
        // The base link assigns program, so it must come before these lookups.
        super.linkProgram();
        intensityHandle = GLES20.glGetUniformLocation(program, "uIntensity");
        param1Handle = GLES20.glGetUniformLocation(program, "uParam1");
        param2Handle = GLES20.glGetUniformLocation(program, "uParam2");
        color1Handle = GLES20.glGetUniformLocation(program, "uColor1");
        resolutionHandle = GLES20.glGetUniformLocation(program, "uResolution");
    }

    @Override
    public void applyParams(float intensity, float param1, float param2,
                            float param3, float[] color1, float[] color2,
                            float width, float height) {
        GLES20.glUniform1f(intensityHandle, intensity);
        GLES20.glUniform1f(param1Handle, param1);
        GLES20.glUniform1f(param2Handle, param2);
        // color1 needs at least four values, read as RGBA with alpha as the tint strength; width
        // and height feed the aspect ratio and must describe the output size for the warp to stay
        // circular.
        GLES20.glUniform4f(color1Handle, color1[0], color1[1], color1[2], color1[3]);
        GLES20.glUniform2f(resolutionHandle, width, height);
    }
}
