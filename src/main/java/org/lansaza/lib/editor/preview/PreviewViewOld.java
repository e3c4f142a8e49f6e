/*
 * Renders the root layer module inside this view, scaled to fit, and outlines the selected views
 * with a shaded frame. Horizontal drags change the x offset stored in the shared render info.
 * Lifting the finger animates that offset to the nearest multiple of the x step and notifies the
 * screen-changed listener. addUpdateFlags gathers update flags, and the next onDraw hands them to
 * the root layer and then clears them. Every invalidate first recomputes the selection bounds from
 * selectedViews, and while no touch or snap animation is running, each draw schedules the next
 * one.
 */
package org.lansaza.lib.editor.preview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.KContext;
import org.lansaza.lib.KContext$RenderInfo;
import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RootLayerModule;

/**
 * This view draws the root layer centered in the view and highlights the current selection.
 */
public class PreviewViewOld extends View implements Animator.AnimatorListener {

    /**
     * Tag for logging purposes
     */
    private static final String TAG = KLog.makeLogTag(PreviewViewOld.class);

    /**
     * The hosting KContext
     */
    private final KContext kContext;

    /**
     * The currently selected bounds (show touch selection)
     */
    private final Rect selectionBounds = new Rect();

    /**
     * The bounds used for drawing (kept unchanged while lockCurrentView is true)
     */
    private final Rect lockedBounds = new Rect();

    /**
     * Selection bounds without the padding of a single selected view
     */
    private final Rect paddedBounds = new Rect();

    /**
     * Area of the drawn canvas
     */
    private final Rect canvasRect = new Rect();

    /**
     * Temporary bounds of a selected view
     */
    private final Rect childRect = new Rect();

    /**
     * Fill color for selection area
     */
    private final Paint fillPaint = new Paint();

    /**
     * Stroke color for selection area
     */
    private final Paint strokePaint = new Paint();

    /**
     * True if rendered element needs to be drawn full view
     */
    private boolean autoZoom = false;

    /**
     * True if unselected modules needs to be hidden
     */
    private boolean hideUnselected = false;

    /**
     * True is Rotation is enabled
     */
    private boolean rotationEnabled = true;

    /**
     * True if current view selection needs to be locked
     */
    private boolean lockCurrentView = false;

    /**
     * FLAG: true if user is touching the screen or an offset animation is running
     */
    private boolean touching = false;

    /**
     * Last touch X position
     */
    private float lastTouchX = 0;

    /**
     * List of currently selected views
     */
    private final ArrayList<View> selectedViews = new ArrayList<>();

    /**
     * Update flags
     */
    private KUpdateFlags updateFlags = new KUpdateFlags(Integer.MIN_VALUE);

    /**
     * Listener used to notify changes
     */
    private PreviewViewOld$OnScreenChangedListener screenChangedListener;

    /**
     * @param context Context
     * @param attrs   Attrs
     */
    public PreviewViewOld(Context context, AttributeSet attrs, int defStyle) {
        // The context must be a KContext, because the render info and the modules come from it,
        // and any other context fails this cast.
        super(context, attrs, defStyle);
        this.kContext = (KContext) context;
        initPaints(context);
    }

    /**
     * Passes the selected views to the root layer only when hideUnselected is set and null
     * otherwise, together with the rotation setting. The root layer is the module looked up with a
     * null key.
     */
    private void applySelection() {
        RootLayerModule rootLayer = (RootLayerModule) kContext.getRenderModule((String) null);
        List<View> selViews = hideUnselected ? selectedViews : null;
        rootLayer.setSelection(selViews, rotationEnabled);
    }

    private void initPaints(Context context) {
        fillPaint.setColor(0x22000000);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xFFFF6666);

