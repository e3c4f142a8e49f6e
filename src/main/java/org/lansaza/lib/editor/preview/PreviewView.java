/*
 * Shows a live, scaled preview of the editor's root layer by hosting that layer's layout as this
 * view's only child, and draws a background, a highlight around the selected modules and an
 * outline around it all. Content flags from change callbacks collect in pendingUpdate, and
 * invalidate() pushes them into the root layer at most about every 200 ms. invalidate() then
 * schedules itself again, either at the fast frame delay or at the next whole second. Each draw
 * recomputes the selection bounds and then the view's own scale and translation, so that the
 * preview fits its parent or zooms onto the selection. pendingUpdate also serves as the lock for
 * swapping or detaching the root layer. Touches pass through a gesture adapter to the optional
 * callbacks.
 */
package org.lansaza.lib.editor.preview;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.Arrays;

import org.joda.time.DateTime;
import org.lansaza.config.BuildEnv;
import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.ContentUpdater;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KGestureAdapter;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.EditorContext;
import org.lansaza.lib.options.PreviewBg;
import org.lansaza.lib.permission.AppPermission;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.render.GlobalsLayerModule;
import org.lansaza.lib.render.LayerModule;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RootLayerModule;
import org.lansaza.lib.render.TouchAdapter;
import org.lansaza.lib.render.TouchEvent;
import org.lansaza.lib.render.TouchListener;
import org.lansaza.lib.render.view.RootLayout;
import org.lansaza.lib.utils.ThemeUtils;
import org.lansaza.lib.utils.UnitHelper;
import org.lansaza.lib.widget.CheckerboardDrawable;

public class PreviewView extends FrameLayout implements GlobalsContext.GlobalChangeListener, TouchAdapter, KGestureAdapter.Callback {
    private static final String logTag = AppLogger.tagFor(PreviewView.class);
    /**
     * Used only while the root layer has a time queue or flags are still pending; otherwise the
     * loop waits for the next whole second.
     */
    private static final int frameDelayMs = 66; // 1sec/66ms == ~15FPS
    /**
     * Shared by the snap-back after a gesture and by scrollToPage.
     */
    private final static int scrollDurationMs = 200;
    private final int backgroundColor;
    /**
     * An empty array means nothing is selected; setSelection(null) stores an empty array.
     */
    private RenderModule[] selection = new RenderModule[0];
    private Rect selectionRect = new Rect();
    /**
     * A copy of selectionRect that stops following it while lockPreview is true; updateScale zooms
     * on this rect, so locking keeps the zoom still while the selection changes.
     */
    private Rect lockedRect = new Rect();
    /**
     * Scratch rects reused on every draw so the draw path allocates nothing.
     */
    private Rect tempRect = new Rect();
    private RectF tempRectF = new RectF();
    private RootLayerModule rootLayer;
    private Paint selectionPaint = new Paint();
    private Paint outlinePaint = new Paint();
    /**
     * Only moved forward when a second boundary was crossed and the flags need ticks, so the 200
     * ms gate in invalidate() is measured from that moment and not from every update.
     */
    private DateTime lastRenderTime = new DateTime();
    /**
     * Holds flags merged from any caller until invalidate() applies them; also the monitor that
     * guards changes to rootLayer and detached.
     */
    private final ContentFlags pendingUpdate = new ContentFlags();
    private boolean autoZoom = false;
    private boolean circleMask = BuildEnv.hasCircularPreview();
    private boolean lockPreview = false;
    private boolean hideUnselected = false;
    private boolean disableAnimations = false;
    private final Path circlePath = new Path();
    private boolean hasTimeQueue = false;
    private Paint bgPaint = new Paint();
    private Rect bgSrcRect = new Rect();
    private Rect bgDstRect = new Rect();
    private PreviewBg previewBg;
    private Drawable backgroundDrawable;
    private KGestureAdapter gestureAdapter;
    private PreviewViewCallbacks previewCallbacks;
    /**
     * While true, getRootLayerModule() returns null, so invalidate() applies no updates.
     */
    private boolean detached = false;

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.backgroundColor = ThemeUtils.getThemeColor(context, R.attr.kustomPreviewBackground);
        this.setWillNotDraw(false);
        // Touches go from the gesture adapter to a TouchListener whose adapter is this view, so
        // acceptTouch and interceptTouch below decide what reaches the callbacks.
        TouchListener touchListener = new TouchListener(getKContext()).setAdapter(this);
        this.gestureAdapter = new KGestureAdapter(getKContext(), this, touchListener);
        this.selectionPaint.setStyle(Paint.Style.STROKE);
        this.selectionPaint.setStrokeWidth(UnitHelper.dpToPx(2, context));
        this.selectionPaint.setColor(ThemeUtils.getThemeColor(context, R.attr.colorAccent));
        this.selectionPaint.setAlpha(160);

