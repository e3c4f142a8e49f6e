/*
 * Keeps one lazily built shader program per Filter in a process-wide singleton. getShader picks
 * the ShaderProgram subclass for a filter, initializes it when it is absent or unlinked, caches it
 * and makes it the current GL program. releaseAll releases the linked programs but leaves them
 * cached, so the next getShader for that filter initializes the same object again. createProgram
 * and compileShader turn source strings into a linked program handle, and return 0 after logging
 * on any failure.
 */
package org.lansaza.glengine.shaders;

import android.opengl.GLES20;

import java.util.HashMap;

import org.lansaza.glengine.options.Filter;
import org.lansaza.lib.AppLogger;

public class ShaderManager {

    private final static String LOG_TAG = AppLogger.tagFor(ShaderManager.class);

    private final static ShaderManager INSTANCE = new ShaderManager();

    /**
     * Keyed by filter; both public methods read and change it only inside synchronized blocks on
     * this map.
     */
    private final HashMap<Filter, ShaderProgram> mCache;

    private ShaderManager() {
        mCache = new HashMap<>();
    }

    public static ShaderManager getInstance() {
        return INSTANCE;
    }

    /**
     * Compiles the vertex stage, then the fragment stage, attaches both and links. Each failure
     * path deletes the objects made so far and returns 0, which callers must treat as no program.
     * On success the shader objects are deleted at once; GL keeps them while they are attached, so
     * only the program handle has to be released later.
     */
    protected static int createProgram(String vertexShader, String fragmentShader) {
        int[] link = new int[1];
        int vertexShaderHandle = compileShader(vertexShader, GLES20.GL_VERTEX_SHADER);
        if (vertexShaderHandle == 0) {
            AppLogger.warn(LOG_TAG, "Vertex Shader Failed");
            return 0;
        }
        int fragmentShaderHandle = compileShader(fragmentShader, GLES20.GL_FRAGMENT_SHADER);
        if (fragmentShaderHandle == 0) {
            AppLogger.warn(LOG_TAG, "Fragment Shader Failed");
            GLES20.glDeleteShader(vertexShaderHandle);
            return 0;
        }

        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShaderHandle);
        GLES20.glAttachShader(program, fragmentShaderHandle);
        GLES20.glLinkProgram(program);

        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, link, 0);
        // A successful link reports GL_TRUE, which is 1, so any value not above zero counts as a
        // failed link.
        if (link[0] <= 0) {
            AppLogger.warn(LOG_TAG, "Program Linking Failed");
            GLES20.glDeleteProgram(program);
            GLES20.glDeleteShader(vertexShaderHandle);
            GLES20.glDeleteShader(fragmentShaderHandle);
            return 0;
        }
        // Free shaders, we don't need them after linking.
        GLES20.glDeleteShader(vertexShaderHandle);
        GLES20.glDeleteShader(fragmentShaderHandle);
        return program;
    }

    /**
     * Returns a compiled shader handle, or 0 after logging the compiler's info log and deleting
     * the handle.
     */
    private static int compileShader(String shader, int shaderType) {
        int[] compiled = new int[1];
        int shaderHandle = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shaderHandle, shader);
        GLES20.glCompileShader(shaderHandle);

        GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shaderHandle);
            AppLogger.warn(LOG_TAG, "Shader Compilation:\n" + log);
            GLES20.glDeleteShader(shaderHandle);
            return 0;
        }
        return shaderHandle;
    }

    /**
     * Releases every cached linked program without removing its entry, so later lookups rebuild
     * the GL objects through initialize rather than constructing new instances.
     */
    public void releaseAll() {
        synchronized (mCache) {
            for (ShaderProgram shader : mCache.values()) {
                if (shader != null && shader.isLinked()) {
                    shader.release();
                }
            }
        }
    }

    public ShaderProgram getShader(Filter filter) {
        synchronized (mCache) {
            ShaderProgram shader = mCache.get(filter);
            // A cached but unlinked instance, such as one released by releaseAll, is reinitialized
            // in place; only a missing entry gets a new instance.
            if (shader == null || !shader.isLinked()) {
                if (shader == null) {
                    switch (filter) {
                        case MASK:
                            shader = new AlphaDiscardShader();
                            break;
                        case COLOR:
                             shader = new ColorMatrixShader();
                             break;
                        case PIXELATE:
                            shader = new MosaicShader();
                            break;
                        case DUOTONE:
                            shader = new DuotoneShader();
                            break;
                        case CRT_CURVATURE:
                            shader = new VignetteDistortionShader();
                            break;
                        case HALFTONE:
                            shader = new HalftoneShader();
                            break;
                        case HEAT_HAZE:
                            shader = new WaveShader();
                            break;
                        case VHS_GLITCH:
                            shader = new GlitchShader();
                            break;
                        case CHROMATIC_ABERRATION:
                            shader = new ChromaticAberrationShader();
                            break;
                        case EDGE_GLOW:
                            shader = new SobelEdgeShader();
                            break;
                        case OVAL:
                            shader = new OvalShader();
                            break;
                        case RECT:
                            shader = new RectShader();
                            break;
                        case VIGNETTE:
                            shader = new VignetteShader();
                            break;
                        case THERMAL:
                            shader = new ThermalShader();
                            break;
                        case SCANLINE:
                            shader = new ScanlineShader();
                            break;
                        case FILM_GRAIN:
                            shader = new GrainShader();
                            break;
                        case FROSTED_GLASS:
                            shader = new NoiseDisplaceShader();
                            break;
                        case EMBOSS:
                            shader = new EmbossShader();
                            break;
                        case RIPPLE:
                            shader = new RippleShader();
                            break;
                        case LIQUID_GLASS:
                            shader = new RefractionShader();
                            break;
                        // Filters without a case get a plain ShaderProgram.
                        default:
                            shader = new ShaderProgram();
                            break;
                    }
                }
                shader.initialize();
                mCache.put(filter, shader);
            }
        }
        // Reads the entry stored above and makes its program current, which later glUniform calls
        // such as applyParams need.
        GLES20.glUseProgram(mCache.get(filter).getProgram());
        return mCache.get(filter);
    }
}
