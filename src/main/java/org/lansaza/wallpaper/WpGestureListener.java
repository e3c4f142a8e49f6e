/*
 * Turns wallpaper tap commands into touch events on the root layer's layout, and runs any action
 * string a matched event carries through the wallpaper engine.
 */
package org.lansaza.wallpaper;

import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.GestureDetector;

import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.render.RootLayerModule;
import org.lansaza.lib.render.TouchEvent;
import org.lansaza.lib.render.view.RootLayout;

public class WpGestureListener extends GestureDetector.SimpleOnGestureListener {

    private static final String TAG = KLog.makeLogTag(WpGestureListener.class);
    private final WpGLService.WallpaperEngine engine;
    /**
     * Scratch rectangles, reused on every tap and handed to getTouchEvent for hit testing.
     */
    private final RectF tapRectF = new RectF();
    private final Rect tapRect = new Rect();

    public WpGestureListener(WpGLService.WallpaperEngine engine) {
        this.engine = engine;
    }

    /**
     * Returns true only when a touch event was found at the tap point and its execute call
     * succeeded; any other command returns false at once.
     */
    public boolean onTap(String action, int x, int y, KUpdateFlags updateFlags) {
        if (!action.equals("android.wallpaper.tap")) {
            return false;
        }
        KLog.d(TAG, "Tap: %s at %dx%d", action, x, y);
        RootLayerModule rootLayer = (RootLayerModule)engine.getModule((String) null);
        RootLayout rootView = rootLayer.getRootLayout();
        TouchEvent event = rootLayer.getTouchEvent(tapRectF, tapRect, x, y, rootView);
        if (event != null && event.execute(updateFlags)) {
            if (!TextUtils.isEmpty(event.getAction())) {
                // Empty or null action strings are not forwarded.
                engine.runAction(event.getAction());
            }
            return true;
        }
        return false;
    }

}
