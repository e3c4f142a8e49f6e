/*
 * Applies a 4x4 color matrix plus an offset vector to each texel on un-premultiplied color, then
 * re-premultiplies the result. The two uniform locations are recorded after linking and served
 * through ColorMatrixProvider. Subclasses pass their own fragment source, which must declare
 * uColorMatrix and uColorVector for those locations to be found.
 */
package org.lansaza.glengine.shaders;

import android.opengl.GLES20;

import androidx.annotation.NonNull;

import org.lansaza.lib.AppLogger;

public class ColorMatrixShader extends ShaderProgram implements ColorMatrixProvider {

    private static final String TAG = AppLogger.tagFor(ColorMatrixShader.class);

    /**
     * Multiplying the color as a row vector by the matrix equals transpose(matrix) times the
     * color. The matrix also transforms alpha, so the re-premultiply uses the new alpha. The
     * 0.0019 offset keeps a zero alpha from dividing by zero.
     */
    protected static final String COLOR_MATRIX_FRAGMENT_SOURCE =
            "precision mediump float;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform mat4 uColorMatrix;\n" +
            "uniform vec4 uColorVector;\n" +
            "varying vec2 vTexPos;\n" +
            "void main() {\n" +
            "   gl_FragColor = texture2D(uTexture, vTexPos);\n" +
            "   gl_FragColor.rgb /= (gl_FragColor.a + 0.0019);\n" +
            "   gl_FragColor *= uColorMatrix;\n" +
            "   gl_FragColor += uColorVector;\n" +
            "   gl_FragColor.rgb *= (gl_FragColor.a + 0.0019);\n" +
            "}\n";

    /**
     * Both stay 0 until linkProgram runs, and they become -1 if the shader source lacks the
     * uniform.
     */
    protected int colorMatrixHandle;
    protected int colorVectorHandle;

    protected ColorMatrixShader() {
        this(DEFAULT_VERTEX_SOURCE, COLOR_MATRIX_FRAGMENT_SOURCE);
    }

    protected ColorMatrixShader(@NonNull String vertexShader, @NonNull String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public int getColorMatrixHandle() {
        return colorMatrixHandle;
    }

    @Override
    public int getColorVectorHandle() {
        return colorVectorHandle;
    }

    @Override
    protected void linkProgram() {
        super.linkProgram();
        // Runs after super.linkProgram so that program already holds the linked id.
        colorMatrixHandle = GLES20.glGetUniformLocation(program, "uColorMatrix");
        colorVectorHandle = GLES20.glGetUniformLocation(program, "uColorVector");
    }

    // No-op here; effect shaders upload their own uniforms
    public void applyParams(float intensity, float param1, float param2,
                            float param3, float[] color, float[] colorVector,
                            float width, float height) {
    }
}
