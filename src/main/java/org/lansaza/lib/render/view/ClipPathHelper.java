package org.lansaza.lib.render.view;

import android.graphics.Canvas;
import android.graphics.Path;
import android.view.View;

import org.lansaza.lib.AppLogger;

/**
 * View helper that collects into a Path (filled during {@link #applyClip(Canvas, View, ViewTransform)}) the clip paths
 * of the given view in the form of cumulative Path
 */
class ClipPathHelper {
    private static final String TAG = AppLogger.tagFor(ClipPathHelper.class);

    private final Path clipPath = new Path();

    /**
     * -1 means no clip is pending. Otherwise this is the number of following calls that still clip
     * the canvas.
     */
    private int pendingClips = -1;

    /**
     * Allocate helper
     */
    protected ClipPathHelper() {
    }

    /**
     * Collect the clipPath(s) of the given view, or apply the pending clip to the canvas
     *
     * @param canvas      the Canvas draw on
     * @param view        the parent view containing clipPaths
     * @param transformed the transformed view representation
     * @return true if view has clip, false otherwise
     */
    protected boolean applyClip(Canvas canvas, View view, ViewTransform transformed) {
        if (view instanceof ShapeView) {
            // A provider view appends its paths and starts a countdown; that call itself does not
            // clip. With clips = 2, the next two calls clip the canvas and the third clears the
            // path.
            int clips = ((ShapeView) view).clipPath(transformed != null ? transformed.getMatrix() : null, clipPath);
            if (clips > 0) {
                pendingClips = clips;
                return true;
            }
        }
        if (pendingClips >= 0 && !clipPath.isEmpty()) {
            if (--pendingClips < 0) {
                clipPath.reset();
            } else {
                canvas.clipPath(clipPath);
            }
        }
        return false;
    }

    /**
     * Reset pending clip count
     */
    protected void reset() {
        pendingClips = -1;
    }
}
