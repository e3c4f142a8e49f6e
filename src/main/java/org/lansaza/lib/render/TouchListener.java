/*
 * Turns a touch at screen coordinates into the TouchEvents the root module finds there and runs
 * them. getTouchEvents filters by the environment's supported touch types and then asks the root
 * module's onTouch, passing reusable rectangles. dispatchTouch runs every event found, while
 * onScrollEnd runs only the events whose scroll direction matches the drag distance. Both return
 * whether any event reported an update, and the events add to the caller's changed flags. The
 * adapter and enabled state set by the setters apply to every dispatch.
 */
package org.lansaza.lib.render;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.KContext;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.options.ScrollDirection;
import org.lansaza.lib.options.TouchType;
import org.lansaza.lib.render.view.RootLayout;
import org.lansaza.lib.AppEnvironment;

/**
 * Handles abstract touches events
 */
public class TouchListener {
    private static final String LOG_TAG = AppLogger.tagFor(TouchListener.class);

    /**
     * Scratch rectangles handed to onTouch on every lookup instead of allocating new ones, so all
     * calls share them.
     */
    private final RectF bounds = new RectF();
    private final Rect clipRect = new Rect();

    private final KContext context;
    /**
     * Stays null until setAdapter is called; TouchEvent.execute then falls back to its own
     * accept-all adapter.
     */
    private TouchAdapter adapter = null;
    /**
     * When false, both dispatch methods return false, although the events are still looked up
     * first.
     */
    private boolean enabled = true;

    public TouchListener(@NonNull KContext context) {
        this.context = context;
    }

    /**
     * Returns null when the environment does not support this touch type or there is no root
     * module; otherwise returns what onTouch finds for the root layout.
     */
    @Nullable
    private TouchEvent[] getTouchEvents(int x, int y, TouchType type) {
        if (!AppEnvironment.getEnvType().getSupportedTouchTypes().contains(type)) {
            return null;
        }

        RootLayerModule module = (RootLayerModule) context.getModule(null);
        if (module == null) {
            return null;
        }

        RootLayout view = module.getRootLayout();
        return module.onTouch(this.bounds, this.clipRect, x, y, view, type);
    }

    public boolean onScrollEnd(int clientPositionX,
                               int clientPositionY,
                               int distanceX,
                               int distanceY,
                               ContentFlags changedFlags) {
        TouchEvent[] touchEvents = getTouchEvents(clientPositionX, clientPositionY, TouchType.SCROLL_END);
        if (!this.enabled || touchEvents == null || touchEvents.length <= 0) {
            return false;
        }

        boolean updated = false;
        for (TouchEvent touchEvent : touchEvents) {
            if (touchEvent != null) {
                ScrollDirection scrollDir = touchEvent.getScrollDirection();
                // Half the system paging slop. Example: with a slop of 100, RIGHT fires once
                // distanceX > 50 and LEFT once distanceX < -50.
                int threshold = ViewConfiguration.get(context.getContext()).getScaledPagingTouchSlop() / 2;
                if ((scrollDir == ScrollDirection.RIGHT && distanceX > threshold) ||
                        (scrollDir == ScrollDirection.LEFT && distanceX < -threshold) ||
                        (scrollDir == ScrollDirection.BOTTOM && distanceY > threshold) ||
                        (scrollDir == ScrollDirection.TOP && distanceY < -threshold)) {
                    // Passing the running result as fullRefresh means tap feedback plays only
                    // until one event has returned true.
                    updated |= touchEvent.execute(changedFlags, this.adapter, updated);
                }
            }
        }
        return updated;
    }

    public boolean dispatchTouch(float x, float y, @NonNull TouchType type,
                                 ContentFlags changedFlags) {

        TouchEvent[] touchEvents = getTouchEvents((int) x, (int) y, type);
        if (!this.enabled || touchEvents == null || touchEvents.length <= 0) {
            return false;
        }

        boolean updated = false;
        for (TouchEvent touchEvent : touchEvents) {
            if (touchEvent != null) {
                // Same feedback rule as onScrollEnd: the running result goes in as fullRefresh.
                updated |= touchEvent.execute(changedFlags, this.adapter, updated);
            }
        }

        return updated;
    }

    /**
     * Both setters return this, so calls can be chained.
     */
    public TouchListener setAdapter(@NonNull TouchAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public TouchListener setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
