/*
 * Holds the vertex and fragment source of a GL program, links it lazily and caches its attribute
 * and uniform locations. On first use, getProgram triggers initialize, which calls the overridable
 * linkProgram, marks the program linked when its id is nonzero, and only then runs onLinked.
 * release clears the flag and deletes the program, so the next getProgram links it again. Every
 * GLES20 call here needs a current GL context on the calling thread.
 */
package org.lansaza.glengine.shaders;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import org.lansaza.lib.AppLogger;

public class ShaderProgram {

    protected static final String DEFAULT_VERTEX_SOURCE =
        "attribute vec2 aPosition;\n" +
            "attribute vec2 aTexPos;\n" +
            "varying vec2 vTexPos;\n" +
            "uniform mat4 uMvpMatrix;\n" +
            "void main() {\n" +
            "  vTexPos = aTexPos;\n" +
            "  gl_Position = uMvpMatrix * vec4(aPosition.xy, 0.0, 1.0);\n" +
            "}\n";

    protected static final String DEFAULT_FRAGMENT_SOURCE =
        "precision mediump float;\n" +
            "uniform sampler2D uTexture;\n" +
            "varying vec2 vTexPos;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(uTexture, vTexPos);\n" +
            "}\n";

    private static final String TAG = AppLogger.tagFor(ShaderProgram.class);

    private final String vertexSource;
    private final String fragmentSource;

    private int positionHandle;
    /**
     * Starts at -1, a location GL ignores, so matrix uploads before linking have no effect; the
     * other handles default to 0.
     */
    private int mvpMatrixHandle = -1;
    private int texPosHandle;
    private int textureHandle;
    private boolean linked;

    protected int program;

    protected ShaderProgram() {
        this(DEFAULT_VERTEX_SOURCE, DEFAULT_FRAGMENT_SOURCE);
    }

    /**
     * Afterwards isLinked is false, and program still holds the deleted id until getProgram
     * relinks.
     */
    protected final void release() {
        linked = false;
        GLES20.glDeleteProgram(program);
        onRelease();
    }

    public final int getPositionHandle() {
        return positionHandle;
    }

    public final int getTexPosHandle() {
        return texPosHandle;
    }

    /**
     * Links on the first call and again after release; if linking yields 0, the flag stays false
     * and each call retries.
     */
    public final int getProgram() {
        if (!isLinked()) {
            initialize();
        }
        return program;
    }

    public final int getMvpMatrixHandle() {
        return mvpMatrixHandle;
    }

    public final int getTextureHandle() {
        return textureHandle;
    }

    public boolean usesTextureCoords() {
        return true;
    }

    /**
     * onLinked runs only when linkProgram produced a nonzero program id.
     */
    protected final void initialize() {
        linkProgram();
        linked = program != 0;
        if (linked) {
            onLinked();
        }
    }

    public final boolean isLinked() {
        return linked;
    }

    // Hook for subclasses, called after the program has been deleted
    protected void onRelease() {

    }

    /**
     * Subclasses that override this must call super first, since it assigns program. When
     * usesTextureCoords returns false, texPosHandle and textureHandle keep their earlier values,
     * which are 0 unless set before.
     */
    protected void linkProgram() {
        program = ShaderManager.createProgram(vertexSource, fragmentSource);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMvpMatrix");
        if (usesTextureCoords()) {
            texPosHandle = GLES20.glGetAttribLocation(program, "aTexPos");
            textureHandle = GLES20.glGetUniformLocation(program, "uTexture");
        }
    }

    // Hook for subclasses, called once the program is linked
    protected void onLinked() {

    }

    /**
     * These setters write to whichever program is currently in use, not necessarily this one, and
     * GL ignores a handle of -1.
     */
    public final void setUniform1f(int handle, float value) {
        GLES20.glUniform1f(handle, value);
    }

    public final void setUniform1fv(int handle, int count, FloatBuffer buffer) {
        GLES20.glUniform1fv(handle, count, buffer);
    }

    /**
     * Uploads one vector read from the buffer's current position.
     */
    public final void setUniform2fv(int handle, FloatBuffer buffer) {
        GLES20.glUniform2fv(handle, 1, buffer);
    }

    public final void setUniform3fv(int handle, FloatBuffer buffer) {
        GLES20.glUniform3fv(handle, 1, buffer);
    }

    public final void setUniform4fv(int handle, FloatBuffer buffer) {
        GLES20.glUniform4fv(handle, 1, buffer);
    }

    public final void setUniform1i(int handle, int value) {
        GLES20.glUniform1i(handle, value);
    }

    /**
     * Allocates a fresh two-element array on every call.
     */
    public final void setUniformPoint(int handle, PointF point) {
        GLES20.glUniform2fv(handle, 1, new float[]{point.x, point.y}, 0);
    }

    public final void setUniformMatrix3fv(int handle, float[] value) {
        GLES20.glUniformMatrix3fv(handle, 1, false, value, 0);
    }

    /**
     * transpose is false, so the array must be column-major, as android.opengl.Matrix produces.
     */
    public final void setUniformMatrix4fv(int handle, float[] value) {
        GLES20.glUniformMatrix4fv(handle, 1, false, value, 0);
    }

    protected ShaderProgram(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }
}
