/*
 * Stacks its children, placing each one inside the padded area by its own gravity and margins, in
 * the manner of a reduced FrameLayout. onMeasure sizes the layout to the largest child plus
 * margins and padding. When the layout's own size is not exact and more than one child fills the
 * parent, it then re-measures those children against that result. onLayout then positions every
 * child that is not GONE through layoutChildren. Children carry GravityLayoutParams, whose gravity
 * of -1 means unset and falls back to top-start. The layout also reports itself as unimportant for
 * accessibility and fills in no accessibility event or node data.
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

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * A minimal FrameLayout-like view group that positions its children by gravity
 * and can be used inside remote views.
 */
@RemoteViews.RemoteView
public class GravityFrameLayout extends ViewGroup {
    /**
     * Used when a child's gravity is -1; START resolves to left or right through the layout
     * direction.
     */
    private static final int DEFAULT_GRAVITY = Gravity.TOP | Gravity.START;

    /**
     * Scratch list refilled by each onMeasure with the children that may need a second, exact
     * measure pass.
     */
    private final ArrayList<View> matchParentChildren = new ArrayList<>(1);

    public GravityFrameLayout(Context context) {
        super(context);
    }

    public GravityFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GravityFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Rejecting other params makes addView convert them through generateLayoutParams, so the
        // casts to GravityLayoutParams in measure and layout hold.
        return p instanceof GravityLayoutParams;
    }

    @Override
    protected GravityLayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the layout and use the default gravity.
        return new GravityLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Only width and height come from p, since the plain LayoutParams constructor is the one
        // chosen; gravity stays -1 and margins start at zero.
        return new GravityLayoutParams(p);
    }

    @Override
    public GravityLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new GravityLayoutParams(getContext(), attrs);
    }

    @Override
    public boolean isAccessibilityFocused() {
        return false;
    }

    @Override
    public boolean isImportantForAccessibility() {
        return false;
    }

    /**
     * Places each visible child at its measured size in coordinates relative to this view, so the
     * padded box runs from the padding to the size minus the padding. forceLeftGravity turns right
     * gravity into left.
     */
    void layoutChildren(int left, int top, int right, int bottom,
                        boolean forceLeftGravity) {
        final int count = getChildCount();

        final int parentLeft = getPaddingLeft();
        final int parentRight = right - left - getPaddingRight();

        final int parentTop = getPaddingTop();
        final int parentBottom = bottom - top - getPaddingBottom();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child == null || child.getVisibility() == GONE) {
                continue;
            }

            final GravityLayoutParams lp =
                    (GravityLayoutParams) child.getLayoutParams();

            final int width = child.getMeasuredWidth();
            final int height = child.getMeasuredHeight();

            int childLeft;
            int childTop;
            int gravity = lp.gravity;
            if (gravity == -1) {
                gravity = DEFAULT_GRAVITY;
            }

            // Horizontal gravity is resolved to absolute LEFT or RIGHT through the layout
            // direction, while vertical gravity is read straight from the raw value.
            final int layoutDirection = getLayoutDirection();
            final int absoluteGravity = Gravity.getAbsoluteGravity(gravity, layoutDirection);
            final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

            switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.CENTER_HORIZONTAL:
                    // Centres the child in the padded width, then shifts it by the margin
                    // difference, e.g. padded width 300, child 100 and margins 10 and 0 give left
                    // 100 + 10 = 110.
                    childLeft = (parentRight - parentLeft - width) / 2 + parentLeft +
                            lp.leftMargin - lp.rightMargin;
                    break;
                case Gravity.RIGHT:
                    // With forceLeftGravity set, control falls through to the left placement.
                    if (!forceLeftGravity) {
                        childLeft = parentRight - width - lp.rightMargin;
                        break;
                    }
                case Gravity.LEFT:
                default:
                    childLeft = parentLeft + lp.leftMargin;
            }

            switch (verticalGravity) {
                case Gravity.CENTER_VERTICAL:
                    childTop = (parentBottom - parentTop - height) / 2 + parentTop +
                            lp.topMargin - lp.bottomMargin;
                    break;
                case Gravity.BOTTOM:
                    // Aligns the child's bottom edge with the padded bottom, minus its bottom
                    // margin.
                    childTop = parentBottom - height - lp.bottomMargin;
                    break;
                case Gravity.TOP:
                default:
                    childTop = parentTop + lp.topMargin;
            }

            // The child keeps its measured size; nothing here clips it to the padded box.
            child.layout(childLeft, childTop, childLeft + width, childTop + height);
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onInitializeAccessibilityEvent(@NonNull AccessibilityEvent event) {
        // Accessibility events are intentionally not initialized
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onInitializeAccessibilityNodeInfo(@NonNull AccessibilityNodeInfo info) {
        // Accessibility node info is intentionally not initialized
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Right gravity is always honoured by this layout.
        layoutChildren(left, top, right, bottom, false /* no force left gravity */);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();

        // Filling children only need a second pass when this layout's size is not already fixed by
        // two EXACTLY specs.
        boolean measureMatchParentChildren =
                MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY ||
                        MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY;
        // Cleared first so that children collected in an earlier measure are not measured again.
        matchParentChildren.clear();

        int maxHeight = 0;
        int maxWidth = 0;
        int childState = 0;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child == null || child.getVisibility() == GONE) {
                continue;
            }

            // The first pass uses the parent's own specs. Margins reduce the space offered to the
            // child and are added to maxWidth and maxHeight.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            final LayoutParams lpG = child.getLayoutParams();
            GravityLayoutParams lp = (GravityLayoutParams) lpG;
            maxWidth = Math.max(maxWidth,
                    child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            maxHeight = Math.max(maxHeight,
                    child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            // Collects the children's too-small flags so resolveSizeAndState can report them; the
            // height flags are shifted into the height position below.
            childState = combineMeasuredStates(childState, child.getMeasuredState());
            if (measureMatchParentChildren) {
                if (lp.width == LayoutParams.MATCH_PARENT ||
                        lp.height == LayoutParams.MATCH_PARENT) {
                    matchParentChildren.add(child);
                }
            }
        }

        // Account for padding too
        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();

        // Check against our minimum height and width
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

        // resolveSizeAndState fits the desired size to the spec: an exact size wins, AT_MOST caps
        // it and flags MEASURED_STATE_TOO_SMALL when the content is larger, and UNSPECIFIED keeps
        // it.
        setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
                resolveSizeAndState(maxHeight, heightMeasureSpec,
                        childState << MEASURED_HEIGHT_STATE_SHIFT));

        // Second pass: a MATCH_PARENT dimension gets an EXACTLY spec equal to the measured size
        // minus padding and margins, and other dimensions are derived again from the original spec. This runs
        // only when more than one child was collected; a single one keeps its first-pass
        // measurement.
        count = matchParentChildren.size();
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                final View child = matchParentChildren.get(i);
                final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int childWidthMeasureSpec;
                int childHeightMeasureSpec;

                if (lp.width == LayoutParams.MATCH_PARENT) {
                    // Math.max stops the exact size going negative when padding and margins exceed
                    // the measured size.
                    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() -
                                    getPaddingLeft() - getPaddingRight() - lp.leftMargin - lp.rightMargin),
                            MeasureSpec.EXACTLY);
                } else {
                    childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                            getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
                }

                if (lp.height == LayoutParams.MATCH_PARENT) {
                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() -
                                    getPaddingTop()
                                    - getPaddingBottom() - lp.topMargin - lp.bottomMargin),
                            MeasureSpec.EXACTLY);
                } else {
                    childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
                            getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height);
                }

                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Children show their pressed state at once instead of after the tap delay used for
        // scrolling containers.
        return false;
    }

    /**
     * Margin params plus a gravity, where -1 means unset and layoutChildren substitutes top-start;
     * the XML constructor reads only what MarginLayoutParams reads, so gravity then stays -1.
     */
    public static class GravityLayoutParams extends MarginLayoutParams {
        public int gravity = -1;

        public GravityLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public GravityLayoutParams(int width, int height) {
            super(width, height);
        }

        public GravityLayoutParams(int width, int height, int gravity) {
            super(width, height);
            this.gravity = gravity;
        }

        public GravityLayoutParams(LayoutParams source) {
            super(source);
        }

        public GravityLayoutParams(MarginLayoutParams source) {
            super(source);
        }

        /**
         * Copies gravity as well as size and margins.
         */
        public GravityLayoutParams(GravityLayoutParams source) {
            super(source);
            this.gravity = source.gravity;
        }
    }
}
