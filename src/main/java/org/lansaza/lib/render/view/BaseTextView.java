package org.lansaza.lib.render.view;

import android.graphics.Canvas;

import org.lansaza.lib.KContext;

/**
 * A PaintView drawing text or glyph paths: subclasses rebuild what they draw before calling
 * refreshPath, and draw it in drawCurvedText.
 */
public abstract class BaseTextView extends PaintView {

    protected BaseTextView(KContext kContext, boolean isAnimated) {
        super(kContext, isAnimated);
    }

    /**
     * Measures and draws again after the text, its font or its path changed.
     */
    protected void refreshPath() {
        onPaintChanged();
    }

    protected abstract void drawCurvedText(Canvas canvas);

    /**
     * Whether the text follows a curve instead of straight lines.
     */
    protected boolean isCurved() {
        return false;
    }

    /**
     * Whether the view turns its own drawing with the rotate mode.
     */
    protected boolean supportsRotation() {
        return false;
    }
}
