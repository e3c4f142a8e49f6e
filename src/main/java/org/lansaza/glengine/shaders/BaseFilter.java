/*
 * Wraps one GL shader program that draws textured quads, built lazily from a vertex and fragment
 * source pair. getProgram triggers init on first use, which compiles through
 * ShaderLoader.loadProgram, caches attribute and uniform locations, and runs the onInit hook only
 * if linking produced a nonzero id. release deletes the program and clears the flag, so the next
 * getProgram builds it again. Subclasses extend loadProgram to look up their own uniforms after
 * super has set programId.
 */
package org.lansaza.glengine.shaders;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import org.lansaza.glengine.utils.GLHelper;
import org.lansaza.lib.KLog;

@SuppressWarnings({"WeakerAccess", "unused"})
public class BaseFilter
{
    private static final String LOG_TAG = KLog.makeLogTag(BaseFilter.class);

    // Passes aPosition through as clip-space x and y with z 0, and forwards the texture coordinate
    // unchanged to the fragment stage.
    protected static final String FVS_DEFAULT = ""
            + "attribute vec2 aPosition;\n"
            + "attribute vec2 aTexPos;\n"
            + "varying vec2 vTexPos;\n"
            + "void main() {\n"
            + "  vTexPos = aTexPos;\n"
            + "  gl_Position = vec4(aPosition.xy, 0.0, 1.0);\n"
            + "}\n";

    private static final String FVS_FRAGMENT = ""
            + "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "varying vec2 vTexPos;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexPos);\n"
            + "}\n";


    private final String FRAGMENT_SHADER;

    private final String VERTEX_SHADER;

    protected int programId;

    private int positionLocation;

    private int texPosLocation;

    private int textureLocation;

    private boolean initialized;

    protected BaseFilter() {
        this(FVS_DEFAULT, FVS_FRAGMENT);
    }

    protected BaseFilter(String vertexShader, String fragmentShader) {
        this.VERTEX_SHADER = vertexShader;
        this.FRAGMENT_SHADER = fragmentShader;
    }

    // When false, loadProgram skips the aTexPos and uTexture lookups, and their getters keep
    // returning 0.
    public boolean hasTexture() {
        return true;
    }

    protected void onInit() {
    }

    protected final void init() {
        loadProgram();
        // A failed build leaves programId 0 and the flag false, so getProgram retries init on its
        // next call.
        initialized = programId != 0;
        if (initialized) {
            onInit();
        }
    }

    protected void onRelease() {
    }

    protected final void release() {
        initialized = false;
        GLES20.glDeleteProgram(programId);
        onRelease();
    }

    public final boolean isInitialized() {
        return initialized;
    }

    protected void loadProgram() {
        programId = ShaderLoader.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");
        if (hasTexture()) {
            texPosLocation = GLES20.glGetAttribLocation(programId, "aTexPos");
            textureLocation = GLES20.glGetUniformLocation(programId, "uTexture");
        }
    }

    public final int getPositionLocation() {
        return positionLocation;
    }

    public final int getTexPosLocation() {
        return texPosLocation;
    }

    public final int getTextureLocation() {
        return textureLocation;
    }

    public final int getProgram() {
        if (!isInitialized()) {
            init();
        }
        return programId;
    }

    // Uniform setters act on whichever program is currently bound, so call them after glUseProgram
    // on this filter's program.
    public final void setInteger(int location, int value) {
        GLES20.glUniform1i(location, value);
        GLHelper.logGlError(LOG_TAG, "setInteger");
    }

    public final void setFloat(int location, float value) {
        GLES20.glUniform1f(location, value);
        GLHelper.logGlError(LOG_TAG, "setFloat");
    }

    public final void setVector2(int location, FloatBuffer value) {
        GLES20.glUniform2fv(location, 1, value);
        GLHelper.logGlError(LOG_TAG, "setFloat");
    }

    public final void setVector4(int location, FloatBuffer value) {
        GLES20.glUniform4fv(location, 1, value);
        GLHelper.logGlError(LOG_TAG, "setFloat");
    }

}
