/*
 * Draws a texture but discards every fully transparent texel, so those fragments write nothing to
 * the color, depth or stencil buffers, while other texels are drawn unchanged.
 */
package org.lansaza.glengine.shaders;

import org.lansaza.lib.KLog;

public class MaskFilter extends BaseFilter {
    private static final String LOG_TAG = KLog.makeLogTag(MaskFilter.class);

    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "varying vec2 vTexPos;\n"
            + "void main() {\n"
            + "  vec4 basecolor = texture2D(uTexture, vTexPos);\n"
            + "  if(basecolor.a == 0.0){\n"
            + "    discard;\n"
            + "  }\n"
            + "  gl_FragColor = basecolor;\n"
            + "}\n";

    protected MaskFilter() {
        super(FVS_DEFAULT, FRAGMENT_SHADER);
    }

}
