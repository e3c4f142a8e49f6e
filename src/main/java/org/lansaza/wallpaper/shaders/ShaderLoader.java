/*
 * Compiles and links shader programs, and keeps one filter object per Filter value in a
 * process-wide singleton. getFilter creates the matching filter on first use and loads it when its
 * program is absent. It then binds the program with glUseProgram and returns the filter, so the
 * caller can set uniforms right away. releaseAll deletes every loaded program but keeps the
 * objects in the map, and the next getFilter for that value links it again. Both must run on a
 * thread where the GL context is current.
 */
package org.lansaza.wallpaper.shaders;

import android.opengl.GLES20;

import java.util.HashMap;

import org.lansaza.lib.KLog;
import org.lansaza.lib.options.Filter;
import org.lansaza.wallpaper.gl.GLHelper;

public class ShaderLoader
{

    private static final String logTag = KLog.makeLogTag(ShaderLoader.class);

    // Instance & Initialization
    private static final ShaderLoader instance = new ShaderLoader();
    /**
     * Cache keyed by Filter; it is also the lock around creating, loading and releasing filters.
     */
    private final HashMap<Filter, BaseFilter> filters;

    private ShaderLoader()
    {
        filters = new HashMap<>();
    }

    // Returns the shader handle, or 0 if compilation failed
    private static int compileShader(String source, int type)
    {
        int shader = GLES20.glCreateShader(type);
        int[] status = new int[1];

        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);

        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A zero status means compilation failed: the info log is written out, then the shader is
        // deleted and 0 is returned.
        if (status[0] == 0)
        {
            KLog.error(logTag, "Shader Compilation:\n" + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    // Returns the program handle, or 0 if compiling or linking failed
    protected static int linkProgram(String vertexSource, String fragmentSource)
    {
        int[] status = new int[1];

        int vertShader = compileShader(vertexSource, GLES20.GL_VERTEX_SHADER);
        if (vertShader == 0)
        {
            KLog.error(logTag, "Vertex Shader Failed");
            return 0;
        }
        // When the fragment stage fails, the vertex shader already exists, so it is deleted here
        // before returning 0.
        int fragShader = compileShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
        if (fragShader == 0)
        {
            KLog.error(logTag, "Fragment Shader Failed");
            GLES20.glDeleteShader(vertShader);
            return 0;
        }
        int progHandle = GLES20.glCreateProgram();

        GLES20.glAttachShader(progHandle, vertShader);
        GLES20.glAttachShader(progHandle, fragShader);

        GLES20.glLinkProgram(progHandle);
        GLES20.glGetProgramiv(progHandle, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] <= 0)
        {
            KLog.error(logTag, "Program Linking Failed");
            GLES20.glDeleteProgram(progHandle);
            GLES20.glDeleteShader(vertShader);
            GLES20.glDeleteShader(fragShader);
            return 0;
        }
        // After a successful link, deleting only flags the shaders. GL keeps them while they stay
        // attached, so the program now holds their lifetime.
        GLES20.glDeleteShader(vertShader);
        GLES20.glDeleteShader(fragShader);

        return progHandle;
    }

    public static ShaderLoader getInstance()
    {
        return instance;
    }

    public BaseFilter getFilter(Filter filter)
    {
        synchronized (filters)
        {
            BaseFilter f = filters.get(filter);
            if (f == null || !f.isLoaded())
            {
                if (f == null)
                {
                    // Any Filter value not listed falls back to the plain texture-drawing
                    // BaseFilter.
                    switch (filter)
                    {
                        case COLOR:
                            f = new ColorFilter();
                            break;
                        case MASK:
                            f = new MaskFilter();
                            break;
                        case RECT:
                            f = new ShapeRectFilter();
                            break;
                        case OVAL:
                            f = new ShapeOvalFilter();
                            break;
                        default:
                            f = new BaseFilter();
                    }
                }
                // This is also reached for a cached filter after releaseAll or a failed link; the
                // same object is reused and linked again.
                f.load();
                filters.put(filter, f);
            }
            GLHelper.checkGlError(logTag, "getFilter");
        }
        GLES20.glUseProgram(filters.get(filter).getProgram());
        GLHelper.checkGlError(logTag, "glUseProgram");
        return filters.get(filter);
    }

    public void releaseAll()
    {
        synchronized (filters)
        {
            for (BaseFilter f : filters.values())
            {
                if (f != null && f.isLoaded())
                {
                    f.release();
                }
            }
        }
    }
}
