/*
 * Recolors the texture by luminance into a five-band heat palette, then blends the result with the
 * original according to intensity. linkProgram caches three uniform locations after the parent
 * link, and applyParams writes those three for the current program.
 */
package org.lansaza.glengine.shaders;

import android.opengl.GLES20;

public class ThermalShader extends ColorMatrixShader {
    private int intensityLoc;
    private int param1Loc;
    private int param2Loc;

    // Luminance mapped to a thermal palette.
    // param1 = contrast, param2 = brightness offset
    private static final String THERMAL_FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTexPos;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform mat4 uColorMatrix;\n" +
            "uniform vec4 uColorVector;\n" +
            "uniform float uIntensity;\n" +
            "uniform float uParam1;\n" +
            "uniform float uParam2;\n" +
            "void main() {\n" +
            "    vec4 c = texture2D(uTexture, vTexPos);\n" +
            "    float origAlpha = c.a;\n" +
            "    c.rgb /= (origAlpha + 0.0019);\n" +
            "    float lum = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    float contrast = mix(0.5, 2.0, uParam1);\n" +
            "    lum = clamp(pow(lum, 1.0 / contrast), 0.0, 1.0);\n" +
            "    lum = clamp(lum + (uParam2 - 0.5) * 0.5, 0.0, 1.0);\n" +
            "    vec3 thermal;\n" +
            "    if (lum < 0.2) {\n" +
            "        thermal = mix(vec3(0.0), vec3(0.0, 0.0, 1.0), lum / 0.2);\n" +
            "    } else if (lum < 0.4) {\n" +
            "        thermal = mix(vec3(0.0, 0.0, 1.0), vec3(0.0, 1.0, 1.0), (lum - 0.2) / 0.2);\n" +
            "    } else if (lum < 0.6) {\n" +
            "        thermal = mix(vec3(0.0, 1.0, 1.0), vec3(0.0, 1.0, 0.0), (lum - 0.4) / 0.2);\n" +
            "    } else if (lum < 0.8) {\n" +
            "        thermal = mix(vec3(0.0, 1.0, 0.0), vec3(1.0, 1.0, 0.0), (lum - 0.6) / 0.2);\n" +
            "    } else {\n" +
            "        thermal = mix(vec3(1.0, 1.0, 0.0), vec3(1.0, 0.0, 0.0), (lum - 0.8) / 0.2);\n" +
            "    }\n" +
            "    vec3 result = mix(c.rgb, thermal, uIntensity);\n" +
            "    vec4 r = vec4(result, 1.0);\n" +
            "    r = r * uColorMatrix + uColorVector;\n" +
            "    r.rgb *= (origAlpha + 0.0019);\n" +
            "    gl_FragColor = vec4(r.rgb, origAlpha);\n" +
            "}\n";

    public ThermalShader() {
        super("attribute vec2 aPosition;\n" +
                "attribute vec2 aTexPos;\n" +
                "varying vec2 vTexPos;\n" +
                "uniform mat4 uMvpMatrix;\n" +
                "void main() {\n" +
                "  vTexPos = aTexPos;\n" +
                "  gl_Position = uMvpMatrix * vec4(aPosition.xy, 0.0, 1.0);\n" +
                "}\n", THERMAL_FRAGMENT_SHADER);
    }

    @Override
    protected void linkProgram() {
        super.linkProgram();
        this.intensityLoc = GLES20.glGetUniformLocation(program, "uIntensity");
        this.param1Loc = GLES20.glGetUniformLocation(program, "uParam1");
        this.param2Loc = GLES20.glGetUniformLocation(program, "uParam2");
    }

    @Override
    public void applyParams(float intensity, float param1, float param2, float scroll, float[] cm, float[] cv, float resW, float resH) {
        // Only intensity and the two parameters reach this shader's uniforms here; scroll, cm, cv,
        // resW and resH are not written.
        GLES20.glUniform1f(intensityLoc, intensity);
        GLES20.glUniform1f(param1Loc, param1);
        GLES20.glUniform1f(param2Loc, param2);
    }
}
