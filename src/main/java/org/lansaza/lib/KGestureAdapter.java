/*
 * Feeds touch events through an Android GestureDetector and turns the resulting scroll, tap and
 * long-press callbacks into viewport offset changes and touch-listener dispatches. handleTouch is
 * the entry point. It forwards each event to the detector. When the detector leaves an up or
 * cancel that ends a scroll unconsumed, handleTouch reports the scroll end and the touch up to the
 * listener itself. The first onScroll of a gesture records the scroll state, and only handleTouch
 * clears it. animateOffsets drives the same offset setters through an ObjectAnimator, whose end
 * and cancel events come back through the animator-listener methods.
 */
package org.lansaza.lib;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.options.TouchType;
import org.lansaza.lib.render.TouchListener;

/**
 * Turns gestures into viewport offset changes and touch-listener events, and reports the resulting
 * ContentFlags through the optional Callback. With a null callback, every dispatch is silently
 * dropped.
 */
public class KGestureAdapter implements GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, Animator.AnimatorListener {

    private static final String TAG = Logger.makeLogTag(KGestureAdapter.class);

    private final GestureDetector gestureDetector;
    private final Callback callback;
    private final KContext context;
    private final TouchListener touchListener;

    /**
     * Set by the first onScroll of a gesture and cleared only when handleTouch sees the up or
     * cancel, so the start point and axis are not overwritten mid-gesture.
     */
    private boolean scrolling = false;
    private int startX = 0;
    private int startY = 0;
    /**
     * The axis is fixed at gesture start, so one scroll only ever moves a single offset.
     */
    private boolean verticalScroll = false;

    public KGestureAdapter(@NonNull KContext context, @Nullable Callback callback, @Nullable TouchListener touchListener) {
        gestureDetector = new GestureDetector(context.getContext(), this);
        this.callback = callback;
        this.context = context;
        this.touchListener = touchListener;
    }

    private KContext.RenderState getViewport() {
        return context.getRenderState();
    }

    public void animateOffsets(int xOffset, int yOffset, int time) {
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("XOffset", getViewport().getOffsetX(), xOffset * getViewport().getScaleX()),
                PropertyValuesHolder.ofFloat("YOffset", getViewport().getOffsetY(), yOffset * getViewport().getScaleY()));
        anim.addListener(this);
        anim.setDuration(time).start();
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (callback != null) {
            callback.onAnimationFinished();
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // A cancelled animation dispatches an empty update rather than onAnimationFinished.
        dispatchUpdate(ContentFlags.NONE);
    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        ContentFlags updateFlags = new ContentFlags();
        if (touchListener != null && touchListener.dispatchTouch(motionEvent.getX(), motionEvent.getY(), TouchType.TOUCH_DOWN, updateFlags)) {
            dispatchUpdate(updateFlags);
        }
        // Returning true claims the down, so the detector keeps delivering scroll, tap and
        // long-press callbacks for this gesture.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        KContext.RenderState viewport = getViewport();
        if (!scrolling && downEvent != null && moveEvent != null) {
            scrolling = true;
            // Picks the axis with the larger first delta, and a tie goes horizontal. For example,
            // distanceX 5 and distanceY 3 give a horizontal scroll.
            verticalScroll = Math.abs(distanceY) > Math.abs(distanceX);
            startX = (int) downEvent.getX();
            startY = (int) downEvent.getY();
        }

        if (verticalScroll) {
            // Dividing the pixel distance by count times height gives offset units. For example,
            // 100 px with countY 2 and height 500 adds 0.1.
            setYOffset(viewport.getOffsetY() + (distanceY / (viewport.getCountY() * viewport.getHeight())));
        } else {
            setXOffset(viewport.getOffsetX() + (distanceX / (viewport.getCountX() * viewport.getWidth())));
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        ContentFlags updateFlags = new ContentFlags();
        if (touchListener != null && touchListener.dispatchTouch(motionEvent.getX(), motionEvent.getY(), TouchType.LONG_PRESS, updateFlags)) {
            dispatchUpdate(updateFlags);
        }
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    public ContentFlags handleTouch(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            // Any event the detector handles reports OFFSET to the caller, whatever it triggered.
            // Listener-produced flags reach the caller only through the callback.
            return ContentFlags.OFFSET;
        } else if (scrolling && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            event.toString();
            // Deltas run from the down point to the final event. For example, a start at (100,200)
            // and an up at (40,210) give deltaX -60 and deltaY 10.
            int deltaX = (int) (event.getX() - startX);
            int deltaY = (int) (event.getY() - startY);

            ContentFlags updateFlags = new ContentFlags();
            if (touchListener != null) {
                boolean updates = touchListener.onScrollEnd(startX, startY, deltaX, deltaY, updateFlags);
                // Uses |= rather than ||, so TOUCH_UP is delivered even when onScrollEnd already
                // reported changes.
                updates |= touchListener.dispatchTouch(event.getX(), event.getY(), TouchType.TOUCH_UP, updateFlags);
                if (updates) {
                    dispatchUpdate(updateFlags);
                }
            }

            if (callback != null) {
                callback.onGestureEnd();
            }

            // Resetting lets the next gesture's first onScroll record a fresh start point and
            // axis.
            scrolling = false;
            return updateFlags;
        } else {
            return ContentFlags.NONE;
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        ContentFlags updateFlags = new ContentFlags();
        if (touchListener != null && touchListener.dispatchTouch(motionEvent.getX(), motionEvent.getY(), TouchType.SINGLE_TAP, updateFlags)) {
            dispatchUpdate(updateFlags);
            // Consumes the tap only when the listener reported changes.
            return true;
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        ContentFlags updateFlags = new ContentFlags();
        if (touchListener != null && touchListener.dispatchTouch(motionEvent.getX(), motionEvent.getY(), TouchType.DOUBLE_TAP, updateFlags)) {
            dispatchUpdate(updateFlags);
            return true;
        }
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    @SuppressWarnings("unused")
    @Keep
    protected void setXOffset(float offset) {
        // The boolean from setOffsetX chooses the SCREEN flags over OFFSET.
        if (getViewport().setOffsetX(offset)) {
            dispatchUpdate(ContentFlags.SCREEN);
        } else {
            dispatchUpdate(ContentFlags.OFFSET);
        }
    }

    @SuppressWarnings("unused")
    @Keep
    protected void setYOffset(float offset) {
        if (getViewport().setOffsetY(offset)) {
            dispatchUpdate(ContentFlags.SCREEN);
        } else {
            dispatchUpdate(ContentFlags.OFFSET);
        }
    }

    private void dispatchUpdate(ContentFlags updateFlags) {
        if (callback != null) {
            callback.onFlagsUpdated(updateFlags);
        }
    }

    public interface Callback {
        void onGestureEnd();
        void onFlagsUpdated(ContentFlags updateFlags);
        void onAnimationFinished();
    }
}