        this.outlinePaint.setColor(ThemeUtils.getThemeColor(context, R.attr.colorPrimary));
    }

    /**
     * Computes the union of the selected modules' bounds in this view's coordinates. Each bound
     * takes the module's drawing rect, maps it through the view's own matrix, offsets it into root
     * layout coordinates, and maps it again with mapRectForView, rounding outwards after each
     * mapping so the rect always covers the content.
     */
    private void updateSelectionBounds() {
        this.selectionRect.setEmpty();

        if (getRootLayerModule() != null) {
            RootLayout bgView = getRootLayerModule().getRootLayout();
            for (RenderModule module : selection) {
                View view = module.getView();
                // The root layout itself is skipped, since its bounds would cover the whole
                // preview.
                if (view.getId() == bgView.getId()) {
                    continue;
                }
                if (bgView.findViewById(view.getId()) == null) {
                    // Not a module in this layer
                    continue;
                }

                view.getDrawingRect(tempRect);

                if (view.getMatrix() != null) {
                    tempRectF.set(tempRect);
                    view.getMatrix().mapRect(tempRectF);
                    tempRectF.roundOut(tempRect);
                }
                bgView.offsetDescendantRectToMyCoords(view, tempRect);
                tempRectF.set(tempRect);
                bgView.mapRectForView(view, tempRectF);
                tempRectF.roundOut(tempRect);
                // The first matching module seeds the rect and later ones are unioned into it.
                if (selectionRect.isEmpty()) {
                    selectionRect.set(tempRect);
                } else {
                    selectionRect.union(tempRect);
                }
            }
        }


        // The rect grows by half the stroke width on each side so the stroke is drawn just outside
        // the modules; the compound assignment truncates, for example 10 - 2.625 gives 7. The
        // padding offset is added because the root layout sits inside this view's padding.
        if (!selectionRect.isEmpty()) {
            selectionRect.left -= selectionPaint.getStrokeWidth()/2;
            selectionRect.top -= selectionPaint.getStrokeWidth()/2;
            selectionRect.right += selectionPaint.getStrokeWidth()/2;
            selectionRect.bottom += selectionPaint.getStrokeWidth()/2;
            selectionRect.offset(getPaddingLeft(), getPaddingTop());
        }

        // While locked, lockedRect keeps the bounds from before locking.
        if (!lockPreview) {
            lockedRect.set(selectionRect);
        }
    }

    private int getPreviewHeight() {
        return getRenderInfo().getHeight();
    }

    private int getPreviewWidth() {
        return getRenderInfo().getWidth();
    }

    /**
     * Takes the root module from the editor context and, when it differs from the cached one,
     * moves the global change listener to it and makes its root layout this view's only child.
     * invalidate() calls this, so a new root layer is picked up on the next invalidate.
     */
    private RootLayerModule getRootLayerModule() {
        if (detached) {
            return null;
        }
        RootLayerModule root = (RootLayerModule) getKContext().getModule(null);
        if (root != null && (rootLayer == null || rootLayer != root)) {
            // Uses the same monitor as invalidate() and setDetached, so a swap can't interleave
            // with an update of the old layer.
            synchronized (pendingUpdate) {
                if (rootLayer != null) {
                    rootLayer.removeGlobalChangeListener(this);
                }
                rootLayer = root;
                rootLayer.addGlobalChangeListener(this);
                View v = rootLayer.getRootLayout();
                // A view can have only one parent, so the layout is taken out of its old parent
                // first; addView would throw otherwise. All of that parent's children are removed,
                // not just this layout.
                if (v.getParent() != null) {
                    ((ViewGroup) v.getParent()).removeAllViews();
                }
                this.removeAllViews();
                this.addView(v);
            }
        }
        return rootLayer;
    }


    /**
     * With always true it runs even while locked or with hiding off, which lets turning hiding off
     * show every leaf again. With always false it runs only when unlocked and hiding. It uses the
     * cached rootLayer, so it does nothing before the first invalidate() caches one.
     */
    private void refreshSelectionVisibility(boolean always) {
        if ((always || !lockPreview && hideUnselected) && this.rootLayer != null) {
            int[] selectedIds = null;
            if (hideUnselected && selection != null && selection.length > 0) {
                selectedIds = new int[selection.length];
                for (int i=0; i< selection.length; i++) {
                    selectedIds[i] = selection[i].getView().getId();
                }
                // Sorted so that applyVisibility can use binarySearch.
                Arrays.sort(selectedIds);
            }
            applyVisibility(selectedIds, this.rootLayer.getRootLayout());
        }
    }

    /**
     * Walks the tree recursively and changes visibility on leaf views only; groups keep their own
     * visibility. A matching group makes all its descendants visible by recursing with null. A
     * group that doesn't match passes the ids on, so selected descendants deeper down are still
     * found. Example: with ids [5], group 3 holding leaves 5 and 7 gives 5 visible and 7
     * invisible.
     */
    private void applyVisibility(int[] selection, View view) {
        if (selection == null || selection.length == 0
                || Arrays.binarySearch(selection, view.getId()) >= 0 ) {
            if (!ViewGroup.class.isAssignableFrom(view.getClass())) {
                view.setVisibility(VISIBLE);
                return;
            }
            ViewGroup parent = (ViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); i++) {
                applyVisibility(null, parent.getChildAt(i));
            }
        } else {
            if (!ViewGroup.class.isAssignableFrom(view.getClass())) {
                view.setVisibility(INVISIBLE);
                return;
            }
            ViewGroup parent = (ViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); i++) {
                applyVisibility(selection, parent.getChildAt(i));
            }
        }

    }

    /**
     * Scales this whole view to fit its parent. The parent size loses four times each padding, and
     * an 84 dp margin is added to the preview width in portrait or to its height in landscape.
     * Example: parent 1080 wide, no padding, preview 1080 wide, 84 dp = 252 px, so scaleX = 1080 /
     * 1332 ≈ 0.81.
     */
    private void updateScale() {
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (getParent() == null) {
            return;
        }
        View parent = (View)getParent();
        float parentWidth = parent.getWidth() - getPaddingLeft()*4 - getPaddingRight()*4;
        float parentHeight = parent.getHeight() - getPaddingTop()*4 - getPaddingBottom()*4;
        float hPadding = landscape ? 0 : UnitHelper.dpToPx(84, getContext());
        float vPadding = landscape ? UnitHelper.dpToPx(84, getContext()) : 0;


        float scale;
        float tx = 0f;
        float ty = 0f;

        // Auto zoom fits lockedRect instead, capped at 2x, and translates so the rect's centre
        // lands on the preview's centre. Example: preview 1000 wide, rect left 100 and width 200,
        // so tx = 400 - 100 = 300.
        if (autoZoom && !lockedRect.isEmpty()) {
            float maxScale = 2;
            float scaleX = Math.min(maxScale, parentWidth / (lockedRect.width() + hPadding));
            float scaleY = Math.min(maxScale, parentHeight / (lockedRect.height() + vPadding));
            scale = Math.min(scaleX, scaleY);
            tx = (((float) getPreviewWidth() - (float) lockedRect.width()) / 2f) - (float) lockedRect.left;
            ty = (((float) getPreviewHeight() - (float) lockedRect.height()) / 2f) - (float) lockedRect.top;
        } else {
            float scaleX = parentWidth / (getPreviewWidth() + hPadding);
            float scaleY = parentHeight / (getPreviewHeight() + vPadding);
            scale = Math.min(scaleX, scaleY);
        }

        this.setScaleX(scale);
        this.setScaleY(scale);
        // The translation is given in parent pixels, so the local offset is multiplied by the
        // scale.
        this.setTranslationY(ty*scale);
        this.setTranslationX(tx*scale);
    }

    /**
     * The target rect is the preview's size, placed at the padding divided by the current scale.
     */
    private void drawBackground(Canvas canvas) {
        bgDstRect.set(
            (int)(getPaddingLeft()/getScaleX()),
            (int)(getPaddingTop()/getScaleY()),
            (int)(getPaddingLeft()/getScaleX()) + getPreviewWidth(),
            (int)(getPaddingTop()/getScaleY()) + getPreviewHeight()
        );

        if (previewBg == PreviewBg.ALPHA && backgroundDrawable != null) {
            backgroundDrawable.setBounds(bgDstRect);
            backgroundDrawable.draw(canvas);
        } else if (previewBg == PreviewBg.WP && backgroundDrawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable)backgroundDrawable).getBitmap();
            KContext.RenderState renderInfo = getRenderInfo();
            // The wallpaper source rect starts at the render state's source width and height used
            // as x and y, and spans the preview's size.
            bgSrcRect.set(
                renderInfo.getSourceWidth(),
                renderInfo.getSourceHeight(),
                renderInfo.getSourceWidth()+renderInfo.getWidth(),
                renderInfo.getSourceHeight()+renderInfo.getHeight()
            );
            canvas.drawBitmap(bitmap, bgSrcRect, bgDstRect, null);
        } else {
            // Covers NONE-type backgrounds, a null previewBg and a wallpaper drawable that isn't a
            // bitmap; bgPaint keeps Paint's default black until setPreviewBg sets its color.
            canvas.drawRect(bgDstRect, bgPaint);
        }
    }

    @Override
    public void onGlobalChanged(GlobalsContext ctx, String key) {
        // No flags are added, but a redraw is still scheduled.
        onFlagsUpdated(ContentFlags.NONE);
    }

    @Override
    public void onGestureEnd() {
        // Snaps back to the render state's current page once the finger lifts.
        gestureAdapter.animateOffsets(
                getRenderInfo().getPageX(),
                getRenderInfo().getPageY(),
                scrollDurationMs
        );
    }

    /**
     * May run off the UI thread: flags merge under the lock, and postInvalidateDelayed hands the
     * invalidate to the UI thread after 20 ms. Only flags with the screen bit notify the
     * callbacks.
     */
    @Override
    public void onFlagsUpdated(ContentFlags flags) {
        synchronized (pendingUpdate) {
            pendingUpdate.addAll(flags);
        }
        LayerModule root = this.rootLayer;
        hasTimeQueue = root != null && root.hasTimeQueue();

        postInvalidateDelayed(20);

        if (previewCallbacks != null && flags.hasFlags(ContentFlags.FLAG_SCREEN)) {
            previewCallbacks.onUpdateRequested();
        }
    }

    @Override
    public boolean interceptTouch(TouchEvent event) {
        // The preview never takes touches away from the rendered content.
        return false;
    }

    @Override
    public boolean acceptTouch(TouchEvent event) {
        // With no callbacks set, no touch is accepted.
        return previewCallbacks != null && previewCallbacks.onTouch(event);
    }

    /**
     * The order matters: the circle clip comes first so everything below is clipped, and the
     * bounds are computed before the scale because updateScale reads lockedRect. The background is
     * drawn under the children, while the selection stroke and the outline go over them.
     */
    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {

        if (circleMask) {
            float radius = Math.min(getMeasuredWidth(), getMeasuredHeight()) / 2f;
            circlePath.reset();
            circlePath.addCircle(getMeasuredWidth() / 2f, getMeasuredHeight() / 2f, radius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(circlePath);
        }

        canvas.drawColor(backgroundColor);

        updateSelectionBounds();
        updateScale();

        RootLayerModule root = this.rootLayer;
        if (root != null && root.getPresetStyle().hasTransparentBg()) {
            drawBackground(canvas);
        }

        super.dispatchDraw(canvas);

        if (!selectionRect.isEmpty()) {
            canvas.drawRect(selectionRect, selectionPaint);
        }

        float outlineWidth = getPaddingLeft();
        outlinePaint.setStrokeWidth(outlineWidth);
        outlinePaint.setStyle(Paint.Style.STROKE);
        if (circleMask) {
            float radius = Math.min(getMeasuredWidth(), getMeasuredHeight()) / 2f;
            canvas.drawCircle(getMeasuredWidth() / 2f, getMeasuredHeight() / 2f, radius - outlineWidth / 2f, outlinePaint);
        } else {
            // The outline's width equals the left padding and it is inset by half of it, so the
            // whole stroke lies inside the measured area.
            canvas.drawRect(outlineWidth / 2f, outlineWidth / 2f, getMeasuredWidth() - outlineWidth / 2f, getMeasuredHeight() - outlineWidth / 2f, outlinePaint);
        }
    }

    @Override
    public void onAnimationFinished() {
        // The screen flag also makes onFlagsUpdated call onUpdateRequested.
        onFlagsUpdated(ContentFlags.SCREEN);
    }

    public void scrollToPage(int pageX, int pageY) {
        gestureAdapter.animateOffsets(pageX, pageY, scrollDurationMs);
    }

    protected EditorContext getKContext() {
        return EditorContext.getInstance(getContext());
    }

    protected KContext.RenderState getRenderInfo() {
        return getKContext().getRenderState();
    }

    /**
     * Drives the render loop. The root layer is fetched or swapped, time ticks are marked when the
     * whole-second value changes, pending flags are applied under the throttle, and the next
     * invalidate is scheduled.
     */
    @Override
    public void invalidate() {
        long currentTimeMillis = System.currentTimeMillis();
        long lastRenderMillis = lastRenderTime.getMillis();
        DateTime dateTime = null;
        RootLayerModule rootLayer = getRootLayerModule();

        // Called often (as soon as any of value updates)
        synchronized (pendingUpdate) {
            if (rootLayer != null) {
                long nowSeconds = currentTimeMillis / 1000;
                long lastSeconds = lastRenderMillis / 1000;
                // Seconds are compared as integers. For example, a last render at 12.950 s and now
                // at 13.010 s give 12 and 13, so ticks are marked.
                if (nowSeconds != lastSeconds) {
                    dateTime = getKContext().getCurrentTime();
                    // Signal time ticks if needed
                    pendingUpdate.markTimeChanges(
                            getContext(),
                            rootLayer.getUpdateFlags(),
                            dateTime,
                            lastRenderTime
                    );
                }

                // Update only if not sensor only and more than 1/5 second has passed
                if (!pendingUpdate.isSensorOnly() && (currentTimeMillis - lastRenderMillis) > 200) {
                    rootLayer.update(pendingUpdate);
                    hasTimeQueue = rootLayer.hasTimeQueue();
                    if (dateTime != null && pendingUpdate.needsTicks()) {
                        lastRenderTime = dateTime;
                    }
                    if (BuildEnv.isDebug() && !pendingUpdate.equals(ContentFlags.OFFSET) && !pendingUpdate.equals(ContentFlags.TICK_SECOND)) {
                        System.currentTimeMillis();
                    }
                    // Flags are cleared only once they have been applied; throttled flags carry
                    // over to a later call.
                    pendingUpdate.clearFlags();
                    ContentUpdater.getInstance().requestUpdate(getContext());
                }
                // Renderer animation frames and elements
                rootLayer.getView().invalidate();
            }
        }

        super.invalidate();

        // The loop stops while the view isn't shown or animations are disabled. With work left it
        // reposts after 66 ms, or else at the next whole second: at 13,250 ms the delay is 750 ms.
        if (isShown() && !disableAnimations)
            if (hasTimeQueue || !pendingUpdate.isEmpty()) {
                postInvalidateDelayed(frameDelayMs);
            } else {
                postInvalidateDelayed(1000 - (System.currentTimeMillis() % 1000));
            }
    }

    public void refresh() {
        // The layout pass runs onMeasure again, which reads the current preview size.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the render loop and adds again the listener removed on detach.
        invalidate();
        if (rootLayer != null) {
            rootLayer.addGlobalChangeListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (rootLayer != null) {
            rootLayer.removeGlobalChangeListener(this);
        }
    }

    /**
     * Ignores the parent's specs and sizes exactly to the preview plus padding; for example,
     * 1080x1920 with 8 px padding on each side gives 1096x1936.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPreviewWidth()+getPaddingLeft()+getPaddingRight();
        int height = getPreviewHeight()+getPaddingTop()+getPaddingBottom();
        int wSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int hSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        getPreviewWidth();
        getPreviewHeight();
        super.onMeasure(wSpec, hSpec);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // The event counts as handled only when the gesture adapter reports flags other than NONE.
        return gestureAdapter.handleTouch(event) != ContentFlags.NONE;
    }

    /**
     * Like the other setters, this invalidates even when the value didn't change.
     */
    public void setAutoZoom(boolean enabled) {
        if (autoZoom != enabled) {
            AppLogger.infoFormat(logTag, "Setting auto zoom to: %s", enabled ? "enabled" : "disabled");
            this.autoZoom = enabled;
        }
        this.invalidate();
    }

    public void setCircleMask(boolean enabled) {
        if (circleMask != enabled) {
            AppLogger.infoFormat(logTag, "Setting circle mask to: %s", enabled ? "enabled" : "disabled");
            this.circleMask = enabled;
        }
        this.invalidate();
    }

    /**
     * Detaching removes the root layout from this view, unregisters the listener and clears the
     * cache. Setting false only clears the flag, and the next invalidate() fetches and adds the
     * layer again.
     */
    public void setDetached(boolean detached) {
        synchronized (pendingUpdate) {
            this.detached = detached;
            if (detached && this.rootLayer != null) {
                View v = this.rootLayer.getRootLayout();
                if (v.getParent() != null) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
                if (this.rootLayer != null) {
                    this.rootLayer.removeGlobalChangeListener(this);
                }
                this.rootLayer = null;
            }
        }
    }

    public void setDisableAnimations(boolean enabled) {
        if (disableAnimations != enabled) {
            AppLogger.infoFormat(logTag, "Animations: %s", enabled ? "enabled" : "disabled");
            this.disableAnimations = enabled;
        }
        this.invalidate();
    }

    public void setHideUnselected(boolean enabled) {
        if (hideUnselected != enabled) {
            AppLogger.infoFormat(logTag, "Hide unselected: %s", enabled ? "on" : "off");
            this.hideUnselected = enabled;
        }
        // Forced with true so that turning hiding off also restores the views while the preview is
        // locked.
        refreshSelectionVisibility(true);
    }


    public void setLockPreview(boolean enabled) {
        if (lockPreview != enabled) {
            AppLogger.infoFormat(logTag, "Setting preview to: %s", enabled ? "locked" : "unlocked");
            this.lockPreview = enabled;
        }
        // After unlocking, the next draw copies the current selection bounds into lockedRect, so
        // the zoom follows the selection again.
        this.invalidate();
    }

    @SuppressLint("MissingPermission")
    public void setPreviewBg(@NonNull PreviewBg bg) {
        this.previewBg = bg;
        if (bg == PreviewBg.ALPHA) {
            // An existing drawable of the right type is kept and not rebuilt.
            if (!(backgroundDrawable instanceof CheckerboardDrawable)) {
                CheckerboardDrawable checkerboard = new CheckerboardDrawable();
                checkerboard.setCellSize(UnitHelper.dpToPx(10, getContext()));
                backgroundDrawable = checkerboard;
            }
        } else if (bg == PreviewBg.WP) {
            if (!(backgroundDrawable instanceof BitmapDrawable)) {
                // Without storage permission the error is shown and logged, and the drawable
                // becomes null, so drawBackground falls back to a solid rect.
                if (AppPermission.STORAGE.isGranted(getContext())) {
                    backgroundDrawable = WallpaperManager.getInstance(getContext()).getDrawable();
                } else {
                    RuntimeException e = new RuntimeException("Cant read wallpaper, no storage permission!");
                    AppEnvironment.showErrorToast(getContext(), e);
                    AppLogger.warnWithException(logTag, "Reading wallpaper", e);
                    backgroundDrawable = null;
                }
            }
        } else {
            backgroundDrawable = null;
        }
        // The color is set for every kind of background, since the solid fallback uses it.
        bgPaint.setColor(previewBg.getBgColor());
        invalidate();
    }

    public void setPreviewViewCallbacks(PreviewViewCallbacks previewCallbacks) {
        this.previewCallbacks = previewCallbacks;
    }

    public void setSelection(RenderModule[] modules) {
        this.selection = modules;
        // Not forced, so visibility isn't changed while the preview is locked; the invalidate
        // recomputes the highlight.
        refreshSelectionVisibility(false);
        invalidate();
    }

    public void setSelection(RenderModule module) {
        // A null module clears the selection.
        if (module == null) {
            setSelection(new RenderModule[0]);
        } else {
            setSelection(new RenderModule[]{ module });
        }
    }
}
