/*
 * Shifts texture lookups along rays from the texture center by a decaying sine wave, producing
 * rings. linkProgram caches five uniform locations after the parent link. applyParams writes them
 * to whichever program is current, so it must run after this one is bound, as
 * ShaderManager.getShader does.
 */
package org.lansaza.glengine.shaders;

import android.opengl.GLES20;

public class RippleShader extends ColorMatrixShader {
    private int intensityLoc;
    private int param1Loc;
    private int param2Loc;
    private int scrollLoc;
    private int resolutionLoc;

    // param1 = frequency, param2 = decay radius.
    private static final String RIPPLE_FRAGMENT_SHADER =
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
            "void main() {\n" +
            "    vec2 center = vTexPos - 0.5;\n" +
            "    float dist = length(center);\n" +
            "    float freq = mix(2.0, 30.0, uParam1);\n" +
            "    float phase = uScroll * 6.2831853;\n" +
            "    float decayStart = mix(1.5, 0.15, uParam2);\n" +
            "    float decay = 1.0 - smoothstep(0.0, decayStart, dist);\n" +
            "    float wave = sin(dist * freq * 6.2831853 + phase) * decay;\n" +
            "    float amp = uIntensity * 15.0 / max(uResolution.x, uResolution.y);\n" +
            "    vec2 dir = dist > 0.001 ? normalize(center) : vec2(0.0, 1.0);\n" +
            "    vec2 displacedUV = clamp(vTexPos + dir * wave * amp, 0.0, 1.0);\n" +
            "    vec4 c = texture2D(uTexture, displacedUV);\n" +
            "    gl_FragColor = c * uColorMatrix + uColorVector;\n" +
            "}\n";

    public RippleShader() {
        super("attribute vec2 aPosition;\n" +
                "attribute vec2 aTexPos;\n" +
                "varying vec2 vTexPos;\n" +
                "uniform mat4 uMvpMatrix;\n" +
                "void main() {\n" +
                "  vTexPos = aTexPos;\n" +
                "  gl_Position = uMvpMatrix * vec4(aPosition.xy, 0.0, 1.0);\n" +
                "}\n", RIPPLE_FRAGMENT_SHADER);
    }

    @Override
    protected void linkProgram() {
        super.linkProgram();
        this.intensityLoc = GLES20.glGetUniformLocation(program, "uIntensity");
        this.param1Loc = GLES20.glGetUniformLocation(program, "uParam1");
        this.param2Loc = GLES20.glGetUniformLocation(program, "uParam2");
        this.scrollLoc = GLES20.glGetUniformLocation(program, "uScroll");
        this.resolutionLoc = GLES20.glGetUniformLocation(program, "uResolution");
    }

    @Override
    public void applyParams(float intensity, float param1, float param2, float scroll, float[] cm, float[] cv, float resW, float resH) {
        GLES20.glUniform1f(intensityLoc, intensity);
        GLES20.glUniform1f(param1Loc, param1);
        GLES20.glUniform1f(param2Loc, param2);
        GLES20.glUniform1f(scrollLoc, scroll);
        GLES20.glUniform2f(resolutionLoc, resW, resH);
    }
}
