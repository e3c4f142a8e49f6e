package org.lansaza.lib.editor;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;

import org.lansaza.lib.KEnv;
import org.lansaza.lib.editor.preview.PreviewView;

/**
 * Special preview override to handle WP offsets
 */
public class WpPreviewView extends PreviewView {

    /**
     * Assigned again in the constructor from KEnv.getScreenSize, so this initial empty Point is
     * always replaced.
     */
    Point screenSize = new Point();

    /**
     * Instantiates a new wp preview view.
     *
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public WpPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new wp preview view.
     *
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyle
     *            the def style
     */
    public WpPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        screenSize = KEnv.getScreenSize(context);
    }

    /**
     * Writes the offset into the shared render state and not into this view, then asks for a
     * redraw. postInvalidate may be called from a non-UI thread.
     */
    protected void setOffset(float offset) {
        getKContext().getRenderState().setOffsetX(offset);
        postInvalidate();
    }
}
