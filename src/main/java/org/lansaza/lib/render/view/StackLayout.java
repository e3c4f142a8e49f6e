/*
 * Stacks child layers in a LinearLayout whose orientation and gravity come from a LayerStacking.
 * The spacing goes on every child except the last, as a bottom margin when vertical or a right
 * margin when horizontal. Clipping is turned off so children may draw outside their bounds, and
 * the whole stack can be drawn into its own offscreen layer.
 */
package org.lansaza.lib.render.view;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.lansaza.lib.KContext;
import org.lansaza.lib.KLog;
import org.lansaza.lib.options.LayerStacking;

public class StackLayout extends LinearLayout {

    private static final String TAG = KLog.makeLogTag(StackLayout.class);

    private KContext context;
    private boolean ownDrawingCanvas = false;
    private int margin = 0;

    public StackLayout(KContext ctx) {
        super(ctx.getContext());
        context = ctx;
        setClipChildren(false);
        setClipToPadding(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and lets the stack grow up to four times the render state's
        // max size; a max size of 500 allows up to 2000 in each direction.
        int maxSize = context.getRenderState().getMaxSize() * 4;
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.AT_MOST);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // When a child is added, only the previous last child gains the margin. The new last child
        // keeps its params until another child arrives or updateChildMargins runs.
        if (getChildCount() > 1) {
            View lastView = getChildAt(getChildCount() - 2);
            applyChildMargin(lastView, margin);
        }
    }

    private void applyChildMargin(View child, int margin) {
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        // Layout params without margins are skipped. The margin on the other axis is zeroed, so a
        // change of orientation leaves no stale spacing.
        if (layoutParams instanceof MarginLayoutParams) {
            MarginLayoutParams lp = (MarginLayoutParams) layoutParams;
            lp.bottomMargin = getOrientation() == LinearLayout.VERTICAL ? margin : 0;
            lp.rightMargin = getOrientation() == LinearLayout.HORIZONTAL ? margin : 0;
            child.setLayoutParams(lp);
        }
    }

    public void setMargin(int margin) {
        if (this.margin != margin) {
            this.margin = margin;
            updateChildMargins();
        }
    }

    public void setStacking(LayerStacking stacking) {
        setOrientation(stacking.isVertical() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        setGravity(stacking.toAndroidGravity());
        updateChildMargins();
        // Baseline alignment is turned on only for HORIZONTAL_BOTTOM and off for every other
        // stacking.
        setBaselineAligned(stacking == LayerStacking.HORIZONTAL_BOTTOM);
    }

    private void updateChildMargins() {
        // getChildCount counts every child, whatever its visibility.
        int visibleChildren = getChildCount();
        if (visibleChildren == 0) {
            return;
        }
        if (visibleChildren > 1) {
            for (int i = 0; i < visibleChildren - 1; i++) {
                applyChildMargin(getChildAt(i), margin);
            }
        }
        applyChildMargin(getChildAt(visibleChildren - 1), 0);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (ownDrawingCanvas && !isDrawingCacheEnabled()) {
            // Children draw into an offscreen layer that is composited on restore, so blend modes
            // between children stay inside the stack. With the drawing cache on, a plain save is
            // used instead.
            canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        } else {
            canvas.save();
        }
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    public void setOwnDrawingCanvas(boolean ownDrawingCanvas) {
        this.ownDrawingCanvas = ownDrawingCanvas;
        invalidate();
    }
}
