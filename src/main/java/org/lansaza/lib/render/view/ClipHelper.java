/*
 * Lets a ShapeView store a clip path in this helper, which is then applied to the canvas for a
 * counted number of following clip calls; a depth of -1 means no clip is active.
 */
package org.lansaza.lib.render.view;

import android.graphics.Canvas;
import android.graphics.Path;
import android.view.View;

import org.lansaza.lib.KLog;

class ClipHelper {

    private static final String TAG = KLog.makeLogTag(ClipHelper.class);

    private final Path clipPath;
    private int clipDepth;

    protected ClipHelper() {
        clipPath = new Path();
        clipDepth = -1;
    }

    protected void reset() {
        clipDepth = -1;
    }

    protected boolean clip(Canvas canvas, View view, Transformation t) {
        if (view instanceof ShapeView) {
            int depth = ((ShapeView) view).clipPath(t != null ? t.getMatrix() : null, clipPath);
            if (depth > 0) {
                clipDepth = depth;
                return true;
            }
        }
        if (clipDepth < 0) {
            return false;
        } else if (clipPath.isEmpty()) {
            return false;
        }
        // A depth of 2 clips the next two calls (2 to 1, 1 to 0); the third drops to -1 and clears
        // the path.
        clipDepth--;
        if (clipDepth < 0) {
            clipPath.reset();
            return false;
        }
        canvas.clipPath(clipPath);
        return false;
    }
}
