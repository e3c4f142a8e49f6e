/*
 * Lays out children stacked on top of one another inside the padding box, the way a frame does,
 * placing each child by its own gravity and margins. onMeasure sizes the layout to the largest
 * visible child plus its margins and padding. When its own size is not fixed, it remembers
 * match-parent children in matchParentViews and measures them again with exact specs once the
 * final size is known. onLayout passes the bounds to layoutChildren, which reads each child's
 * measured size and FlatLayout.LayoutParams, so measure must run before layout. The layout also
 * keeps itself out of accessibility.
 */
package org.lansaza.lib.render.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RemoteViews;

import java.util.ArrayList;

/**
 * Minimal frame-like layout that stacks its children, positioning each one
 * by its gravity and margins.
 */
@RemoteViews.RemoteView
public class FlatLayout extends ViewGroup {
    /**
     * Match-parent children found in the current measure pass that still need a second, exact
     * measure; cleared at the start of each onMeasure so it never holds children from an earlier
     * pass.
     */
    private final ArrayList<View> matchParentViews;

    public FlatLayout(Context context) {
        super(context);
        this.matchParentViews = new ArrayList<>(1);
    }

    /**
     * Positions are local to this view: parentRight and parentBottom subtract left and top, so the
     * usable area is the padded interior starting at (paddingLeft, paddingTop). Null slots and
     * GONE children are skipped and not laid out.
     */
    void layoutChildren(int left, int top, int right, int bottom, boolean layoutDirectionResolved) {
        final int count = getChildCount();
        final int parentLeft = this.getPaddingLeft();
        final int parentRight = right - left - getPaddingRight();
        final int parentTop = this.getPaddingTop();
        final int parentBottom = bottom - top - getPaddingBottom();
        for (int i = 0; i < count; ++i) {
            final View child = getChildAt(i);
            if (child != null && child.getVisibility() != View.GONE) {
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();
                final LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                int gravity = layoutParams.gravity;
                // -1 is the LayoutParams marker for no gravity set; it falls back to top-start
                // placement.
                if (gravity == -1) {
                    gravity = Gravity.TOP | Gravity.START;
                }
                final int layoutDirection = this.getLayoutDirection();
                // Horizontal placement uses the absolute gravity, which turns START and END into
                // LEFT or RIGHT for the current layout direction; vertical placement reads the raw
                // gravity because direction doesn't affect it.
                final int absoluteGravity = Gravity.getAbsoluteGravity(gravity, layoutDirection);
                final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                int childLeft = 0;
                int childTop = 0;
                switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                    case Gravity.CENTER_HORIZONTAL: {
                        // Example: parentLeft 10, parentRight 110 and child width 40 give (100 -
                        // 40) / 2 + 10 = 40, then the child is shifted right by leftMargin and
                        // left by rightMargin.
                        childLeft = (parentRight - parentLeft - childWidth) / 2 + parentLeft + layoutParams.leftMargin - layoutParams.rightMargin;
                        break;
                    }
                    case Gravity.RIGHT: {
                        // When layoutDirectionResolved is true, RIGHT has no break and falls
                        // through to the default left-aligned placement; onLayout passes false, so
                        // there RIGHT aligns the child to the right edge minus its right margin.
                        if (!layoutDirectionResolved) {
                            childLeft = parentRight - childWidth - layoutParams.rightMargin;
                            break;
                        }
                    }
                    default: {
                        childLeft = parentLeft + layoutParams.leftMargin;
                        break;
                    }
                }
                switch (verticalGravity) {
                    case Gravity.CENTER_VERTICAL: {
                        // Same centring as the horizontal case, using the vertical extent and the
                        // top and bottom margins.
                        childTop = (parentBottom - parentTop - childHeight) / 2 + parentTop + layoutParams.topMargin - layoutParams.bottomMargin;
                        break;
                    }
                    case Gravity.BOTTOM: {
                        childTop = parentBottom - childHeight - layoutParams.bottomMargin;
                        break;
                    }
                    default: {
                        // Covers TOP and any case with no vertical bits set.
                        childTop = parentTop + layoutParams.topMargin;
                        break;
                    }
                }
                // Children keep their measured size and are neither stretched nor clipped here, so
                // an oversized child extends past the padding.
                child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(final ViewGroup.LayoutParams layoutParams) {
        // Other params types are rejected here, and the framework then converts them through
        // generateLayoutParams(ViewGroup.LayoutParams).
        return layoutParams instanceof FlatLayout.LayoutParams;
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        this.layoutChildren(left, top, right, bottom, false);
    }

    /**
     * Size is the largest child with its margins plus padding, at least the suggested minimum.
     * Match-parent children may be measured a second time against that size.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int maxHeight = 0;
        int maxWidth = 0;
        int childState = 0;
        final int count = this.getChildCount();
        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // When both dimensions are EXACTLY, match-parent children already get the final size in
        // the first measure, so they are only collected when this layout's size depends on its
        // children.
        final boolean determineMatchParentChildren = widthSpecMode != MeasureSpec.EXACTLY || heightSpecMode != MeasureSpec.EXACTLY;
        this.matchParentViews.clear();
        for (int i = 0; i < count; ++i) {
            final View child = this.getChildAt(i);
            if (child != null && child.getVisibility() != View.GONE) {
                // With zero used width and height, each child is measured against the full spec
                // minus padding and its own margins, independently of its siblings.
                this.measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                final LayoutParams params = (LayoutParams) child.getLayoutParams();
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + params.leftMargin + params.rightMargin);
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + params.topMargin + params.bottomMargin);
                // Merges the children's too-small flags so resolveSizeAndState can report them;
                // the height bits are shifted into the height position when the dimension is set.
                childState = View.combineMeasuredStates(childState, child.getMeasuredState());
                if (determineMatchParentChildren && (params.width == LayoutParams.MATCH_PARENT || params.height == LayoutParams.MATCH_PARENT)) {
                    this.matchParentViews.add(child);
                }
            }
        }
        maxWidth += this.getPaddingLeft() + this.getPaddingRight();
        maxHeight += this.getPaddingTop() + this.getPaddingBottom();
        // Example: a widest child of 80 with margins 5 and 5 and padding 8 and 8 gives 106, unless
        // the suggested minimum width is larger.
        maxWidth = Math.max(maxWidth, this.getSuggestedMinimumWidth());
        maxHeight = Math.max(maxHeight, this.getSuggestedMinimumHeight());
        this.setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec, childState), resolveSizeAndState(maxHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));
        final int matchParentViewCount = this.matchParentViews.size();
        // The second pass only runs when more than one match-parent child was collected; a single
        // one keeps its first measurement.
        if (matchParentViewCount > 1) {
            for (int j = 0; j < matchParentViewCount; ++j) {
                final View matchParentChild = this.matchParentViews.get(j);
                final LayoutParams params = (LayoutParams) matchParentChild.getLayoutParams();
                int matchWidthMeasureSpec = 0;
                int matchHeightMeasureSpec = 0;
                if (params.width == LayoutParams.MATCH_PARENT) {
                    // Fills the measured size minus padding and margins exactly.
                    matchWidthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight() - params.leftMargin - params.rightMargin), MeasureSpec.EXACTLY);
                } else {
                    // A dimension that isn't match-parent is rebuilt from this layout's original
                    // spec, with padding and margins counted as used space.
                    matchWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, this.getPaddingLeft() + this.getPaddingRight() + params.leftMargin + params.rightMargin, params.width);
                }
                if (params.height == LayoutParams.MATCH_PARENT) {
                    // As with width, this is the exact final height minus padding and margins,
                    // clamped at 0 so large padding can't produce a negative size.
                    matchHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, this.getMeasuredHeight() - this.getPaddingTop() - this.getPaddingBottom() - params.topMargin - params.bottomMargin), MeasureSpec.EXACTLY);
                } else {
                    matchHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, this.getPaddingTop() + this.getPaddingBottom() + params.topMargin + params.bottomMargin, params.height);
                }
                matchParentChild.measure(matchWidthMeasureSpec, matchHeightMeasureSpec);
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill this layout in both directions and have no gravity.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(final AttributeSet attributeSet) {
        // Reads the standard size and margin attributes from XML; gravity is not read from the
        // attributes and stays -1.
        return new LayoutParams(this.getContext(), attributeSet);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(final ViewGroup.LayoutParams layoutParams) {
        return new LayoutParams(layoutParams);
    }

    @Override
    public boolean isAccessibilityFocused() {
        // Together with the overrides below, this keeps the layout out of the accessibility tree:
        // it never claims accessibility focus, it reports itself as unimportant, and because super
        // is not called, events and node info are left unpopulated.
        return false;
    }

    @Override
    public boolean isImportantForAccessibility() {
        return false;
    }

    @Override
    @SuppressLint({"MissingSuperCall"})
    public void onInitializeAccessibilityEvent(final AccessibilityEvent event) {
    }

    @Override
    @SuppressLint({"MissingSuperCall"})
    public void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo info) {
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Children do not get a delayed pressed state, so a tap on them shows pressed feedback
        // immediately.
        return false;
    }

    public static class LayoutParams extends MarginLayoutParams {
        /**
         * -1 means unset; layoutChildren treats it as top-start.
         */
        public int gravity;

        public LayoutParams(final Context context, final AttributeSet attributeSet) {
            super(context, attributeSet);
            this.gravity = -1;
        }

        public LayoutParams(final int width, final int height) {
            super(width, height);
            this.gravity = -1;
        }

        public LayoutParams(final int width, final int height, final int gravity) {
            super(width, height);
            this.gravity = -1;
            this.gravity = gravity;
        }

        /**
         * Width and height carry over from the source params; a module's gravity params (its
         * anchor and offset, set before it is added) carry over too. Otherwise margins and gravity
         * start fresh.
         */
        public LayoutParams(final ViewGroup.LayoutParams layoutParams) {
            super(layoutParams);
            this.gravity = -1;
            if (layoutParams instanceof GravityFrameLayout.GravityLayoutParams) {
                GravityFrameLayout.GravityLayoutParams source = (GravityFrameLayout.GravityLayoutParams) layoutParams;
                setMargins(source.leftMargin, source.topMargin, source.rightMargin, source.bottomMargin);
                this.gravity = source.gravity;
            }
        }
    }
}
