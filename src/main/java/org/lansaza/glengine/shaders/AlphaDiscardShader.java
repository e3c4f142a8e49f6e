/*
 * Draws a textured quad whose texels pass through unchanged. Fragments whose alpha is exactly 0
 * are discarded, so they write no colour and, when depth testing is on, no depth. The vertex stage
 * maps 2D positions through uMvpMatrix and passes the texture coordinates through.
 */
package org.lansaza.glengine.shaders;

import org.lansaza.lib.AppLogger;

public class AlphaDiscardShader extends ShaderProgram {

    private static final String logTag = AppLogger.tagFor(AlphaDiscardShader.class);

    /**
     * Only an alpha of exactly 0.0 is discarded, so texels that are nearly transparent still draw
     * and blend.
     */
    protected static final String ALPHA_DISCARD_FRAGMENT_SOURCE =
            "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "varying vec2 vTexPos;\n"
            + "void main() {\n"
            + "  vec4 basecolor = texture2D(uTexture, vTexPos);\n"
            + "  if(basecolor.a == 0.0){\n"
            + "    discard;\n"
            + "  }\n"
            + "  gl_FragColor = basecolor;\n"
            + "}\n";

    /**
     * The constructor is protected, so code outside this package can create this shader only
     * through a subclass.
     */
    protected AlphaDiscardShader() {
        super("attribute vec2 aPosition;\n"
                + "attribute vec2 aTexPos;\n"
                + "varying vec2 vTexPos;\n"
                + "uniform mat4 uMvpMatrix;\n"
                + "void main() {\n"
                + "  vTexPos = aTexPos;\n"
                + "  gl_Position = uMvpMatrix * vec4(aPosition.xy, 0.0, 1.0);\n"
                + "}\n", ALPHA_DISCARD_FRAGMENT_SOURCE);
    }
}
