/*
 * Draws a texture unchanged but discards every fragment whose sampled alpha is exactly 0.0, so
 * those pixels leave the target untouched.
 */
package org.lansaza.wallpaper.shaders;

import org.lansaza.lib.KLog;

public class MaskFilter extends BaseFilter
{

    private static final String logTag = KLog.makeLogTag(MaskFilter.class);

    protected MaskFilter()
    {
        // Only an exact zero is discarded: a texel with alpha 0.001 still passes the test and is
        // written with its sampled color.
        super(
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
                        "  vec4 basecolor = texture2D(uTexture, vTexPos);\n" +
                        "  if(basecolor.a == 0.0){\n" +
                        "    discard;\n" +
                        "  }\n" +
                        "  gl_FragColor = basecolor;\n" +
                        "}\n");
    }
}
