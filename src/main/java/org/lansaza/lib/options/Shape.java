package org.lansaza.lib.options;

import org.lansaza.lib.serialization.Labeled;

/**
 * Shape module types.
 */
public enum Shape implements Labeled {
    RECT,
    SQUARE,
    CIRCLE,
    OVAL,
    TRIANGLE,
    RTRIANGLE,
    EXAGON,
    ARC,
    SLICE,
    PATH;

    /**
     * Drawn in a square box, the width used for both sides.
     */
    public boolean isSquared() {
        return this == SQUARE || this == CIRCLE;
    }

    /**
     * Sized by the width alone, so no height applies.
     */
    public boolean isSymmetric() {
        return isSquared() || this == EXAGON;
    }

    public boolean hasRoundedCorners() {
        return this == RECT || this == SQUARE;
    }

    public boolean hasAngle() {
        return this == ARC || this == SLICE;
    }

    /**
     * A circle turned about its centre keeps its bounds.
     */
    public boolean ignoresRotation() {
        return this == CIRCLE;
    }
}
