/*
 * Fills an ellipse inscribed in the rectangle given by uShapeCenter and uShapeSize. It reuses
 * ShapeShader's clip-space vertex stage and uniform lookups, and supplies only the fragment stage.
 */
package org.lansaza.glengine.shaders;

import org.lansaza.lib.AppLogger;

public class OvalShader extends ShapeShader {
    private final static String TAG4 = AppLogger.tagFor(OvalShader.class);

    /**
     * A fragment is kept when (dx/rx)² + (dy/ry)² is at most 1. For example, size 0.5×0.25 gives
     * radii 0.25×0.125, so an offset of (0.125, 0) yields dist 0.25 and full color, while any dist
     * above 1 is discarded. Alpha fades over the last 0.01 of dist before the color matrix and
     * vector apply, and rgb is then scaled by that alpha.
     */
    protected final static String OVAL_FRAGMENT_SHADER =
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
                    "}\n";

    protected OvalShader() {
        super(OVAL_FRAGMENT_SHADER);
    }
}
