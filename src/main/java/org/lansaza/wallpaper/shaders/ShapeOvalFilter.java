/*
 * Fills an axis-aligned ellipse centered on uShapeCenter with diameters uShapeSize, applies the
 * color matrix and vector, multiplies rgb by alpha, and discards fragments outside the ellipse.
 */
package org.lansaza.wallpaper.shaders;

import org.lansaza.lib.KLog;

public class ShapeOvalFilter extends ShapeFilter
{

    private static final String logTag = KLog.makeLogTag(ShapeOvalFilter.class);

    protected ShapeOvalFilter()
    {
        // dist sums each squared offset divided by the squared radius, so a dist of at most 1.0 is
        // inside. For center (0, 0) and size (1.0, 0.5), the radii are (0.5, 0.25). Point (0.25,
        // 0) gives dx = 0.0625 / 0.25 = 0.25, a dist of 0.25, and is drawn. Point (0.6, 0) gives
        // 1.44 and is discarded.
        super(
                "precision mediump float;\n" +
                        "uniform mat4 uColorMatrix;\n" +
                        "uniform vec4 uColorVector;\n" +
                        "uniform vec4 uShapeColor;\n" +
                        "uniform vec2 uShapeCenter;\n" +
                        "uniform vec2 uShapeSize;\n" +
                        "varying vec2 vPosition;\n" +
                        "void main() {\n" +
                        "  vec2 radius = vec2(uShapeSize.x/2.0, uShapeSize.y/2.0);\n" +
                        "  vec2 normal = vPosition - uShapeCenter;\n" +
                        "  float dx = (normal.x * normal.x) / (radius.x * radius.x);\n" +
                        "  float dy = (normal.y * normal.y) / (radius.y * radius.y);\n" +
                        "  float dist = dx + dy;\n" +
                        "  float softness = 0.01;\n" +
                        "  if (dist <= 1.0) {\n" +
                        "    gl_FragColor = uShapeColor;\n" +
                        "    gl_FragColor.a *= smoothstep(1.0, 1.0 - softness, dist);\n" +
                        "    gl_FragColor *= uColorMatrix;\n" +
                        "    gl_FragColor += uColorVector;\n" +
                        "    gl_FragColor.rgb *= (gl_FragColor.a + 0.0019);\n" +
                        "  } else {\n" +
                        "    discard;\n" +
                        "  }\n" +
                        "}\n");
    }


}
