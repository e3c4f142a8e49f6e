/*
 * Fills an ellipse centered at uShapeCenter, whose full width and height are uShapeSize, with a
 * thin alpha fade at the edge. It then applies the color transform and premultiplies; fragments
 * outside are discarded.
 */
package org.lansaza.glengine.shaders;

import org.lansaza.lib.KLog;

public class ShapeOvalFilter extends ShapeFilter {

    private static final String LOG_TAG = KLog.makeLogTag(ShapeOvalFilter.class);

    /**
     * dist is the sum of squared offsets over squared radii and is at most 1 inside. With size (1,
     * 0.5) and offset (0.25, 0.125), the radii are (0.5, 0.25) and dist is 0.25 + 0.25 = 0.5.
     * smoothstep keeps alpha unchanged up to 0.99 and fades it to zero at 1.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "uniform mat4 uColorMatrix;\n"
            + "uniform vec4 uColorVector;\n"
            + "uniform vec4 uShapeColor;\n"
            + "uniform vec2 uShapeCenter;\n"
            + "uniform vec2 uShapeSize;\n"
            + "varying vec2 vPosition;\n"
            + "void main() {\n"
            + "  vec2 radius = vec2(uShapeSize.x/2.0, uShapeSize.y/2.0);\n"
            + "  vec2 normal = vPosition - uShapeCenter;\n"
            + "  float dx = (normal.x * normal.x) / (radius.x * radius.x);\n"
            + "  float dy = (normal.y * normal.y) / (radius.y * radius.y);\n"
            + "  float dist = dx + dy;\n"
            + "  float softness = 0.01;\n"
            + "  if (dist <= 1.0) {\n"
            + "    gl_FragColor = uShapeColor;\n"
            + "    gl_FragColor.a *= smoothstep(1.0, 1.0 - softness, dist);\n"
            + "    gl_FragColor *= uColorMatrix;\n"
            + "    gl_FragColor += uColorVector;\n"
            + "    gl_FragColor.rgb *= (gl_FragColor.a + 0.0019);\n"
            + "  } else {\n"
            + "    discard;\n"
            + "  }\n"
            + "}\n";

    protected ShapeOvalFilter() {
        super(FRAGMENT_SHADER);
    }

}
