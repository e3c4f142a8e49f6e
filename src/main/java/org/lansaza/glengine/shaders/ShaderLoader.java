/*
 * Builds GL programs from shader source and caches one filter object per Filter value in a
 * process-wide singleton. getFilter creates the matching filter on first request, initializes it,
 * binds its program with glUseProgram and returns it. releaseAll deletes every live program but
 * keeps the objects, so a later getFilter rebuilds the same instance. All calls issue GL commands
 * and need a current GL context on the calling thread.
 */
package org.lansaza.glengine.shaders;

import android.opengl.GLES20;

import java.util.HashMap;

import org.lansaza.glengine.options.Filter;
import org.lansaza.glengine.utils.GLHelper;
import org.lansaza.lib.KLog;

public class ShaderLoader {
    private static final String LOG_TAG = KLog.makeLogTag(ShaderLoader.class);

    private static final ShaderLoader INSTANCE = new ShaderLoader();

    private final HashMap<Filter, BaseFilter> filters = new HashMap<>();

    private ShaderLoader() {
    }

    public static ShaderLoader getInstance() {
        return INSTANCE;
    }

    public void releaseAll() {
        synchronized (filters) {
            for (BaseFilter filter : filters.values()) {
                if (filter != null && filter.isInitialized()) {
                    filter.release();
                }
            }
        }
    }

    public BaseFilter getFilter(Filter selectedFilter) {
        synchronized (filters) {
            BaseFilter filter = filters.get(selectedFilter);
            // A cached filter that was released or failed to build is re-initialized in place
            // rather than replaced. One that fails again is still stored, and getProgram below
            // retries init.
            if (filter == null || !filter.isInitialized()) {
                if (filter == null) {
                    switch (selectedFilter) {
                        case MASK:
                            filter = new MaskFilter();
                            break;
                        case COLOR:
                            filter = new ColorFilter();
                            break;
                        case RECT:
                            filter = new ShapeRectFilter();
                            break;
                        case OVAL:
                            filter = new ShapeOvalFilter();
                            break;
                        // Any other Filter value gets the plain texture-drawing BaseFilter.
                        default:
                            filter = new BaseFilter();
                            break;
                    }
                }
                filter.init();
                filters.put(selectedFilter, filter);
            }
            GLHelper.logGlError(LOG_TAG, "getFilter");
        }
        GLES20.glUseProgram(filters.get(selectedFilter).getProgram());
        GLHelper.logGlError(LOG_TAG, "glUseProgram");
        return filters.get(selectedFilter);
    }

    /**
     * Returns 0 on any compile or link failure, after deleting the objects created so far;
     * otherwise it returns the linked program id.
     */
    protected static int loadProgram(String vertexSource, String fragmentSource) {
        int[] link = new int[1];
        int vertexShader = compileShader(vertexSource, GLES20.GL_VERTEX_SHADER);
        if (vertexShader == 0) {
            KLog.w(LOG_TAG, "Vertex Shader Failed");
            return 0;
        }
        int fragmentShader = compileShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
        if (fragmentShader == 0) {
            KLog.w(LOG_TAG, "Fragment Shader Failed");
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, link, 0);
        if (link[0] <= 0) {
            KLog.w(LOG_TAG, "Program Linking Failed");
            GLES20.glDeleteProgram(program);
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return 0;
        }
        // Shaders are deleted once linked. While they are still attached, GL only flags them and
        // frees them together with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    /**
     * Returns the shader id. When compilation fails, it logs the compiler info log, deletes the
     * shader and returns 0.
     */
    private static int compileShader(String src, int shaderType) {
        int[] compile = new int[1];

        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, src);
        GLES20.glCompileShader(shader);
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compile, 0);
        if (compile[0] == 0) {
            KLog.w(LOG_TAG, "Shader Compilation:\n" + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

}