        // Pushes the initial hide and rotation settings to the root layer during construction.
        applySelection();
    }

    private void drawSelection(Canvas canvas) {
        // The two frames overlap outside the selection. With the translucent black fill, the area
        // outside selectionBounds is shaded twice, the padding band between the two rectangles
        // once, and the padded content not at all.
        drawBorder(canvas, canvasRect, selectionBounds, fillPaint);
        drawBorder(canvas, canvasRect, paddedBounds, fillPaint);

        strokePaint.setStrokeWidth(2);
        canvas.drawRect(paddedBounds, strokePaint);

        strokePaint.setStrokeWidth(2);
        canvas.drawRect(selectionBounds, strokePaint);
    }

    /**
     * Fills b1 minus b2 with four strips laid out like a pinwheel: the top strip runs to b2.right,
     * the right strip down to b2.bottom, the bottom strip from b2.left, and the left strip from
     * b2.top. The strips meet without overlapping, so translucent paint stays even. This layout
     * needs b2 to lie inside b1.
     */
    private static void drawBorder(Canvas canvas, Rect b1, Rect b2, Paint bgPaint) {
        canvas.drawRect(b1.left, b1.top, b2.right, b2.top, bgPaint);
        canvas.drawRect(b1.left, b2.top, b2.left, b1.bottom, bgPaint);
        canvas.drawRect(b2.left, b2.bottom, b1.right, b1.bottom, bgPaint);
        canvas.drawRect(b2.right, b1.top, b1.right, b2.bottom, bgPaint);
    }


    private void handleDrag(MotionEvent motionEvent) {
        KContext$RenderInfo info = kContext.getRenderInfo();
        // Each move event adds only the change since the previous event, scaled by the view width
        // and the offset scale. For example, a width of 1000, a scale of 1 and a 100 pixel drag to
        // the left add 0.1 to the x offset.
        float offset = (lastTouchX - motionEvent.getX()) / (getWidth() * info.getOffsetScale());
        setOffset(info.getXOffset() + offset);
        lastTouchX = motionEvent.getX();
    }

    private void updateSelectionBounds() {
        if (selectedViews.size() > 0) {
            // The start is the first selected view if it is a group and its parent otherwise. From
            // there the loop climbs to the topmost ancestor, so every selected view is measured in
            // one coordinate space.
            ViewGroup root = null;
            if (selectedViews.get(0) instanceof ViewGroup) {
                root = (ViewGroup) (selectedViews.get(0));
            } else {
                root = (ViewGroup) selectedViews.get(0).getParent();
            }
            while (root != null && root.getParent() != null) {
                root = (ViewGroup) root.getParent();
            }

            if (root != null) {
                selectionBounds.setEmpty();
                for (int i = 0; i < selectedViews.size(); i++) {
                    try {
                        View viewToRender = selectedViews.get(i);
                        // Each rect starts in the view's own drawing coordinates, is moved into
                        // root coordinates, and is clipped to its visible part before it joins the
                        // union.
                        viewToRender.getDrawingRect(childRect);
                        root.offsetDescendantRectToMyCoords(viewToRender, childRect);
                        root.getChildVisibleRect(viewToRender, childRect, null);
                        selectionBounds.union(childRect);
                    } catch (IllegalArgumentException ex) {
                        // The view is not a descendant of the root group
                        continue;
                    }
                }
            }
            // For a single selected view, paddedBounds is the selection inset by that view's
            // padding: bounds 0,0,100,50 with padding 10 on each side give 10,10,90,40. With
            // several views, paddedBounds equals selectionBounds.
            paddedBounds.set(selectionBounds);

            if (selectedViews.size() == 1) {
                View singleView = selectedViews.get(0);
                paddedBounds.left += singleView.getPaddingLeft();
                paddedBounds.top += singleView.getPaddingTop();
                paddedBounds.right -= singleView.getPaddingRight();
                paddedBounds.bottom -= singleView.getPaddingBottom();
            }
        } else {
            selectionBounds.setEmpty();
        }
    }


    private void setOffset(float offset) {
        // Writes straight into the shared render info, and the flag requests a redraw through
        // addUpdateFlags.
        kContext.getRenderInfo().setXOffset(offset);
        addUpdateFlags(KUpdateFlags.UPDATE_OFFSET);
    }

    /**
     * Animates over 200 ms from the current offset to moveScreens times the x step. For example, 2
     * screens with a step of 0.25 end at 0.5.
     */
    public void animateToOffset(int moveScreens) {
        // Each animation frame passes the animated value to setOffset(float). The end and cancel
        // callbacks clear touching.
        ValueAnimator animation = ValueAnimator.ofFloat(kContext.getRenderInfo().getXOffset(), moveScreens * kContext.getRenderInfo().getXStep());
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                setOffset((Float) valueAnimator.getAnimatedValue());
            }
        });
        animation.setDuration(200).addListener(this);
        animation.start();
    }

    public void addUpdateFlags(KUpdateFlags flags) {
        // Flags pile up until the next onDraw hands them to the root layer and clears them.
        updateFlags.add(flags);
        invalidate();
    }

    @Override
    public void invalidate() {
        // Every invalidation, including the one in each setter here, recomputes the selection
        // bounds first, so the next draw sees the current view positions.
        updateSelectionBounds();
        super.invalidate();
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // Clearing touching lets onDraw resume scheduling its periodic redraws.
        touching = false;
        addUpdateFlags(KUpdateFlags.UPDATE_ALL);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        touching = false;
        addUpdateFlags(KUpdateFlags.UPDATE_ALL);
        if (screenChangedListener != null) {
            screenChangedListener.onScreenChanged();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // Set here so that onDraw stops scheduling periodic redraws while the snap animation runs.
        touching = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requests a full update for the first draw after the view is attached.
        addUpdateFlags(KUpdateFlags.UPDATE_ALL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        RootLayerModule rootLayer;
        int canvasWidth = kContext.getRenderInfo().getWidth();
        int canvasHeight = kContext.getRenderInfo().getHeight();
        rootLayer = (RootLayerModule) kContext.getRenderModule((String) null);

        // The root layer is updated only when flags are pending.
        if (!updateFlags.isEmpty()) {
            rootLayer.update(updateFlags);
        }

        // While the view is locked, lockedBounds keeps the first non-empty bounds it captured, so
        // the zoomed area stays put when the selection changes.
        if (!lockCurrentView || lockedBounds.isEmpty()) {
            lockedBounds.set(selectionBounds);
        }
        if (autoZoom) {
            float width = lockedBounds.width();
            float height = lockedBounds.height();
            canvasRect.set(0, 0, (int) width, (int) height);
            // Auto zoom fits lockedBounds into the view, centered and enlarged at most twice. For
            // example, a 1000x800 view with bounds 200x100 at 50,30 gives scale 2 and a
            // translation of 200,240.
            float scale = Math.min(2, Math.min(getWidth() / width, getHeight() / height));
            canvas.save();
            canvas.translate((getWidth() - (width * scale)) / 2 + (-lockedBounds.left * scale), (getHeight() - (height * scale)) / 2 + (-lockedBounds.top * scale));
            canvas.scale(scale, scale);
        } else {
            // Otherwise the whole render canvas is fitted and centered. A 1080x1000 view with a
            // 1080x1920 canvas gives a scale of about 0.52 and a horizontal shift of about 259,
            // and drawing is then clipped to the canvas.
            float scale = Math.min(((float) getWidth()) / ((float) canvasWidth), ((float) getHeight()) / ((float) canvasHeight));
            canvasRect.set(0, 0, canvasWidth, canvasHeight);
            canvas.save();
            canvas.translate((getWidth() - (canvasWidth * scale)) / 2, (getHeight() - (canvasHeight * scale)) / 2);
            canvas.scale(scale, scale);
            canvas.clipRect(0, 0, canvasWidth, canvasHeight);
        }

        canvas.drawColor(0);
        rootLayer.draw(canvas);

        // The selection frame is not drawn under auto zoom.
        if (!selectionBounds.isEmpty() && !autoZoom) {
            drawSelection(canvas);
        }
        canvas.restore();
        // This draw uses up the flags, and while idle, flag value 8 is queued for the next draw.
        updateFlags.clear();
        // No redraw is scheduled while touching, because drag events and the snap animation drive
        // drawing then. For example, at a time ending in 234 ms the next draw comes 766 ms later,
        // or 66 ms later in fast mode.
        if (!touching) {
            updateFlags.addFlag(8);
            if (rootLayer.needsFastRefresh()) {
                // The delay is the time left to the next boundary: 100 ms boundaries when fast
                // refresh is needed, otherwise whole seconds.
                postInvalidateDelayed(100 - System.currentTimeMillis() % 100);
            } else {
                postInvalidateDelayed(1000 - System.currentTimeMillis() % 1000);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false and leaves the event unconsumed.
        if (isEnabled()) {
            KContext$RenderInfo info = kContext.getRenderInfo();
            // The screen index is read before the event is handled, so a change caused by this
            // event can be detected below.
            int currentScreen = info.getCurrentScreen();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touching = true;
                lastTouchX = event.getX();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                handleDrag(event);
            } else if (event.getAction() == (MotionEvent.ACTION_UP) || event.getAction() == (MotionEvent.ACTION_CANCEL)) {
                touching = false;
                // Release snaps to the nearest whole step: an offset of 0.6 with a step of 0.25
                // rounds 2.4 to 2 and animates to 0.5.
                animateToOffset(Math.round(info.getXOffset() / info.getXStep()));
            }
            if (info.getCurrentScreen() != currentScreen && screenChangedListener != null) {
                screenChangedListener.onScreenChanged();
            }
            return true;
        } else {
            return false;
        }
    }

    public void setAutoZoom(boolean autoZoom) {
        this.autoZoom = autoZoom;
        invalidate();
    }

    /**
     * Sets whether only the selected views are rendered
     *
     * @param hideUnselected True if only active view needs to be rendered
     */
    public void setHideUnselected(boolean hideUnselected) {
        this.hideUnselected = hideUnselected;
        applySelection();
        invalidate();
    }

    public void setLockCurrentView(boolean lockCurrentView) {
        this.lockCurrentView = lockCurrentView;
        this.invalidate();
    }

    public void setOnScreenChangedListener(PreviewViewOld$OnScreenChangedListener onScreenChangedListener) {
        this.screenChangedListener = onScreenChangedListener;
    }

    public void setRenderModule(RenderModule module) {
        // A null module, or one without a view, keeps the previous selection, but the root layer
        // and the bounds are still refreshed.
        if (module != null && module.getView() != null) {
            selectedViews.clear();
            selectedViews.add(module.getView());
        }
        applySelection();
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
        applySelection();
        invalidate();
    }

    public void setSelection(RenderModule[] renderModules) {
        // A null array keeps the current selection and an empty array clears it. Null modules and
        // modules without views are skipped.
        if (renderModules != null) {
            selectedViews.clear();
            for (RenderModule module : renderModules) {
                if (module != null && module.getView() != null) {
                    selectedViews.add(module.getView());
                }
            }
        }
        applySelection();
        invalidate();
    }
}
