/*
 * Wraps one GLSL program built from a vertex and fragment source pair, and by default draws a
 * texture unchanged over whatever quad is fed to aPosition. The program is linked lazily.
 * getProgram calls load when nothing is loaded, and load links through ShaderLoader.linkProgram
 * and looks up the attribute and uniform locations. Only a nonzero handle marks the filter loaded
 * and runs onLoaded. release deletes the program and clears the flag, so the next getProgram links
 * it again. Subclasses pass other sources and extend loadProgram to fetch their own uniform
 * locations.
 */
package org.lansaza.wallpaper.shaders;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import org.lansaza.lib.KLog;
import org.lansaza.wallpaper.gl.GLHelper;

public class BaseFilter
{

    private static final String logTag = KLog.makeLogTag(BaseFilter.class);
    /**
     * Handle from the last link; it is 0 after a failed link, and release leaves the old value in
     * place.
     */
    protected int program;
    private int positionLocation;
    private int texPosLocation;
    private int textureLocation;

    /**
     * True only after a link returned a nonzero handle; getProgram reads it to decide whether to
     * link again.
     */
    private boolean loaded;
    private final String vertexSource;
    private final String fragmentSource;

    protected BaseFilter()
    {
        this(
                "attribute vec2 aPosition;\n" +
                        "attribute vec2 aTexPos;\n" +
                        "varying vec2 vTexPos;\n" +
                        "void main() {\n" +
                        "  vTexPos = aTexPos;\n" +
                        "  gl_Position = vec4(aPosition.xy, 0.0, 1.0);\n" +
                        "}\n",
                "precision mediump float;\n" +
                        "uniform sampler2D uTexture;\n" +
                        "varying vec2 vTexPos;\n" +
                        "void main() {\n" +
                        "  gl_FragColor = texture2D(uTexture, vTexPos);\n" +
                        "}\n");
    }

    protected BaseFilter(String vertexSource, String fragmentSource)
    {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }

    protected final void load()
    {
        loadProgram();
        loaded = program != 0;
        if (loaded)
        {
            onLoaded();
        }
    }

    protected void onLoaded()
    {

    }

    protected final void release()
    {
        loaded = false;
        GLES20.glDeleteProgram(program);
        onReleased();
    }

    protected void onReleased()
    {

    }

    protected void loadProgram()
    {
        this.program = ShaderLoader.linkProgram(vertexSource, fragmentSource);
        this.positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        // Filters whose usesTexture returns false skip these lookups, so their texPosLocation and
        // textureLocation stay 0.
        if (usesTexture())
        {
            this.texPosLocation = GLES20.glGetAttribLocation(program, "aTexPos");
            this.textureLocation = GLES20.glGetUniformLocation(program, "uTexture");
        }
    }

    public boolean usesTexture()
    {
        return true;
    }

    /**
     * These setters write to whichever program is currently in use on the GL context, so this
     * filter's program must be bound first, as ShaderLoader.getFilter does with glUseProgram.
     */
    public final void setFloat(int handler, float value)
    {
        GLES20.glUniform1f(handler, value);
        GLHelper.checkGlError(logTag, "setFloat");
    }

    public final void setInteger(int handler, int value)
    {
        GLES20.glUniform1i(handler, value);
        GLHelper.checkGlError(logTag, "setInteger");
    }

    public final void setVector2(int handler, FloatBuffer value)
    {
        GLES20.glUniform2fv(handler, 1, value);
        GLHelper.checkGlError(logTag, "setFloat");
    }

    public final void setVector4(int handler, FloatBuffer value)
    {
        GLES20.glUniform4fv(handler, 1, value);
        GLHelper.checkGlError(logTag, "setFloat");
    }

    public final boolean isLoaded()
    {
        return loaded;
    }

    public final int getProgram()
    {
        if (!isLoaded())
        {
            load();
        }
        return program;
    }

    public final int getPositionLocation()
    {
        return positionLocation;
    }

    public final int getTexPosLocation()
    {
        return texPosLocation;
    }

    public final int getTextureLocation()
    {
        return textureLocation;
    }
}
